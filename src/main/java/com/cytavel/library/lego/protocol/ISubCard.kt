package com.cytavel.library.lego.protocol

import androidx.recyclerview.widget.RecyclerView

/**
 * A module shown inside a card; its items are counted into the card's.
 */
interface ISubCard : IModule {
    var changeListener: ISubCardChangeListener?
    val itemCount: Int

    fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int)
}
