/*
 * Immutable carrier of one string, set once in the constructor and read back through getStr.
 */
package com.branevia.futureclassroom.mvpmodule.eventbean;

public class BaseMessageEvent {
    private String str;

    public BaseMessageEvent(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
