/*
 * One device row of the console's device list, either filled by Gson from matching field names or
 * built by hand. Besides id, name, type and deviceType, it has one payload field per device kind.
 * In this document the presenter sets deviceType after parsing (WIRELESS_DEVICE or
 * CUSTOMIZE_DEVICE). For IoT devices it builds rows itself, with threeLightPanelData or
 * mobileSocketData and an on/off commonDevice. The class holds plain getters and setters; nothing
 * is validated, and unset fields keep Java's zero or null.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.FunBean;
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.PositionBean;
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.RfDeviceBean;

import java.util.List;

/**
 * 中控下的一台设备（设备列表的一项）；Gson 按字段名解析服务器返回的设备列表
 */
public class ConsoleDao {
    /**
     * 设备 id
     */
    private int id;
    /**
     * 设备名称
     */
    private String name;
    /**
     * 设备类型编号（自定义设备中 9 为投影仪）
     */
    private int type;
    /**
     * 设备分类，决定列表中的显示方式
     */
    private DevicesData.DeviceType deviceType;
    /**
     * 自定义按钮设备的指令
     */
    private FunBeanDao commonDevice;
    /**
     * 无线（射频）设备
     */
    private RfDeviceBean rfDevice;
    /**
     * OPS 电脑
     */
    private OpsBean opsBean;
    /**
     * 录播主机
     */
    private RecordingHostData recordingHostData;
    /**
     * 按位置分组的设备
     */
    private List<PositionBean> position;
    /**
     * 设备的功能按钮
     */
    private List<FunBean> func_data;
    /**
     * 设备列表中所在的分类页
     */
    private int deviceItemTab;
    /**
     * 三路灯光面板
     */
    private ThreeLightPanelData threeLightPanelData;
    /**
     * 移动插座
     */
    private MobileSocketData mobileSocketData;

    /**
     * For IoT rows built by the presenter, the id is devEUI.hashCode(), which can be negative.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The presenter drops wireless devices of type 5, 7 or 8 before insertion.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DevicesData.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DevicesData.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * For IoT rows this holds the switch state: func is "func_0" when on and "func_1" when off.
     */
    public FunBeanDao getCommonDevice() {
        return commonDevice;
    }

    public void setCommonDevice(FunBeanDao commonDevice) {
        this.commonDevice = commonDevice;
    }

    public RfDeviceBean getRfDevice() {
        return rfDevice;
    }

    public void setRfDevice(RfDeviceBean rfDevice) {
        this.rfDevice = rfDevice;
    }

    public OpsBean getOpsBean() {
        return opsBean;
    }

    public void setOpsBean(OpsBean opsBean) {
        this.opsBean = opsBean;
    }

    public RecordingHostData getRecordingHostData() {
        return recordingHostData;
    }

    public void setRecordingHostData(RecordingHostData recordingHostData) {
        this.recordingHostData = recordingHostData;
    }

    public List<PositionBean> getPosition() {
        return position;
    }

    public void setPosition(List<PositionBean> position) {
        this.position = position;
    }

    /**
     * The underscore name matches the func_data key, since Gson maps by field name.
     */
    public List<FunBean> getFunc_data() {
        return func_data;
    }

    public void setFunc_data(List<FunBean> func_data) {
        this.func_data = func_data;
    }

    public int getDeviceItemTab() {
        return deviceItemTab;
    }

    public void setDeviceItemTab(int deviceItemTab) {
        this.deviceItemTab = deviceItemTab;
    }

    public ThreeLightPanelData getThreeLightPanelData() {
        return threeLightPanelData;
    }

    public void setThreeLightPanelData(ThreeLightPanelData threeLightPanelData) {
        this.threeLightPanelData = threeLightPanelData;
    }

    public MobileSocketData getMobileSocketData() {
        return mobileSocketData;
    }

    public void setMobileSocketData(MobileSocketData mobileSocketData) {
        this.mobileSocketData = mobileSocketData;
    }
}
