/*
 * Pairs a tab's two RegisterItemData objects. The references are final, but the items have public
 * fields, so a tab's title and icon can still be changed in place.
 */
package com.cytavel.middleware.tablibrary.manager.data;

/** A bottom tab's look when not selected (default) and selected. */
public class RegisterData {
    private final RegisterItemData defaultItemData;
    private final RegisterItemData selectItemData;

    public RegisterData(RegisterItemData defaultItemData, RegisterItemData selectItemData) {
        this.defaultItemData = defaultItemData;
        this.selectItemData = selectItemData;
    }

    public RegisterItemData getDefaultItemData() {
        return defaultItemData;
    }

    public RegisterItemData getSelectItemData() {
        return selectItemData;
    }
}
