/*
 * Holds one battery test result as mutable fields: a Long id, byte state codes, float
 * measurements, and text for resistance, diode state, plate number, report time, standard details
 * and battery name. It can be filled all at once by the twenty-argument constructor, or created
 * empty by the no-argument one and filled by setters. Each byte and float field except id has two
 * setters, one taking the primitive and one taking the boxed type, and the boxed ones unbox on
 * assignment. Getters return the stored values with no computation.
 */
package com.renvenix.batterytest.db;

public class BatteryTestData {
    /**
     * A boxed Long, so unlike the primitive fields it can be null, which is its value after the
     * no-argument constructor.
     */
    private Long id;
    //蓄电池状态
    private byte mBatteryState;
    //蓄电池电压值
    private float mBatteryVoltage;
    //冷起动电流测量值
    private float mBatteryCCA;
    //蓄电池内阻
    private String mBatteryResistanceValue;
    //充电系统状态
    private byte mBatteryChargeSystemState;
    //充电系统故障灯状态
    private String mBatteryDiadeState;
    //起动系统状态
    private byte mBatteryEngineSystemState;
    //充电电压
    private float mBatteryChargeVoltage;
    //起动电压
    private float mBatteryEngineVoltage;
    //起动电流
    private float mBatteryEngineCurrent;
    //蓄电池状态健康度
    private float batterySoh;
    //蓄电池状态荷电量
    private float batterySoc;
    //车牌号
    private String licensePlateNo;
    //报告时间
    private String reportTime;
    //测量标准
    private String currentStandard;
    //标准名字
    private String standardName;
    //CCA 参考
    private String currentStandardRef;
    //CCA 测量值
    private String currentStandardValue;
    //电池型号名称
    private String batteryName;
    public String getCurrentStandard() {
        return currentStandard;
    }

    public String getBatteryName() {
        return batteryName;
    }

    public void setBatteryName(String batteryName) {
        this.batteryName = batteryName;
    }

    /**
     * The CCA measurement is kept here as text alongside the float mBatteryCCA. Nothing keeps the
     * two in step, so setting one leaves the other unchanged.
     */
    public String getCurrentStandardValue() {
        return currentStandardValue;
    }

    public void setCurrentStandardValue(String currentStandardValue) {
        this.currentStandardValue = currentStandardValue;
    }

