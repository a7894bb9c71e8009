/*
 * Holds three process-wide static tokens, which setToken overwrites together.
 */
package com.bravano.vvportal.worker;

/**
 * Keeps the tokens that the app's requests carry.
 */
public class RequestModel {

    public static String deviceToken;
    public static String memberToken;
    public static String openId;

    public static void setToken(String deviceToken, String memberToken, String openId) {
        RequestModel.deviceToken = deviceToken;
        RequestModel.memberToken = memberToken;
        RequestModel.openId = openId;
    }
}
