package com.syvoro.blelibrary.exception;

/**
 * A frame's or a command's CRC16 does not match its data.
 */
public class CRCErrorException extends Exception {
    public CRCErrorException() {
        super("CRC16 mismatch");
    }
}