    public void setCurrentStandard(String currentStandard) {
        this.currentStandard = currentStandard;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getCurrentStandardRef() {
        return currentStandardRef;
    }

    public void setCurrentStandardRef(String currentStandardRef) {
        this.currentStandardRef = currentStandardRef;
    }

    /**
     * Parameters are positional and follow the field declaration order. Several neighbouring
     * parameters share a type, for example the three floats mBatteryChargeVoltage,
     * mBatteryEngineVoltage and mBatteryEngineCurrent, so swapping them still compiles and
     * silently stores the values in the wrong fields.
     */
    public BatteryTestData(Long id, byte mBatteryState, float mBatteryVoltage, float mBatteryCCA,
            String mBatteryResistanceValue, byte mBatteryChargeSystemState, String mBatteryDiadeState,
            byte mBatteryEngineSystemState, float mBatteryChargeVoltage, float mBatteryEngineVoltage,
            float mBatteryEngineCurrent, float batterySoh, float batterySoc, String licensePlateNo,
            String reportTime, String currentStandard, String standardName, String currentStandardRef,
            String currentStandardValue, String batteryName) {
        // Each argument is stored as given with no range or null check, and id may be null here.
        this.id = id;
        this.mBatteryState = mBatteryState;
        this.mBatteryVoltage = mBatteryVoltage;
        this.mBatteryCCA = mBatteryCCA;
        this.mBatteryResistanceValue = mBatteryResistanceValue;
        this.mBatteryChargeSystemState = mBatteryChargeSystemState;
        this.mBatteryDiadeState = mBatteryDiadeState;
        this.mBatteryEngineSystemState = mBatteryEngineSystemState;
        this.mBatteryChargeVoltage = mBatteryChargeVoltage;
        this.mBatteryEngineVoltage = mBatteryEngineVoltage;
        this.mBatteryEngineCurrent = mBatteryEngineCurrent;
        this.batterySoh = batterySoh;
        this.batterySoc = batterySoc;
        this.licensePlateNo = licensePlateNo;
        this.reportTime = reportTime;
        this.currentStandard = currentStandard;
        this.standardName = standardName;
        this.currentStandardRef = currentStandardRef;
        this.currentStandardValue = currentStandardValue;
        this.batteryName = batteryName;
    }

    /**
     * Leaves the byte and float fields at 0, and id and every String field at null, until setters
     * run.
     */
    public BatteryTestData() {
    }

    public byte getMBatteryState() {
        return this.mBatteryState;
    }

    public void setMBatteryState(byte mBatteryState) {
        this.mBatteryState = mBatteryState;
    }

    public float getMBatteryVoltage() {
        return this.mBatteryVoltage;
    }

    public void setMBatteryVoltage(float mBatteryVoltage) {
        this.mBatteryVoltage = mBatteryVoltage;
    }

    public float getMBatteryCCA() {
        return this.mBatteryCCA;
    }

    public void setMBatteryCCA(float mBatteryCCA) {
        this.mBatteryCCA = mBatteryCCA;
    }

    /**
     * Resistance is stored as text, unlike the float voltages, so no numeric conversion happens
     * here.
     */
    public String getMBatteryResistanceValue() {
        return this.mBatteryResistanceValue;
    }

    public void setMBatteryResistanceValue(String mBatteryResistanceValue) {
        this.mBatteryResistanceValue = mBatteryResistanceValue;
    }

    public byte getMBatteryChargeSystemState() {
        return this.mBatteryChargeSystemState;
    }

    public void setMBatteryChargeSystemState(byte mBatteryChargeSystemState) {
        this.mBatteryChargeSystemState = mBatteryChargeSystemState;
    }

    /**
     * This state is text, unlike the charge and engine system states, which are bytes.
     */
    public String getMBatteryDiadeState() {
        return this.mBatteryDiadeState;
    }

    public void setMBatteryDiadeState(String mBatteryDiadeState) {
        this.mBatteryDiadeState = mBatteryDiadeState;
    }

    public byte getMBatteryEngineSystemState() {
        return this.mBatteryEngineSystemState;
    }

    public void setMBatteryEngineSystemState(byte mBatteryEngineSystemState) {
        this.mBatteryEngineSystemState = mBatteryEngineSystemState;
    }

    public float getMBatteryChargeVoltage() {
        return this.mBatteryChargeVoltage;
    }

    public void setMBatteryChargeVoltage(float mBatteryChargeVoltage) {
        this.mBatteryChargeVoltage = mBatteryChargeVoltage;
    }

    public float getMBatteryEngineVoltage() {
        return this.mBatteryEngineVoltage;
    }

    public void setMBatteryEngineVoltage(float mBatteryEngineVoltage) {
        this.mBatteryEngineVoltage = mBatteryEngineVoltage;
    }

    public float getMBatteryEngineCurrent() {
        return this.mBatteryEngineCurrent;
    }

    public void setMBatteryEngineCurrent(float mBatteryEngineCurrent) {
        this.mBatteryEngineCurrent = mBatteryEngineCurrent;
    }

    /**
     * No range is enforced on soh or soc, so a value such as 150 or -1 is stored unchanged.
     */
    public float getBatterySoh() {
        return this.batterySoh;
    }

    public void setBatterySoh(float batterySoh) {
        this.batterySoh = batterySoh;
    }

    public float getBatterySoc() {
        return this.batterySoc;
    }

    public void setBatterySoc(float batterySoc) {
        this.batterySoc = batterySoc;
    }

    public String getLicensePlateNo() {
        return this.licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }

    public String getReportTime() {
        return this.reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This overload takes a Byte and auto-unboxes it, so a null argument throws
     * NullPointerException. A call with a cast literal such as (byte) 1 picks the primitive setter
     * above, while a Byte variable picks this one.
     */
    public void setMBatteryState(Byte value) {
        this.mBatteryState = value;
    }

    /**
     * Same unboxing rule as the Byte overload: a Float holding 12.5f stores 12.5, and a null Float
     * throws NullPointerException before the field changes.
     */
    public void setMBatteryVoltage(Float value) {
        this.mBatteryVoltage = value;
    }

    public void setMBatteryCCA(Float value) {
        this.mBatteryCCA = value;
    }

    public void setMBatteryChargeSystemState(Byte value) {
        this.mBatteryChargeSystemState = value;
    }

    public void setMBatteryEngineSystemState(Byte value) {
        this.mBatteryEngineSystemState = value;
    }

    public void setMBatteryChargeVoltage(Float value) {
        this.mBatteryChargeVoltage = value;
    }

    public void setMBatteryEngineVoltage(Float value) {
        this.mBatteryEngineVoltage = value;
    }

    public void setMBatteryEngineCurrent(Float value) {
        this.mBatteryEngineCurrent = value;
    }

    /**
     * Soh and soc also have Float overloads, but id and the String fields each have only one
     * setter.
     */
    public void setBatterySoh(Float value) {
        this.batterySoh = value;
    }

    /**
     * Like the other boxed setters, this one stores the unboxed value, so getBatterySoc always
     * returns a primitive float.
     */
    public void setBatterySoc(Float value) {
        this.batterySoc = value;
    }


}
