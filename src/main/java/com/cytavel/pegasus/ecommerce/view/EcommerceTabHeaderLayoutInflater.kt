/*
 * Each invocation returns LayoutInflater.from for the held context, usable wherever a no-argument
 * function is expected.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.view.LayoutInflater

internal class EcommerceTabHeaderLayoutInflater(
        private val context: Context
) : Function0<LayoutInflater> {
    override fun invoke(): LayoutInflater = LayoutInflater.from(context)
}
