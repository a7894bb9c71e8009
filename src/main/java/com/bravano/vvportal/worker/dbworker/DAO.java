/*
 * Local SQLCipher-backed store for the app's catalog, account, purchase, shelf, message and search
 * data, reached through the lazily created singleton from getInstance. Writers build ContentValues
 * from entity objects and insert or update rows, often inside one transaction after loading the
 * ids already stored or deleting the old set. Readers run queries and rebuild entities from cursor
 * rows, sometimes issuing further queries per row to attach series, books, covers or children.
 * Public methods that open a connection release it with closeDatabase in a finally block, while
 * helpers that take an SQLiteDatabase parameter run inside the caller's connection or transaction.
 * Many selections read MyApplication.member, so that field must be set before those calls, and
 * failures in most methods are rethrown as java.sql.SQLException with the cause attached.
 */
package com.bravano.vvportal.worker.dbworker;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.tool.DownloadDBTool;
import com.bravano.vvportal.entity.AlipayParam;
import com.bravano.vvportal.entity.AlipaySuccess;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.entity.MyBookWithPayed;
import com.bravano.vvportal.entity.MyChannel;
import com.bravano.vvportal.entity.MyMessage;
import com.bravano.vvportal.entity.MySeries;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.tools.BroadcastTool;
import com.bravano.vvportal.tools.LogTool;
import com.bravano.vvportal.tools.dbtool.DBTool;
import com.bravano.vvportal.worker.RequestModel;
import com.bravano.vvportal.worker.ResponseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DAO {

    /**
     * Volatile so that a thread seeing a non-null value from the unlocked check in getInstance
     * also sees a fully constructed object.
     */
    private static volatile DAO instance;

    /**
     * Double-checked locking: the outer check skips the class lock once the instance exists, and
     * the inner check, made while holding the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static DAO getInstance() {
        if (instance == null) {
            synchronized (DAO.class) {
                if (instance == null) {
                    instance = new DAO();
                }
            }
        }
        return instance;
    }

    /**
     * Stamps the api_request row for apiId with the current wall-clock milliseconds on the shared
     * thread pool, so the caller returns at once and never sees a failure; errors are only logged.
     * Only an existing row is updated: if no row has this api_id, nothing is written. getApiTime
     * reads the value back.
     */
    public void updateApiTime(final int apiId) {
        //execute a task to update time
        MyApplication.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("local_time", System.currentTimeMillis());
                    String where = "api_id = " + apiId;
                    DBTool.getInstance().update("api_request", values, where, null);
                } catch (Exception e) {
                    LogTool.logE(e);
                }
            }
        });
    }

    /**
     * Returns the local_time stored for apiId, or 0 when no row matches. The loop keeps the value
     * of the last row read, so with duplicate api_id rows the last one from the cursor wins. Any
     * failure is rethrown as SQLException, and the connection is released in finally either way.
     */
    public long getApiTime(int apiId) throws SQLException {
        long time = 0;
        try {
            Cursor c = DBTool.getInstance().query("api_request", null, "api_id = " + apiId, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    time = c.getLong(c.getColumnIndex("local_time"));
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get api time", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return time;
    }

    /**
     * Adds a device row with the token, its creation time and sendcheck 1; updateDeviceToken later
     * moves sendcheck to 2, and getDeviceToken branches on that value.
     */
    public void putDeviceToken(String token, String time) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("device_token", token);
        values.put("device_create_time", time);
        values.put("sendcheck", 1);

        DBTool.getInstance().insert("device", "device_token", values);
    }

    /**
     * Sets sendcheck to 2 on every device row, since no where clause is given. After this,
     * getDeviceToken no longer calls RequestModel.setToken.
     */
    public void updateDeviceToken() throws SQLException {
        ContentValues values = new ContentValues();
        values.put("sendcheck", 2);

        DBTool.getInstance().update("device", values, null, null);
    }

    /**
     * Reads only the first device row the cursor returns. Besides returning its token, it passes
     * the token to RequestModel.setToken whenever sendcheck is anything other than 2, so calling
     * it has that side effect. Returns null when the table is empty.
     */
    public String getDeviceToken() throws SQLException {
        String deviceToken = null;
        try {
            Cursor c = DBTool.getInstance().query("device", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    deviceToken = c.getString(c.getColumnIndex("device_token"));
                    int sendCheck = c.getInt(c.getColumnIndex("sendcheck"));
                    if (sendCheck != 2) {
                        RequestModel.setToken(deviceToken, null, null);
                    }
                }

                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get device token", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return deviceToken;
    }

    /**
     * Fills the caller's ContentValues in place and returns the same object, so list writers can
     * reuse one instance across rows; clear() drops the previous row's keys first. book_intro is
     * written only when intro is non-empty and not the literal text "null", cut to its first 150
     * chars: a 400-char intro is stored as chars 0 to 149. When intro is skipped the key is
     * absent, so an update keeps the stored intro while an insert leaves that column unset.
     */
    private ContentValues getBookTableValues(ContentValues values, int id, String name, int charge, double currentPrice, double originalPrice, int valid, String cover, long openTime, int page, String author, String intro) {
        values.clear();

        values.put("book_id", id);
        values.put("book_name", name);
        values.put("book_charge", charge);
        values.put("book_current_price", currentPrice);
        values.put("book_original_price", originalPrice);
        values.put("book_valid", valid);
        values.put("book_cover", cover);
        values.put("book_open_time", openTime);
        values.put("book_page", page);
        values.put("book_author", author);
        if (!TextUtils.isEmpty(intro) && !intro.equals("null"))
            values.put("book_intro", intro.length() > 150 ? intro.substring(0, 150) : intro);

        return values;
    }

    public void putBook(BookDetail bookDetail) throws SQLException {
        ContentValues values = new ContentValues();

        // page arrives as a String on BookDetail and is parsed here, before the database is opened
        // and outside the try, so a non-numeric page throws NumberFormatException unwrapped and
        // nothing is written.
        values = getBookTableValues(values, bookDetail.id, bookDetail.name, bookDetail.charge, bookDetail.curPrice, bookDetail.oriPrice, bookDetail.valid, bookDetail.cover, bookDetail.openTime, Integer.parseInt(bookDetail.page), bookDetail.author, bookDetail.intro);

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            // Manual upsert: type 1 makes checkItemExistWithDb look in the book table; an existing
            // id is updated in place, otherwise a new row is inserted.
            if (!checkItemExistWithDb(db, 1, bookDetail.id))
                db.insert("book", "book_id", values);
            else
                db.update("book", values, "book_id = ?", new String[] {String.valueOf(bookDetail.id)});

        } catch (Exception e) {
            throw new SQLException("fail to put book", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

    }

    /**
     * Batch upsert of books in one transaction. The stored book ids are loaded once and each item
     * goes to update or insert by membership in that list, instead of one existence query per row.
     * An empty list returns before the database is opened.
     */
    public void putBookList(ArrayList<MyBook> bookList) throws SQLException {

        if (bookList.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;

        db.beginTransaction();
        // Read inside the transaction before any write. Ids inserted by this loop are not added to
        // the list, so if bookList holds the same id twice, both occurrences take the insert path.
        ArrayList<Integer> exsitIds = getIds(db, "book", "book_id");

        try {
            int len = bookList.size();

            ContentValues values = new ContentValues();

            for (int i = 0; i < len; i++) {
                MyBook book = bookList.get(i);

                values = getBookTableValues(values, book.id, book.name, book.charge, book.currentPrice, book.originalPrice, book.valid, book.cover, book.openTime, book.page, book.author, book.intro);

                if (!exsitIds.isEmpty() && exsitIds.contains(book.id))
                    db.update("book", values, "book_id = ?", new String[] {String.valueOf(book.id)});
                else
                    db.insert("book", "book_id", values);
            }

            // Marks the batch for commit; if an exception skips this line, endTransaction in
            // finally rolls every row of the batch back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put book list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Collects every value of colName in tblName as ints, in cursor order, on the caller's
     * connection so it can run inside an open transaction. An empty table gives an empty list.
     */
    private ArrayList<Integer> getIds(SQLiteDatabase db, String tblName, String colName) {
        ArrayList<Integer> ids = new ArrayList<>();

        Cursor c = db.query(tblName, new String[]{colName}, null, null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex(colName));
                ids.add(id);
            }
            c.close();
        }

        return ids;
    }

    /**
     * Returns the ids of alipay rows owned by MyApplication.member with the given type, whatever
     * their pay_status; an empty list when none exist. Runs on the caller's connection and leaves
     * it open.
     */
    public ArrayList<Integer> getMemberBuyListIds(SQLiteDatabase db, int type) {
        ArrayList<Integer> ids = new ArrayList<>();

        Cursor c = db.query("alipay", new String[]{"id"}, "member_id = " + MyApplication.member.id + " and type = " + type, null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                ids.add(id);
            }
            c.close();
        }

        return ids;
    }

    /**
     * Compares the book list a series is about to be saved with against the list still stored, for
     * a series on the current member's shelf as type 2. It must run before the series row is
     * updated, because the join reads the old series_book_id. Each incoming id absent from the
     * stored list counts as added; when at least one is found, ResponseModel.dealWithSeriesId
     * receives the count, the whole incoming list and the new ids.
     */
    private void checkBookshelfSeriesAddCountWithDb(SQLiteDatabase db, int seriesId, String seriesBookId) {

        // The inner join keeps the shelf row only when a series row with the same id exists, and
        // returns that row's stored series_book_id.
        String sql = "SELECT bs.item_add_book_count, s.series_book_id " +

                " FROM book_shelf AS bs " +
                " INNER JOIN series AS s " +
                " ON bs.id = s.series_id " +
                " WHERE bs.member_id = ? " +
                " AND bs.type = ? " +
                " AND bs.id = ? ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(MyApplication.member.id), String.valueOf(2), String.valueOf(seriesId)});

        String bsSeriesBookId = null;

        if (c != null) {
            while (c.moveToNext()) {
                bsSeriesBookId = c.getString(c.getColumnIndex("series_book_id"));
            }
            c.close();
        }

        LogTool.logI("---书架查询bookId_" + bsSeriesBookId);

        // Either the series is not on this member's shelf or its stored list is empty: there is
        // nothing to compare with, so nothing is reported.
        if (TextUtils.isEmpty(bsSeriesBookId)) {
            LogTool.logI("---返回");
            return;
        }

        int addCount = 0;
        StringBuilder sb = new StringBuilder();

        ArrayList<Integer> bookToBeCheck = new ArrayList<>();



        if (!TextUtils.isEmpty(bsSeriesBookId)) {
            // Example: stored "1,2,3", incoming "1,2,3,4,5": ids 4 and 5 are missing from the
            // stored list, so addCount is 2, bookToBeCheck is [4, 5] and sb becomes "1,2,3,4,5,"
            // with a trailing comma. Ids dropped from the list are not counted, and every new id
            // must parse as an int or Integer.parseInt throws.
            String[] split = seriesBookId.split(",");
            for (String bookId : split) {
                sb.append(bookId).append(",");
                // The stored text is split again for each incoming id, so the work grows with the
                // product of the two list lengths.
                if (!Arrays.asList(bsSeriesBookId.split(",")).contains(bookId)) {
                    addCount++;
                    bookToBeCheck.add(Integer.parseInt(bookId));
                }
            }
        }

        // Only additions are reported; a list that just shrank or was reordered makes no call.
        if (addCount != 0)
            ResponseModel.dealWithSeriesId(false, seriesId, null, addCount, sb, bookToBeCheck);
    }

    /**
     * Upsert of one series. On the update path, when the incoming book list is non-empty, the
     * shelf comparison runs first and the row is overwritten afterwards.
     */
    public void putSeries(SeriesDetail seriesDetail) throws SQLException {
        ContentValues values = new ContentValues();

        // seriesDetail.cover is passed twice, as cover and as channelCover, so series_cover and
        // series_channel_cover receive the same value and are both skipped when it is empty.
        values = getSeriesTableValues(values, seriesDetail.id, seriesDetail.name, seriesDetail.type, seriesDetail.intro, seriesDetail.cover, seriesDetail.bookId, seriesDetail.sellStatus, seriesDetail.charge, seriesDetail.curPrice, seriesDetail.oriPrice, seriesDetail.bookMark, seriesDetail.url, seriesDetail.cover, seriesDetail.thumb);

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {

            // Type 2 routes checkItemExistWithDb to the series table.
            if (!checkItemExistWithDb(db, 2, seriesDetail.id)) {
                db.insert("series", "series_id", values);
            } else {
                LogTool.logI("---DAO更新：");
                if (!TextUtils.isEmpty(seriesDetail.bookId)) {
                    LogTool.logI("---bookId_" + seriesDetail.bookId);
                    // Must stay before the update below: the comparison reads the series_book_id
                    // still stored in the row.
                    checkBookshelfSeriesAddCountWithDb(db, seriesDetail.id, seriesDetail.bookId);
                }
                db.update("series", values, "series_id = ?", new String[] {String.valueOf(seriesDetail.id)});
            }

        } catch (Exception e) {
            throw new SQLException("fail to put series", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Same in-place fill as getBookTableValues. intro is always cut to 150 chars and must be
     * non-null, since length() is called on it directly. cover, bookId and channelCover are
     * written only when non-empty, so an update keeps the stored value for an empty one; every
     * other field is written as given, null included.
     */
    private ContentValues getSeriesTableValues(ContentValues values, int id, String name, int type, String intro, String cover, String bookId, int sellStatus, int charge, double currentPrice, double originalPrice, String bookMark, String url, String channelCover, String thumb) {
        values.clear();

        values.put("series_id", id);
        values.put("series_name", name);
        values.put("series_type", type);
        values.put("series_intro", intro.length() > 150 ? intro.substring(0, 150) : intro);
        if (!TextUtils.isEmpty(cover))
            values.put("series_cover", cover);
        if (!TextUtils.isEmpty(bookId))
            values.put("series_book_id", bookId);
        values.put("series_sell_status", sellStatus);
        values.put("series_charge", charge);
        values.put("series_current_price", currentPrice);
        values.put("series_original_price", originalPrice);
        values.put("series_bookmark", bookMark);
        values.put("series_url", url);
        if (!TextUtils.isEmpty(channelCover))
            values.put("series_channel_cover", channelCover);
        values.put("series_thumb", thumb);

        return values;
    }

    /**
     * Batch form of putSeries in one transaction: stored series ids are loaded once, each known id
     * gets the shelf comparison and then an update, and unknown ids are inserted. An empty list or
     * a null connection returns without writing.
     */
    public void putSeriesList(ArrayList<MySeries> seriesList) throws SQLException {
        if (seriesList.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;

        db.beginTransaction();
        ArrayList<Integer> exsitIds = getIds(db, "series", "series_id");

        try {
            int len = seriesList.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < len; i++) {
                MySeries series = seriesList.get(i);

                values = getSeriesTableValues(values, series.id, series.name, series.type, series.intro, series.cover, series.bookId, series.sellStatus, series.charge, series.currentPrice, series.originalPrice, series.bookMark, series.url, series.channelCover, series.thumb);

                // The shelf comparison runs on this connection inside the transaction and reads
                // the row before this item's update replaces it.
                if (!exsitIds.isEmpty() && exsitIds.contains(series.id)) {
                    LogTool.logI("---DAO更新list：");
                    if (!TextUtils.isEmpty(series.bookId)) {
                        LogTool.logI("---bookId_" + series.bookId);
                        checkBookshelfSeriesAddCountWithDb(db, series.id, series.bookId);
                    }
                    db.update("series", values, "series_id = ?", new String[] {String.valueOf(series.id)});
                }
                else
                    db.insert("series", "series_id", values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put series list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }

    }

    /**
     * In-place fill of the channel columns. channel_series_id holds the comma-separated id text
     * that getSeries later resolves and sortChannelSeries splits on commas.
     */
    private ContentValues getChannelTableValues(ContentValues values, int id, String name, int type, int order, String seriesId, int location) {
        values.clear();
        values.put("channel_id", id);
        values.put("channel_name", name);
        values.put("channel_type", type);
        values.put("channel_order", order);
        values.put("channel_series_id", seriesId);
        values.put("channel_location", location);

        return values;
    }

    /**
     * Replaces the channels of one location in a single transaction: every row whose
     * channel_location equals the location argument is deleted, then each item is inserted with
     * its cover rows. Each inserted row takes its location from channel.location, and a later call
     * deletes only rows whose stored location equals its argument. An empty list returns first and
     * leaves the old channels in place.
     */
    public void putChannelList(ArrayList<MyChannel> channelList, int location) throws SQLException {
        if (channelList.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;

        db.beginTransaction();
        String where = "channel_location = " + location;
        // Part of the same transaction as the inserts, so a failure later in the loop brings the
        // deleted rows back when endTransaction rolls back.
        db.delete("channel", where, null);
        try {
            int len = channelList.size();

            ContentValues values = new ContentValues();
            for (int i = 0; i < len; i++) {
                MyChannel channel = channelList.get(i);
                values = getChannelTableValues(values, channel.id, channel.name, channel.type, channel.order, channel.seriesId, channel.location);
                db.insert("channel", "channel_id", values);
                // The shared values object is cleared and refilled with cover rows inside
                // putChaneCovers; getChannelTableValues clears it again on the next iteration, so
                // no cover keys reach the next channel row.
                putChaneCovers(db, values, channel.id, channel.seriesChannelCovers);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put channel list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Replaces all cover rows of one channel: the old rows are deleted, then each cover is
     * inserted with cover_order equal to its list index, which getChaneCovers sorts on to restore
     * list order. Example: ["a", "b"] becomes rows (0, "a") and (1, "b"). It reuses the caller's
     * ContentValues, discarding its contents, and a null list throws on size().
     */
    private void putChaneCovers(SQLiteDatabase db, ContentValues values, int channelId, ArrayList<String> seriesChannelCovers) {

        //delete old covers
        db.delete("channel_cover", "channel_id = " + channelId, null);

        int len = seriesChannelCovers.size();

        for (int i = 0; i < len; i++) {
            String cover = seriesChannelCovers.get(i);
            values.clear();
            values.put("channel_id", channelId);
            values.put("series_channel_cover", cover);
            values.put("cover_order", i);
            db.insert("channel_cover", "channel_id", values);
        }
    }

    /**
     * Returns a channel's cover strings sorted by cover_order, which is the order putChaneCovers
     * received them in; an empty list when there are none.
     */
    private ArrayList<String> getChaneCovers(SQLiteDatabase db, int channelId) {
        ArrayList<String> covers = new ArrayList<>();
        Cursor c = db.query("channel_cover", new String[]{"series_channel_cover"}, "channel_id = " + channelId, null, null, null, "cover_order");

        if (c != null) {
            while (c.moveToNext()) {
                String seriesChannelCover = c.getString(c.getColumnIndex("series_channel_cover"));
                covers.add(seriesChannelCover);
            }
            c.close();
        }

        return covers;
    }

    /**
     * Loads the channels with channel_location 1 sorted by channel_order, each with its series,
     * their books and its covers. Returns null only when the query yields no cursor; an empty
     * table gives an empty list.
     */
    public ArrayList<MyChannel> getRecData() throws SQLException {
        SQLiteDatabase db = null;
        ArrayList<MyChannel> myChannels = null;
        try {
            db = DBTool.getInstance().openDatabase();
            Cursor c = db.query("channel", null, "channel_location = 1", null, null, null, "channel_order");

            if (c != null) {
                myChannels = new ArrayList<>();
                addChannleList(myChannels, c, db);
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get rec data", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return myChannels;
    }

    /**
     * Turns each channel row into a MyChannel and issues further queries per row: getSeries for
     * the ids in channel_series_id, which in turn loads books, and getChaneCovers for the covers.
     * The caller owns and closes the cursor.
     */
    private void addChannleList(ArrayList<MyChannel> myChannels, Cursor c, SQLiteDatabase db) throws SQLException {
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("channel_id"));
            String name = c.getString(c.getColumnIndex("channel_name"));
            int type = c.getInt(c.getColumnIndex("channel_type"));

            int order = c.getInt(c.getColumnIndex("channel_order"));
            String seriesId = c.getString(c.getColumnIndex("channel_series_id"));
            int location = c.getInt(c.getColumnIndex("channel_location"));
            ArrayList<MySeries> series = getSeries(seriesId, db);

            ArrayList<String> chaneCovers = getChaneCovers(db, id);

            myChannels.add(new MyChannel(id, name, type, order, seriesId, location, series, chaneCovers));
        }
    }

    /**
     * Builds a selection from the comma-separated id text through
     * WorkerDatabase.constructIdWithOrSql, reads the matching series with their books, then
     * reorders them to follow the id text, since the query passes no ORDER BY.
     */
    private ArrayList<MySeries> getSeries(String seriesId, SQLiteDatabase db) throws SQLException {
        ArrayList<MySeries> mySeries = null;

        StringBuilder sb = WorkerDatabase.constructIdWithOrSql(seriesId, "series_id");
        Cursor c = db.query("series", null, sb.toString(), null, null, null, null);

        if (c != null) {
            mySeries = new ArrayList<>();
            while (c.moveToNext()) {
                MySeries serise = createMySeries(c);
                mySeries.add(serise);
            }
            c.close();
        }

        return sortChannelSeries(mySeries, seriesId);
    }

    /**
     * Reorders serieses to follow the id order in seriesId. Each id is matched against the
     * remaining items and a hit is moved from serieses to the result; the break right after remove
     * stops iterating the list just modified. Example: seriesId "7,3,9" with rows [3, 9, 7] yields
     * [7, 3, 9]. Ids with no row are skipped and rows whose id is missing from the text are left
     * out, while lists of size 0 or 1, or an empty seriesId, come back unchanged.
     */
    private ArrayList<MySeries> sortChannelSeries(ArrayList<MySeries> serieses, String seriesId) {

        ArrayList<MySeries> sortSeries = null;

        if (!serieses.isEmpty() && serieses.size() > 1 && !TextUtils.isEmpty(seriesId)) {

            sortSeries = new ArrayList<>();

            String[] split = seriesId.split(",");

            for (String s : split) {
                int id = Integer.parseInt(s);
                for (MySeries seires : serieses) {
                    if (seires.id == id) {
                        serieses.remove(seires);
                        sortSeries.add(seires);
                        break;
                    }
                }
            }
        }
        if (sortSeries == null)
            sortSeries = serieses;

        return sortSeries;
    }

    /**
     * Maps the current cursor row to MySeries and queries that series' books through getBooks, so
     * reading N series costs N further book queries.
     */
    private MySeries createMySeries(Cursor c) throws SQLException {
        int id = c.getInt(c.getColumnIndex("series_id"));
        String name = c.getString(c.getColumnIndex("series_name"));
        int type = c.getInt(c.getColumnIndex("series_type"));
        String intro = c.getString(c.getColumnIndex("series_intro"));
        String cover = c.getString(c.getColumnIndex("series_cover"));

        String bookId = c.getString(c.getColumnIndex("series_book_id"));
        int sellStatus = c.getInt(c.getColumnIndex("series_sell_status"));

        int charge = c.getInt(c.getColumnIndex("series_charge"));
        double currentPrice = c.getDouble(c.getColumnIndex("series_current_price"));
        double originalPrice = c.getDouble(c.getColumnIndex("series_original_price"));
        String bookmark = c.getString(c.getColumnIndex("series_bookmark"));

        String url = c.getString(c.getColumnIndex("series_url"));

        String channelCover = c.getString(c.getColumnIndex("series_channel_cover"));

        String thumb = c.getString(c.getColumnIndex("series_thumb"));


        ArrayList<MyBook> books = getBooks(bookId);

        return new MySeries(id, name, type, intro, cover, bookId, sellStatus, charge, currentPrice, originalPrice, bookmark, url, channelCover, books, thumb);
    }

    /**
     * Loads the books named in the comma-separated bookId text. When the current member's preview
     * is 2, the id clause is wrapped so only rows with book_valid 2 qualify, as in " book_valid =
     * 2 and ( <id clause> ) "; otherwise the id clause is used alone. An empty id clause skips the
     * query and yields an empty list, and found books are reordered and capped by sortSeriesBooks.
     */
    private ArrayList<MyBook> getBooks(String bookId) throws SQLException {

        StringBuilder sb = WorkerDatabase.constructIdWithOrSql(bookId, "book_id");

        String selection = "";
        ArrayList<MyBook> books = null;

        String s = sb.toString();
        if (!TextUtils.isEmpty(s)) {

            if (MyApplication.member.preview == 2) {
                selection = " book_valid = 2";
                selection = selection + " and ( " ;
                selection = selection + s;
                selection = selection + " ) ";
            } else {
                selection = selection + s;
            }

            try {
                // Uses DBTool's own query rather than the db that getSeries holds, and calls
                // closeDatabase in its finally block even when reached from inside getSeries.
                Cursor c = DBTool.getInstance().query("book", null, selection, null, null, null, null);
                if (c != null) {
                    books = new ArrayList<>();
                    while (c.moveToNext()) {
                        MyBook book = createMyBook(c);
                        books.add(book);
                    }
                    c.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to get books", e);
            } finally {
                DBTool.getInstance().closeDatabase();
            }

        }

        // books is null here only when the query was skipped or gave no cursor, so callers always
        // receive a list.
        if (books == null)
            books = new ArrayList<>();
        else
            books = sortSeriesBooks(books, bookId);

        return books;
    }

    /**
     * Returns the book row with this id as MyBook, or null if none; with duplicate rows the last
     * one read wins.
     */
    public MyBook getBookById(int bookId) throws SQLException {
        MyBook book = null;
        String selection = "book_id = " + bookId;
        try {
            Cursor c = DBTool.getInstance().query("book", null, selection, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    book = createMyBook(c);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get book by id", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return book;
    }

    /**
     * Same reordering as sortChannelSeries, but it stops after 8 matched books: with bookId
     * "1,2,...,10" and all ten rows present, the result holds books 1 to 8 in that order. Books
     * not named in bookId are left out, and lists of size 0 or 1 or an empty bookId pass through
     * untouched.
     */
    private ArrayList<MyBook> sortSeriesBooks(ArrayList<MyBook> books, String bookId) {

        ArrayList<MyBook> sortBooks = null;

        if (!books.isEmpty() && books.size() > 1 && !TextUtils.isEmpty(bookId)) {

            sortBooks = new ArrayList<>();

            String[] split = bookId.split(",");

            int count = 0;

            for (String s : split) {
                int id = Integer.parseInt(s);
                for (MyBook book : books) {
                    if (book.id == id) {
                        books.remove(book);
                        sortBooks.add(book);
                        count++;
                        break;
                    }
                }

                // The cap counts matched books, not ids read, so ids with no row do not use up a
                // slot.
                if (count >= 8)
                    break;
            }
        }
        if (sortBooks == null)
            sortBooks = books;

        return sortBooks;
    }

    /**
     * Public mapping from the current cursor row to MyBook, reused by other readers; it reads
     * columns by name and does not move the cursor.
     */
    public MyBook createMyBook(Cursor c) {
        int id = c.getInt(c.getColumnIndex("book_id"));
        String name = c.getString(c.getColumnIndex("book_name"));
        int charge = c.getInt(c.getColumnIndex("book_charge"));
        double currentPrice = c.getDouble(c.getColumnIndex("book_current_price"));
        double originalPrice = c.getDouble(c.getColumnIndex("book_original_price"));
        int valid = c.getInt(c.getColumnIndex("book_valid"));
        String cover = c.getString(c.getColumnIndex("book_cover"));
        int openTime = c.getInt(c.getColumnIndex("book_open_time"));
        int page = c.getInt(c.getColumnIndex("book_page"));
        String author = c.getString(c.getColumnIndex("book_author"));
        String intro = c.getString(c.getColumnIndex("book_intro"));

        return new MyBook(id, name, charge, currentPrice, originalPrice, valid, cover, openTime, page, author, intro);
    }

    /**
     * Inserts the member exactly as given, keeping its own type and login status, unlike
     * putMember, which forces both to 1. getGuestMember later finds this row only if member.type
     * is 2.
     */
    public void insertGuest(Member member) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_id", member.id);
        values.put("member_nickname", member.nickname);
        values.put("member_account", member.account);
        values.put("member_mobile", member.mobile);
        values.put("member_email", member.email);
        values.put("member_logo", member.logo);
        values.put("member_yue", member.yue);
        values.put("member_province", member.province);
        values.put("member_birthday", member.birthday);
        values.put("member_gender", member.gender);
        values.put("member_login_status", member.loginStatus);
        values.put("member_login_time", member.loginTime);
        values.put("member_type", member.type);
        values.put("member_preview", member.preview);
        values.put("member_open_id", member.openId);

        DBTool.getInstance().insert("member", "member_id", values);
    }

    /**
     * Prefers a signed-in account, type 1 with login status 1, and falls back to the type 2 row;
     * null when neither exists. Each lookup opens and releases the connection on its own.
     */
    public Member getLastLoginMember() throws SQLException {
        Member member = getLastMember();
        if (member == null)
            member = getGuestMember();
        return member;
    }

    /**
     * Returns the last member_type 2 row the cursor reads, or null when there is none.
     */
    public Member getGuestMember() throws SQLException {
        Member member = null;
        try {
            Cursor c = DBTool.getInstance().query("member", null, "member_type = 2", null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    member = constructMember(c);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get guest member", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return member;
    }

    /**
     * Takes the first type 1 row with login status 1. putMember sets status 2 on every other
     * non-guest row, which keeps this to one row when accounts are stored through it.
     */
    private Member getLastMember() throws SQLException {
        Member member = null;
        try {
            Cursor c = DBTool.getInstance().query("member", null, "member_type = 1 and member_login_status = 1", null, null, null, null);

            if (c != null) {
                if (c.moveToNext()) {
                    member = constructMember(c);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get last member", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return member;
    }

    /**
     * Positional mapping from the current row; the argument order must match the Member
     * constructor's parameter order exactly, or fields are silently swapped.
     */
    private Member constructMember(Cursor c) {

        return new Member(c.getInt(c.getColumnIndex("member_id")),
                c.getString(c.getColumnIndex("member_nickname")),
                c.getString(c.getColumnIndex("member_account")),
                c.getString(c.getColumnIndex("member_mobile")),
                c.getString(c.getColumnIndex("member_email")),
                c.getString(c.getColumnIndex("member_logo")),
                c.getDouble(c.getColumnIndex("member_yue")),
                c.getString(c.getColumnIndex("member_province")),
                c.getLong(c.getColumnIndex("member_birthday")),
                c.getInt(c.getColumnIndex("member_gender")),
                c.getInt(c.getColumnIndex("member_login_status")),
                c.getInt(c.getColumnIndex("member_login_time")),
                c.getInt(c.getColumnIndex("member_type")),
                c.getInt(c.getColumnIndex("member_preview")),
                c.getString(c.getColumnIndex("member_open_id"))
        );
    }

    /**
     * Writes a book count for a category id. The column depends on the current member: preview 2
     * writes category_book_count, any other value writes category_open_book_count. The top-level
     * table is tried first and category_child only when no parent row matched, so an id present in
     * both tables updates just the parent.
     */
    public void whetherUpdateCategory(int id, int count) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;

        try {
            ContentValues values = new ContentValues();

            if (MyApplication.member.preview == 2)
                values.put("category_book_count", count);
            else
                values.put("category_open_book_count", count);

            int ret = db.update("category", values, "category_id = ?", new String[] {String.valueOf(id)});
            // no top-level category matched, so the id belongs to a child category
            if (ret <= 0)
                db.update("category_child", values, "category_child_id = " + id, null);

        } catch (Exception e) {
            throw new SQLException("fail to update index", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Replaces the whole category table with the list inside one transaction: all rows are
     * deleted, then each category is inserted. An empty list returns first and keeps the old rows,
     * and category_child is not touched.
     */
    public void putIndexList(ArrayList<Category> list) throws SQLException {
        if (list.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;
        db.beginTransaction();

        // "1 = 1" matches every row; since the delete sits inside the transaction, a failed insert
        // rolls it back too.
        db.delete("category", "1 = 1", null);
        try {

            ContentValues values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                Category category = list.get(i);

                values.clear();

                values.put("category_id", category.id);
                values.put("category_name", category.name);
                values.put("category_book_count", category.count);
                values.put("category_order", category.order);
                values.put("category_open_book_count", category.openCount);

                db.insert("category", "category_id", values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put index list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Upserts child categories under parentId in one transaction, routing each by the child ids
     * stored across all parents. Nothing is deleted, so children missing from the list remain, and
     * an existing child id is rewritten with this parentId even if it was stored under another
     * parent.
     */
    public void putIndexChildList(ArrayList<CategoryChild> list, int parentId) throws SQLException {
        if (list.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        if (db == null)
            return;
        db.beginTransaction();

        ArrayList<Integer> exsitIds = getIds(db, "category_child", "category_child_id");

        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                CategoryChild child = list.get(i);

                values.clear();

                values.put("category_child_id", child.id);
                values.put("category_parent_id", parentId);
                values.put("category_name", child.name);
                values.put("category_book_count", child.count);
                values.put("category_order", child.order);
                values.put("category_open_book_count", child.openCount);

                if (!exsitIds.isEmpty() && exsitIds.contains(child.id))
                    db.update("category_child", values, "category_child_id = " + child.id, null);
                else
                    db.insert("category_child", "category_child_id", values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put index child list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }

    }

    /**
     * Reads top-level categories in category_order, attaching each one's children, and skips a
     * category whose category_book_count is 0 and that has no children. The skip test reads only
     * category_book_count; category_open_book_count is carried into Category but not tested.
     */
    public ArrayList<Category> getCategories() throws SQLException {

        ArrayList<Category> categories = new ArrayList<>();
        try {
            Cursor c = DBTool.getInstance().query("category", null, null, null, null, null, "category_order");
            if (c != null) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("category_id"));
                    int count = c.getInt(c.getColumnIndex("category_book_count"));
                    String name = c.getString(c.getColumnIndex("category_name"));
                    int order = c.getInt(c.getColumnIndex("category_order"));
                    int openCount = c.getInt(c.getColumnIndex("category_open_book_count"));
                    // getChildList runs its own DBTool query and closeDatabase once per parent row
                    // while this cursor is still open.
                    ArrayList<CategoryChild> childList = getChildList(id);

                    if (count == 0 && childList.isEmpty())
                        continue;

                    categories.add(new Category(id, name, count, childList, order, openCount));
                }
                c.close();
            }

        } catch (Exception e) {
            throw new SQLException("fail to get categories", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return categories;
    }

    /**
     * Returns the children stored under parentId in category_order, or an empty list when there
     * are none.
     */
    private ArrayList<CategoryChild> getChildList(int parentId) throws SQLException {

        ArrayList<CategoryChild> childList = new ArrayList<>();
        try {
            Cursor c = DBTool.getInstance().query("category_child", null, "category_parent_id = " + parentId, null, null, null, "category_order");
            if (c != null) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("category_child_id"));
                    int pid = c.getInt(c.getColumnIndex("category_parent_id"));
                    int order = c.getInt(c.getColumnIndex("category_order"));
                    String name = c.getString(c.getColumnIndex("category_name"));
                    int count = c.getInt(c.getColumnIndex("category_book_count"));
                    int openCount = c.getInt(c.getColumnIndex("category_open_book_count"));

                    childList.add(new CategoryChild(id, pid, name, count, order, openCount));
                }
                c.close();
            }

        } catch (Exception e) {
            throw new SQLException("fail to get child list", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return childList;
    }

    /**
     * Counterpart of getRecData for channel_location 2, except that it returns an empty list,
     * never null, when the query yields no cursor.
     */
    public ArrayList<MyChannel> getDisChannels() throws SQLException {
        ArrayList<MyChannel> channels = new ArrayList<>();

        SQLiteDatabase db = DBTool.getInstance().openDatabase();

        try {
            Cursor c = db.query("channel", null, "channel_location = 2", null, null, null, "channel_order");
            if (c != null) {
                addChannleList(channels, c, db);
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get dis channels", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return channels;
    }

    /**
     * Stores m as the signed-in account in one transaction: every other non-guest member is first
     * given login status 2, then m is inserted or updated with login status 1 and type 1, both
     * forced by getMemberCV. Whether to insert is decided by counting rows with m.id.
     */
    public void putMember(Member m) throws SQLException {

        SQLiteDatabase db = DBTool.getInstance().openDatabase();

        db.beginTransaction();
        int count = 0;

        try {
            Cursor c = db.query("member", new String[]{"member_id"}, "member_id = " + m.id, null, null, null, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }

            // Runs before m is written; its where clause excludes m.id, so m's own row keeps its
            // status here, and type 2 rows are never touched.
            updateMemberLogout(m, db);

            ContentValues values = getMemberCV(m);

            if (count == 0)
                db.insert("member", "member_id", values);
            else
                db.update("member", values, "member_id = " + m.id, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put memeber", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }

    }

    private void updateMemberLogout(Member m, SQLiteDatabase db) {

        ContentValues v = new ContentValues();
        v.put("member_login_status", 2);
        String where = "member_id <> " + m.id + " and member_type <> 2";
        db.update("member", v, where, null);
    }

    /**
     * Same columns as insertGuest, except login status and member type are fixed to 1 whatever m
     * holds.
     */
    private ContentValues getMemberCV(Member m) {
        ContentValues values = new ContentValues();
        values.put("member_id", m.id);
        values.put("member_nickname", m.nickname);
        values.put("member_account", m.account);
        values.put("member_mobile", m.mobile);
        values.put("member_email", m.email);
        values.put("member_logo", m.logo);
        values.put("member_yue", m.yue);
        values.put("member_province", m.province);
        values.put("member_birthday", m.birthday);
        values.put("member_gender", m.gender);
        values.put("member_login_status", 1);
        values.put("member_login_time", m.loginTime);
        values.put("member_type", 1);
        values.put("member_preview", m.preview);
        values.put("member_open_id", m.openId);

        return values;
    }

    /**
     * Updates only the profile columns of member id; mobile, email, login status and the rest keep
     * their stored values, and no row is created when the id is absent.
     */
    public void updateMember(int id, String province, String nick, long birthday, int gender, String logo) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_nickname", nick);
        values.put("member_province", province);
        values.put("member_birthday", birthday);
        values.put("member_gender", gender);
        values.put("member_logo", logo);

        DBTool.getInstance().update("member", values, "member_id = " + id, null);
    }

    /**
     * As updateMember, plus mobile, email, preview and open id; no row is created when the id is
     * absent.
     */
    public void updateMemberInfo(int id, String province, String nick, long birthday, int gender, String logo, String mobile, String email, int preview, String openId) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_nickname", nick);
        values.put("member_province", province);
        values.put("member_birthday", birthday);
        values.put("member_gender", gender);
        values.put("member_logo", logo);
        values.put("member_mobile", mobile);
        values.put("member_email", email);
        values.put("member_preview", preview);
        values.put("member_open_id", openId);

        DBTool.getInstance().update("member", values, "member_id = " + id, null);
    }

    /**
     * Sets login status 2 on every non-guest member, after which getLastLoginMember falls back to
     * the type 2 row.
     */
    public void logout() throws SQLException {
        ContentValues v = new ContentValues();
        v.put("member_login_status", 2);

        DBTool.getInstance().update("member", v, "member_type <> 2", null);
    }

    /**
     * 插入购买记录
     *
     * @param alipayParam AlipayParam
     *
     * @return boolean 是否已经存在
     *
     * @throws SQLException
     */
    public boolean checkInsertAlipay(AlipayParam alipayParam) throws SQLException {

        // The duplicate check depends on outTradeNo: without one, any row for this id, type and
        // member counts; with one, the order number must match too, so a new order for an item
        // already recorded is inserted as its own row. New rows start at pay_status 2 when payed
        // is 2 and at 0 otherwise.
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            boolean exist;
            if (TextUtils.isEmpty(alipayParam.outTradeNo))
                exist = this.checkAlipayIsExistWithoutOrderNo(alipayParam.id, alipayParam.type, alipayParam.memberId, db);
            else
                exist = this.checkAlipayIsExist(alipayParam.id, alipayParam.type, alipayParam.memberId, alipayParam.outTradeNo, db);

            if (!exist) {
                LogTool.logFlow("插入购买记录" + alipayParam);
                ContentValues v = new ContentValues();
                //已支付，将支付状态直接设为成功
                if (alipayParam.payed == 2) {
                    v.put("pay_status", 2);
                }
                else
                    v.put("pay_status", 0);

                v.put("type", alipayParam.type);
                v.put("id", alipayParam.id);
                v.put("member_id", alipayParam.memberId);
                v.put("price", alipayParam.totalFee);
                v.put("time", alipayParam.time);
                v.put("local_time", alipayParam.localTime);
                v.put("order_no", alipayParam.outTradeNo);
                v.put("name", alipayParam.name);
                v.put("bookindex", alipayParam.index);
                v.put("cover", alipayParam.cover);
                v.put("author", alipayParam.author);

                // user_id serves only as the nullColumnHack, which SQLite uses for an empty
                // ContentValues; v always holds columns here.
                db.insert("alipay", "user_id", v);
            }

            return exist;

        } catch (Exception e) {
            throw new SQLException("fail to checkInsertAlipay", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * True when at least one alipay row matches id, type, member and order number. The order
     * number is bound as an argument, and String.valueOf turns a null orderNo into the text
     * "null".
     */
    public boolean checkAlipayIsExist(int id, int type, int memberId, String orderNo, SQLiteDatabase db) {

        String whereClause = "id = " + id + " and type = " + type + " and member_id = " + memberId + " and order_no = ?";
        Cursor c = db.query("alipay", new String[]{"id"}, whereClause, new String[]{String.valueOf(orderNo)}, null, null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count != 0;
    }

    /**
     * Same test without the order number: a row for this id, type and member under any order
     * counts.
     */
    public boolean checkAlipayIsExistWithoutOrderNo(int id, int type, int memberId, SQLiteDatabase db) {
        String whereClause = "id = " + id + " and type = " + type + " and member_id = " + memberId;
        Cursor c = db.query("alipay", new String[]{"id"}, whereClause, null, null, null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count != 0;
    }

    /**
     * Records a repeated purchase: checkInsertAlipay inserts the row when none matches; otherwise
     * every matching row for this item and member is marked with status 2, whatever its order
     * number.
     */
    public void alipayDuplicate(AlipayParam alipayParam) throws SQLException {
        LogTool.logFlow("alipay重复购买，进行插入判断");
        boolean exist = checkInsertAlipay(alipayParam);
        //已存在的记录直接更新为支付成功
        if (exist) {
            alipayUpdateToSuccess(alipayParam.type, alipayParam.id, alipayParam.memberId);
        }
    }

    /**
     * Sets payStatus only on the row with this order number; rows for the same item under other
     * orders keep theirs.
     */
    public void updateAlipay(AlipayParam alipayParam, int payStatus) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("pay_status", payStatus);

        DBTool.getInstance().update("alipay", v, "member_id = " + alipayParam.memberId
                + " and id = " + alipayParam.id + " and type = " + alipayParam.type + " and order_no = ?", new String[]{String.valueOf(alipayParam.outTradeNo)});
    }

    /**
     * Sets pay_status 2 on every row for this item and member, across all order numbers.
     */
    public void alipayUpdateToSuccess(int type, int id, int memberId) throws SQLException {
        String selection = "type = " + type + " and member_id = " + memberId + " and id = " + id;
        ContentValues v = new ContentValues();
        v.put("pay_status", 2);

        DBTool.getInstance().update("alipay", v, selection, null);
    }

    /**
     * Lists the current member's rows with pay_status 2 as AlipaySuccess entries; the member id
     * comes from MyApplication.member, not from the row.
     */
    public ArrayList<AlipaySuccess> getAlipaySuccessList() throws SQLException {
        ArrayList<AlipaySuccess> list = new ArrayList<>();

        String selection = "member_id = " + MyApplication.member.id + " and pay_status = 2";

        try {
            Cursor c = DBTool.getInstance().query("alipay", new String[]{"type", "id", "order_no"}, selection, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int type = c.getInt(c.getColumnIndex("type"));
                    int id = c.getInt(c.getColumnIndex("id"));
                    String orderNO = c.getString(c.getColumnIndex("order_no"));

                    AlipaySuccess as = new AlipaySuccess(id, type, MyApplication.member.id, orderNO);

                    list.add(as);
                }
                c.close();
            }

        } catch (Exception e) {
            throw new SQLException("fail to get alipay success list", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Returns 1 when the current member has any row with pay_status 3 or 0, otherwise 0; it is a
     * flag, not a count, so 5 matching rows still give 1.
     */
    public int getErrorPay() throws SQLException {
        int count = 0;

        try {
            Cursor c = DBTool.getInstance().query("alipay", new String[]{"id"}, "member_id = " + MyApplication.member.id + " and (pay_status = 3 or pay_status = 0)", null, null, null, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to delete fail alipay", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return count != 0 ? 1 : 0;
    }

    /**
     * Returns {status, order number} for the latest record of this item and member: rows are read
     * by time ascending and the loop keeps the last. With no row the result is {"-1", ""}. The
     * delete below is a side effect that removes status 1 rows of every member, not just memberId.
     */
    public String[] getPayInfo(int type, int id, int memberId) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        String[] payInfo = new String[2];

        //清理掉支付状态为1的支付记录
        try {
            db.delete("alipay", "pay_status = 1", null);

            int status = -1;
            String order = "";

            String selection = "type = " + type + " and member_id = " + memberId + " and id = " + id;
            Cursor c = db.query("alipay", new String[]{"pay_status", "order_no"}, selection, null, null, null, "time");

            if (c != null) {
                while (c.moveToNext()) {
                    status = c.getInt(c.getColumnIndex("pay_status"));
                    order = c.getString(c.getColumnIndex("order_no"));
                }
                c.close();
            }

            payInfo[0] = String.valueOf(status);
            payInfo[1] = order;
        } catch (Exception e) {
            throw new SQLException("fail to get payinfo", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return payInfo;
    }

    /**
     * Deletes the shelf row for this member, item id and type and returns whatever DBTool.delete
     * returns.
     */
    public int delColl(int memberId, int id, int type) throws SQLException {
        return DBTool.getInstance().delete("book_shelf", "member_id = " + memberId + " and id = " + id + " and type = " + type, null);
    }

    /**
     * Removes each listed item from the current member's shelf as type 1, one delete per item
     * without a transaction, so a failure midway keeps the deletes already made.
     */
    public void delCollBookFromList(ArrayList<ShelfItem> toRemove) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {

            for (ShelfItem shelfItem : toRemove) {
                String whereClause = "member_id = " + MyApplication.member.id + " and id = " + shelfItem.itemContent.id + " and type = 1";
                db.delete("book_shelf", whereClause, null);
            }

        } catch (Exception e) {
            throw new SQLException("fail to del coll book from list", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Adds an item to a member's shelf unless it is already there. -1 means nothing new was
     * stored, either a duplicate or an insert result of -1; any other value sends the detail
     * broadcast for books (type 1) or series (any other type), then the shelf broadcast and the
     * purchase-list change with flag 1.
     */
    public long addColl(int memberId, int id, int type) throws SQLException {
        long result;
        int count = getCollCount(memberId, id, type);
        if (count != 0) {
            result = -1;
        } else {
            result = this.insertCollTable(memberId, id, type);
        }
        if (result != -1) {

            if (type == 1) {
                BroadcastTool.sendBookAddCollToDetail(id);
            } else {
                BroadcastTool.sendSeriesAddCollToDetail(id);
            }

            BroadcastTool.sendAddCollToBS();
            BroadcastTool.sendChangeCollToPurchase(id, type, 1);
        }

        return result;
    }

    /**
     * Inserts a shelf row stamped with the current time and order_no 0, returning DBTool.insert's
     * result unchanged.
     */
    private long insertCollTable(int memberId, int id, int type) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("member_id", memberId);
        v.put("id", id);
        v.put("type", type);
        v.put("add_time", System.currentTimeMillis());
        v.put("order_no", 0);
        return DBTool.getInstance().insert("book_shelf", "id", v);
    }

    /**
     * 观看时登录，如果书籍在bookshelf没找到，就插入一条
     *
     * @param id bookId
     *
     * @return long 插入结果，未插入时为-1
     */
    public long whetherAddCollInViewerLogin(int id) {
        long result = -1;
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            int type = 1;
            // checkColl and the insert both use MyApplication.member.id. A failure is printed, not
            // thrown, so the caller then receives -1 as when the book was already on the shelf.
            int coll = checkColl(db, id, type);
            if (coll == 0)
                result = this.insertCollTable(MyApplication.member.id, id, type);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Returns 1 when the current member has this item on the shelf, else 0; it runs on the
     * caller's connection, which lets getPurchase call it within its transaction.
     */
    public int checkColl(SQLiteDatabase db, int id, int type) throws SQLException {
        int coll = 0;
        String selection = " member_id = " + MyApplication.member.id + " and id = " + id + " and type = " + type;
        Cursor c = db.query("book_shelf", new String[] {"id"}, selection, null, null, null, null);
        if (c != null) {
            if (c.getCount() != 0)
                coll = 1;
            c.close();
        }
        return coll;
    }

    /**
     * Counts shelf rows for an explicitly given member; addColl treats any non-zero count as a
     * duplicate and inserts nothing.
     */
    public int getCollCount(int memberId, int id, int type) throws SQLException {
        int count = 0;
        try {
            Cursor c = DBTool.getInstance().query("book_shelf", new String[]{"id"}, "member_id = " + memberId + " and id = " + id + " and type = " + type, null, null, null, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get coll count", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Keeps one read_record row per member and book: the old row is deleted and the new one
     * inserted in the same transaction, so a failure restores the old row and a success leaves the
     * latest page and time. Returns quietly when no member is set.
     */
    public void insertReadRcord(int bookId, int lastPageNo) throws SQLException {

        if (MyApplication.member == null)
            return;


        //先清理掉当前用户old的记录，再记录当前
        ContentValues values = new ContentValues();
        values.put("member_id", MyApplication.member.id);
        values.put("book_id", bookId);
        values.put("last_page_no", lastPageNo);
        values.put("last_read_time", System.currentTimeMillis());

        SQLiteDatabase db = DBTool.getInstance().openDatabase();


        db.beginTransaction();
        try {

            String selection = "book_id = " + bookId + " and member_id = " + MyApplication.member.id;


            db.delete("read_record", selection, null);

            db.insert("read_record", "book_id", values);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to inert read record", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes the current member's read records for each listed book id, one statement per id and
     * without a transaction.
     */
    public void deleteReadRecord(ArrayList<Integer> recordIds) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();

        try {

            for (Integer recordId : recordIds) {
                db.delete("read_record", "book_id = " + recordId + " and member_id = " + MyApplication.member.id, null);
            }

        } catch (Exception e) {
            throw new SQLException("fail to delete read record", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Removes every read record of the current member in one statement.
     */
    public void deleteReadRecordByMember() throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();

        try {
            db.delete("read_record", "member_id = " + MyApplication.member.id, null);
        } catch (Exception e) {
            throw new SQLException("fail to delete read record by member", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Lists the current member's records with pay_status 2, newest time first. For each it asks
     * checkColl whether the item is on the shelf and, for type 1, DAOBookshelf for the last read
     * page; other types get page 0. Both helpers take this same db, so all reads share one
     * connection inside the transaction.
     */
    public ArrayList<Purchase> getPurchase() throws SQLException {

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        db.beginTransaction();

        ArrayList<Purchase> purchases = new ArrayList<>();


        try {
            String sql = "SELECT id, time, type, price, name, cover, bookindex, author " +
                    "FROM alipay " +
                    " WHERE pay_status = 2" +
                    " and member_id = " + MyApplication.member.id +
                    " ORDER BY time DESC";

            Cursor c = db.rawQuery(sql, null);

            if (c != null) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("id"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    double price = c.getDouble(c.getColumnIndex("price"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String index = c.getString(c.getColumnIndex("bookindex"));
                    String cover = c.getString(c.getColumnIndex("cover"));
                    String author = c.getString(c.getColumnIndex("author"));
                    long buyTime = c.getLong(c.getColumnIndex("time"));
                    int coll = checkColl(db, id, type);

                    int pageNo = 0;

                    if (type == 1)
                        pageNo = DAOBookshelf.getInstance().getLastPageNoWithDB(db, id);


                    purchases.add(new Purchase(id, type, price, name, author,cover, index, coll, buyTime, pageNo));
                }

                c.close();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to get purchase", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }

        return purchases;
    }

    /**
     * Inserts every message in one transaction with no existence check before each insert. An
     * empty list returns before the database is opened.
     */
    public void putMessageList(ArrayList<MyMessage> messages) throws SQLException {
        if (messages.isEmpty())
            return;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        db.beginTransaction();

        try {
            int len = messages.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < len; i++) {
                MyMessage msg = messages.get(i);

                values.clear();
                values.put("member_id", msg.memberId);
                values.put("member_type", msg.memberType);
                values.put("message_status", msg.status);
                values.put("message_content", msg.content);
                values.put("message_title", msg.title);
                values.put("message_id", msg.id);
                values.put("message_time", msg.time);

                db.insert("message", "member_id", values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put message list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Reads messages for the current member's id and type, newest message_time first; each
     * MyMessage takes member id and type from MyApplication.member.
     */
    public ArrayList<MyMessage> getMessage() throws SQLException {

        ArrayList<MyMessage> messages = new ArrayList<>();
        String selection = " member_id = " + MyApplication.member.id + " and member_type = " + MyApplication.member.type;

        try {
            Cursor c = DBTool.getInstance().query("message", null, selection, null, null, null, "message_time DESC");
            if (c != null) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("message_id"));
                    int status = c.getInt(c.getColumnIndex("message_status"));
                    long time = c.getLong(c.getColumnIndex("message_time"));
                    String content = c.getString(c.getColumnIndex("message_content"));
                    String title = c.getString(c.getColumnIndex("message_title"));
                    messages.add(new MyMessage(status, content, title, id, time, MyApplication.member.id, MyApplication.member.type));
                }
                c.close();
            }

        } catch (Exception e) {
            throw new SQLException("fail to get message", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return messages;
    }

    /**
     * Sets message_status 2 for this message of the current member; getNotReadMsgCount counts only
     * status 1, so the message leaves that count.
     */
    public void updateMessageReadById(int msgId) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("message_status", 2);

        DBTool.getInstance().update("message", values, "member_id = " + MyApplication.member.id + " and message_id = " + msgId, null);
    }

    /**
     * Counts the current member's messages with status 1 by member id alone, whatever their
     * member_type, unlike getMessage, which also filters on type.
     */
    public int getNotReadMsgCount() throws SQLException {
        int count = 0;
        try {
            Cursor c = DBTool.getInstance().query("message", new String[]{"message_id"}, "member_id = " + MyApplication.member.id + " and message_status = 1", null, null, null, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get not read message count", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Wrapper that opens the connection for checkItemExistWithDb and releases it afterwards.
     */
    public boolean checkItemExist(int type, int itemId) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        boolean exist = false;
        try {
            exist = checkItemExistWithDb(db, type, itemId);
        } catch (Exception e) {
            throw new SQLException("fail to check item exist", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        return exist;
    }

    /**
     * Type 1 checks the book table; any other type value, not just 2, checks series. True when at
     * least one row has the id.
     */
    public boolean checkItemExistWithDb(SQLiteDatabase db, int type, int itemId) {
        String tbl;
        String[] col;
        String selection;
        if (type == 1) {
            tbl = "book";
            col = new String[]{"book_id"};
            selection = "book_id = " + itemId;
        } else {
            tbl = "series";
            col = new String[]{"series_id"};
            selection = "series_id = " + itemId;
        }

        int count = 0;
        Cursor c = db.query(tbl, col, selection, null, null, null, null);

        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count != 0;
    }

    /**
     * Replaces the whole keyword table with the list in one transaction. Unlike the other list
     * writers an empty list is not skipped, so it just clears the table; rows are inserted in list
     * order.
     */
    public void putKeywordList(ArrayList<String> keywordList) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        db.beginTransaction();

        db.delete("search", "1 = 1", null);

        ContentValues v = new ContentValues();
        try {

            for (int i = 0; i < keywordList.size(); i++) {
                String keyword = keywordList.get(i);
                v.clear();
                v.put("search_keyword", keyword);
                db.insert("search", "search_keyword", v);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put keyword list", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    public ArrayList<String> getKeywordList() throws SQLException {

        ArrayList<String> keywordList = null;

        try {
            Cursor c = DBTool.getInstance().query("search", null, null, null, null, null, null);
            if (c != null) {
                keywordList = new ArrayList<>();
                while (c.moveToNext()) {
                    String keyword = c.getString(c.getColumnIndex("search_keyword"));
                    keywordList.add(keyword);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get keyword list", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return keywordList;
    }

    /**
     * Upsert keyed on member and word: a repeated word only gets a new search_time, so each word
     * is stored once per member and getSearchRecord can rank words by their latest search.
     */
    public void putSearchRecord(String word) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("member_id", MyApplication.member.id);
        v.put("search_word", word);
        v.put("search_time", System.currentTimeMillis());

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        db.beginTransaction();

        String selection = "member_id = ? and search_word = ?";
        String[] selectionArgs = new String[]{String.valueOf(MyApplication.member.id), String.valueOf(word)};

        try {
            Cursor c = db.query("search_record", new String[]{"member_id"}, selection, selectionArgs, null, null, null);
            int count = 0;
            if (c != null) {
                count = c.getCount();
                c.close();
            }
            if (count == 0)
                db.insert("search_record", "member_id", v);
            else
                db.update("search_record", v, selection, selectionArgs);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new SQLException("fail to put search record", e);
        } finally {
            db.endTransaction();
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Returns at most 20 of the current member's words, most recently searched first, or null when
     * no cursor comes back.
     */
    public ArrayList<String> getSearchRecord() throws SQLException {

        String sql = "SELECT search_word FROM " +
                "search_record " +
                " WHERE member_id = " + MyApplication.member.id +
                " ORDER BY search_time DESC" +
                " LIMIT 20";
        ArrayList<String> recrod = null;

        Cursor c = DBTool.getInstance().rawQuery(sql, null);
        try {
            if (c != null) {
                recrod = new ArrayList<>();
                while (c.moveToNext()) {
                    String word = c.getString(c.getColumnIndex("search_word"));
                    recrod.add(word);
                }
                c.close();
            }
        } catch (Exception e) {
            throw new SQLException("fail to get search record", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return recrod;
    }

    /**
     * Deletes every search record of the current member.
     */
    public void clearSearchRecord() throws SQLException {
        DBTool.getInstance().delete("search_record", " member_id = " + MyApplication.member.id, null);
    }

    /**
     * Two writes on one connection without a transaction. The series row gets series_book_id only
     * when updateBookId is true and bookId is non-null, and series_thumb when thumb is non-null;
     * the update is skipped when neither applies. Then the current member's shelf entry for the
     * series gets item_add_book_count set to addCount.
     */
    public void updateBSAddCount(boolean updateBookId, String thumb, int addCount, int seriesId, String bookId) throws SQLException {
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            if (updateBookId && bookId != null)
                values.put("series_book_id", bookId);
            if (thumb != null)
                values.put("series_thumb", thumb);

            LogTool.logI("---更新：" + values);
            if (values.size() != 0)
                db.update("series", values, " series_id = " + seriesId, null);

            // Cleared so the shelf update carries only the count, not the series columns.
            values.clear();
            values.put("item_add_book_count", addCount);

            String where = "member_id = " + MyApplication.member.id +
                    " and type = 2 and id = " + seriesId;

            db.update("book_shelf", values, where, null);
        } catch (Exception e) {
            throw new SQLException("fail to update bs add count", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
    }

    /**
     * Sets the current member's added-book count for series id back to 0 on the shelf.
     */
    public void setAddCountDef(int id) throws SQLException {
        ContentValues v = new ContentValues();
        v.put("item_add_book_count", 0);
        DBTool.getInstance().update("book_shelf", v,
                "member_id = " + MyApplication.member.id
                        + " and type = 2"
                        + " and id = " + id, null);
    }

    /**
     * Returns the stored comma-separated book id text for a series: "" when no row matches, and
     * null when the column itself is null.
     */
    public String getSeriesBookId(int id) throws SQLException {

        String seriesBookId = "";
        Cursor c = DBTool.getInstance().query("series", new String[]{"series_book_id"}, "series_id = " + id, null, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    seriesBookId = c.getString(c.getColumnIndex("series_book_id"));
                }
                c.close();
            }
        } catch (Exception e) {
            LogTool.logE(e);
            throw new SQLException("fail to get series book id", e);
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        return seriesBookId;
    }

    /**
     * 根据购买记录更新book和series表中的数据
     *
     * @param purchases ArrayList<Purchase>
     */
    public void updateItemByPurchaseList(SQLiteDatabase db, ArrayList<Purchase> purchases) {
        // Runs on the caller's connection with no transaction or close of its own. Type 1 rows go
        // to book with id, name, cover and author; any other type goes to series, with
        // purchase.cover stored as series_thumb, not series_cover.
        ContentValues values = new ContentValues();

        for (Purchase purchase : purchases) {
            values.clear();

            String tblName;
            String whereClause;

            if (purchase.type == 1) {
                tblName = "book";
                whereClause = "book_id = " + purchase.id;

                values.put("book_id", purchase.id);
                values.put("book_name", purchase.name);
                values.put("book_cover", purchase.cover);
                values.put("book_author", purchase.author);

            } else {
                tblName = "series";
                whereClause = "series_id = " + purchase.id;

                values.put("series_id", purchase.id);
                values.put("series_name", purchase.name);
                values.put("series_thumb", purchase.cover);
            }

            //由于purchase中没有完全的信息，只能插入name和cover，所以，一旦原来有数据就进行更新，原来没有数据才插入
            boolean exist = checkItemExistWithDb(db, purchase.type, purchase.id);

            // Insert with a null nullColumnHack; values always holds at least the id and name
            // here, so the row is never empty.
            if (!exist)
                db.insert(tblName, null, values);
            else
                db.update(tblName, values, whereClause, null);
        }
    }


    /**
     * Builds a MyBookWithPayed for one book through DAOBookshelf, which needs both the main and
     * the download database, so both are opened here and both closed in finally. Returns null when
     * the row is missing or an exception occurs, which is only printed.
     */
    public MyBookWithPayed getSingleBook(int bookId) {
        MyBookWithPayed book = null;

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        SQLiteDatabase downloadDb = DownloadDBTool.getInstance().openDatabase();
        try {
            Cursor c = db.query("book", null, "book_id = " + bookId, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    book = DAOBookshelf.getInstance().createMyBookWithPayedWithDB(db, downloadDb, c, 1);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBTool.getInstance().closeDatabase();
            DownloadDBTool.getInstance().closeDatabase();
        }

        return book;
    }
}
