/*
 * Maps BatteryTestData objects to and from rows of the BATTERY_TEST_DATA SQLite table for
 * greenDAO. Properties gives each field an ordinal that is its cursor column position and one less
 * than its statement bind index, and createTable declares the columns in that same order. The
 * bindValues methods write an entity into an insert or update statement, readKey and the
 * readEntity methods read a row back, and updateKeyAfterInsert copies the new row id into the
 * entity. Adding a field means changing the table, Properties, both bindValues, both readEntity
 * methods and the constructor call together, all in one order.
 */
package com.renvenix.batterytest.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long, not long, so a null id can mark an entity that has no row yet.
 */
public class BatteryTestDataDao extends AbstractDao<BatteryTestData, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BATTERY_TEST_DATA";

    /**
     * Query conditions and sort orders are built from these constants, as DBManager does with
     * Id.eq and orderDesc on ReportTime; the fourth argument marks the primary key and the last
     * one is the SQL column name.
     */
    public static class Properties {
        /**
         * The only key column; it maps to "_id" and is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MBatteryState = new Property(1, byte.class, "mBatteryState", false, "M_BATTERY_STATE");
        public final static Property MBatteryVoltage = new Property(2, float.class, "mBatteryVoltage", false, "M_BATTERY_VOLTAGE");
        public final static Property MBatteryCCA = new Property(3, float.class, "mBatteryCCA", false, "M_BATTERY_CCA");
        public final static Property MBatteryResistanceValue = new Property(4, String.class, "mBatteryResistanceValue", false, "M_BATTERY_RESISTANCE_VALUE");
        public final static Property MBatteryChargeSystemState = new Property(5, byte.class, "mBatteryChargeSystemState", false, "M_BATTERY_CHARGE_SYSTEM_STATE");
        public final static Property MBatteryDiadeState = new Property(6, String.class, "mBatteryDiadeState", false, "M_BATTERY_DIADE_STATE");
        public final static Property MBatteryEngineSystemState = new Property(7, byte.class, "mBatteryEngineSystemState", false, "M_BATTERY_ENGINE_SYSTEM_STATE");
        public final static Property MBatteryChargeVoltage = new Property(8, float.class, "mBatteryChargeVoltage", false, "M_BATTERY_CHARGE_VOLTAGE");
        public final static Property MBatteryEngineVoltage = new Property(9, float.class, "mBatteryEngineVoltage", false, "M_BATTERY_ENGINE_VOLTAGE");
        public final static Property MBatteryEngineCurrent = new Property(10, float.class, "mBatteryEngineCurrent", false, "M_BATTERY_ENGINE_CURRENT");
        public final static Property BatterySoh = new Property(11, float.class, "batterySoh", false, "BATTERY_SOH");
        public final static Property BatterySoc = new Property(12, float.class, "batterySoc", false, "BATTERY_SOC");
        public final static Property LicensePlateNo = new Property(13, String.class, "licensePlateNo", false, "LICENSE_PLATE_NO");
        public final static Property ReportTime = new Property(14, String.class, "reportTime", false, "REPORT_TIME");
        public final static Property CurrentStandard = new Property(15, String.class, "currentStandard", false, "CURRENTSTANDARD");
        public final static Property StandardName = new Property(16, String.class, "standardName", false, "STANDARDNAME");
        public final static Property CurrentStandardRef = new Property(17, String.class, "currentStandardRef", false, "CURRENTSTANDARDREF");
        /**
         * Queries on the currentStandardValue field must go through this constant,
         * CurrentStandradValue, which points at column CURRENTSTANDARDVALUE.
         */
        public final static Property CurrentStandradValue = new Property(18, String.class, "currentStandardValue", false, "CURRENTSTANDARDVALUE");
        public final static Property BatteryName = new Property(19, String.class, "batteryName", false, "BATTERYNAME");
    }


    /**
     * Builds a DAO without a session.
     */
    public BatteryTestDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, passing its own cloned config and itself.
     */
    public BatteryTestDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields are NOT NULL, because the entity always has a value for
        // them, while String columns are plain TEXT and may hold NULL; AUTOINCREMENT makes SQLite
        // pick ids that are never reused after a delete.
        db.execSQL("CREATE TABLE " + constraint + "\"BATTERY_TEST_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_BATTERY_STATE\" INTEGER NOT NULL ," + // 1: mBatteryState
                "\"M_BATTERY_VOLTAGE\" REAL NOT NULL ," + // 2: mBatteryVoltage
                "\"M_BATTERY_CCA\" REAL NOT NULL ," + // 3: mBatteryCCA
                "\"M_BATTERY_RESISTANCE_VALUE\" TEXT," + // 4: mBatteryResistanceValue
                "\"M_BATTERY_CHARGE_SYSTEM_STATE\" INTEGER NOT NULL ," + // 5: mBatteryChargeSystemState
                "\"M_BATTERY_DIADE_STATE\" TEXT," + // 6: mBatteryDiadeState
                "\"M_BATTERY_ENGINE_SYSTEM_STATE\" INTEGER NOT NULL ," + // 7: mBatteryEngineSystemState
                "\"M_BATTERY_CHARGE_VOLTAGE\" REAL NOT NULL ," + // 8: mBatteryChargeVoltage
                "\"M_BATTERY_ENGINE_VOLTAGE\" REAL NOT NULL ," + // 9: mBatteryEngineVoltage
                "\"M_BATTERY_ENGINE_CURRENT\" REAL NOT NULL ," + // 10: mBatteryEngineCurrent
                "\"BATTERY_SOH\" REAL NOT NULL ," + // 11: batterySoh
                "\"BATTERY_SOC\" REAL NOT NULL ," + // 12: batterySoc
                "\"LICENSE_PLATE_NO\" TEXT," + // 13: licensePlateNo
                "\"REPORT_TIME\" TEXT," + // 14: reportTime
                "\"CURRENTSTANDARD\" TEXT," + // 15: currentStandard
                "\"STANDARDNAME\" TEXT," + // 16: standardName
                "\"CURRENTSTANDARDREF\" TEXT," + // 17: currentStandardRef
                "\"CURRENTSTANDARDVALUE\" TEXT," + // 18: currentStandardValue
                "\"BATTERYNAME\" TEXT);"); // 19: batteryName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop is silent when the table is missing; without it SQLite raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BATTERY_TEST_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BatteryTestData entity) {
        // Statements are reused between entities, so clearing first makes every skipped null field
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so the _id column gets NULL and SQLite assigns the next row
        // id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The byte state widens to a long; a state of -1 is stored as the integer -1.
        stmt.bindLong(2, entity.getMBatteryState());
        // Float fields are widened to double for binding and narrowed back with getFloat when
        // read.
        stmt.bindDouble(3, entity.getMBatteryVoltage());
        stmt.bindDouble(4, entity.getMBatteryCCA());
 
        // Null strings are skipped, leaving the cleared parameter as NULL in the TEXT column.
        String mBatteryResistanceValue = entity.getMBatteryResistanceValue();
        if (mBatteryResistanceValue != null) {
            stmt.bindString(5, mBatteryResistanceValue);
        }
        stmt.bindLong(6, entity.getMBatteryChargeSystemState());
 
        String mBatteryDiadeState = entity.getMBatteryDiadeState();
        if (mBatteryDiadeState != null) {
            stmt.bindString(7, mBatteryDiadeState);
        }
        stmt.bindLong(8, entity.getMBatteryEngineSystemState());
        stmt.bindDouble(9, entity.getMBatteryChargeVoltage());
        stmt.bindDouble(10, entity.getMBatteryEngineVoltage());
        stmt.bindDouble(11, entity.getMBatteryEngineCurrent());
        stmt.bindDouble(12, entity.getBatterySoh());
        stmt.bindDouble(13, entity.getBatterySoc());
 
        String licensePlateNo = entity.getLicensePlateNo();
        if (licensePlateNo != null) {
            stmt.bindString(14, licensePlateNo);
        }
 
        String reportTime = entity.getReportTime();
        if (reportTime != null) {
            stmt.bindString(15, reportTime);
        }
        // Indexes 16 to 20 follow the ordinals 15 to 19 of the last five properties, each shifted
        // by one.
        if (entity.getCurrentStandard() != null) {
            stmt.bindString(16, entity.getCurrentStandard());
        }
        if (entity.getStandardName() != null) {
            stmt.bindString(17, entity.getStandardName());
        }
        if (entity.getCurrentStandardRef() != null) {
            stmt.bindString(18, entity.getCurrentStandardRef());
        }
        if (entity.getCurrentStandardValue() != null) {
            stmt.bindString(19, entity.getCurrentStandardValue());
        }
        if (entity.getBatteryName() != null) {
            stmt.bindString(20, entity.getBatteryName());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BatteryTestData entity) {
        // Same bindings as the DatabaseStatement version, but on a plain Android SQLiteStatement;
        // both methods must list the same fields at the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMBatteryState());
        stmt.bindDouble(3, entity.getMBatteryVoltage());
        stmt.bindDouble(4, entity.getMBatteryCCA());
 
        String mBatteryResistanceValue = entity.getMBatteryResistanceValue();
        if (mBatteryResistanceValue != null) {
            stmt.bindString(5, mBatteryResistanceValue);
        }
        stmt.bindLong(6, entity.getMBatteryChargeSystemState());
 
        String mBatteryDiadeState = entity.getMBatteryDiadeState();
        if (mBatteryDiadeState != null) {
            stmt.bindString(7, mBatteryDiadeState);
        }
        stmt.bindLong(8, entity.getMBatteryEngineSystemState());
        stmt.bindDouble(9, entity.getMBatteryChargeVoltage());
        stmt.bindDouble(10, entity.getMBatteryEngineVoltage());
        stmt.bindDouble(11, entity.getMBatteryEngineCurrent());
        stmt.bindDouble(12, entity.getBatterySoh());
        stmt.bindDouble(13, entity.getBatterySoc());
 
        String licensePlateNo = entity.getLicensePlateNo();
        if (licensePlateNo != null) {
            stmt.bindString(14, licensePlateNo);
        }
 
        String reportTime = entity.getReportTime();
        if (reportTime != null) {
            stmt.bindString(15, reportTime);
        }
        if (entity.getCurrentStandard()!= null){
            stmt.bindString(16, entity.getCurrentStandard());
        }
        if(entity.getStandardName()!=null){
            stmt.bindString(17, entity.getStandardName());
        }
        if(entity.getCurrentStandardRef() != null){
            stmt.bindString(18, entity.getCurrentStandardRef());
        }
        if(entity.getCurrentStandardValue()!=null){
            stmt.bindString(19, entity.getCurrentStandardValue());
        }
        if(entity.getBatteryName()!=null){
            stmt.bindString(20, entity.getBatteryName());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is always its first
        // column; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BatteryTestData readEntity(Cursor cursor, int offset) {
        // The argument order must match the BatteryTestData constructor; with offset 3, the id is
        // read from column 3 and batteryName from column 22.
        BatteryTestData entity = new BatteryTestData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            (byte) cursor.getShort(offset + 1), // mBatteryState
            cursor.getFloat(offset + 2), // mBatteryVoltage
            cursor.getFloat(offset + 3), // mBatteryCCA
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mBatteryResistanceValue
            (byte) cursor.getShort(offset + 5), // mBatteryChargeSystemState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mBatteryDiadeState
            (byte) cursor.getShort(offset + 7), // mBatteryEngineSystemState
            cursor.getFloat(offset + 8), // mBatteryChargeVoltage
            cursor.getFloat(offset + 9), // mBatteryEngineVoltage
            cursor.getFloat(offset + 10), // mBatteryEngineCurrent
            cursor.getFloat(offset + 11), // batterySoh
            cursor.getFloat(offset + 12), // batterySoc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // licensePlateNo
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reportTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // currentStandard
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // standardName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // currentStandardRef
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // currentStandardValue
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // batteryName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BatteryTestData entity, int offset) {
        // Refills an existing entity from the row instead of building a new one, using the same
        // column offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMBatteryState((byte) cursor.getShort(offset + 1));
        entity.setMBatteryVoltage(cursor.getFloat(offset + 2));
        entity.setMBatteryCCA(cursor.getFloat(offset + 3));
        entity.setMBatteryResistanceValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMBatteryChargeSystemState((byte) cursor.getShort(offset + 5));
        entity.setMBatteryDiadeState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMBatteryEngineSystemState((byte) cursor.getShort(offset + 7));
        entity.setMBatteryChargeVoltage(cursor.getFloat(offset + 8));
        entity.setMBatteryEngineVoltage(cursor.getFloat(offset + 9));
        entity.setMBatteryEngineCurrent(cursor.getFloat(offset + 10));
        entity.setBatterySoh(cursor.getFloat(offset + 11));
        entity.setBatterySoc(cursor.getFloat(offset + 12));
        entity.setLicensePlateNo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReportTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCurrentStandard(cursor.isNull(offset+15)?null:cursor.getString(offset+15));
        entity.setStandardName(cursor.isNull(offset+16)?null:cursor.getString(offset+16));
        entity.setCurrentStandardRef(cursor.isNull(offset+17)?null:cursor.getString(offset+17));
        entity.setCurrentStandardValue(cursor.isNull(offset+18)?null:cursor.getString(offset+18));
        entity.setBatteryName(cursor.isNull(offset+19)?null:cursor.getString(offset+19));
    }

    @Override
    protected final Long updateKeyAfterInsert(BatteryTestData entity, long rowId) {
        // After an insert the id SQLite assigned is written into the entity, so later updates or
        // deletes of the same object target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BatteryTestData entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BatteryTestData entity) {
        // The entity must not be null; a non-null id means it already has a stored row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
