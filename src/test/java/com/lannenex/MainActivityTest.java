/*
 * Drives MainActivity against SiteStandIn and checks each tab's last loaded url, the toolbar
 * buttons and the drawer. Actions are real UI calls (tab select, performClick, item click) or
 * direct calls on a tab's LannenexWebViewClient. Either way, events pass through the EventBus into
 * the fragments. Sign-in state comes from AppTestBase.signedIn before start, or from a cookie set
 * mid-test. In the second case the main looper is idled so the menu task's result is delivered.
 */
package com.lannenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /**
     * What search loads in the selected tab; as a javascript: url it shows up in getLastLoadedUrl
     * like a page.
     */
    private static final String SEARCH = "javascript: (function() {$('#largeModal').modal('toggle');})()";

    private static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static LannenexWebViewClient client(MainActivity main, int index) {
        // The client that the tab's fragment put on its WebView, read back from the shadow.
        return (LannenexWebViewClient) shadowOf(tab(main, index).webView).getWebViewClient();
    }

    private static void pullToRefresh(MainActivity main, int index) {
        SwipeRefreshLayout layout = tab(main, index).webviewRefreshLayout;
        // The listener is read from the layout's private mListener field and called directly, as a
        // user's pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    @Test
    public void eachTabLoadsItsSectionAndAGuestsFeedIsTheLogin() {
        MainActivity main = start();
        // Expected paths in titles order. FEED is login because no user is signed in.
        String[] pages = {"", "login", "chat/client", "kwzone", "forums", "videochannel", "games"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(main.titles[i], main.tabLayout.getTabAt(i).getText());
            assertEquals(MainActivity.baseUrl + pages[i], page(main, i));
        }
        assertEquals(7, main.tabLayout.getTabCount());
        assertTrue(shadowOf(tab(main, 0).webView).getJavascriptInterface("androidInterface") instanceof LannenexJavascriptInterface);
    }

    @Test
    public void leavingAGuestsLoginAndReselectingATabGiveTheStartPageAgain() {
        MainActivity main = start();
        tab(main, 0).webView.loadUrl(MainActivity.baseUrl + "login");
        // Selecting tab 3 unselects tab 0, which leaves login for baseUrl.
        main.tabLayout.getTabAt(3).select();
        assertEquals(MainActivity.baseUrl, page(main, 0));

        tab(main, 3).webView.loadUrl(MainActivity.baseUrl + "forums/42");
        // Tab 3 is already selected, so this is a reselect; it brings back kwzone, not forums/42.
        main.tabLayout.getTabAt(3).select();
        assertEquals(MainActivity.baseUrl + "kwzone", page(main, 3));
    }

    @Test
    public void aNotificationsPageShowsOnceAndPullToRefreshGivesTheStartPage() {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                notification.putExtra("urlToOpen", MainActivity.baseUrl + "forums/7")).setup();
        MainActivity main = controller.get();
        assertEquals(MainActivity.baseUrl + "forums/7", page(main, 0));

        // The pull shows that urlToOpen was cleared after the first pager update and is not shown
        // again.
        pullToRefresh(main, 0);
        assertEquals(MainActivity.baseUrl, page(main, 0));

        main.tabLayout.getTabAt(4).select();
        // onNewIntent targets the selected tab 4, not tab 0.
        controller.newIntent(notification.putExtra("urlToOpen", MainActivity.baseUrl + "forums/8"));
        assertEquals(MainActivity.baseUrl + "forums/8", page(main, 4));
        pullToRefresh(main, 4);
        assertEquals(MainActivity.baseUrl + "forums", page(main, 4));
    }

    @Test
    public void searchOpensTheSearchBoxOfTheSelectedTabOnly() {
        MainActivity main = start();
        main.tabLayout.getTabAt(4).select();
        main.searchButton.performClick();
        assertEquals(SEARCH, page(main, 4));
        // Tab 0 keeps baseUrl; only the posted position acts.
        assertEquals(MainActivity.baseUrl, page(main, 0));
    }

    @Test
    public void chatLogoutShowsOnChatForASignedInUserAndLeavesTheChat() throws Exception {
        MainActivity guest = start();
        guest.tabLayout.getTabAt(2).select();
        // For a guest the logout button stays hidden even on the chat tab.
        assertEquals(View.GONE, guest.chatLogoutButton.getVisibility());

        signedIn("alice");
        MainActivity main = start();
        main.tabLayout.getTabAt(2).select();
        assertEquals(View.VISIBLE, main.chatLogoutButton.getVisibility());
        assertEquals(View.GONE, main.searchButton.getVisibility());

        main.chatLogoutButton.performClick();
        // Chat logout moves the chat tab from chat/client to chat.
        assertEquals(MainActivity.baseUrl + "chat", page(main, 2));
        main.tabLayout.getTabAt(0).select();
        // Selecting another tab restores the default buttons.
        assertEquals(View.GONE, main.chatLogoutButton.getVisibility());
        assertEquals(View.VISIBLE, main.searchButton.getVisibility());
    }

    @Test
    public void theMenuShowsTheUsersRowsAndBadgeAndARowOpensInTheSelectedTab() throws Exception {
        signedIn("alice");
        MainActivity main = start();
        assertEquals(MainActivity.baseUrl + "users/alice/news", page(main, 1));
        // A signed-in onCreate starts the registration service.
        assertEquals(LannenexRegistrationIntentService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());

        assertEquals(View.VISIBLE, main.notificationCount.getVisibility());
        // The badge and four rows are what SiteStandIn serves for alice's session.
        assertEquals("5", main.notificationCount.getText().toString());
        ListView menu = main.findViewById(R.id.navigationList);
        assertEquals(4, menu.getCount());
        assertEquals("Messages", ((TextView) menu.getChildAt(1).findViewById(R.id.menuItemLabel)).getText().toString());
        main.tabLayout.getTabAt(5).select();
        // Row 1 opens in the selected tab 5, not in HOME.
        menu.performItemClick(null, 1, 1);
        assertEquals(MainActivity.baseUrl + "messages", page(main, 5));
    }

    @Test
    public void loadingShowsUntilThePageHasFinished() {
        MainActivity main = start();
        WebView webView = tab(main, 0).webView;
        // The client is called directly, so no real load is needed for the loading view to switch.
        client(main, 0).onPageStarted(webView, MainActivity.baseUrl, null);
        assertEquals(View.VISIBLE, tab(main, 0).loading.getVisibility());
        client(main, 0).onPageFinished(webView, MainActivity.baseUrl);
        assertEquals(View.GONE, tab(main, 0).loading.getVisibility());
    }

    @Test
    public void signingOutOnTheSiteMakesAGuest() throws Exception {
        signedIn("alice");
        MainActivity main = start();
        WebView webView = tab(main, 0).webView;
        webView.loadUrl(MainActivity.baseUrl + "users/sign_out");
        // Sign-out is recognised by the url alone. The LOGOUT event then sends HOME and FEED to
        // login.
        client(main, 0).onPageFinished(webView, MainActivity.baseUrl + "users/sign_out");

        assertFalse(MainActivity.isLoggedIn);
        assertNull(MainActivity.userName);
        assertEquals(MainActivity.baseUrl + "login", page(main, 0));
        assertEquals(MainActivity.baseUrl + "login", page(main, 1));
    }

    @Test
    public void signingInOnTheSiteShowsInItsMenu() throws Exception {
        MainActivity main = start();
        WebView webView = tab(main, 0).webView;
        // A guest's finished page; no login state changes here.
        client(main, 0).onPageFinished(webView, MainActivity.baseUrl + "login");
        assertFalse(MainActivity.isLoggedIn);

        signInOnSite("alice");
        client(main, 0).onPageFinished(webView, MainActivity.baseUrl);
        // The menu request has already run inline under AppTestBase's executor. Idling delivers
        // onPostExecute, which finds /profile/alice and signs alice in.
        shadowOf(main.getMainLooper()).idle();

        assertTrue(MainActivity.isLoggedIn);
        assertEquals("alice", MainActivity.userName);
        assertEquals(MainActivity.baseUrl + "users/alice/news", page(main, 1));
        assertEquals("5", main.notificationCount.getText().toString());
        assertEquals(4, ((ListView) main.findViewById(R.id.navigationList)).getCount());
    }
}
