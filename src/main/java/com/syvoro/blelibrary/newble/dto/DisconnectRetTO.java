package com.syvoro.blelibrary.newble.dto;

/**
 * Emitted once the connection is closed; it carries nothing.
 */
public class DisconnectRetTO {
}
