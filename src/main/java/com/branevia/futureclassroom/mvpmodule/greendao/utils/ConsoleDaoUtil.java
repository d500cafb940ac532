/*
 * Keeps the local table of UserIdInfoDao classroom rows in step with a fresh list and with the
 * current classroom id held in GlobalData. insertConsoleClsRoom wipes the table, then in one
 * transaction writes every row with hasSelect set only where its id matches the current classroom
 * id. If none matches, the first row is marked selected and its id becomes the new current
 * classroom. The query methods read the table back through the DaoSession from DaoManager, and
 * nothing is kept beyond the singleton.
 */
package com.branevia.futureclassroom.mvpmodule.greendao.utils;

import com.branevia.futureclassroom.global.GlobalData;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager;
import com.branevia.futureclassroom.mvpmodule.greendao.DaoSession;
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDao;
import com.branevia.futureclassroom.mvpmodule.greendao.UserIdInfoDaoDao;

import java.util.List;

/**
 * <p>Title: ConsoleDaoUtil </p>
 * <p/>
 * <p>Description:  表-教室全局查询 </p>
 */

public class ConsoleDaoUtil {

    /**
     * Created once on first call; volatile plus the second null check inside the lock keep two
     * threads from each building an instance.
     */
    private static volatile ConsoleDaoUtil instance;

    public static ConsoleDaoUtil getInstance() {
        if (instance == null) {
            synchronized (ConsoleDaoUtil.class) {
                if (instance == null) {
                    instance = new ConsoleDaoUtil();
                }
            }
        }
        return instance;
    }

    public void insertConsoleClsRoom(final List<UserIdInfoDao> list) {
        // The table is cleared before the null or empty check, so such a list leaves no rows at
        // all.
        delAllConsoleClsRoom();
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            final DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            daoSession.runInTx(() -> {
                boolean needSetFirst = true;
                for (int i = 0; i < list.size(); i++) {
                    UserIdInfoDao dao = list.get(i);
                    if (dao.getId() == GlobalData.INSTANCE.getCurrentClassroomID()) {
                        dao.setHasSelect(true);
                        needSetFirst = false;
                    } else {
                        dao.setHasSelect(false);
                    }
                    daoSession.insert(dao);
                }

                // Example: current id 7 and rows 3 and 5 give no match, so row 3 is flagged in the
                // table and the current id becomes 3. This runs inside the transaction after every
                // insert, so the lookup by id finds the row.
                if (needSetFirst) {
                    //没有选中默认第一个---之前选中的没有了
                    updateSelectConsoleClsRoom(list.get(0).getId(), true);
                    GlobalData.INSTANCE.setCurrentClassroomID((int) list.get(0).getId().longValue());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSelectConsoleClsRoom(long id, boolean hasSelect) {
        UserIdInfoDao bean = queryConsoleClsRoomById(id);
        if (bean != null) {
            bean.setHasSelect(hasSelect);
            final DaoSession daoSession = DaoManager.getInstance().getDaoSession();
            daoSession.update(bean);
        }
    }

    private void delAllConsoleClsRoom() {
        final UserIdInfoDaoDao userIdInfoDaoDao = DaoManager.getInstance().getDaoSession().getUserIdInfoDaoDao();
        if (userIdInfoDaoDao != null) {
            userIdInfoDaoDao.deleteAll();
        }
    }

    public List<UserIdInfoDao> queryAllConsoleClsRoomList() {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession.queryBuilder(UserIdInfoDao.class).list();
    }

    public UserIdInfoDao queryConsoleClsRoomById(long id) {
        DaoSession daoSession = DaoManager.getInstance().getDaoSession();
        return daoSession
                .queryBuilder(UserIdInfoDao.class)
                .where(UserIdInfoDaoDao.Properties.Id.eq(id)).unique();

    }

}
