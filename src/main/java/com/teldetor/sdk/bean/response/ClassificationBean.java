/*
 * Classification levels for one territory: the territory string paired with its list of level and
 * name pairs, as one entry of ClassificationResp's results.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class ClassificationBean {
    private String territory;
    private List<ClassificationLevel> classification;

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public List<ClassificationLevel> getClassification() {
        return classification;
    }

    public void setClassification(List<ClassificationLevel> classification) {
        this.classification = classification;
    }
}
