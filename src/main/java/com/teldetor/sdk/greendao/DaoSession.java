/*
 * Builds one DownloadTaskBeanDao and one UserDao per session. Each DAO runs on its own copy of the
 * shared config, with the identity scope the caller chose. Both DAOs are registered by entity
 * class, so the base session's generic entity methods can find them.
 */
package com.teldetor.sdk.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DownloadTaskBeanDao downloadTaskBeanDao;
    private final UserDao userDao;

    private final DaoConfig downloadTaskBeanDaoConfig;
    private final DaoConfig userDaoConfig;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps the identity scope set on the next line local to this session, leaving
        // the map shared through DaoMaster untouched for other sessions.
        downloadTaskBeanDaoConfig = daoConfigMap.get(DownloadTaskBeanDao.class).clone();
        downloadTaskBeanDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        downloadTaskBeanDao = new DownloadTaskBeanDao(downloadTaskBeanDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(DownloadTaskBean.class, downloadTaskBeanDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Only the download DAO has a getter; the User DAO is only registered with the base session.
     */
    public DownloadTaskBeanDao getDownloadTaskBeanDao() {
        return downloadTaskBeanDao;
    }

}
