/*
 * One shared instance holds two flags: login, false at first, and network, true until set
 * otherwise. Both are volatile, so a write on one thread is seen by reads on other threads.
 * register adds a page only when no equal one is already listed. The copy-on-write list lets the
 * pages be read while pages are added or removed.
 */
package com.cytavel.transactorlibrary.actionbus;

import com.cytavel.transactorlibrary.actionbus.interfaces.IActionBusSubjecter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the app-wide login and network state and the pages registered to act on it. */
public final class ActionBusProcesser {

    private static final ActionBusProcesser INSTANCE = new ActionBusProcesser();

    private final List<IActionBusSubjecter> subjecters = new CopyOnWriteArrayList<>();
    private volatile boolean login;
    private volatile boolean networkAvailable = true;

    public static ActionBusProcesser getInstance() {
        return INSTANCE;
    }

    public void register(IActionBusSubjecter subjecter) {
        if (!subjecters.contains(subjecter)) {
            subjecters.add(subjecter);
        }
    }

    public void unregister(IActionBusSubjecter subjecter) {
        subjecters.remove(subjecter);
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    public void setNetworkAvailable(boolean available) {
        this.networkAvailable = available;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }
}
