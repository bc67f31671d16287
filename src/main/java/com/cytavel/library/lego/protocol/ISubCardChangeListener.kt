package com.cytavel.library.lego.protocol

/**
 * Handed to every sub card a SubCardManager adds.
 */
interface ISubCardChangeListener
