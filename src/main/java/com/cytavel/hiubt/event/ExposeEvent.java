package com.cytavel.hiubt.event;

/**
 * A module's content was shown on a page, exposureTimes times.
 */
public class ExposeEvent extends BaseUbtEvent {
    public ExposeEvent(String category, String pageId, String moduleId, String contentId, int exposureTimes) {
        super("expose", category);
        properties.put("pageId", pageId);
        properties.put("moduleId", moduleId);
        properties.put("contentId", contentId);
        properties.put("exposureTimes", exposureTimes);
    }
}
