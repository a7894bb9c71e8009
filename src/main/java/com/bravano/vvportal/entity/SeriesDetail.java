/*
 * Holds one series' details as putSeries takes them. Unlike MySeries, it has no channel cover or
 * book list.
 */
package com.bravano.vvportal.entity;

public class SeriesDetail {

    public int id;
    public String name;
    public int type;
    public String intro;
    public String cover;
    /**
     * A comma-separated list of book ids. For a series on a member's shelf, putSeries stores the
     * number of ids added since the last store as item_add_book_count, for example "1,2" then
     * "1,2,3,4" gives 2. Re-storing an unchanged list leaves the count alone.
     */
    public String bookId;
    public int sellStatus;
    public int charge;
    public double curPrice;
    public double oriPrice;
    public String bookMark;
    public String url;
    public String thumb;

    public SeriesDetail(int id, String name, int type, String intro, String cover, String bookId, int sellStatus, int charge, double curPrice, double oriPrice, String bookMark, String url, String thumb) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.intro = intro;
        this.cover = cover;
        this.bookId = bookId;
        this.sellStatus = sellStatus;
        this.charge = charge;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.bookMark = bookMark;
        this.url = url;
        this.thumb = thumb;
    }
}
