/*
 * Holds one row of the category table together with its children.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class Category {

    public int id;
    public String name;
    public int count;
    /**
     * Filled by getCategories with the category's children in ascending order.
     */
    public ArrayList<CategoryChild> childList;
    public int order;
    /**
     * whetherUpdateCategory can overwrite this field while count stays as it was.
     */
    public int openCount;

    public Category(int id, String name, int count, ArrayList<CategoryChild> childList, int order, int openCount) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.childList = childList;
        this.order = order;
        this.openCount = openCount;
    }
}
