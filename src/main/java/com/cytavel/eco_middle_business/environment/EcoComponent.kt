package com.cytavel.eco_middle_business.environment

/** The environment the eco business runs in, handed over when its module starts. */
object EcoComponent {
    @Volatile
    var envTag: String = ""
        private set

    fun initEnvironment(envTag: String) {
        this.envTag = envTag
    }
}
