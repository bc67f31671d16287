package com.cytavel.middleware.tablibrary.manager;

import java.util.HashMap;
import java.util.Map;

/** The main page's bottom tabs by key; a key's register is made on first use. */
public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();
    private final Map<String, TabRegister> registers = new HashMap<>();

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public synchronized TabRegister getTabRegister(String tabKey) {
        TabRegister register = registers.get(tabKey);
        if (register == null) {
            register = new TabRegister(tabKey);
            registers.put(tabKey, register);
        }
        return register;
    }
}
