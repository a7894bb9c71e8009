/*
 * Checks how the DAO stores books and series and how it keeps a shelved series' count of new
 * books. Each test gets a fresh database from Robolectric's new application. The series tests
 * trace item_add_book_count through putSeries, putSeriesList, setAddCountDef and updateBSAddCount.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.book;
import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.login;
import static com.bravano.vvportal.worker.dbworker.Fixtures.readInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.entity.MySeries;
import com.bravano.vvportal.entity.SeriesDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookAndSeriesTest {

    /**
     * Reads the new-book count of a series (type 2) on one member's shelf.
     */
    private static final String SHELF_COUNT = "SELECT item_add_book_count FROM book_shelf WHERE member_id = ? AND type = 2 AND id = ?";

    /**
     * page is passed as the String "120", which the book table stores as the int 120.
     */
    private static BookDetail detail(int id, String name, String intro) {
        return new BookDetail(id, name, 1, 2.5, 5.0, 1, "cover", 1700000000L, "120", "author", intro);
    }

    private static SeriesDetail seriesDetail(int id, String bookId) {
        return new SeriesDetail(id, "series" + id, 1, "intro", "cover", bookId, 1, 1, 9.9, 19.9, "mark", "url", "thumb");
    }

    private static MySeries series(int id, String bookId) {
        return new MySeries(id, "series" + id, 1, "intro", "cover", bookId, 1, 1, 9.9, 19.9, "mark", "url", "channel", null, "thumb");
    }

    @Test
    public void booksAreStoredAndReadBack() throws Exception {
        dao.putBook(detail(1, "first", "intro"));
        MyBook b = dao.getBookById(1);
        assertEquals("first", b.name);
        assertEquals(120, b.page);
        assertEquals(2.5, b.currentPrice, 0);

        MyBook renamed = book(1, 1);
        renamed.name = "renamed";
        dao.putBookList(new ArrayList<>(Arrays.asList(renamed, book(2, 1))));
        // An empty list leaves the stored books untouched.
        dao.putBookList(new ArrayList<MyBook>());
        assertEquals("renamed", dao.getBookById(1).name);
        assertEquals("author2", dao.getBookById(2).author);
        assertNull(dao.getBookById(3));
        // checkItemExist takes the type first: 1 looks up books and 2 looks up series.
        assertTrue(dao.checkItemExist(1, 2));
        assertFalse(dao.checkItemExist(1, 3));
    }

    @Test
    public void putBookCutsTheIntroAndKeepsItWhenNoneIsGiven() throws Exception {
        // 200 characters, beyond the 150 that putBook keeps.
        char[] longIntro = new char[200];
        Arrays.fill(longIntro, 'x');
        dao.putBook(detail(1, "first", new String(longIntro)));
        assertEquals(150, dao.getBookById(1).intro.length());

        // Neither "null" nor "" replaces the stored intro, but the name is still updated.
        dao.putBook(detail(1, "second", "null"));
        dao.putBook(detail(1, "third", ""));
        assertEquals("third", dao.getBookById(1).name);
        assertEquals(150, dao.getBookById(1).intro.length());
    }

    @Test
    public void seriesAndTheNewBooksOfAShelvedSeries() throws Exception {
        login(5, 1);
        dao.putSeries(seriesDetail(10, "1,2"));
        dao.putSeriesList(new ArrayList<>(Arrays.asList(series(11, "7"))));
        assertTrue(dao.checkItemExist(2, 10));
        assertTrue(dao.checkItemExist(2, 11));
        assertFalse(dao.checkItemExist(2, 12));
        assertEquals("1,2", dao.getSeriesBookId(10));
        // An unknown series gives "" rather than null.
        assertEquals("", dao.getSeriesBookId(12));

        // From here on, series 10 sits on member 5's shelf.
        dao.addColl(5, 10, 2);
        dao.putSeries(seriesDetail(10, "1,2,3,4"));
        // "1,2" grew to "1,2,3,4": that is 4 minus 2, so 2 new books.
        assertEquals(2, readInt(SHELF_COUNT, 5, 10));
        assertEquals("1,2,3,4", dao.getSeriesBookId(10));

        dao.putSeriesList(new ArrayList<>(Arrays.asList(series(10, "1,2,3,4,5"), series(11, "7,8"))));
        // The count is replaced, not added to: "1,2,3,4" to "1,2,3,4,5" gives 1, not 3.
        assertEquals(1, readInt(SHELF_COUNT, 5, 10));
        // The ids of series 11 are replaced even though it is on no shelf.
        assertEquals("7,8", dao.getSeriesBookId(11));

        // Resets the count of series 10 to 0.
        dao.setAddCountDef(10);
        assertEquals(0, readInt(SHELF_COUNT, 5, 10));

        // With updateBookId true, the given count, 3, and the id list "9,8" are both stored.
        dao.updateBSAddCount(true, "thumb2", 3, 10, "9,8");
        assertEquals(3, readInt(SHELF_COUNT, 5, 10));
        assertEquals("9,8", dao.getSeriesBookId(10));
    }

    @Test
    public void anUnchangedOrUnshelvedSeriesLeavesTheShelfCountAlone() throws Exception {
        login(5, 1);
        dao.putSeries(seriesDetail(10, "1,2"));
        dao.putSeries(seriesDetail(11, "3"));
        dao.addColl(5, 10, 2);
        dao.addColl(6, 11, 2);
        // With updateBookId false, only the count, 4, is stored, and the null id list is ignored.
        dao.updateBSAddCount(false, null, 4, 10, null);

        dao.putSeries(seriesDetail(10, "1,2"));
        dao.putSeriesList(new ArrayList<>(Arrays.asList(series(10, "1,2"), series(11, "3,4"))));
        // Storing the same "1,2" again adds no books, so the count stays 4.
        assertEquals(4, readInt(SHELF_COUNT, 5, 10));
        // series 11 is on another member's shelf
        assertEquals(0, readInt(SHELF_COUNT, 6, 11));
        // The id list is still replaced, so "3,4" is stored.
        assertEquals("3,4", dao.getSeriesBookId(11));
    }
}
