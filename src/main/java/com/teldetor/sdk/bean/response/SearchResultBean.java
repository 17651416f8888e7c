/*
 * Search result wrapper holding a list of ContentBean items; the list is null until set.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class SearchResultBean {
    private List<ContentBean> results;

    public List<ContentBean> getResults() {
        return results;
    }

    public void setResults(List<ContentBean> results) {
        this.results = results;
    }
}
