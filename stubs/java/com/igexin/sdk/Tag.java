// Stand-in for the Getui push library's tag (com.igexin.sdk.Tag): a name the device subscribes to.
package com.igexin.sdk;

public class Tag {

    String name;

    public void setName(String name) {
        this.name = name;
    }
}
