package com.cytavel.hiubt.event;

/**
 * A button of a page was clicked.
 */
public class ClickButtonEvent extends BaseUbtEvent {
    public ClickButtonEvent(String category, String pageId, String buttonName) {
        super("click_button", category);
        properties.put("pageId", pageId);
        properties.put("buttonName", buttonName);
    }
}
