/*
 * Keeps a second encrypted database file, download.db, with one table that maps a book id to a
 * download status. That is the download table that createMyBookWithPayedWithDB queries. It
 * inherits DBTool's open counting, password and version, and replaces only the table creation.
 */
package com.bravano.vvportal.download.tool;

import android.content.Context;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.tools.dbtool.DBTool;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The download database: the download state of each book.
 */
public class DownloadDBTool extends DBTool {

    private static final String DB_NAME = "download.db";

    private static DownloadDBTool instance;

    private DownloadDBTool(Context context) {
        super(context, DB_NAME);
    }

    /**
     * This instance is separate from DBTool's, so each file keeps its own connection and open
     * count.
     */
    public static synchronized DownloadDBTool getInstance() {
        if (instance == null || !instance.isOf(MyApplication.context))
            instance = new DownloadDBTool(MyApplication.context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (book_id INTEGER, download_status INTEGER)");
    }
}
