/*
 * Holds one DAO per entity for a single session. The constructor takes each DAO's config from the
 * map shared by the DaoMaster, clones it, sets the requested identity scope on the clone and
 * builds the DAO on it. Each DAO is then registered under its entity class so generic session
 * calls can find it. clear empties the caches of only this session's three configs.
 */
package nl.brabezo.geon.parrocomlib.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pCalendarMetaDaoConfig;
    private final DaoConfig pPushIdentifierDaoConfig;
    private final DaoConfig pRoleDaoConfig;

    private final PCalendarMetaDao pCalendarMetaDao;
    private final PPushIdentifierDao pPushIdentifierDao;
    private final PRoleDao pRoleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope is applied to the clone, not to the map entry that every session from
        // the same DaoMaster reads.
        pCalendarMetaDaoConfig = daoConfigMap.get(PCalendarMetaDao.class).clone();
        pCalendarMetaDaoConfig.initIdentityScope(type);

        pPushIdentifierDaoConfig = daoConfigMap.get(PPushIdentifierDao.class).clone();
        pPushIdentifierDaoConfig.initIdentityScope(type);

        pRoleDaoConfig = daoConfigMap.get(PRoleDao.class).clone();
        pRoleDaoConfig.initIdentityScope(type);

        // The DAOs receive this session so entity operations they perform can go through the
        // session's registered DAOs.
        pCalendarMetaDao = new PCalendarMetaDao(pCalendarMetaDaoConfig, this);
        pPushIdentifierDao = new PPushIdentifierDao(pPushIdentifierDaoConfig, this);
        pRoleDao = new PRoleDao(pRoleDaoConfig, this);

        // Maps entity class to DAO so inherited calls such as insert(entity) can pick the DAO from
        // the object's class.
        registerDao(PCalendarMeta.class, pCalendarMetaDao);
        registerDao(PPushIdentifier.class, pPushIdentifierDao);
        registerDao(PRole.class, pRoleDao);
    }
    
    /**
     * Drops all cached entities of the three DAOs; later loads read fresh objects from the
     * database.
     */
    public void clear() {
        pCalendarMetaDaoConfig.clearIdentityScope();
        pPushIdentifierDaoConfig.clearIdentityScope();
        pRoleDaoConfig.clearIdentityScope();
    }

    public PCalendarMetaDao getPCalendarMetaDao() {
        return pCalendarMetaDao;
    }

    public PPushIdentifierDao getPPushIdentifierDao() {
        return pPushIdentifierDao;
    }

    public PRoleDao getPRoleDao() {
        return pRoleDao;
    }

}
