/*
 * Keeps playback records as VideoRecordDao rows, one per pair of id and userId. insertRecordDao
 * logs the record, deletes any stored row with the same pair through delUploadDaoById, then
 * inserts the new one, so repeated saves replace the earlier entry. queryRecordById reads a record
 * back by that same pair.
 */
package com.branevia.futureclassroom.mvpmodule.greendao.utils;

import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoSession;
import com.branevia.futureclassroom.mvpmodule.greendao.VideoRecordDao;
import com.branevia.futureclassroom.mvpmodule.greendao.VideoRecordDaoDao;
import com.branevia.futureclassroom.utils.LogKt;

import org.greenrobot.greendao.query.DeleteQuery;

/**
 * <p>Title: VideoRecordUtil </p>
 */

public class VideoRecordUtil {

    private static volatile VideoRecordUtil instance;

    public static VideoRecordUtil getInstance() {
        if (instance == null) {
            synchronized (VideoRecordUtil.class) {
                if (instance == null) {
                    instance = new VideoRecordUtil();
                }
            }
        }
        return instance;
    }

    public void insertRecordDao(final VideoRecordDao t) {
        if (t == null)
            return;
        try {
            LogKt.logE("播放记录", "记录：" + t.getId() + ":" + t.getPlayerTime() + ":" + t.getPlayUrl());
            // The delete must come before the insert so that queryRecordById, whose unique()
            // throws on more than one match, finds at most one row.
            delUploadDaoById(t);
            DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            daoSession.getVideoRecordDaoDao().insert(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据id和userId查询
    public VideoRecordDao queryRecordById(int id, String userId) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession.queryBuilder(VideoRecordDao.class)
                .where(VideoRecordDaoDao.Properties.Id.eq(id),
                        VideoRecordDaoDao.Properties.UserId.eq(userId))
                .unique();

    }


   //删除保证UserId和Id唯一
    public void delUploadDaoById(VideoRecordDao dao) {
        final VideoRecordDaoDao videoRecordDaoDao = DaoManager.getInstance().getDaoSession().getVideoRecordDaoDao();
        if(dao !=null&&videoRecordDaoDao!=null){
            DeleteQuery<VideoRecordDao> deleteQuery = videoRecordDaoDao.queryBuilder()
                    .where(VideoRecordDaoDao.Properties.Id.eq(dao.getId()),
                            VideoRecordDaoDao.Properties.UserId.eq(dao.getUserId()))
                    .buildDelete();
            // Runs as a single bulk delete; entities already loaded in the session cache stay
            // attached rather than being detached.
            deleteQuery.executeDeleteWithoutDetachingEntities();
            LogKt.logE("播放记录", "删除：" + dao.getId() + ":" + dao.getUserId() + ":" + dao.getPlayUrl());
        }

    }
}
