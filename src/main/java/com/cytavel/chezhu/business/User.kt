/*
 * Holds the logged-in account fields that Gson parses from the saved login JSON.
 */
package com.cytavel.chezhu.business

data class User(
    var token: String,
    var ticket: String,
    var guid: String,
    var mobile: String,
    var userNewId: String,
)
