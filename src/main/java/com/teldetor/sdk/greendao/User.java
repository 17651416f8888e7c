/*
 * Plain entity holding a user's id, name and integer status, with a full constructor and an empty
 * one that lets setters fill the fields afterwards.
 */
package com.teldetor.sdk.greendao;

public class User {
    private Long userId;
    
    private String name;
    
    private int status;

    public User(Long userId, String name, int status) {
        this.userId = userId;
        this.name = name;
        this.status = status;
    }
    
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    
    public Long getUserId() {
        return this.userId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }

    public User() {
    }
    
}
