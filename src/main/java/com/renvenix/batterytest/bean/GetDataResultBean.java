/*
 * Wraps a result made of an integer code, a text message and a nested DataBean of battery
 * readings, all plain mutable fields with no validation. getData stays null until setData is
 * called, so a caller has to check it for null before reading any reading from it.
 */
package com.renvenix.batterytest.bean;

public class GetDataResultBean {

    /**
     * Defaults to 0 until set, and the class gives no meaning to any particular value.
     */
    private int code;
    private String msg;
    /**
     * Null until setData is called. getData returns the same instance that was stored, so changes
     * made through it are seen by every holder of that reference.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an enclosing GetDataResultBean instance. It
     * carries thirteen text fields, and each one starts null.
     */
    public static class DataBean {

        private String plate_num;
        /**
         * Kept as a String here, while GetDataBean stores the same-named id as an int. Moving a
         * value between them needs parsing, e.g. "42" to 42, and a non-numeric string makes
         * Integer.parseInt throw NumberFormatException.
         */
        private String diagnose_record_id;
        /**
         * Every reading is text rather than a number, so units and number format are whatever the
         * setter was given. Nothing is parsed or checked.
         */
        private String current_rating;
        private String current_standard;
        private String battery_quantity;
        private String battery_voltage;
        private String battery_resistance;
        private String charging_voltage;
        private String starting_voltage;
        private String battery_status;
        private String starting_current;
        private String battery_life;
        /**
         * Also kept as raw text; no date type or format is enforced.
         */
        private String created;

        public String getDiagnose_record_id() {
            return diagnose_record_id;
        }

        public void setDiagnose_record_id(String diagnose_record_id) {
            this.diagnose_record_id = diagnose_record_id;
        }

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

        public void setBattery_resistance(String battery_resistance) {
            this.battery_resistance = battery_resistance;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }
    }
}
