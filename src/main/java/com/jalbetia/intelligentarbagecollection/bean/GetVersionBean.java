/*
 * Holds a reply with a version string and a download path.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Index/GetVersion. */
public class GetVersionBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Text, not a number: comparing it as a string puts 1.10 before 1.9, so split it and
         * compare the parts as numbers.
         */
        private String version;
        private String downloadPath;

        public String getVersion() { return version; }
        public String getDownloadPath() { return downloadPath; }
    }
}
