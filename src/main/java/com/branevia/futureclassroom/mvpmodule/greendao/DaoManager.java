/*
 * A process-wide, eagerly created singleton that opens the greenDAO database lazily on the first
 * getDaoSession, using the application context, and hands every caller the same DaoSession.
 * closeDataBase tears down helper, session and master together, so the next getDaoSession reopens
 * the file from scratch.
 */
package com.branevia.futureclassroom.mvpmodule.greendao;

import android.content.Context;

import com.branevia.futureclassroom.application.FutureCrApplication;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {
    private final static String DB_NAME = "itc_future_classroom_db.db";
    private static final DaoManager mDaoManager = new DaoManager();
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    /**
     * DevOpenHelper is used, so any rise in DaoMaster.SCHEMA_VERSION drops and recreates every
     * table, losing the stored rows.
     */
    private DaoMaster.DevOpenHelper mHelper;


    public static DaoManager getInstance() {
        return mDaoManager;
    }

    public void init() {
        getDaoSession();
    }

    //创建DaoSession对象
    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = this.getDaoMaster(FutureCrApplication.Companion.getApp()).newSession();
        }
        return mDaoSession;
    }

    public void setDebug(boolean flag) {
        // These are static flags on QueryBuilder, so the setting applies to every query in the
        // process, not only to this manager's session.
        QueryBuilder.LOG_SQL = flag;
        QueryBuilder.LOG_VALUES = flag;
    }

    //关闭所有的操作，数据库开启后，使用完毕要关闭
    public synchronized void closeDataBase() {
        closeHelper();
        closeDaoSession();
        // The master is nulled too, because getDaoSession only builds a new master when none is
        // held; a kept one would stay bound to the closed database.
        mDaoMaster = null;
    }

    //创建一个MasterDao对象，获取数据库对象
    private DaoMaster getDaoMaster(Context context) {
        if (null == mDaoMaster) {
            //第二个参数是数据库的名字
            mHelper = new DaoMaster.DevOpenHelper(context,DB_NAME, null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDb());
        }
        return mDaoMaster;
    }

    private void closeDaoSession() {
        if (null != mDaoSession) {
            mDaoSession.clear();
            mDaoSession = null;
        }
    }
    private void closeHelper() {
        if (null != mHelper) {
            mHelper.close();
            mHelper = null;
        }
    }

}
