/*
 * Holds one row of the member table. putMember stores it, and getLastLoginMember reads one back
 * into MyApplication.member, which stays null when that read fails.
 */
package com.bravano.vvportal.entity;

public class Member {

    /**
     * DAOBookshelf uses MyApplication.member.id as member_id when it reads read_record, and tests
     * pass it to addColl for book_shelf.
     */
    public int id;
    public String nickname;
    public String account;
    public String mobile;
    public String email;
    public String logo;
    public double yue;
    public String province;
    /**
     * A long, while loginTime below is an int; the member table stores both as INTEGER.
     */
    public long birthday;
    public int gender;
    public int loginStatus;
    public int loginTime;
    public int type;
    public int preview;
    public String openId;

    public Member(int id, String nickname, String account, String mobile, String email, String logo, double yue, String province, long birthday, int gender, int loginStatus, int loginTime, int type, int preview, String openId) {
        this.id = id;
        this.nickname = nickname;
        this.account = account;
        this.mobile = mobile;
        this.email = email;
        this.logo = logo;
        this.yue = yue;
        this.province = province;
        this.birthday = birthday;
        this.gender = gender;
        this.loginStatus = loginStatus;
        this.loginTime = loginTime;
        this.type = type;
        this.preview = preview;
        this.openId = openId;
    }
}
