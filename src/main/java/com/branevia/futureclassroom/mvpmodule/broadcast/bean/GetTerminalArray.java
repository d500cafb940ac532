/*
 * Plain data holder for one broadcast terminal entry, with public fields and read-only getters.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean;

/**
 * 用户可用的IP广播终端（getTerminalArray 接口的一项）：所属教室 id、在线状态和终端的广播设备 id
 */
public class GetTerminalArray {

    /**
     * 终端所属教室的 id
     */
    public int id;

    /**
     * 教室名称
     */
    public String name;

    /**
     * 1 在线，其他为离线
     */
    public int status;

    /**
     * 终端在IP广播服务器上的设备 id（广播任务发往这个 id）
     */
    public Integer IPdevice_id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A boxed Integer, so it can be null when an entry has no broadcast device id; unboxing it
     * into an int would then throw.
     */
    public Integer getIPdevice_id() {
        return IPdevice_id;
    }
}
