/*
 * Holds a reply as a status code, a message and a list of stations with id, name, address and
 * coordinates, each usable as a pickerview row.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Reply of Dustbin/GetStationList. */
public class GetStationListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean implements IPickerViewData {
        private String stationId;
        private String name;
        private String address;
        /**
         * Doubles default to 0.0, which is itself a valid coordinate, so a station missing one
         * can't be told from one at 0.
         */
        private double latitude;
        private double longitude;

        public String getStationId() { return stationId; }
        public String getName() { return name; }
        public String getAddress() { return address; }
        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }

        @Override
        public String getPickerViewText() { return name; }
    }
}
