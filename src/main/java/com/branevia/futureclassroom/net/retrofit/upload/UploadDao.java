/*
 * Stores the state of one chunked upload as a greenDAO entity: the local file, its name and owner,
 * the next chunk number, chunk sizes and counts, total size, percent progress and a state code. It
 * holds data only. The full constructor or the setters fill it, and each getter returns its field
 * as stored.
 */
package com.branevia.futureclassroom.net.retrofit.upload;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 分片上传任务
 */
@Entity
public class UploadDao {
    /**
     * 任务标识（创建时间 + 随机数）
     */
    @Id
    private Long identifier;
    /**
     * 本地文件路径
     */
    private String path;
    private String name;
    /**
     * 上传用户 id
     */
    private int userId;
    /**
     * 下一个要上传的分片序号（从 1 开始）
     */
    private int chunkNumber;
    /**
     * Nominal chunk length, kept apart from currentChunkSize, the length of the chunk being sent.
     * If chunks are cut at chunkSize, a totalSize of 10 with chunkSize 4 gives totalChunks 3 and a
     * last currentChunkSize of 2.
     */
    private long chunkSize;
    private long currentChunkSize;
    /**
     * With chunkNumber counting from 1, chunkNumber equal to totalChunks names the last chunk.
     */
    private int totalChunks;
    private long totalSize;
    /**
     * 上传进度（0-100）
     */
    private int progress;
    /**
     * 0 完成，1 上传中，2 失败或暂停
     */
    private int uploadState;

    /**
     * Takes all eleven fields in declaration order; identifier is a boxed Long, so it may be null.
     */
    public UploadDao(Long identifier, String path, String name, int userId, int chunkNumber, long chunkSize, long currentChunkSize, int totalChunks, long totalSize, int progress, int uploadState) {
        this.identifier = identifier;
        this.path = path;
        this.name = name;
        this.userId = userId;
        this.chunkNumber = chunkNumber;
        this.chunkSize = chunkSize;
        this.currentChunkSize = currentChunkSize;
        this.totalChunks = totalChunks;
        this.totalSize = totalSize;
        this.progress = progress;
        this.uploadState = uploadState;
    }

    public UploadDao() {
    }

    public Long getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getChunkNumber() {
        return this.chunkNumber;
    }

    public void setChunkNumber(int chunkNumber) {
        // Stored as given; nothing here keeps it within 1..totalChunks.
        this.chunkNumber = chunkNumber;
    }

    public long getChunkSize() {
        return this.chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getCurrentChunkSize() {
        return this.currentChunkSize;
    }

    public void setCurrentChunkSize(long currentChunkSize) {
        this.currentChunkSize = currentChunkSize;
    }

    public int getTotalChunks() {
        return this.totalChunks;
    }

    public void setTotalChunks(int totalChunks) {
        this.totalChunks = totalChunks;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUploadState() {
        // Only 0, 1 and 2 are given meaning by the field comment; any other int is stored
        // unchanged.
        return this.uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

}
