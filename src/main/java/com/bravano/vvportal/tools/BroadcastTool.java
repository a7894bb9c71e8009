/*
 * Builds intents with one of four fixed actions, attaches the item's values as extras, and sends
 * each as a broadcast through the application context. Receivers must match these action strings
 * and read the extras under the same keys.
 */
package com.bravano.vvportal.tools;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;

/**
 * Tells the screens that show an item that it was added to the shelf.
 */
public class BroadcastTool {

    public static final String ACTION_BOOK_ADD_COLL = "com.bravano.vvportal.BOOK_ADD_COLL";
    public static final String ACTION_SERIES_ADD_COLL = "com.bravano.vvportal.SERIES_ADD_COLL";
    public static final String ACTION_ADD_COLL_TO_BS = "com.bravano.vvportal.ADD_COLL_TO_BS";
    public static final String ACTION_CHANGE_COLL_TO_PURCHASE = "com.bravano.vvportal.CHANGE_COLL_TO_PURCHASE";

    public static void sendBookAddCollToDetail(int id) {
        send(new Intent(ACTION_BOOK_ADD_COLL).putExtra("id", id));
    }

    public static void sendSeriesAddCollToDetail(int id) {
        send(new Intent(ACTION_SERIES_ADD_COLL).putExtra("id", id));
    }

    public static void sendAddCollToBS() {
        send(new Intent(ACTION_ADD_COLL_TO_BS));
    }

    /**
     * All three values travel as int extras, under the keys "id", "type" and "coll".
     */
    public static void sendChangeCollToPurchase(int id, int type, int coll) {
        send(new Intent(ACTION_CHANGE_COLL_TO_PURCHASE).putExtra("id", id).putExtra("type", type).putExtra("coll", coll));
    }

    /**
     * Needs MyApplication.context, which the Application's onCreate sets; before then it is null.
     */
    private static void send(Intent intent) {
        MyApplication.context.sendBroadcast(intent);
    }
}
