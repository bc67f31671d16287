package com.cytavel.bundlelibrary.business.presenter.invalid;

/**
 * Signs the user out on this device.
 */
public interface LogoutCommand {

    void execute();

    /**
     * Told when the logout is done; nothing is told once {@link #isDestroy()} is true.
     */
    interface Callback {

        default void onLogoutFinish() {
        }

        default void onFailed(int code, String message) {
        }

        default boolean isDestroy() {
            return false;
        }
    }
}
