/*
 * Wrapper for a list of WatchListBean entries; the list stays null until set.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class WatchListsResponse {
    private List<WatchListBean> results;

    public List<WatchListBean> getResults() {
        return results;
    }

    public void setResults(List<WatchListBean> results) {
        this.results = results;
    }
}
