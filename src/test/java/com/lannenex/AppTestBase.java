/*
 * Base of the Robolectric tests. Before each test it starts SiteStandIn, points
 * MainActivity.baseUrl at it and resets the static login and foreground fields, which would
 * otherwise carry over between tests. After each test it stops the site and drops the default
 * EventBus. Helpers set a session cookie, recreate the splash's signed-in state and start
 * MainActivity. Others find a tab's fragment and its last loaded url.
 */
package com.lannenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.lannenex.site.SiteStandIn;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The site stand-in on a free local port for each test, and the app's shared state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    SiteStandIn site;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system choose a free port, and site.port() reports which one.
        site = SiteStandIn.start(0);
        MainActivity.baseUrl = "http://localhost:" + site.port() + "/";
        MainActivity.userName = null;
        MainActivity.isLoggedIn = false;
        MainActivity.isInForeground = false;
        // The menu requests run at once, so that idling the main looper finishes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopSite() {
        site.stop();
        // The fragments of one test must not hear the next test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The session cookie that signing in on the site leaves in the WebView. */
    void signInOnSite(String user) throws JSONException {
        CookieManager.getInstance().setCookie(MainActivity.baseUrl, site.cookieOf(user));
    }

    /** What the splash leaves behind for a user who signed in on the site. */
    void signedIn(String user) throws JSONException {
        signInOnSite(user);
        MainActivity.userName = user;
        MainActivity.isLoggedIn = true;
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static PlaceholderFragment tab(MainActivity main, int index) {
        // The tag FragmentPagerAdapter gives the fragment at that position, so index 1 is the FEED
        // tab.
        return (PlaceholderFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    static String page(MainActivity main, int index) {
        // The last url passed to loadUrl, javascript: urls included, not whatever the page
        // navigated to afterwards.
        return shadowOf(tab(main, index).webView).getLastLoadedUrl();
    }
}
