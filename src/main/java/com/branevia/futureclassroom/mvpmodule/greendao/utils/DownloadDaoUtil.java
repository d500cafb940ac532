/*
 * Stores and reads DownloadDao rows through the DaoSession from DaoManager, and posts an
 * UploadStateEvent on EventBus after single-row writes, deletes and clearing the table so
 * listeners can refresh. insertDownloadDaoList replaces the whole table in one transaction, and
 * insertDownloadDao inserts or overwrites a single row. The query methods fetch by id, by one to
 * three state values, or everything newest first by createTime. updateAllForFailed also reaches
 * into the UploadDao table, moving rows of both kinds from state 1 to state 2.
 */
package com.branevia.futureclassroom.mvpmodule.greendao.utils;

import com.branevia.futureclassroom.event.UploadStateEvent;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoSession;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDaoDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDaoDao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * <p>Title: DownloadDaoUtil </p>
 * <p/>
 * <p>Description:  DownloadDao相关（DAO）操作 </p>
 */
public class DownloadDaoUtil {

    private static volatile DownloadDaoUtil instance;

    /**
     * Same lazy double-checked singleton as the other helpers; the class holds no other state.
     */
    public static DownloadDaoUtil getInstance() {
        if (instance == null) {
            synchronized (DownloadDaoUtil.class) {
                if (instance == null) {
                    instance = new DownloadDaoUtil();
                }
            }
        }
        return instance;
    }

    public void insertDownloadDaoList(final List<DownloadDao> list) {
        // Clearing runs first and posts its event before any new row is written; a null or empty
        // list ends with an empty table and no further event.
        delAllDownloadDao();
        if (list == null || list.size() == 0)
            return;
        try {
            final DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            // One transaction for the batch, so any failing insert rolls back every insert of the
            // batch, and the error is only printed, leaving the table empty.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        DownloadDao downloadDao = list.get(i);
                        daoSession.insert(downloadDao);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertDownloadDao(final DownloadDao t) {
        if (t == null)
            return;
        try {
            DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            // insertOrReplace overwrites a row with the same key instead of failing, unlike the
            // plain insert in the batch path.
            daoSession.insertOrReplace(t);
            EventBus.getDefault().post(new UploadStateEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unique() returns null when no row matches and throws if more than one does.
     */
    public DownloadDao queryDownloadDaoIdByQueryBuilder(long id) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession.queryBuilder(DownloadDao.class)
                .where(DownloadDaoDao.Properties.Id.eq(id))
                .unique();
    }

    public void delAllDownloadDao() {
        DownloadDaoDao downloadDaoDao = DaoManager.getInstance().getDaoSession().getDownloadDaoDao();
        if (downloadDaoDao != null) {
            downloadDaoDao.deleteAll();
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }


    public void updateDownloadDaoDao(DownloadDao dao) {
        if (dao != null) {
            DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            daoSession.update(dao);
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }

    public void delDownloadDaoDaoById(long id) {
        final DownloadDaoDao downloadDaoDao = DaoManager.getInstance().getDaoSession().getDownloadDaoDao();
        if (downloadDaoDao != null) {
            downloadDaoDao.deleteByKey(id);
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }

    public List<DownloadDao> queryAllDownloadDaoList() {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession
                .queryBuilder(DownloadDao.class)
                .orderDesc(DownloadDaoDao.Properties.CreateTime)
                .list();
    }

    public DownloadDao queryDownloadDaoRoomById(long id) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession
                .queryBuilder(DownloadDao.class)
                .where(DownloadDaoDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Two or three values are combined with OR; any other count filters on the first value alone,
     * so at least one value must be passed. Example: (1, 3) returns rows whose downloadState is 1
     * or 3.
     */
    public List<DownloadDao> queryDownloadDaoRoomByState(int... property) {
        QueryBuilder queryBuilder = DaoManager.getInstance().getDaoSession()
                .queryBuilder(DownloadDao.class);
        if (property.length == 2) {
            return queryBuilder.whereOr(DownloadDaoDao.Properties.DownloadState.eq(property[0]),
                    DownloadDaoDao.Properties.DownloadState.eq(property[1])).list();
        } else if (property.length == 3) {
            return queryBuilder.whereOr(DownloadDaoDao.Properties.DownloadState.eq(property[0]),
                    DownloadDaoDao.Properties.DownloadState.eq(property[1]),
                    DownloadDaoDao.Properties.DownloadState.eq(property[2])).list();
        } else {
            return queryBuilder.where(DownloadDaoDao.Properties.DownloadState.eq(property[0])).list();
        }
    }

    /**
     * Both tables get the same change, each list written back with its own updateInTx; no
     * UploadStateEvent is posted here, unlike the other writers.
     */
    public void updateAllForFailed() {
        final DownloadDaoDao downloadDaoDao = DaoManager.getInstance().getDaoSession().getDownloadDaoDao();
        List<DownloadDao> downloadDaoList = downloadDaoDao.queryBuilder()
                .where(DownloadDaoDao.Properties.DownloadState.eq(1))
                .list();
        for (DownloadDao dao : downloadDaoList) {
            dao.setDownloadState(2);
        }
        downloadDaoDao.updateInTx(downloadDaoList);
        UploadDaoDao uploadDaoDao = DaoManager.getInstance().getDaoSession().getUploadDaoDao();
        List<UploadDao> uploadDaoList = uploadDaoDao.queryBuilder()
                .where(UploadDaoDao.Properties.UploadState.eq(1))
                .list();
        for (UploadDao dao : uploadDaoList) {
            dao.setUploadState(2);
        }
        uploadDaoDao.updateInTx(uploadDaoList);

    }

}
