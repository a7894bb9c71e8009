/*
 * A plain holder of a payment order's twelve values, set once by the constructor and read
 * directly, with no checks.
 */
package com.bravano.vvportal.entity;

public class AlipayParam {

    public int id;
    public int type;
    public int memberId;
    public String outTradeNo;
    public int payed;
    public double totalFee;
    public long time;
    /**
     * Kept beside time as a second long; the two are stored in the alipay table's time and
     * local_time columns.
     */
    public long localTime;
    public String name;
    /**
     * A String, unlike the int ids here.
     */
    public String index;
    public String cover;
    public String author;

    public AlipayParam(int id, int type, int memberId, String outTradeNo, int payed, double totalFee, long time, long localTime, String name, String index, String cover, String author) {
        this.id = id;
        this.type = type;
        this.memberId = memberId;
        this.outTradeNo = outTradeNo;
        this.payed = payed;
        this.totalFee = totalFee;
        this.time = time;
        this.localTime = localTime;
        this.name = name;
        this.index = index;
        this.cover = cover;
        this.author = author;
    }
}
