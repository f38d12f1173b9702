/**
 * Stand-in for OkGo's HttpParams (com.lzy.okgo.model), written for this app: ordered string
 * parameters (a key may repeat) and file parameters of a request.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    /** Adds a value; with isReplace the key's earlier values go first. */
    public void put(String key, String value, boolean isReplace) {
        List<String> list = urlParamsMap.get(key);
        if (list == null || isReplace) {
            list = new ArrayList<>();
            urlParamsMap.put(key, list);
        }
        list.add(value);
    }

    public void put(String key, File file) {
        List<File> list = fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParamsMap.put(key, list);
        }
        list.add(file);
    }

    public void put(HttpParams other) {
        for (Map.Entry<String, List<String>> e : other.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Map.Entry<String, List<File>> e : other.fileParamsMap.entrySet()) {
            fileParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }
}
