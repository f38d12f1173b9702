/*
 * Models the custom push message JSON: data wraps a DataBean whose int type tells which kind of
 * push arrived.
 */
package com.jalbetia.intelligentarbagecollection.jpush;

/**
 * A custom push message: {"data":{"type":3}}.
 */
public class PushBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Stays 0 when the JSON carries no type.
         */
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
