// Stand-in for the push SDK's registration (com.cytavel.push), not rebuilt: the tags and alias that a push server
// would target are kept here, the last ones set.
package com.cytavel.push.register

object PushRegister {
    @JvmStatic
    var tags: Set<String> = emptySet()
        private set

    @JvmStatic
    var alias: String = ""
        private set

    @JvmStatic
    fun setTags(tags: Set<String>) {
        this.tags = tags.toSet()
    }

    @JvmStatic
    fun setAlias(alias: String) {
        this.alias = alias
    }
}
