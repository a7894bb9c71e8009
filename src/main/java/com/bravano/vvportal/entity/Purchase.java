/*
 * Holds one item bought by a member, with values set once by the constructor.
 */
package com.bravano.vvportal.entity;

public class Purchase {

    public int id;
    public int type;
    public double price;
    public String name;
    public String author;
    public String cover;
    public String index;
    /**
     * BroadcastTool.sendChangeCollToPurchase carries an id, a type and a coll value, the same trio
     * that identifies and updates one of these items.
     */
    public int coll;
    /**
     * A long, as in AlipayParam's time.
     */
    public long buyTime;
    public int pageNo;

    public Purchase(int id, int type, double price, String name, String author, String cover, String index, int coll, long buyTime, int pageNo) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.index = index;
        this.coll = coll;
        this.buyTime = buyTime;
        this.pageNo = pageNo;
    }
}
