/*
 * Stores and reads UploadDao rows through the DaoSession from DaoManager, mirroring the download
 * helper: single-row writes, updates and deletes post an UploadStateEvent so listeners can
 * refresh. insertUploadDaoList replaces the whole table in one transaction. The query methods
 * select one user's rows with the highest identifier first, one row by identifier, or rows in one
 * to three upload states.
 */
package com.branevia.futureclassroom.mvpmodule.greendao.utils;

import com.branevia.futureclassroom.event.UploadStateEvent;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoSession;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDaoDao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * <p>Title: UploadDaoUtil </p>
 * <p/>
 * <p>Description:  UploadDao相关-dao操作 </p>
 */
public class UploadDaoUtil {

    private static volatile UploadDaoUtil instance;

    public static UploadDaoUtil getInstance() {
        if (instance == null) {
            synchronized (UploadDaoUtil.class) {
                if (instance == null) {
                    instance = new UploadDaoUtil();
                }
            }
        }
        return instance;
    }

    public void insertUploadDaoList(final List<UploadDao> list) {
        // Clears first, so the only event comes from that step, and a null or empty list ends with
        // an empty table.
        delAllUploadDao();
        if (list == null || list.size() == 0)
            return;
        try {
            final DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            // Inserts run in one transaction; a failure rolls all of them back and is only
            // printed.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        UploadDao t = list.get(i);
                        daoSession.insert(t);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void insertUploadDao(final UploadDao t) {
        if (t == null)
            return;
        try {
            DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            // Plain insert, so a row whose key already exists makes the call fail; the exception
            // is caught and printed and no event is posted.
            daoSession.insert(t);
            EventBus.getDefault().post(new UploadStateEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delAllUploadDao() {
        final UploadDaoDao dao = DaoManager.getInstance().getDaoSession().getUploadDaoDao();
        if (dao != null) {
            dao.deleteAll();
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }

    public void updateUploadDao(UploadDao updateEdUpLoad) {
        if (updateEdUpLoad != null) {
            DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            daoSession.update(updateEdUpLoad);
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }

    public void delUploadDaoById(long identifier) {
        final UploadDaoDao uploadDaoDao = DaoManager.getInstance().getDaoSession().getUploadDaoDao();
        if (uploadDaoDao != null) {
            uploadDaoDao.deleteByKey(identifier);
            EventBus.getDefault().post(new UploadStateEvent());
        }
    }

    /**
     * The parameter is matched against userId, and results are sorted by identifier from highest
     * to lowest.
     */
    public List<UploadDao> queryAllUploadDaoList(int id) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession
                .queryBuilder(UploadDao.class)
                .where(UploadDaoDao.Properties.UserId.eq(id))
                .orderDesc(UploadDaoDao.Properties.Identifier)
                .list();
    }

    /**
     * Returns null when no row has this identifier.
     */
    public UploadDao queryUploadDaoById(long identifier) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession.queryBuilder(UploadDao.class)
                .where(UploadDaoDao.Properties.Identifier.eq(identifier))
                .unique();

    }


    /**
     * Same rule as the download version: two or three states are joined with OR, any other count
     * uses only the first, and a call with no values fails on property[0]. Example: (2) returns
     * rows whose uploadState is 2.
     */
    public List<UploadDao> queryUploadDaoByState(int... property) {
        QueryBuilder queryBuilder = DaoManager.getInstance().getDaoSession()
                .queryBuilder(UploadDao.class);
        if (property.length == 2) {
            return queryBuilder.whereOr(UploadDaoDao.Properties.UploadState.eq(property[0]),
                    UploadDaoDao.Properties.UploadState.eq(property[1])).list();
        } else if (property.length == 3) {
            return queryBuilder.whereOr(UploadDaoDao.Properties.UploadState.eq(property[0]),
                    UploadDaoDao.Properties.UploadState.eq(property[1]),
                    UploadDaoDao.Properties.UploadState.eq(property[2])).list();
        } else {
            return queryBuilder.where(UploadDaoDao.Properties.UploadState.eq(property[0])).list();
        }
    }

}
