/*
 * Builds test entities whose fields are derived from an id, logs a member in, and reads single
 * integers straight from the database. Every test shares the one DAO held here. pay takes the
 * member id from MyApplication.member, so a test must call login before it calls pay.
 */
package com.bravano.vvportal.worker.dbworker;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.entity.AlipayParam;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.tools.dbtool.DBTool;

import net.sqlcipher.Cursor;

/**
 * Items that the tests store, and a look into the database where no DAO call reads a value back.
 */
class Fixtures {

    /**
     * This is the DAO singleton, so every test class that imports this field works on the same
     * instance.
     */
    static final DAO dao = DAO.getInstance();

    /**
     * Only id, type and preview vary. For example, member(5, 1, 1) gets nickname "nick5", mobile
     * "13000000005" and yue 10.5, the value MemberTest expects after its profile updates.
     */
    static Member member(int id, int type, int preview) {
        return new Member(id, "nick" + id, "account" + id, "1300000000" + id, id + "@mail.com", "logo" + id, 10.5, "Zhejiang", 946684800000L, 1, 1, 0, type, preview, "open" + id);
    }

    /** Logs a regular member in, as the login screen does. */
    static Member login(int id, int preview) throws Exception {
        dao.putMember(member(id, 1, preview));
        // The member is read back through getLastLoginMember rather than taken from the object
        // just built, so MyApplication.member holds what the DAO actually stored.
        MyApplication.member = dao.getLastLoginMember();
        return MyApplication.member;
    }

    static MyBook book(int id, int valid) {
        return new MyBook(id, "book" + id, 1, 2.5, 5.0, valid, "cover" + id, 0, 100, "author" + id, "intro" + id);
    }

    static AlipayParam pay(int id, int type, String orderNo, int payed, long time) {
        // This dereferences MyApplication.member, so calling it while no member is logged in
        // throws NullPointerException. The price is fixed at 3.5 and both times are the same
        // value.
        return new AlipayParam(id, type, MyApplication.member.id, orderNo, payed, 3.5, time, time, "item" + id, "1", "cover" + id, "author" + id);
    }

    static int readInt(String sql, Object... args) {
        // rawQuery takes its selection arguments as strings, so each argument is turned into one
        // with String.valueOf.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = String.valueOf(args[i]);
        Cursor c = DBTool.getInstance().rawQuery(sql, values);
        try {
            // Gives the first column of the first row, or -1 when the query returns no row.
            return c.moveToNext() ? c.getInt(0) : -1;
        } finally {
            c.close();
            // The database is closed in the finally block, so it is released even when reading the
            // row fails.
            DBTool.getInstance().closeDatabase();
        }
    }
}
