/*
 * A per-session container that turns the schema's shared DAO configs into five live DAOs, one per
 * entity table, and registers each under its entity class so the generic session API can find it.
 * The configs are cloned first so that each session gets its own identity scope cache; clear
 * empties those caches without closing the database. Callers reach the DAOs through the getters.
 */
package com.branevia.futureclassroom.mvpmodule.greendao;

import com.branevia.futureclassroom.mvpmodule.resource.openfile.PhotoDao;
import com.branevia.futureclassroom.mvpmodule.resource.openfile.PhotoDaoDao;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao;
import com.branevia.futureclassroom.net.retrofit.download.DownloadDaoDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao;
import com.branevia.futureclassroom.net.retrofit.upload.UploadDaoDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-private copies of the master configs, each holding this session's identity scope.
     */
    private final DaoConfig userIdInfoDaoDaoConfig;
    private final DaoConfig videoRecordDaoDaoConfig;
    private final DaoConfig photoDaoDaoConfig;
    private final DaoConfig downloadDaoDaoConfig;
    private final DaoConfig uploadDaoDaoConfig;

    private final UserIdInfoDaoDao userIdInfoDaoDao;
    private final VideoRecordDaoDao videoRecordDaoDao;
    private final PhotoDaoDao photoDaoDao;
    private final DownloadDaoDao downloadDaoDao;
    private final UploadDaoDao uploadDaoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own config, so initIdentityScope here shares no entity
        // cache with other sessions made from the same map; a DAO class never registered in
        // DaoMaster makes get return null and the clone call throw.
        userIdInfoDaoDaoConfig = daoConfigMap.get(UserIdInfoDaoDao.class).clone();
        userIdInfoDaoDaoConfig.initIdentityScope(type);

        videoRecordDaoDaoConfig = daoConfigMap.get(VideoRecordDaoDao.class).clone();
        videoRecordDaoDaoConfig.initIdentityScope(type);

        photoDaoDaoConfig = daoConfigMap.get(PhotoDaoDao.class).clone();
        photoDaoDaoConfig.initIdentityScope(type);

        downloadDaoDaoConfig = daoConfigMap.get(DownloadDaoDao.class).clone();
        downloadDaoDaoConfig.initIdentityScope(type);

        uploadDaoDaoConfig = daoConfigMap.get(UploadDaoDao.class).clone();
        uploadDaoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its scope from the config it is given.
        userIdInfoDaoDao = new UserIdInfoDaoDao(userIdInfoDaoDaoConfig, this);
        videoRecordDaoDao = new VideoRecordDaoDao(videoRecordDaoDaoConfig, this);
        photoDaoDao = new PhotoDaoDao(photoDaoDaoConfig, this);
        downloadDaoDao = new DownloadDaoDao(downloadDaoDaoConfig, this);
        uploadDaoDao = new UploadDaoDao(uploadDaoDaoConfig, this);

        // The keys are entity classes, not DAO classes, so insert or load calls on the session
        // pick the DAO by the object's type.
        registerDao(UserIdInfoDao.class, userIdInfoDaoDao);
        registerDao(VideoRecordDao.class, videoRecordDaoDao);
        registerDao(PhotoDao.class, photoDaoDao);
        registerDao(DownloadDao.class, downloadDaoDao);
        registerDao(UploadDao.class, uploadDaoDao);
    }
    
    /**
     * Only the caches are emptied, so later loads read from the database again while the DAOs and
     * the database stay usable.
     */
    public void clear() {
        userIdInfoDaoDaoConfig.clearIdentityScope();
        videoRecordDaoDaoConfig.clearIdentityScope();
        photoDaoDaoConfig.clearIdentityScope();
        downloadDaoDaoConfig.clearIdentityScope();
        uploadDaoDaoConfig.clearIdentityScope();
    }

    public UserIdInfoDaoDao getUserIdInfoDaoDao() {
        return userIdInfoDaoDao;
    }

    public VideoRecordDaoDao getVideoRecordDaoDao() {
        return videoRecordDaoDao;
    }

    public PhotoDaoDao getPhotoDaoDao() {
        return photoDaoDao;
    }

    public DownloadDaoDao getDownloadDaoDao() {
        return downloadDaoDao;
    }

    public UploadDaoDao getUploadDaoDao() {
        return uploadDaoDao;
    }

}
