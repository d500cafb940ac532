/*
 * Tracks how far the annotations of a shared document have been saved, separately for this device
 * and for other devices. Each side has a queue of StyleObjAttr items and an int save position,
 * plus one isSaved flag. The constructor and resetSavePosition put the bean into a known empty
 * state: both queues exist and are empty, both positions are 0, and isSaved is true. The queue
 * setters copy contents into the bean's own lists rather than swapping references, so a list
 * obtained from a getter stays the live list.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import com.branevia.futureclassroom.base.BaseBean;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

import java.util.ArrayList;
import java.util.List;

/**文件批注保存相关位置*/
public class AnnotationSavePositionBean extends BaseBean {

    private boolean isSaved;//是否将数据保存到本地

    private List<StyleObjAttr> ownAnnotationQueue;//保存本设备共享文档批注数据队列，每次保存从该队列中获取数据
    private List<StyleObjAttr> otherAnnotationQueue;//保存其它设备共享文档批注数据队列

    private int ownSavePos;//本设备批注状态保存位置
    private int otherSavePos;//其它设备批注状态保存位置

    /**
     * The fields are still null here, so resetSavePosition must create the two lists before it
     * clears them.
     */
    public AnnotationSavePositionBean(){
       resetSavePosition();
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public int getOwnSavePos() {
        return ownSavePos;
    }

    public void setOwnSavePos(int ownSavePos) {
        this.ownSavePos = ownSavePos;
    }

    public int getOtherSavePos() {
        return otherSavePos;
    }

    public void setOtherSavePos(int otherSavePos) {
        this.otherSavePos = otherSavePos;
    }

    /**重置状态位置*/
    public void resetSavePosition(){
        if (ownAnnotationQueue == null){
            ownAnnotationQueue = new ArrayList<>();
        }
        if (otherAnnotationQueue == null){
            otherAnnotationQueue = new ArrayList<>();
        }
        // A freshly reset bean counts as saved, because its empty queues leave nothing pending.
        isSaved = true;
        ownSavePos = 0;
        otherSavePos = 0;
        ownAnnotationQueue.clear();
        otherAnnotationQueue.clear();
    }

    public List<StyleObjAttr> getOwnAnnotationQueue() {
        return ownAnnotationQueue;
    }

    public void setOwnAnnotationQueue(List<StyleObjAttr> ownAnnotationQueue) {
        // Without this identity check, passing the bean's own list would clear it first and then
        // add back nothing, leaving the queue empty.
        if (ownAnnotationQueue == this.ownAnnotationQueue) {
            return;
        }
        // The argument must not be null, because addAll would throw after the clear and leave the
        // queue empty.
        this.ownAnnotationQueue.clear();
        this.ownAnnotationQueue.addAll(ownAnnotationQueue);
    }

    public List<StyleObjAttr> getOtherAnnotationQueue() {
        return otherAnnotationQueue;
    }

    public void setOtherAnnotationQueue(List<StyleObjAttr> otherAnnotationQueue) {
        if (otherAnnotationQueue == this.otherAnnotationQueue) {
            return;
        }
        this.otherAnnotationQueue.clear();
        this.otherAnnotationQueue.addAll(otherAnnotationQueue);
    }
}
