/*
 * Holds eleven text readings of one battery test as mutable fields that start null and are filled
 * one by one through setters. The fields match GetDataResultBean.DataBean except that there is no
 * diagnose_record_id or created, so copying a fetched record into this class drops those two
 * values.
 */
package com.renvenix.batterytest.bean;

public class UploadBean {

    /**
     * Every field is a String, so a numeric reading such as a voltage of "12.6" is carried as text
     * and has to be converted by whoever needs to do arithmetic on it.
     */
    private String plate_num;
    private String battery_status;
    private String charging_voltage;
    private String starting_voltage;
    private String battery_quantity;
    private String battery_voltage;
    private String battery_life;
    private String starting_current;
    private String current_standard;
    private String current_rating;
    /**
     * No field is required. Any getter returns null if its setter was never called, and setters
     * accept null or empty strings without checks.
     */
    private String battery_resistance;

    public String getPlate_num() {
        return plate_num;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public String getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(String battery_status) {
        this.battery_status = battery_status;
    }

    public String getCharging_voltage() {
        return charging_voltage;
    }

    public void setCharging_voltage(String charging_voltage) {
        this.charging_voltage = charging_voltage;
    }

    public String getStarting_voltage() {
        return starting_voltage;
    }

    public void setStarting_voltage(String starting_voltage) {
        this.starting_voltage = starting_voltage;
    }

    public String getBattery_quantity() {
        return battery_quantity;
    }

    public void setBattery_quantity(String battery_quantity) {
        this.battery_quantity = battery_quantity;
    }

    public String getBattery_voltage() {
        return battery_voltage;
    }

    public void setBattery_voltage(String battery_voltage) {
        this.battery_voltage = battery_voltage;
    }

    public String getBattery_life() {
        return battery_life;
    }

    public void setBattery_life(String battery_life) {
        this.battery_life = battery_life;
    }

    public String getStarting_current() {
        return starting_current;
    }

    public void setStarting_current(String starting_current) {
        this.starting_current = starting_current;
    }

    public String getCurrent_standard() {
        return current_standard;
    }

    public void setCurrent_standard(String current_standard) {
        this.current_standard = current_standard;
    }

    public String getCurrent_rating() {
        return current_rating;
    }

    public void setCurrent_rating(String current_rating) {
        this.current_rating = current_rating;
    }

    public String getBattery_resistance() {
        return battery_resistance;
    }

    /**
     * Each setter writes only its own field, so the order in which the setters are called does not
     * change the result.
     */
    public void setBattery_resistance(String battery_resistance) {
        this.battery_resistance = battery_resistance;
    }
}
