/*
 * Holds one row of the book table. putBookList stores these, while getBookById and createMyBook
 * return them.
 */
package com.bravano.vvportal.entity;

public class MyBook {

    public int id;
    public String name;
    public int charge;
    public double currentPrice;
    public double originalPrice;
    public int valid;
    public String cover;
    /**
     * An int here but a long in BookDetail.
     */
    public int openTime;
    public int page;
    public String author;
    /**
     * MyBookWithPayed copies this and the other ten fields through the super constructor, so a new
     * field must be added there too.
     */
    public String intro;

    public MyBook(int id, String name, int charge, double currentPrice, double originalPrice, int valid, String cover, int openTime, int page, String author, String intro) {
        this.id = id;
        this.name = name;
        this.charge = charge;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.valid = valid;
        this.cover = cover;
        this.openTime = openTime;
        this.page = page;
        this.author = author;
        this.intro = intro;
    }
}
