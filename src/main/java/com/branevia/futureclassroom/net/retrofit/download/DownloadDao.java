/*
 * Describes one download task as a greenDAO entity: its id, display name, file suffix, local save
 * path, creation time, state code and percent progress. The entity holds data only. Its fields are
 * filled either by the all-arguments constructor or by the no-argument constructor plus setters,
 * and each getter returns its field as stored.
 */
package com.branevia.futureclassroom.net.retrofit.download;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 下载任务（资源、视频文件），下载列表按创建时间倒序显示
 */
@Entity
public class DownloadDao {
    /**
     * 资源 / 视频 id
     */
    @Id
    private Long id;
    private String name;
    private String suffix;
    /**
     * 保存路径
     */
    private String filePath;
    /**
     * Stored as a plain long; the newest-first list order described on the class sorts on this
     * value.
     */
    private long createTime;
    /**
     * 0 完成，1 下载中，2 失败或暂停
     */
    private int downloadState;
    /**
     * 下载进度（0-100）
     */
    private int progress;

    /**
     * Sets all seven fields in declaration order; id is a boxed Long, so it may be null.
     */
    public DownloadDao(Long id, String name, String suffix, String filePath, long createTime, int downloadState, int progress) {
        this.id = id;
        this.name = name;
        this.suffix = suffix;
        this.filePath = filePath;
        this.createTime = createTime;
        this.downloadState = downloadState;
        this.progress = progress;
    }

    public DownloadDao() {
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

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setDownloadState(int downloadState) {
        // The field comment gives meaning only to 0, 1 and 2, but this setter stores any int.
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        // No clamping here; a value outside 0-100 is stored as given.
        this.progress = progress;
    }

}
