package com.bratevio.sdk.inner.base;

import java.util.List;

/**
 * Reply data of get_quest_account (Gson bean): {list:[ProAccInfo]}.
 */
public class ProAccInfoList {
    private List<ProAccInfo> list;

    public List<ProAccInfo> getList() {
        return list;
    }
}
