/*
 * Extensions over View. The many alias names all funnel into visible, gone, invisible or
 * setVisible, which only assign the visibility property. The resource readers resolve strings and
 * colours through the view's own context.
 */
package com.cytavel.support.kotlin.extensions

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

// Visibility. Every "hide" form is GONE; only invisible() and setVisibilityInvisible() keep the
// view's space. The Boolean forms show on true and hide (GONE) on false.

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.show() = visible()

fun View.shown() = visible()

fun View.showView() = visible()

fun View.setVisibilityVisible() = visible()

fun View.hide() = gone()

fun View.vhide() = gone()

fun View.hideView() = gone()

fun View.setVisibilityGone() = gone()

fun View.setVisibilityInvisible() = invisible()

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleIf(visible: Boolean) = setVisible(visible)

fun View.showIf(visible: Boolean) = setVisible(visible)

/**
 * Takes a Boolean, so it does not clash with View's own setVisibility(int); an Int argument still
 * reaches the member.
 */
fun View.setVisibility(visible: Boolean) = setVisible(visible)

fun View.visibility(visible: Boolean) = setVisible(visible)

fun View.toggle(visible: Boolean) = setVisible(visible)

/**
 * Null entries are skipped, and an empty call does nothing.
 */
fun visible(vararg views: View?) = views.forEach { it?.visible() }

fun gone(vararg views: View?) = views.forEach { it?.gone() }

/**
 * True only for VISIBLE: INVISIBLE and GONE both give false, and the parents' visibility is not
 * checked.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

val View.isViewVisible: Boolean
    get() = visibility == View.VISIBLE

// Resources through the view's context.

fun View.getString(@StringRes id: Int): String = context.getString(id)

fun View.getStringRes(@StringRes id: Int): String = context.getString(id)

fun View.getResString(@StringRes id: Int): String = context.getString(id)

/**
 * Renamed for the JVM because it would otherwise compile to the same static getResString(View,
 * int) as the extension above.
 */
@JvmName("getResStringOf")
fun getResString(view: View, @StringRes id: Int): String = view.context.getString(id)

fun View.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun View.getCompatColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun View.getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)
