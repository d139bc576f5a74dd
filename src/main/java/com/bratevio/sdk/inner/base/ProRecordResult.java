package com.bratevio.sdk.inner.base;

/**
 * One submitted question in the record list (Gson bean): {id, title, ctime, isread, status}.
 * isread "1" = a reply is unread; status "0", "1", or "2" = closed.
 */
public class ProRecordResult {
    private String id;
    private String title;
    private String ctime;
    private String isread;
    private String status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCtime() {
        return ctime;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getStatus() {
        return status;
    }
}
