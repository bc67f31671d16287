package com.talrelia.ckubt;

/**
 * The chunk of no logs: nothing to send, nothing to delete.
 */
public final class EmptyLogChunk implements UbtLogChunk {
    private static final EmptyLogChunk INSTANCE = new EmptyLogChunk();

    public static EmptyLogChunk get() {
        return INSTANCE;
    }

    @Override
    public String getLogText() {
        return "[]";
    }

    @Override
    public int getLogCounts() {
        return 0;
    }

    @Override
    public boolean delete() {
        return true;
    }
}
