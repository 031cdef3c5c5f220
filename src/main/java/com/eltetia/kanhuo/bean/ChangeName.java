package com.eltetia.kanhuo.bean;

/**
 * Answer of /api/user/changeName/: the name as stored for that mobile.
 */
public class ChangeName {

    private int status;
    private String name;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
