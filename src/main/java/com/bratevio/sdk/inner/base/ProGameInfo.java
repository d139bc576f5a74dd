package com.bratevio.sdk.inner.base;

/**
 * One game FAQ article (Gson bean): {id, title}.
 */
public class ProGameInfo {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
