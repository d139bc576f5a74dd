package com.bratevio.sdk.inner.base;

import java.util.List;

/**
 * Reply data of get_quest_recharge (Gson bean): {list:[ProPayInfo]}.
 */
public class ProPayInfoList {
    private List<ProPayInfo> list;

    public List<ProPayInfo> getList() {
        return list;
    }
}
