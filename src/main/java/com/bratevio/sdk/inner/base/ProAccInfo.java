package com.bratevio.sdk.inner.base;

/**
 * One account FAQ article (Gson bean): {id, title}.
 */
public class ProAccInfo {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
