package com.cytavel.allpay.init;

/** Where the user is, as the host app knows it. */
public interface IAllPayLocationInfo {
    String getAdcode();

    String getCityCode();

    /** Same as {@link #getAdcode()}. */
    default String getAdCode() {
        return getAdcode();
    }
}
