/*
 * Holds one series. putSeriesList and putSeries store it, and getRecData returns it inside a
 * MyChannel with its books.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class MySeries {

    public int id;
    public String name;
    public int type;
    public String intro;
    public String cover;
    /**
     * A comma-separated list of book ids such as "1,2". getSeriesBookId returns it, or "" for an
     * unknown series, and WorkerDatabase.constructIdWithOrSql turns it into "book_id = 1 or
     * book_id = 2". When a stored series that is on a shelf gets a longer list, the number of
     * added ids becomes item_add_book_count, for example "1,2" to "1,2,3,4" gives 2.
     */
    public String bookId;
    public int sellStatus;
    public int charge;
    public double currentPrice;
    public double originalPrice;
    public String bookMark;
    public String url;
    public String channelCover;
    /**
     * Null when passed to putSeriesList; getRecData fills it following bookId's order. In the
     * test, "10,9,...,1" gives books 10 down to 3.
     */
    public ArrayList<MyBook> books;
    public String thumb;

    public MySeries(int id, String name, int type, String intro, String cover, String bookId, int sellStatus, int charge, double currentPrice, double originalPrice, String bookMark, String url, String channelCover, ArrayList<MyBook> books, String thumb) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.intro = intro;
        this.cover = cover;
        this.bookId = bookId;
        this.sellStatus = sellStatus;
        this.charge = charge;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.bookMark = bookMark;
        this.url = url;
        this.channelCover = channelCover;
        this.books = books;
        this.thumb = thumb;
    }
}
