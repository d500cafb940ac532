/*
 * Holds one saved playback position for an on-demand video: the video id, its play URL, the
 * position last reached and the user it belongs to. greenDAO reads the @Entity annotation, and the
 * two constructors and plain getters and setters let it build and fill instances.
 */
package com.branevia.futureclassroom.mvpmodule.greendao;

import org.greenrobot.greendao.annotation.Entity;

/**
 * 点播视频的播放进度记录：每个视频 id 与用户 id 各保存一条
 */
@Entity
public class VideoRecordDao {
    /**
     * 视频 id
     */
    private int id;
    private String playUrl;
    /**
     * 上次播放到的位置
     */
    private int playerTime;
    /**
     * 用户 id
     */
    private String userId;

    /**
     * Stores the four values as given, with no checks, so a null playUrl or userId stays null.
     */
    public VideoRecordDao(int id, String playUrl, int playerTime, String userId) {
        this.id = id;
        this.playUrl = playUrl;
        this.playerTime = playerTime;
        this.userId = userId;
    }

    public VideoRecordDao() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPlayerTime() {
        return this.playerTime;
    }

    public void setPlayerTime(int playerTime) {
        this.playerTime = playerTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
