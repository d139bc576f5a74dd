package com.bratevio.sdk.inner.base;

import java.util.List;

/**
 * Reply data of get_quest_oneinfo (Gson bean): {title, reply:[CustomResult]}.
 */
public class CustomServiceResult {
    private String title;
    private List<CustomResult> reply;

    public String getTitle() {
        return title;
    }

    public List<CustomResult> getReply() {
        return reply;
    }
}
