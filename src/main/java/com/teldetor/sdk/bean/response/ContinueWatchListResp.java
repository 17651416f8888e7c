/*
 * Wrapper for a list of ContinueWatchItem entries; the list is null until set, not empty.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class ContinueWatchListResp {
    private List<ContinueWatchItem> continueWatchItems;

    public List<ContinueWatchItem> getContinueWatchItems() {
        return continueWatchItems;
    }

    public void setContinueWatchItems(List<ContinueWatchItem> continueWatchItems) {
        this.continueWatchItems = continueWatchItems;
    }
}
