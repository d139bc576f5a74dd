package com.bratevio.sdk.inner.base;

/**
 * One message of a question thread (Gson bean): {auid, name, ctime, content, pic, pic2, pic3}.
 * auid "0" = the player's message, "1" = a service reply (content is HTML); pic* are picture URLs.
 */
public class CustomResult {
    private String auid;
    private String name;
    private String ctime;
    private String content;
    private String pic;
    private String pic2;
    private String pic3;

    public String getAuid() {
        return auid;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }
}
