package com.syvoro.blelibrary.exception;

/**
 * Data given to a frame is longer than the frame can carry.
 */
public class OverLengthException extends RuntimeException {
    public OverLengthException(String what, int maxLength) {
        super(what + " longer than " + maxLength + " bytes");
    }
}
