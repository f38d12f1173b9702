package com.jalbetia.intelligentarbagecollection.util;

import com.selvenor.encryption.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Signing fields of the JSON-body requests: timeStamp (seconds), nonce (16 random hex digits),
 * appId, and sign = MD5 hex of "appId=" + appId + "&nonce=" + nonce + "&timeStamp=" + timeStamp
 * + "&key=" + APP_KEY.
 */
public class setJsonUtil {

    public static final String APP_ID = "app_android";
    public static final String APP_KEY = "recycle_app_key";

    public static JSONObject getJson() throws JSONException {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Random random = new Random();
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            nonce.append(Integer.toHexString(random.nextInt(16)));
        }
        JSONObject json = new JSONObject();
        json.put("timeStamp", timeStamp);
        json.put("nonce", nonce.toString());
        json.put("appId", APP_ID);
        json.put("sign", MD5Utils.encryptMD5("appId=" + APP_ID + "&nonce=" + nonce
                + "&timeStamp=" + timeStamp + "&key=" + APP_KEY));
        return json;
    }
}
