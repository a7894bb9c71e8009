/*
 * Runs the app under Robolectric and goes through a login, storing and reading books, shelving a
 * book and saving search words, printing each result. Each DAO call opens and closes the test's
 * own database.
 */
package com.bravano.vvportal;

import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.worker.dbworker.DAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app under Robolectric and makes a few DAO calls as its screens would. Not part of the
 * test run: start it with mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        DAO dao = DAO.getInstance();
        // Prints whatever onCreate loaded; it is null when the lookup failed.
        System.out.println("member at start: " + MyApplication.member);

        dao.putMember(new Member(1, "Reader", "reader", "13000000000", "reader@example.com", "", 12.5, "Zhejiang", 0, 1, 1, 0, 1, 1, ""));
        // Reads the stored member back, so that later calls use the id 1 that putMember wrote.
        MyApplication.member = dao.getLastLoginMember();
        System.out.println("logged in: " + MyApplication.member.nickname + ", balance " + MyApplication.member.yue);

        dao.putBookList(new ArrayList<>(Arrays.asList(
                new MyBook(101, "First book", 1, 3.0, 6.0, 1, "cover1", 0, 120, "Author A", "An opening story"),
                new MyBook(102, "Second book", 0, 0, 0, 1, "cover2", 0, 80, "Author B", "A free story"))));
        for (int id : new int[]{101, 102}) {
            MyBook book = dao.getBookById(id);
            System.out.println("book " + book.id + ": " + book.name + " by " + book.author + ", " + book.page + " pages, price " + book.currentPrice);
        }

        // Type 1 marks a book; the tests use 2 for a series.
        dao.addColl(MyApplication.member.id, 101, 1);
        System.out.println("book 101 on the shelf: " + dao.getCollCount(MyApplication.member.id, 101, 1));

        // Saves two words, which getSearchRecord then returns.
        dao.putSearchRecord("story");
        dao.putSearchRecord("author");
        System.out.println("search history: " + dao.getSearchRecord());
    }
}
