/*
 * Holds one compile-time constant: a fixed web article address.
 */
package com.cytavel.eco_middle_business.business.recordauth.config

object AudioRecordAuthConstants {
    const val ARTICLE_URL = "https://m.app.example/h5/latest/article.html?guid=c1e6bb37345d478b9fbf6be6489ec4a9"
}
