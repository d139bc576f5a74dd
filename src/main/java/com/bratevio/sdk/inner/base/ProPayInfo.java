package com.bratevio.sdk.inner.base;

/**
 * One payment FAQ article (Gson bean): {id, title}.
 */
public class ProPayInfo {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
