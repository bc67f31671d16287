/*
 * Builds the "page_view_out" event, keeping pageId beside category in its params.
 */
package com.cytavel.hiubt.event;

/**
 * A page was left.
 */
public class PageViewOutEvent extends BaseUbtEvent {
    public PageViewOutEvent(String category, String pageId) {
        super("page_view_out", category);
        properties.put("pageId", pageId);
    }
}
