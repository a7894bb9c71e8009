package com.bravano.vvportal.worker.dbworker;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.entity.MyBookWithPayed;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DAOBookshelf {

    private static volatile DAOBookshelf instance;

    public static DAOBookshelf getInstance() {
        if (instance == null) {
            synchronized (DAOBookshelf.class) {
                if (instance == null) {
                    instance = new DAOBookshelf();
                }
            }
        }
        return instance;
    }

    /**
     * The current member's last page read of the book, or 0. It uses the caller's open db and does
     * not close it.
     */
    public int getLastPageNoWithDB(SQLiteDatabase db, int bookId) {
        int pageNo = 0;
        Cursor c = db.query("read_record", new String[]{"last_page_no"}, "member_id = ? and book_id = ?",
                new String[]{String.valueOf(MyApplication.member.id), String.valueOf(bookId)}, null, null, null);
        if (c != null) {
            if (c.moveToNext())
                pageNo = c.getInt(c.getColumnIndex("last_page_no"));
            c.close();
        }
        return pageNo;
    }

    /**
     * The book of the cursor's row, with whether the current member bought it and its download
     * state (0 when it has none).
     */
    public MyBookWithPayed createMyBookWithPayedWithDB(SQLiteDatabase db, SQLiteDatabase downloadDb, Cursor c, int type) {
        MyBook book = DAO.getInstance().createMyBook(c);
        boolean payed = DAO.getInstance().getMemberBuyListIds(db, type).contains(book.id);

        int downloadStatus = 0;
        Cursor d = downloadDb.query("download", new String[]{"download_status"}, "book_id = ?", new String[]{String.valueOf(book.id)}, null, null, null);
        if (d != null) {
            if (d.moveToNext())
                downloadStatus = d.getInt(d.getColumnIndex("download_status"));
            d.close();
        }

        return new MyBookWithPayed(book, payed, downloadStatus);
    }
}
