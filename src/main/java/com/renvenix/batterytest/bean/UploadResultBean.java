package com.renvenix.batterytest.bean;

/**
 * The report server's answer to an upload: code, msg and data, like GetDataResultBean. Only the
 * new record's id is read.
 */
public class UploadResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A String, as in GetDataResultBean; Gson also reads a JSON number into it.
         */
        private String diagnose_record_id;

        public String getDiagnose_record_id() {
            return diagnose_record_id;
        }
    }
}
