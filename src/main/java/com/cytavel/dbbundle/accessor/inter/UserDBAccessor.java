package com.cytavel.dbbundle.accessor.inter;

/**
 * The signed-in user as stored on the device. updateLoginInfo takes the login response's JSON and
 * keeps it whole along with its guid, token, ticket, mobile, userId and newId fields. Reads give
 * null when nothing is stored. The other names are the same reads and writes under the names
 * the bundles call them by.
 */
public interface UserDBAccessor {

    String getLoginInfo();

    void updateLoginInfo(String loginInfoJson);

    String getToken();

    /** Signs out locally: the token is removed, the rest kept. */
    void clearToken();

    String getTicket();

    String getUserGuid();

    String getUserId();

    String getNewId();

    String getMobile();

    void updateMobile(String mobile);

    /** The mobile of the last sign-in; kept after signing out. */
    String getLastLoginAccount();

    default String getUserToken() {
        return getToken();
    }

    default String loginToken() {
        return getToken();
    }

    default String getUserTicket() {
        return getTicket();
    }

    default String getUserNewId() {
        return getNewId();
    }

    default String getPhone() {
        return getMobile();
    }

    default String getPhoneNumber() {
        return getMobile();
    }

    default String phoneNumber() {
        return getMobile();
    }

    default String userPhone() {
        return getMobile();
    }

    default void save(String loginInfoJson) {
        updateLoginInfo(loginInfoJson);
    }

    default void saveMobile(String mobile) {
        updateMobile(mobile);
    }
}
