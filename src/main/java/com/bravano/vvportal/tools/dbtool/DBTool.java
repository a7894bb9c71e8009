/*
 * Creates and opens the app's SQLCipher database and sends every read and write through one shared
 * connection per helper. getInstance builds the helper for the current application context, and
 * onCreate makes the fifteen tables and seeds api_request. openDatabase and closeDatabase must be
 * called in pairs. query and rawQuery open without closing and leave the close to whoever finishes
 * with the cursor, while insert, update and delete pair the two themselves. Write failures reach
 * callers as a checked SQLException.
 */
package com.bravano.vvportal.tools.dbtool;

import android.content.ContentValues;
import android.content.Context;

import com.bravano.vvportal.MyApplication;

import java.sql.SQLException;
import java.util.function.Function;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The app's database. openDatabase and closeDatabase count the opens, so nested use shares one
 * connection and the last close closes it.
 */
public class DBTool extends SQLiteOpenHelper {

    private static final String DB_NAME = "vvportal.db";
    private static final int DB_VERSION = 1;
    private static final String DB_PASSWORD = "vvportal";
    /** api_request rows are only updated, so each API id gets its row when the database is made. */
    private static final int API_COUNT = 30;

    /**
     * onCreate runs these in array order. No table declares a key or an index, and
     * item_add_book_count is the only column with a default, 0.
     */
    private static final String[] TABLES = {
            "CREATE TABLE api_request (api_id INTEGER, local_time INTEGER)",
            "CREATE TABLE device (device_token TEXT, device_create_time TEXT, sendcheck INTEGER)",
            "CREATE TABLE book (book_id INTEGER, book_name TEXT, book_charge INTEGER, book_current_price REAL, book_original_price REAL, book_valid INTEGER, book_cover TEXT, book_open_time INTEGER, book_page INTEGER, book_author TEXT, book_intro TEXT)",
            "CREATE TABLE series (series_id INTEGER, series_name TEXT, series_type INTEGER, series_intro TEXT, series_cover TEXT, series_book_id TEXT, series_sell_status INTEGER, series_charge INTEGER, series_current_price REAL, series_original_price REAL, series_bookmark TEXT, series_url TEXT, series_channel_cover TEXT, series_thumb TEXT)",
            "CREATE TABLE channel (channel_id INTEGER, channel_name TEXT, channel_type INTEGER, channel_order INTEGER, channel_series_id TEXT, channel_location INTEGER)",
            "CREATE TABLE channel_cover (channel_id INTEGER, series_channel_cover TEXT, cover_order INTEGER)",
            "CREATE TABLE member (member_id INTEGER, member_nickname TEXT, member_account TEXT, member_mobile TEXT, member_email TEXT, member_logo TEXT, member_yue REAL, member_province TEXT, member_birthday INTEGER, member_gender INTEGER, member_login_status INTEGER, member_login_time INTEGER, member_type INTEGER, member_preview INTEGER, member_open_id TEXT)",
            "CREATE TABLE category (category_id INTEGER, category_name TEXT, category_book_count INTEGER, category_order INTEGER, category_open_book_count INTEGER)",
            "CREATE TABLE category_child (category_child_id INTEGER, category_parent_id INTEGER, category_name TEXT, category_book_count INTEGER, category_order INTEGER, category_open_book_count INTEGER)",
            "CREATE TABLE alipay (id INTEGER, type INTEGER, member_id INTEGER, price REAL, time INTEGER, local_time INTEGER, order_no TEXT, name TEXT, bookindex TEXT, cover TEXT, author TEXT, pay_status INTEGER)",
            "CREATE TABLE book_shelf (member_id INTEGER, id INTEGER, type INTEGER, add_time INTEGER, order_no INTEGER, item_add_book_count INTEGER DEFAULT 0)",
            "CREATE TABLE read_record (member_id INTEGER, book_id INTEGER, last_page_no INTEGER, last_read_time INTEGER)",
            "CREATE TABLE message (message_id INTEGER, member_id INTEGER, member_type INTEGER, message_status INTEGER, message_title TEXT, message_content TEXT, message_time INTEGER)",
            "CREATE TABLE search (search_keyword TEXT)",
            "CREATE TABLE search_record (member_id INTEGER, search_word TEXT, search_time INTEGER)"
    };

    /**
     * The helper for vvportal.db; DownloadDBTool keeps a separate instance of its own.
     */
    private static DBTool instance;

    /**
     * The context this helper was built with, compared by identity in isOf.
     */
    private final Context context;
    /**
     * The connection that all nested openDatabase callers share; it is open only while openCount
     * is above zero.
     */
    private SQLiteDatabase database;
    /**
     * The number of openDatabase calls that closeDatabase has not yet matched.
     */
    private int openCount;

    protected DBTool(Context context, String name) {
        super(context, name, null, DB_VERSION);
        this.context = context;
        // SQLCipher's native libraries must be loaded before any database opens. Loading them here
        // covers both helpers, because DownloadDBTool calls this constructor.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Synchronized, so concurrent first calls build a single helper rather than two with separate
     * open counts.
     */
    public static synchronized DBTool getInstance() {
        if (instance == null || !instance.isOf(MyApplication.context))
            instance = new DBTool(MyApplication.context, DB_NAME);
        return instance;
    }

    /**
     * Whether this helper belongs to the given application. Under Robolectric each test has an
     * application and a database of its own.
     */
    protected boolean isOf(Context context) {
        return this.context == context;
    }

    /**
     * SQLiteOpenHelper calls this once, the first time it opens a file that has no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES)
            db.execSQL(table);

        // One ContentValues is reused because each pass overwrites both keys before inserting. The
        // result is rows with api_id 1 to 30, each with local_time 0.
        ContentValues values = new ContentValues();
        for (int apiId = 1; apiId <= API_COUNT; apiId++) {
            values.put("api_id", apiId);
            values.put("local_time", 0);
            db.insert("api_request", null, values);
        }
    }

    /**
     * Empty: with DB_VERSION at 1 there is no upgrade step, and a raised version leaves the tables
     * as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the open made at count 0 opens the file, with the password; later opens return that
     * same connection. For example, two opens give count 2 and one connection.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0)
            database = getWritableDatabase(DB_PASSWORD);
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        // Only the close that takes the count from 1 to 0 closes the connection. A close at count
        // 0 does nothing, so an extra close cannot drive the count negative.
        if (openCount > 0 && --openCount == 0)
            database.close();
    }

    /**
     * Leaves the database open for the cursor; the caller closes it with closeDatabase.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return openDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Leaves the database open for the cursor; the caller closes it with closeDatabase.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return openDatabase().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) throws SQLException {
        return write(db -> db.insert(table, nullColumnHack, values));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws SQLException {
        return write(db -> db.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) throws SQLException {
        return write(db -> db.delete(table, whereClause, whereArgs));
    }

    /**
     * Opens, runs the statement and closes in finally, so even a failing write leaves openCount as
     * it was before the call.
     */
    private <T> T write(Function<SQLiteDatabase, T> statement) throws SQLException {
        SQLiteDatabase db = openDatabase();
        try {
            return statement.apply(db);
        } catch (RuntimeException e) {
            // A RuntimeException from the statement is rethrown as a java.sql.SQLException with
            // the original as cause, which is why the three write methods declare it.
            throw new SQLException("fail to write", e);
        } finally {
            closeDatabase();
        }
    }
}
