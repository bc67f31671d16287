// Stand-in for the carkey hybrid library's answer codes (com.carkey.hybrid.control.HybridCode), not served by
// any public registry: 0 ok, 1 failed, as JsCallbackHandler answers pages.
package com.carkey.hybrid.control;

public enum HybridCode {
    OK(0), FAIL(1);

    private final int code;

    HybridCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
