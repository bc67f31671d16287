package com.syvoro.blelibrary.exception;

/**
 * A received frame is longer than a read frame may be, or shorter than its header.
 */
public class UnPackOutOfSizeException extends Exception {
    public UnPackOutOfSizeException() {
        super("package out of size");
    }
}
