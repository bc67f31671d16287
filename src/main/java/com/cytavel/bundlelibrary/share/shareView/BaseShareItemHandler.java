package com.cytavel.bundlelibrary.share.shareView;

/**
 * Keeps the result listener that share handlers report to.
 */
public abstract class BaseShareItemHandler implements IShareItemHandler {

    protected ShareResultListener shareResultListener;

    @Override
    public void setShareResultListener(ShareResultListener listener) {
        this.shareResultListener = listener;
    }
}
