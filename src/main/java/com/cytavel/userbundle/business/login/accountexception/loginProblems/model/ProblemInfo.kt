package com.cytavel.userbundle.business.login.accountexception.loginProblems.model

/** One "trouble signing in?" entry: its text and the in-app path it opens. */
class ProblemInfo {
    var problem: String? = null
    var desc: String? = null
    var url: String? = null
}
