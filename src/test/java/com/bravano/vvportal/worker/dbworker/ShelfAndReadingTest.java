/*
 * Tests the shelf entries added and removed by addColl, delColl and related calls, and the
 * broadcasts a new entry sends. It also checks the reading records that set each purchase's last
 * page and getSingleBook, which combines a stored book with its payment and download state. Each
 * test logs in member 5 first.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.book;
import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.login;
import static com.bravano.vvportal.worker.dbworker.Fixtures.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.bravano.vvportal.download.tool.DownloadDBTool;
import com.bravano.vvportal.entity.MyBookWithPayed;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.tools.BroadcastTool;
import com.bravano.vvportal.tools.dbtool.DBTool;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfAndReadingTest {

    @Before
    public void logIn() throws Exception {
        login(5, 1);
    }

    private static List<Intent> broadcasts() {
        // The Robolectric shadow records every broadcast the application sends, in order, so a
        // test can count them or read their extras.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void bookshelf() throws Exception {
        // A result of -1 means nothing was added. Items are keyed by member, id and type, so
        // entries of type 1 and type 2 sit side by side.
        assertNotEquals(-1, dao.addColl(5, 1, 1));
        assertNotEquals(-1, dao.addColl(5, 2, 1));
        assertNotEquals(-1, dao.addColl(5, 9, 2));
        assertEquals(1, dao.getCollCount(5, 1, 1));
        // Member 6 has no entry, since shelf counts are kept per member.
        assertEquals(0, dao.getCollCount(6, 1, 1));

        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            // No member is passed here. Item 2 of type 1 is found and type 2 is not, and the
            // caller has to open and close the database.
            assertEquals(1, dao.checkColl(db, 2, 1));
            assertEquals(0, dao.checkColl(db, 2, 2));
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        assertEquals(1, dao.delColl(5, 9, 2));
        // delColl gives the number of entries removed: 1, then 0 once the entry is gone.
        assertEquals(0, dao.delColl(5, 9, 2));

        // Only book 2 is in the list, so book 1 stays on the shelf.
        dao.delCollBookFromList(new ArrayList<>(Arrays.asList(new ShelfItem(book(2, 1)))));
        assertEquals(0, dao.getCollCount(5, 2, 1));
        assertEquals(1, dao.getCollCount(5, 1, 1));

        int sent = broadcasts().size();
        assertNotEquals(-1, dao.whetherAddCollInViewerLogin(3));
        // The second call for item 3 finds it already on the shelf and gives -1.
        assertEquals(-1, dao.whetherAddCollInViewerLogin(3));
        assertEquals(1, dao.getCollCount(5, 3, 1));
        // The count is unchanged, so adding an item this way sends no broadcast.
        assertEquals(sent, broadcasts().size());
    }

    @Test
    public void addCollBroadcastsOnlyANewItem() throws Exception {
        dao.addColl(5, 1, 1);
        dao.addColl(5, 9, 2);
        assertEquals(-1, dao.addColl(5, 1, 1));

        List<Intent> sent = broadcasts();
        // Six intents are sent in all. The first three come from book 1 and the fourth starts
        // those of series 9. The refused third call is expected to add none.
        assertEquals(6, sent.size());
        assertEquals(BroadcastTool.ACTION_BOOK_ADD_COLL, sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("id", 0));
        assertEquals(BroadcastTool.ACTION_ADD_COLL_TO_BS, sent.get(1).getAction());
        Intent purchase = sent.get(2);
        assertEquals(BroadcastTool.ACTION_CHANGE_COLL_TO_PURCHASE, purchase.getAction());
        assertEquals(1, purchase.getIntExtra("type", 0));
        assertEquals(1, purchase.getIntExtra("coll", 0));
        assertEquals(BroadcastTool.ACTION_SERIES_ADD_COLL, sent.get(3).getAction());
        assertEquals(9, sent.get(3).getIntExtra("id", 0));
    }

    @Test
    public void readingRecordsGiveTheLastPage() throws Exception {
        // lastPage reads the page from getPurchase, so each book needs a paid purchase before its
        // reading records show.
        dao.checkInsertAlipay(pay(1, 1, "o1", 2, 100));
        dao.checkInsertAlipay(pay(2, 1, "o2", 2, 200));
        dao.insertReadRcord(1, 10);
        dao.insertReadRcord(1, 20);
        dao.insertReadRcord(2, 5);
        // Book 1 has pages 10 and 20 recorded, and the later one, 20, is the page reported.
        assertEquals(20, lastPage(1));
        assertEquals(5, lastPage(2));

        dao.deleteReadRecord(new ArrayList<>(Arrays.asList(1)));
        // Deleting book 1's records drops its page to 0 while book 2 keeps 5.
        assertEquals(0, lastPage(1));
        assertEquals(5, lastPage(2));

        // This clears the remaining records of the logged-in member, so book 2 also falls to 0.
        dao.deleteReadRecordByMember();
        assertEquals(0, lastPage(2));
    }

    private static int lastPage(int bookId) throws Exception {
        for (Purchase p : dao.getPurchase())
            if (p.id == bookId)
                return p.pageNo;
        // A book missing from the purchases fails the test here rather than reading as page 0.
        throw new AssertionError("no purchase of book " + bookId);
    }

    @Test
    public void singleBookWithPaymentAndDownloadState() throws Exception {
        dao.putBookList(new ArrayList<>(Arrays.asList(book(1, 1), book(2, 1))));
        dao.checkInsertAlipay(pay(1, 1, "o1", 2, 100));
        ContentValues download = new ContentValues();
        download.put("book_id", 1);
        download.put("download_status", 3);
        // The download row is written straight into the download database, since no DAO call in
        // these tests does this.
        DownloadDBTool.getInstance().insert("download", null, download);

        MyBookWithPayed paid = dao.getSingleBook(1);
        assertEquals("book1", paid.name);
        // Book 1 has a paid record (payed 2), so it counts as paid and carries the download status
        // 3 from the row above.
        assertTrue(paid.payed);
        assertEquals(3, paid.downloadStatus);

        MyBookWithPayed other = dao.getSingleBook(2);
        assertFalse(other.payed);
        // Book 2 has neither a payment nor a download row, so it is unpaid with status 0. Book 3
        // was never stored, so it gives null.
        assertEquals(0, other.downloadStatus);
        assertNull(dao.getSingleBook(3));
    }
}
