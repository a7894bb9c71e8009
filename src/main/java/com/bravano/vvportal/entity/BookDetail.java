/*
 * Holds one book's details as putBook takes them; putBook writes them to the book table, and
 * getBookById reads them back as a MyBook.
 */
package com.bravano.vvportal.entity;

public class BookDetail {

    public int id;
    public String name;
    public int charge;
    public double curPrice;
    public double oriPrice;
    public int valid;
    public String cover;
    public long openTime;
    /**
     * A String here but an int in MyBook: putBook stores "120", and getBookById reads it back as
     * page 120.
     */
    public String page;
    public String author;
    /**
     * putBook keeps at most 150 characters of it, and an intro of "null" or "" leaves the stored
     * intro in place.
     */
    public String intro;

    public BookDetail(int id, String name, int charge, double curPrice, double oriPrice, int valid, String cover, long openTime, String page, String author, String intro) {
        this.id = id;
        this.name = name;
        this.charge = charge;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.valid = valid;
        this.cover = cover;
        this.openTime = openTime;
        this.page = page;
        this.author = author;
        this.intro = intro;
    }
}
