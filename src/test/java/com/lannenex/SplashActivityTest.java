/*
 * Checks that SplashActivity always finishes and starts MainActivity. The login state it leaves
 * depends on the session cookie in the WebView. A cookie the site knows signs its user in; no
 * cookie, or one the site does not know, leaves a guest.
 */
package com.lannenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aSessionTheSiteKnowsSignsItsUserIn() throws Exception {
        signInOnSite("alice");
        MainActivity main = start(launch());

        assertTrue(MainActivity.isLoggedIn);
        assertEquals("alice", MainActivity.userName);
        assertEquals(MainActivity.baseUrl + "users/alice/news", page(main, 1));
    }

    @Test
    public void noCookieOrARefusedOneStartsAGuest() {
        MainActivity main = start(launch());
        assertFalse(MainActivity.isLoggedIn);
        assertEquals(MainActivity.baseUrl + "login", page(main, 1));

        // A session cookie the site does not know. The splash must still start MainActivity and
        // keep a guest, with no user name.
        CookieManager.getInstance().setCookie(MainActivity.baseUrl, "_lannenex_session=unknown");
        launch();
        assertFalse(MainActivity.isLoggedIn);
        assertNull(MainActivity.userName);
    }
}
