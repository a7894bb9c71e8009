/*
 * Checks two per-device values kept by the shared DAO: an API time stored per key, which can be
 * read back only a while after updateApiTime returns, and a device token that getDeviceToken reads
 * back and copies into RequestModel.deviceToken until updateDeviceToken is called.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.worker.RequestModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndApiTimeTest {

    @Test
    public void apiTimeIsWrittenLaterOnTheThreadPool() throws Exception {
        assertEquals(0, dao.getApiTime(3));

        long before = System.currentTimeMillis();
        dao.updateApiTime(3);
        // The write lands some time after the call returns, so the loop polls every 10 ms for up
        // to 10 s; a single read straight after the call could still see 0.
        long deadline = before + 10000;
        while (dao.getApiTime(3) == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);

        // The time is taken before the update, so any stored value must be at least that value.
        assertTrue(dao.getApiTime(3) >= before);
        // Key 4 was never updated and stays 0, so the write touched only key 3.
        assertEquals(0, dao.getApiTime(4));
    }

    @Test
    public void deviceTokenIsHandedOnOnlyWhileUnsent() throws Exception {
        RequestModel.deviceToken = null;
        assertNull(dao.getDeviceToken());

        dao.putDeviceToken("token1", "2026-12-01");
        dao.putDeviceToken("token2", "2026-12-02");
        // Of the two tokens put, the first is still the one read back.
        assertEquals("token1", dao.getDeviceToken());
        assertEquals("token1", RequestModel.deviceToken);

        RequestModel.deviceToken = null;
        // The field is cleared first, so the next read shows that getDeviceToken still returns the
        // token but no longer copies it into RequestModel.deviceToken.
        dao.updateDeviceToken();
        assertEquals("token1", dao.getDeviceToken());
        assertNull(RequestModel.deviceToken);
    }
}
