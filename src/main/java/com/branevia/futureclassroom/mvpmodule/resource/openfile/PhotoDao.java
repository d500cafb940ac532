/*
 * greenDAO entity for an image saved on the device. Its path, its name with and without the
 * suffix, and the suffix are kept as separate columns. Nothing here derives one value from
 * another, so callers must keep them consistent.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地保存的图片
 */
@Entity
public class PhotoDao {
    /**
     * A Long rather than long, so a null id lets greenDAO assign the key on insert.
     */
    @Id
    private Long id;
    private String imgPath;
    private String imgName;
    private String imgNameWithSuffix;
    private String suffix;

    public PhotoDao(Long id, String imgPath, String imgName, String imgNameWithSuffix, String suffix) {
        this.id = id;
        this.imgPath = imgPath;
        this.imgName = imgName;
        this.imgNameWithSuffix = imgNameWithSuffix;
        this.suffix = suffix;
    }

    public PhotoDao() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgName() {
        return this.imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgNameWithSuffix() {
        return this.imgNameWithSuffix;
    }

    public void setImgNameWithSuffix(String imgNameWithSuffix) {
        this.imgNameWithSuffix = imgNameWithSuffix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

}
