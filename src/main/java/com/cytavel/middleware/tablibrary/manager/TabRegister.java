/*
 * Keeps one bottom tab's key, its unselected and selected look, and the callback its bundle sets
 * later. The constructor is package-private, so tabs come from RegisterManager, which makes one
 * per key.
 */
package com.cytavel.middleware.tablibrary.manager;

import com.cytavel.middleware.tablibrary.manager.data.RegisterData;
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData;
import com.cytavel.middleware.tablibrary.register.ITabRegisterCallback;

/** One bottom tab: its look and the callback its bundle registered (null until then). */
public class TabRegister {
    private final String tabKey;
    private final RegisterData registerData;
    /**
     * Volatile, so a callback set on one thread is seen by another thread reading it.
     */
    private volatile ITabRegisterCallback callBack;

    TabRegister(String tabKey) {
        this.tabKey = tabKey;
        // Both states start with the key as title and icon 0; they are changed in place through
        // the returned item objects.
        this.registerData = new RegisterData(new RegisterItemData(tabKey, 0), new RegisterItemData(tabKey, 0));
    }

    public String getTabKey() {
        return tabKey;
    }

    public RegisterData getRegisterData() {
        return registerData;
    }

    public ITabRegisterCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(ITabRegisterCallback callBack) {
        this.callBack = callBack;
    }
}
