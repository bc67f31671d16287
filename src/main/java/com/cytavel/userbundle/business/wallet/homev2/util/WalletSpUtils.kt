/*
 * Stores the wallet page's small remembered choices in one private preferences file. The privacy
 * flag is a single boolean. Each corner mark gets its own boolean key made of a fixed prefix plus
 * the mark's cornerMarkSpKey.
 */
package com.cytavel.userbundle.business.wallet.homev2.util

import android.content.Context

/** The wallet page's remembered choices: its figures hidden (the eye), and the corner marks already seen. */
private const val SP_NAME = "user_wallet_v2"
private const val KEY_PRIVACY_HIDDEN = "wallet_privacy_hidden"
/**
 * Example: the spKey "abc" is stored under "wallet_corner_mark_abc".
 */
private const val KEY_CORNER_MARK = "wallet_corner_mark_"

private fun Context.walletSp() = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

/**
 * The default is false, so figures stay visible until the eye is first tapped.
 */
fun Context.isWalletPrivacyHidden(): Boolean = walletSp().getBoolean(KEY_PRIVACY_HIDDEN, false)

fun Context.setWalletPrivacyHidden(hidden: Boolean) = walletSp().edit().putBoolean(KEY_PRIVACY_HIDDEN, hidden).apply()

/**
 * A null key always reads as not shown.
 */
fun isCornerMarkShown(context: Context, key: String?): Boolean =
    key != null && context.walletSp().getBoolean(KEY_CORNER_MARK + key, false)

fun markCornerMarkShown(context: Context, key: String?) {
    // A null key writes nothing.
    if (key != null) context.walletSp().edit().putBoolean(KEY_CORNER_MARK + key, true).apply()
}
