/*
 * Tests the AlipayParam payment records through the DAO for the logged-in member 5. It covers
 * insertion by checkInsertAlipay, the status read back by getPayInfo (status "0" for an unpaid
 * record, "2" for a paid one), the pending count from getErrorPay, and duplicate handling. It also
 * checks the success list and the purchase list built from paid records. getPayInfo takes type,
 * item id and member id, in that order.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.book;
import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.login;
import static com.bravano.vvportal.worker.dbworker.Fixtures.pay;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.entity.AlipayParam;
import com.bravano.vvportal.entity.AlipaySuccess;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.tools.dbtool.DBTool;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void logIn() throws Exception {
        login(5, 1);
    }

    @Test
    public void paymentRecordsFromOrderToSuccess() throws Exception {
        AlipayParam order = pay(100, 1, "order1", 1, 1000);
        // False means no matching record existed yet, so the order was inserted. Because it is
        // unpaid (payed 1), it counts as one pending payment and reads back as status "0".
        assertFalse(dao.checkInsertAlipay(order));
        assertEquals(1, dao.getErrorPay());
        assertArrayEquals(new String[]{"0", "order1"}, dao.getPayInfo(1, 100, 5));

        // These checks take a database handle, so the caller has to open it and close it
        // afterwards.
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            // With an order number the record must match it. Without one, item id, type and member
            // are enough, and type 2 finds nothing.
            assertTrue(dao.checkAlipayIsExist(100, 1, 5, "order1", db));
            assertFalse(dao.checkAlipayIsExist(100, 1, 5, "order2", db));
            assertTrue(dao.checkAlipayIsExistWithoutOrderNo(100, 1, 5, db));
            assertFalse(dao.checkAlipayIsExistWithoutOrderNo(100, 2, 5, db));
        } finally {
            DBTool.getInstance().closeDatabase();
        }

        // Setting the record to 2 removes it from the pending count and changes its status to "2".
        dao.updateAlipay(order, 2);
        assertEquals(0, dao.getErrorPay());
        assertArrayEquals(new String[]{"2", "order1"}, dao.getPayInfo(1, 100, 5));

        AlipayParam again = pay(101, 2, "order3", 1, 2000);
        // The first call leaves one pending record, and a second call for the same record brings
        // the count back to 0.
        dao.alipayDuplicate(again);
        assertEquals(1, dao.getErrorPay());
        dao.alipayDuplicate(again);
        assertEquals(0, dao.getErrorPay());

        dao.checkInsertAlipay(pay(102, 1, "order4", 1, 3000));
        dao.alipayUpdateToSuccess(1, 102, 5);

        ArrayList<AlipaySuccess> success = dao.getAlipaySuccessList();
        // The success list is expected to hold order1, order3 and order4, with order3, the only
        // type-2 record, in second place.
        assertEquals(3, success.size());
        assertEquals("order3", success.get(1).orderNo);
        assertEquals(2, success.get(1).type);
        assertEquals(5, success.get(1).memberId);
    }

    @Test
    public void checkInsertAlipayWithAndWithoutAnOrderNumber() throws Exception {
        assertFalse(dao.checkInsertAlipay(pay(100, 1, "order1", 1, 1000)));
        // without an order number any record of the item counts
        assertTrue(dao.checkInsertAlipay(pay(100, 1, null, 2, 1000)));
        // A newer unpaid record for the same item is inserted, and getPayInfo then reports it:
        // order2, not order1.
        assertFalse(dao.checkInsertAlipay(pay(100, 1, "order2", 1, 2000)));
        assertArrayEquals(new String[]{"0", "order2"}, dao.getPayInfo(1, 100, 5));

        // a paid record is stored as a success at once
        assertFalse(dao.checkInsertAlipay(pay(101, 1, null, 2, 3000)));
        // A paid record without an order number reads back with a null order number.
        assertArrayEquals(new String[]{"2", null}, dao.getPayInfo(1, 101, 5));
    }

    @Test
    public void getPayInfoDropsStatusOneAndAnswersMinusOneWhenNone() throws Exception {
        // With no record for the item, getPayInfo gives status "-1" and an empty order number.
        assertArrayEquals(new String[]{"-1", ""}, dao.getPayInfo(1, 100, 5));

        AlipayParam older = pay(100, 1, "order1", 2, 1000);
        AlipayParam newer = pay(100, 1, "order2", 1, 2000);
        dao.checkInsertAlipay(older);
        dao.checkInsertAlipay(newer);
        assertArrayEquals(new String[]{"0", "order2"}, dao.getPayInfo(1, 100, 5));

        dao.updateAlipay(newer, 1);
        // updateAlipay with 1 gives the newer record status 1, which getPayInfo skips. It
        // therefore falls back to the older paid record: order1 with status "2".
        assertArrayEquals(new String[]{"2", "order1"}, dao.getPayInfo(1, 100, 5));
    }

    @Test
    public void purchasesNewestFirstWithShelfAndLastPage() throws Exception {
        dao.checkInsertAlipay(pay(1, 1, "o1", 2, 100));
        dao.checkInsertAlipay(pay(2, 2, "o2", 2, 200));
        dao.checkInsertAlipay(pay(3, 1, "o3", 2, 300));
        // This record is unpaid (payed 1), so it is left out of the purchases, which leaves three.
        dao.checkInsertAlipay(pay(4, 1, "o4", 1, 400));
        dao.addColl(5, 1, 1);
        dao.insertReadRcord(1, 42);

        ArrayList<Purchase> purchases = dao.getPurchase();
        assertEquals(3, purchases.size());
        // Purchases come newest buy time first, so item 3 (time 300) leads and item 1 (time 100)
        // is last.
        assertEquals(3, purchases.get(0).id);
        assertEquals(0, purchases.get(0).coll);
        Purchase first = purchases.get(2);
        assertEquals(1, first.id);
        // Only item 1 is on the shelf and has a reading record, so only it shows coll 1 and page
        // 42. Its price of 3.5 and buy time come from the pay fixture.
        assertEquals(1, first.coll);
        assertEquals(42, first.pageNo);
        assertEquals(3.5, first.price, 0);
        assertEquals(100, first.buyTime);

        dao.putBookList(new ArrayList<>(Arrays.asList(book(1, 1))));
        SQLiteDatabase db = DBTool.getInstance().openDatabase();
        try {
            // Only book 1 exists before this call. Afterwards book 1 takes the purchase's name
            // "item1" but keeps its page of 100, book 3 is added under "item3", and item 2 of type
            // 2 exists.
            dao.updateItemByPurchaseList(db, purchases);
        } finally {
            DBTool.getInstance().closeDatabase();
        }
        assertEquals("item1", dao.getBookById(1).name);
        assertEquals(100, dao.getBookById(1).page);
        assertEquals("item3", dao.getBookById(3).name);
        assertTrue(dao.checkItemExist(2, 2));
    }
}
