/*
 * Tests the member records the DAO keeps: one guest and any number of regular members. It checks
 * which of them MyApplication.onCreate restores into MyApplication.member, and how login, profile
 * updates and logout move the last-login member between them.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void startRestoresTheLoggedInMemberElseTheGuest() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The test relies on no member being set before the first onCreate.
        assertNull(MyApplication.member);

        dao.insertGuest(member(1, 2, 1));
        // Only the guest (type 2) is stored, so start-up restores it as the member.
        app.onCreate();
        assertEquals(1, MyApplication.member.id);

        dao.putMember(member(5, 1, 1));
        // Once a regular member is stored, start-up prefers it over the guest.
        app.onCreate();
        assertEquals(5, MyApplication.member.id);

        dao.logout();
        // After logout, start-up falls back to the guest again.
        app.onCreate();
        assertEquals(1, MyApplication.member.id);
    }

    @Test
    public void guestLoginProfileAndLogout() throws Exception {
        dao.insertGuest(member(1, 2, 1));
        assertEquals("nick1", dao.getGuestMember().nickname);

        dao.putMember(member(5, 1, 1));
        dao.putMember(member(6, 1, 1));
        // the later login logs member 5 out, the guest keeps its status
        assertEquals(6, dao.getLastLoginMember().id);
        assertEquals(1, dao.getGuestMember().loginStatus);

        dao.updateMember(6, "Jiangsu", "reader", 5L, 2, "newlogo");
        // The second update also carries mobile, email and preview. Neither update sets yue, so it
        // keeps the fixture's 10.5.
        dao.updateMemberInfo(6, "Jiangsu", "reader", 5L, 2, "newlogo", "139", "r@mail.com", 2, "open");
        Member m = dao.getLastLoginMember();
        assertEquals("reader", m.nickname);
        assertEquals("Jiangsu", m.province);
        assertEquals("139", m.mobile);
        assertEquals(2, m.preview);
        assertEquals(10.5, m.yue, 0);

        // Storing member 5 again makes it the last-login member once more, so an id that is
        // already stored can log in again.
        dao.putMember(member(5, 1, 1));
        assertEquals(5, dao.getLastLoginMember().id);

        dao.logout();
        // Logout makes the guest the last-login member.
        assertEquals(1, dao.getLastLoginMember().id);
        assertEquals(1, dao.getGuestMember().loginStatus);
    }
}
