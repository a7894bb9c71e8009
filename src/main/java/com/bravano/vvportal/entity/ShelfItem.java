/*
 * Wraps one MyBook as a shelf entry.
 */
package com.bravano.vvportal.entity;

public class ShelfItem {

    public MyBook itemContent;

    public ShelfItem(MyBook itemContent) {
        this.itemContent = itemContent;
    }
}
