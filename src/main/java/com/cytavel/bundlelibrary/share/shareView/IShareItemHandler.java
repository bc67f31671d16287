package com.cytavel.bundlelibrary.share.shareView;

/**
 * Handles the share types it can handle when a share panel item is tapped.
 */
public interface IShareItemHandler {

    boolean canHandle(int shareType);

    boolean share(int shareType);

    void release();

    void setShareResultListener(ShareResultListener listener);

    interface ShareResultListener {
        void OnShareResult(int shareType, boolean successful);
    }
}
