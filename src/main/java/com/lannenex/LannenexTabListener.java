package com.lannenex;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Implements the tabs at the bottom of the MainActivity to handle user interaction with the tabLayout.
 * The overall webpage that this is loading can be distinguished from a user clicking a tab or clicking a link.
 * Configures the WebViews appropriately for the chosen tab.
 * @see MainActivity
 * @see LannenexJavascriptInterface
 */
public class LannenexTabListener implements TabLayout.OnTabSelectedListener {

    // ------------------------------------
    // INSTANCE VARIABLES
    // ------------------------------------

    /**
     * Checks whether the tab was set in a full page load or was set by the user
     */
    private boolean programmaticallySelectedTab = false;

    /**
     * An instance of the parent activity, in this case MainActivity
     */
    public MainActivity parentActivity = null;

    /**
     * Instance of the webview that needs to be accessed by the listener
     */
    private WebView webview;

    /**
     * Instance of the chat webview
     */
    private WebView chatWebview;

    /**
     * Keeps track of which tab is currently selected
     */
    private int currentlySelectedTab = 0;

    /**
     * Last loaded url for each tab, keyed by tab index
     */
    private HashMap<Integer, String> storedTabHistory = new HashMap<>();

    // ------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------

    /**
     * Instantiates a new LannenexTabListener with the two webviews.
     * These should come from MainActivity.
     * @param webview Lannenex mobile home
     * @param chatWebview Lannenex mobile chat link
     */
    public LannenexTabListener (WebView webview, WebView chatWebview) {
        // Both webviews are used without null checks, and parentActivity must be set before the
        // first tab event because processTabSelection dereferences it.
        this.webview = webview;
        this.chatWebview = chatWebview;
    }

    /**
     * Set true before selecting a tab from code; processTabSelection clears it after one
     * selection, except when it returns early for a pending urlToOpen, where the flag stays set.
     */
    public void setProgrammaticallySelectedTab (boolean value) {
        programmaticallySelectedTab = value;
    }

    // ------------------------------------------------
    // PRIVATE METHODS
    // ------------------------------------------------

