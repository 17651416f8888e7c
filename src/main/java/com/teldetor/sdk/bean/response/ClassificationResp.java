/*
 * Wrapper for a list of per-territory ClassificationBean entries; the list stays null until set.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class ClassificationResp {
    private List<ClassificationBean> results;

    public List<ClassificationBean> getResults() {
        return results;
    }

    public void setResults(List<ClassificationBean> results) {
        this.results = results;
    }
}
