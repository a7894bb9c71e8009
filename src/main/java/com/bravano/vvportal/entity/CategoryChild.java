/*
 * Holds one row of the category_child table.
 */
package com.bravano.vvportal.entity;

public class CategoryChild {

    public int id;
    /**
     * putIndexChildList replaces this with its second argument: a child built with 0 and stored
     * with 2 reads back with 2.
     */
    public int parentId;
    public String name;
    public int count;
    public int order;
    public int openCount;

    public CategoryChild(int id, int parentId, String name, int count, int order, int openCount) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.count = count;
        this.order = order;
        this.openCount = openCount;
    }
}