    // Used in onTabSelected and onTabReselected to determine the appropriate functionality of each tab
    private void processTabSelection (String selectedTabName) {

        // Stop the webviews from loading when the user selects a new tab
        if (!programmaticallySelectedTab) {
            // Only a user tap cancels loading; a programmatic selection goes with a page load that
            // must carry on.
            webview.stopLoading();
            chatWebview.stopLoading();
        }

        // If there is a pending urlToOpen, this means that the tab listener has already selected the appropriate tab based on that url
        if (parentActivity.getUrlToOpen() != null) return;

        // Hide buttons that are specific to certain screens
        parentActivity.chatLogoutButton.setVisibility(View.GONE);
        // Both buttons are hidden first and each branch shows only its own, so the chat tab ends
        // with the search button hidden.
        parentActivity.searchButton.setVisibility(View.GONE);

        // Tab names are distinct, so at most one branch matches; an unknown name still takes the
        // non-chat path below and hides the chat webview.
        if (selectedTabName.equals("HOME")) {
            currentlySelectedTab = 0;

            // Only load a new page if the user actually clicked the tab.
            // Do not load a new page if the tab was selected programmatically
            if (programmaticallySelectedTab) {
                // A programmatic selection only consumes the flag and loads nothing, since the
                // page is already loading.
                programmaticallySelectedTab = false;
            } else {
                // Restores the last page recorded for this tab; reselecting the tab removes the
                // entry, so the default page loads instead.
                if (storedTabHistory.containsKey(0)) {
                    webview.loadUrl(storedTabHistory.get(0));
                } else {
                    webview.loadUrl(parentActivity.baseUrl);
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (selectedTabName.equals("FEED")) {
            currentlySelectedTab = 1;
            // Only load a new page if the user actually clicked the tab.
            // Do not load a new page if the tab was selected programmatically
            if (programmaticallySelectedTab) {
                programmaticallySelectedTab = false;
            } else {
                if (storedTabHistory.containsKey(1)) {
                    webview.loadUrl(storedTabHistory.get(1));
                } else {
                    webview.loadUrl(parentActivity.newsPath);
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (selectedTabName.equals("CHAT")) {
            currentlySelectedTab = 2;
            // Logouts should only take place if the user clicked this tab
            // Can't just check loggedInStatus.  Must also first check currentURL to prevent NullPointer Exception when switching from login to chat.
            // Can only be certain that the user will be logged out if they are currently on a chat page.
            boolean validateLoggedInStatus = parentActivity.getLoggedIn();
            // getUrl is null before the chat webview's first load; the logout button needs login,
            // a "/chat/client" page and a user tap.
            if (chatWebview.getUrl() != null) {
                if (!chatWebview.getUrl().contains("/chat/client")) {
                    validateLoggedInStatus = false;
                }
            } else {
                validateLoggedInStatus = false;
            }
            if (!programmaticallySelectedTab && validateLoggedInStatus) {
                parentActivity.chatLogoutButton.setVisibility(View.VISIBLE);
            }

            // Load the chat page if it has not been loaded already
            if (chatWebview.getUrl() == null) {
                chatWebview.loadUrl(parentActivity.baseUrl + "chat/client");
                // The first visit to chat always loads the chat client, whether the tab was tapped
                // or selected from code.
                programmaticallySelectedTab = false;
            } else if (!chatWebview.getUrl().contains("chat")) {
                if (programmaticallySelectedTab) {
                    programmaticallySelectedTab = false;
                } else {
                    chatWebview.loadUrl(parentActivity.baseUrl + "chat/client");
                }
            } else {
                programmaticallySelectedTab = false;
            }

            // Chat resizes the window so its input stays above the keyboard; all other tabs pan
            // instead.
            parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            chatWebview.setVisibility(View.VISIBLE);
        } else {
            parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Make the keyboard disappear if it's still visible
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides a keyboard that may still be open from the chat input.
            imm.hideSoftInputFromWindow(parentActivity.findViewById(android.R.id.content).getWindowToken(), 0);

            chatWebview.setVisibility(View.GONE);

        }
        if (selectedTabName.equals("EXPLORE")) {
            currentlySelectedTab = 3;
            if (programmaticallySelectedTab) {
                programmaticallySelectedTab = false;
            } else {
                if (storedTabHistory.containsKey(3)) {
                    webview.loadUrl(storedTabHistory.get(3));
                } else {
                    webview.loadUrl(parentActivity.baseUrl + "kwzone");
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (selectedTabName.equals("FORUMS")) {
            currentlySelectedTab = 4;
            if (programmaticallySelectedTab) {
                programmaticallySelectedTab = false;
            } else {
                if (storedTabHistory.containsKey(4)) {
                    webview.loadUrl(storedTabHistory.get(4));
                } else {
                    webview.loadUrl(parentActivity.baseUrl + "forums");
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (selectedTabName.equals("VIDEOS")) {
            currentlySelectedTab = 5;
            if (programmaticallySelectedTab) {
                programmaticallySelectedTab = false;
            } else {
                if (storedTabHistory.containsKey(5)) {
                    webview.loadUrl(storedTabHistory.get(5));
                } else {
                    webview.loadUrl(parentActivity.baseUrl + "videochannel");
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (selectedTabName.equals("GAMES")) {
            currentlySelectedTab = 6;
            if (programmaticallySelectedTab) {
                programmaticallySelectedTab = false;
            } else {
                if (storedTabHistory.containsKey(6)) {
                    webview.loadUrl(storedTabHistory.get(6));
                } else {
                    webview.loadUrl(parentActivity.baseUrl + "games");
                }
            }
            parentActivity.searchButton.setVisibility(View.VISIBLE);
        }
    }

    public void pageLoadedUpdate (String newPath) {
        // Stores the path under whichever tab is current when the load finishes, so a load
        // finishing after a tab switch is recorded under the new tab.
        storedTabHistory.put(currentlySelectedTab, newPath);
    }

    /**
     * Indexes run 0 to 6 in the order HOME, FEED, CHAT, EXPLORE, FORUMS, VIDEOS, GAMES.
     */
    public int getCurrentlySelectedTab () {
        return currentlySelectedTab;
    }

    // ------------------------------------------------
    // TAB LISTENER METHODS
    // ------------------------------------------------

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab needs non-null text equal to one of the names matched in processTabSelection.
        processTabSelection (tab.getText().toString());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Dropping the stored URL makes a reselected tab go back to its default start page.
        switch (tab.getText().toString()) {
            case "HOME":
                storedTabHistory.remove(0);
                break;
            case "FEED":
                storedTabHistory.remove(1);
                break;
            case "CHAT":
                storedTabHistory.remove(2);
                break;
            case "EXPLORE":
                storedTabHistory.remove(3);
                break;
            case "FORUMS":
                storedTabHistory.remove(4);
                break;
            case "VIDEOS":
                storedTabHistory.remove(5);
                break;
            case "GAMES":
                storedTabHistory.remove(6);
                break;
        }
        processTabSelection(tab.getText().toString());
    }

}
