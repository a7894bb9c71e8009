package com.bravano.vvportal.entity;

/**
 * A book with whether the current member bought it and its download state.
 */
public class MyBookWithPayed extends MyBook {

    public boolean payed;
    public int downloadStatus;

    public MyBookWithPayed(MyBook book, boolean payed, int downloadStatus) {
        super(book.id, book.name, book.charge, book.currentPrice, book.originalPrice, book.valid, book.cover, book.openTime, book.page, book.author, book.intro);
        this.payed = payed;
        this.downloadStatus = downloadStatus;
    }
}
