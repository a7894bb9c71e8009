/*
 * Tests three per-member lists kept by the DAO for the logged-in member 5. Messages come back
 * newest first with an unread count. The hot keyword list is replaced whole on each put. Search
 * history is capped at the twenty newest words.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.entity.MyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageAndSearchTest {

    @Before
    public void logIn() throws Exception {
        // Logging in member 5 decides which messages getMessage returns.
        login(5, 1);
    }

    @Test
    public void messagesNewestFirstAndTheirReadState() throws Exception {
        // The third message differs in carrying 6 where the other two carry 5, the logged-in
        // member's id, and the test expects it to be left out.
        dao.putMessageList(new ArrayList<>(Arrays.asList(
                new MyMessage(1, "content1", "title1", 1, 100, 5, 1),
                new MyMessage(1, "content2", "title2", 2, 200, 5, 1),
                new MyMessage(1, "content3", "title3", 3, 300, 6, 1))));

        ArrayList<MyMessage> messages = dao.getMessage();
        assertEquals(2, messages.size());
        // The second message comes first and the first comes last.
        assertEquals(2, messages.get(0).id);
        assertEquals("title1", messages.get(1).title);
        assertEquals(2, dao.getNotReadMsgCount());

        // Marking message 1 as read lowers the unread count from 2 to 1 and sets its status to 2.
        // Because the list is newest first, message 1 is at index 1.
        dao.updateMessageReadById(1);
        assertEquals(1, dao.getNotReadMsgCount());
        assertEquals(2, dao.getMessage().get(1).status);
    }

    @Test
    public void hotKeywordsAreReplacedAndAnEmptyListClearsThem() throws Exception {
        dao.putKeywordList(new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), dao.getKeywordList());
        // A put replaces the earlier list rather than adding to it: "a" and "b" are gone after "c"
        // is put.
        dao.putKeywordList(new ArrayList<>(Arrays.asList("c")));
        assertEquals(Arrays.asList("c"), dao.getKeywordList());
        dao.putKeywordList(new ArrayList<String>());
        assertTrue(dao.getKeywordList().isEmpty());
    }

    @Test
    public void searchHistoryKeepsTheTwentyNewest() throws Exception {
        for (int i = 0; i <= 20; i++) {
            dao.putSearchRecord("word" + i);
            // The short sleep keeps the store times of the words apart, so the newest-first order
            // has no ties.
            Thread.sleep(2);
        }
        ArrayList<String> record = dao.getSearchRecord();
        // Twenty-one words were stored but only twenty are kept. The oldest, word0, is dropped,
        // leaving word20 down to word1.
        assertEquals(20, record.size());
        assertEquals("word20", record.get(0));
        assertEquals("word1", record.get(19));

        // Storing a word again brings it to the front while the list stays at twenty entries.
        dao.putSearchRecord("word0");
        record = dao.getSearchRecord();
        assertEquals("word0", record.get(0));
        assertEquals(20, record.size());

        dao.clearSearchRecord();
        assertTrue(dao.getSearchRecord().isEmpty());
    }
}
