/*
 * Holds this session's single BatteryTestDataDao together with its own copy of the DAO
 * configuration, so the identity cache of loaded entities belongs to this session alone.
 */
package com.renvenix.batterytest.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig batteryTestDataDaoConfig;

    private final BatteryTestDataDao batteryTestDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same config map.
        batteryTestDataDaoConfig = daoConfigMap.get(BatteryTestDataDao.class).clone();
        batteryTestDataDaoConfig.initIdentityScope(type);

        batteryTestDataDao = new BatteryTestDataDao(batteryTestDataDaoConfig, this);

        // Registers the DAO so the session's generic entity methods can find it by class.
        registerDao(BatteryTestData.class, batteryTestDataDao);
    }
    
    public void clear() {
        // Empties the cached entities, so later loads read fresh rows from the database.
        batteryTestDataDaoConfig.clearIdentityScope();
    }

    public BatteryTestDataDao getBatteryTestDataDao() {
        return batteryTestDataDao;
    }

}
