package com.syvoro.blelibrary.newble.dto;

/**
 * Asks for the current connection to be closed; it carries nothing.
 */
public class DisconnectTO {
}
