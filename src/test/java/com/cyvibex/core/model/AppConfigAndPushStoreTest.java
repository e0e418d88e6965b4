/*
 * Checks that AppConfig, built fresh, reports the values the test expects for the bundled
 * configuration and keeps a saved locale code, and that PushStore holds one pending push message
 * that is handed out once, alongside a token it keeps.
 */
package com.cyvibex.core.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestEnv;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppConfigAndPushStoreTest {

    @Test
    public void configComesFromConfigPropertiesAndKeepsTheSavedLocale() throws Exception {
        // Starting and at once stopping a server runs TestEnv's singleton reset, so getInstance
        // below builds a new AppConfig and does not reuse one left by an earlier test.
        TestEnv.startServer().stop();
        Context context = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance(context);

        assertEquals("@palamos", config.getPublicIdReference());
        assertEquals("ajuntament-palamos", config.getUserId());
        assertTrue(config.hasGiOwner());
        assertTrue(config.isMenuEnabled());
        assertTrue(config.isPushNotificationsEnabled());
        assertFalse(config.hasCustomCategories());
        assertEquals(AppConfig.MenuPosition.top, config.getMenuPosition());
        assertNotNull(config.getGiDrawable());

        // Before any save the locale code reads as an empty string, not null.
        assertEquals("", config.getLocaleCode());
        config.saveLocaleCode("ca");
        assertEquals("ca", config.getLocaleCode());
    }

    @Test
    public void aPendingPushMessageIsTakenOnceAndTheTokenIsKept() {
        PushStore store = new PushStore(RuntimeEnvironment.getApplication());
        // A fresh store has no pending message and an empty token.
        assertNull(store.takePendingMessage());
        assertEquals("", store.getToken());

        store.savePendingMessage(new PushMessage("Hola", "-aviso", ""));
        store.savePendingMessage(new PushMessage("Nueva", "", "7"));
        // The second save replaces the first: only "Nueva" comes back, with empty content and
        // incidence "7", and the next take gives null.
        PushMessage message = store.takePendingMessage();
        assertEquals("Nueva", message.message);
        assertEquals("", message.content);
        assertEquals("7", message.incidence);
        assertNull(store.takePendingMessage());

        store.saveToken("token-1");
        assertEquals("token-1", store.getToken());
    }
}
