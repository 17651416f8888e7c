/*
 * One classification level: its level code and display name, both kept as strings with no ordering
 * or parsing here.
 */
package com.teldetor.sdk.bean.response;

public class ClassificationLevel {
    private String level;
    private String name;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
