package com.cytavel.userbundle.business.login.model.entity

/** The ways the login screen can offer to sign in. */
enum class LoginStrategy {
    DEFAULT, NORMAL, QUICK, ALI
}
