/*
 * Keeps one process-wide greenDAO session over the "batterydb" database and runs the battery
 * report operations through it. The first getInstance call opens the writable database, builds a
 * DaoMaster on it and creates the DaoSession; each other method reaches BatteryTestDataDao through
 * getDaoSession.
 */
package com.renvenix.batterytest.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.Query;

/**
 * Description: 数据库操作管理
 */
public class DBManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DBManager instance ;
    private DaoMaster.OpenHelper helper;
    private Database database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private String DB_NAME = "batterydb";

    private DBManager(Context context) {
        helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        //获取可写数据库
        database = new StandardDatabase(helper.getWritableDatabase());
        daoMaster = new DaoMaster(database);
        //获取Dao对象管理者
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Every later call in this class uses the session set here.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * The context is used only by the call that creates the instance; contexts passed later are
     * ignored.
     */
    public static DBManager getInstance(Context context){
        if(null == instance){
            synchronized (DBManager.class){
                if(null == instance){
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    public void close() {
        if (database != null) {
            database.close();
        }

        if (helper != null) {
            helper.close();
        }
    }
    public void insertOrUpdateData(BatteryTestData batteryTestData) {
        Log.d("devuser","insertOrUpdateData.data="+batteryTestData);
        // Records that are null or have a null or empty licensePlateNo are dropped without saving.
        if(null == batteryTestData  || TextUtils.isEmpty(batteryTestData.getLicensePlateNo())){
            return;
        }
        BatteryTestDataDao batteryTestDataDao = getDaoSession().getBatteryTestDataDao();
        // A record without an id is inserted; one with an id replaces the stored row.
        batteryTestDataDao.insertOrReplace(batteryTestData);
    }

    public List<BatteryTestData> getAllReportData() {
        BatteryTestDataDao batteryTestDataDao = getDaoSession().getBatteryTestDataDao();
        // Sorting compares the REPORT_TIME text, so order follows the strings; rows with NULL
        // REPORT_TIME sort as smallest in SQLite and come last.
        List<BatteryTestData> list = batteryTestDataDao.queryBuilder().orderDesc(BatteryTestDataDao.Properties.ReportTime).build().list();
        return list;
    }

    public void deleteReportData(List<Long> data) {
        if(null == data || data.isEmpty()){
            return;
        }
        BatteryTestDataDao batteryTestDataDao = getDaoSession().getBatteryTestDataDao();
        // One lookup per id; ids with no stored row are skipped, and a repeated id finds nothing
        // on its second pass.
        for(int i=0;i<data.size();i++){
            Long id = data.get(i);
            Query<BatteryTestData> build = batteryTestDataDao.queryBuilder().where(BatteryTestDataDao.Properties.Id.eq(id)).build();
            BatteryTestData batteryTestData = build.unique();
            if(null != batteryTestData){
                batteryTestDataDao.delete(batteryTestData);
            }
        }
    }
    /**
     * Returns null when no row has this id; since id is the primary key at most one row matches.
     */
    public BatteryTestData queryBatteryData(long id){
        BatteryTestDataDao batteryTestDataDao = getDaoSession().getBatteryTestDataDao();
        return batteryTestDataDao.queryBuilder().where(BatteryTestDataDao.Properties.Id.eq(id)).build().unique();
    }
}
