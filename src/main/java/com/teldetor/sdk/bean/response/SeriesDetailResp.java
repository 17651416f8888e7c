/*
 * Series lookup result: the series content ID plus its items as a ContentBean list, each item
 * carrying its own season and episode numbers.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class SeriesDetailResp {
    private String contentId;
    private List<ContentBean> results;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public List<ContentBean> getResults() {
        return results;
    }

    public void setResults(List<ContentBean> results) {
        this.results = results;
    }
}
