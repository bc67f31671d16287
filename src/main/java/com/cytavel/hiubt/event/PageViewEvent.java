/*
 * Builds the "page_view" event, keeping pageId beside category in its params.
 */
package com.cytavel.hiubt.event;

/**
 * A page was entered.
 */
public class PageViewEvent extends BaseUbtEvent {
    public PageViewEvent(String category, String pageId) {
        super("page_view", category);
        properties.put("pageId", pageId);
    }
}
