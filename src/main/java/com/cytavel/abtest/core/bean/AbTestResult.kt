package com.cytavel.abtest.core.bean

/**
 * The version of an experiment this user is in, with the version's arguments. A user outside the
 * experiment, or one whose version is not known yet, gets the experiment's default version and
 * no arguments.
 */
class AbTestResult(
    var experimentId: String? = null,
    var versionID: String? = null,
    var versionArgs: Map<String, String>? = null
) {
    /** The same as versionArgs. */
    val params: Map<String, String>?
        get() = versionArgs
}
