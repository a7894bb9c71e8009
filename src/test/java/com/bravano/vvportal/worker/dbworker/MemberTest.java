package com.bravano.vvportal.worker.dbworker;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.entity.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void putMemberThenGetLastLoginMember() throws Exception {
        DAO.getInstance().putMember(new Member(7, "nick", "acc", "130", "a@b", "logo", 9.5, "ZJ", 1L, 1, 2, 100, 2, 1, "open"));
        Member m = DAO.getInstance().getLastLoginMember();
        assertEquals(7, m.id);
        assertEquals(9.5, m.yue, 0);
        assertEquals(1, m.loginStatus);
    }
}
