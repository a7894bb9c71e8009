/*
 * Holds four values set once by the constructor: an id, a type, a member id and an order number.
 */
package com.bravano.vvportal.entity;

public class AlipaySuccess {

    public int id;
    public int type;
    public int memberId;
    public String orderNo;

    public AlipaySuccess(int id, int type, int memberId, String orderNo) {
        this.id = id;
        this.type = type;
        this.memberId = memberId;
        this.orderNo = orderNo;
    }
}
