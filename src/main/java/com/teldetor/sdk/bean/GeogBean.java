/*
 * Holds the territory returned by the geog request.
 */
package com.teldetor.sdk.bean;

public class GeogBean {
    private String territory;

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }
}
