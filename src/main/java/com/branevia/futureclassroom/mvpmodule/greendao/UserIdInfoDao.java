/*
 * A greenDAO entity for one classroom from the user's classroom list, kept locally; the same class
 * also carries the user fields of the login reply. rolename is @Transient, so it lives only in
 * memory. The full constructor takes every other field in declaration order, and the empty one
 * allows creation by reflection before fields are filled.
 */
package com.branevia.futureclassroom.mvpmodule.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 教室信息（按用户查询的教室列表，本地保存一份），也用作登录接口返回的用户信息
 */
@Entity
public class UserIdInfoDao {
    /**
     * A boxed Long, so an entity not yet inserted can have a null id.
     */
    @Id
    private Long id;
    /**
     * 教室名称；作为用户信息时是用户名
     */
    private String name;
    /**
     * 教室主控设备IP
     */
    private String ip;
    /**
     * 教室主控设备MAC
     */
    private String mac;
    private String class_name;
    /**
     * 上级位置，用“-”分隔，例如 教学楼-3楼
     */
    private String parent_string;
    /**
     * 是否为当前选中的教室
     */
    private boolean hasSelect;
    /**
     * 中控状态：2 为禁用
     */
    private int status;
    /**
     * 中控在线状态
     */
    private int online_status;
    /**
     * 中控设备型号，例如 TS-9230P
     */
    private String device_type;
    /**
     * 用户头像路径（用户信息）
     */
    private String avatar_path;
    /**
     * 用户是否已修改过默认密码（用户信息）
     */
    private int is_signin;
    /**
     * 用户角色名称（用户信息，不存库）
     */
    @Transient
    private List<String> rolename;

    /**
     * Takes every persisted field in declaration order; rolename is left out and stays null.
     */
    public UserIdInfoDao(Long id, String name, String ip, String mac, String class_name, String parent_string, boolean hasSelect, int status, int online_status, String device_type, String avatar_path, int is_signin) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.mac = mac;
        this.class_name = class_name;
        this.parent_string = parent_string;
        this.hasSelect = hasSelect;
        this.status = status;
        this.online_status = online_status;
        this.device_type = device_type;
        this.avatar_path = avatar_path;
        this.is_signin = is_signin;
    }

    public UserIdInfoDao() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getClass_name() {
        return this.class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getParent_string() {
        return this.parent_string;
    }

    public void setParent_string(String parent_string) {
        this.parent_string = parent_string;
    }

    public boolean getHasSelect() {
        return this.hasSelect;
    }

    public void setHasSelect(boolean hasSelect) {
        this.hasSelect = hasSelect;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOnline_status() {
        return this.online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public String getDevice_type() {
        return this.device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getAvatar_path() {
        return this.avatar_path;
    }

    public void setAvatar_path(String avatar_path) {
        this.avatar_path = avatar_path;
    }

    public int getIs_signin() {
        return this.is_signin;
    }

    public void setIs_signin(int is_signin) {
        this.is_signin = is_signin;
    }

    /**
     * Null on objects built through the full constructor, since rolename is neither stored nor
     * restored.
     */
    public List<String> getRolename() {
        return this.rolename;
    }

    public void setRolename(List<String> rolename) {
        this.rolename = rolename;
    }

}
