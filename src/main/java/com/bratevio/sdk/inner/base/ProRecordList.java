package com.bratevio.sdk.inner.base;

import java.util.List;

/**
 * Reply data of get_quest_my, one page (Gson bean): {list:[ProRecordResult]}.
 */
public class ProRecordList {
    private List<ProRecordResult> list;

    public List<ProRecordResult> getList() {
        return list;
    }
}
