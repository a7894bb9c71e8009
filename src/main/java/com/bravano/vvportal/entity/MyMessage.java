/*
 * Holds one row of the message table, with values set once by the constructor.
 */
package com.bravano.vvportal.entity;

public class MyMessage {

    public int status;
    public String content;
    public String title;
    public int id;
    public long time;
    /**
     * Stored with memberType as member_id and member_type, the two columns that tie a message to a
     * member.
     */
    public int memberId;
    public int memberType;

    public MyMessage(int status, String content, String title, int id, long time, int memberId, int memberType) {
        this.status = status;
        this.content = content;
        this.title = title;
        this.id = id;
        this.time = time;
        this.memberId = memberId;
        this.memberType = memberType;
    }
}
