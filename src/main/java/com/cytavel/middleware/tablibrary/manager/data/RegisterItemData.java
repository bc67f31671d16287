package com.cytavel.middleware.tablibrary.manager.data;

/** How a bottom tab looks in one state: its title and icon. */
public class RegisterItemData {
    public String title;
    public int iconRes;

    public RegisterItemData(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
