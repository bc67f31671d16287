/*
 * Home page layout styles; HomepageStyle3_0 is the only one defined.
 */
package com.cytavel.adapter.compose.constant

enum class HomeViewStyleEnum {
    HomepageStyle3_0
}
