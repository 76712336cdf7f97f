/*
 * Holds a single integer record id in a mutable field that is 0 until set.
 */
package com.renvenix.batterytest.bean;

public class GetDataBean {
    private int diagnose_record_id;

    public int getDiagnose_record_id() {
        return diagnose_record_id;
    }

    public void setDiagnose_record_id(int diagnose_record_id) {
        this.diagnose_record_id = diagnose_record_id;
    }
}
