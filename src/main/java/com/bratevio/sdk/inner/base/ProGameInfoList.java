package com.bratevio.sdk.inner.base;

import java.util.List;

/**
 * Reply data of get_quest_game (Gson bean): {list:[ProGameInfo]}.
 */
public class ProGameInfoList {
    private List<ProGameInfo> list;

    public List<ProGameInfo> getList() {
        return list;
    }
}
