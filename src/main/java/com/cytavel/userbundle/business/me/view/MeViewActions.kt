package com.cytavel.userbundle.business.me.view

import android.view.View
import com.cytavel.bundlelibrary.util.WebStarter

/** Opens the energy card's page [url]. */
fun displayActiveAction(view: View, url: String): () -> Unit = { WebStarter.with(view.context).setUrl(url).start() }

fun displayNotOpenAction(view: View, url: String): () -> Unit = displayActiveAction(view, url)

/** The travel card's tap: its own page, the travel data screen. */
fun setupAction(view: View) {
    com.cytavel.router.HelloRouter.navigate(view.context, "/user/traveldata/v2")
}

/** [text] as it stands (the size is the card's text size, set by its layout). */
fun formatDisplay(text: String?, textSize: Int): CharSequence = text.orEmpty()
