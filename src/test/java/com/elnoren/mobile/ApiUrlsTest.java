package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The URLs follow the one host setting, the system property elnoren.host.
 */
public class ApiUrlsTest {

    @After
    public void tearDown() {
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void urlsStartWithTheHostSetting() {
        System.setProperty(ApiUrls.HOST_PROPERTY, "http://127.0.0.1:18080");

        assertTrue(ApiUrls.getHomeUrl().startsWith("http://127.0.0.1:18080/"));
        assertEquals("http://127.0.0.1:18080/inviteUnit?uid=42", ApiUrls.getInviteUnitUrl("42"));
        assertTrue(com.elnoren.fanya.common.api.ApiUrls.getLessonListUrl("7", "9")
                .startsWith("http://127.0.0.1:18080/"));
    }

    @Test
    public void unsetHostFallsBackToTheDefault() {
        System.clearProperty(ApiUrls.HOST_PROPERTY);

        assertTrue(ApiUrls.getHomeUrl().startsWith(ApiUrls.DEFAULT_HOST + "/"));
    }
}
