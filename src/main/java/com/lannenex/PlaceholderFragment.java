/*
 * Shows one WebView page for each tab of MainActivity and picks the page from the tab's title.
 * onAttach stores the host activity, and onCreateView configures the WebView and its client with
 * that activity before running init. onTabEvent then reacts to TabEvent posts on the EventBus,
 * either by rerunning init or by loading a URL. Most handlers act only when this fragment's
 * section number equals the tab layout's selected position, so an event seen by every tab page
 * changes only the visible one.
 */
package com.lannenex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaceholderFragment extends Fragment {

    /**
     * This field is set in onAttach, and every later lifecycle method reads the activity's shared
     * state through it.
     */
    private MainActivity mainActivity;

    @BindView(R.id.webView) WebView webView;

    @BindView(R.id.main_webview_swipe_refresh) SwipeRefreshLayout webviewRefreshLayout;

    @BindView(R.id.loading) RelativeLayout loading;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments, which survive fragment recreation, and it
        // indexes mainActivity.titles to choose the page.
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, rootView);

        // mainActivity is read throughout this method, so onAttach must already have run. The
        // arguments must also hold ARG_SECTION_NUMBER, as newInstance sets it.
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the androidInterface bridge and for the modal toggle that
        // SEARCH injects.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LannenexJavascriptInterface(mainActivity), "androidInterface");
        webView.loadData("", "text/html", null);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Keeps the platform user agent and adds the Mobile token to its end.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Mobile");

        // The client receives the loading overlay and the host activity before any page loads.
        // updateCookies runs before the first loadUrl in init.
        LannenexWebViewClient webViewClient = new LannenexWebViewClient(loading);
        webViewClient.parentActivity = mainActivity;
        webView.setWebViewClient(webViewClient);
        webViewClient.updateCookies();
        mainActivity.setWebViewClient(webViewClient);
        webView.setWebChromeClient(mainActivity.getWebChromeClient());

        // Child 0 of the tab layout is expected to be its tab strip. If it is not, the instanceof
        // check skips the styling. Otherwise a 2 by 1 black divider with 10 pixels of padding is
        // drawn between tabs.
        View tabStripView = mainActivity.tabLayout.getChildAt(0);
        if (tabStripView instanceof LinearLayout) {
            LinearLayout tabStrip = (LinearLayout) tabStripView;
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(android.graphics.Color.BLACK);
            drawable.setSize(2, 1);
            tabStrip.setDividerPadding(10);
            tabStrip.setDividerDrawable(drawable);
        }

        webviewRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once, and the pull only reruns init for this
                        // tab's title.
                        webviewRefreshLayout.setRefreshing(false);
                        init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
                    }
                }
        );

        init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity)context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because EventBus throws when the same subscriber registers twice,
        // and onStart can run many times before onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Points the WebView at the page for a tab title and sets the search button, the chat logout
     * button and the keyboard mode to match. Titles are matched exactly and in upper case, so an
     * unknown title loads nothing but still resets the buttons and keyboard mode. For example,
     * "FEED" loads baseUrl + "users/" + user name + "/news" when hasUserName is true, and baseUrl
     * + "login" when it is not.
     */
    private void init(String name) {
        // Stops any load in progress, so an earlier page cannot finish after the new one starts.
        webView.stopLoading();

        // Only the selected tab opens a pending urlToOpen. It returns before the buttons are
        // touched, so they keep their current state.
        if (getArguments().getInt(ARG_SECTION_NUMBER) == mainActivity.tabLayout.getSelectedTabPosition() &&
                !TextUtils.isEmpty(mainActivity.getUrlToOpen())) {
            webView.loadUrl(mainActivity.getUrlToOpen());
            return;
        }

        mainActivity.chatLogoutButton.setVisibility(View.GONE);
        mainActivity.searchButton.setVisibility(View.VISIBLE);

        if (name.equals("HOME")) {
            webView.loadUrl(mainActivity.baseUrl);
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }

        if (name.equals("FEED")) {
            if (mainActivity.hasUserName()) {
                webView.loadUrl(mainActivity.baseUrl + "users/" + mainActivity.getUserName() + "/news");
            } else {
                webView.loadUrl(mainActivity.baseUrl + "login");
            }
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }
        if (name.equals("CHAT")) {
            // The chat page is reloaded only when nothing is loaded yet or the WebView has left
            // chat, so a running chat session survives a refresh.
            if (webView.getUrl() == null) {
                webView.loadUrl(mainActivity.baseUrl + "chat/client");
            } else if (!webView.getUrl().contains("chat")) {
                webView.loadUrl(mainActivity.baseUrl + "chat/client");
            }
            // Chat resizes the window for the keyboard so the input stays visible. Other sections
            // pan instead and hide any open keyboard using the content view's window token.
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            InputMethodManager inputMethodManager =
                    (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            View view = mainActivity.findViewById(android.R.id.content);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (name.equals("EXPLORE")) {
            webView.loadUrl(mainActivity.baseUrl + "kwzone");
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }

        if (name.equals("FORUMS")) {
            webView.loadUrl(mainActivity.baseUrl + "forums");
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }

        if (name.equals("VIDEOS")) {
            webView.loadUrl(mainActivity.baseUrl + "videochannel");
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }

        if (name.equals("GAMES")) {
            webView.loadUrl(mainActivity.baseUrl + "games");
            mainActivity.searchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread because every branch touches views. Each action has its own branch
     * that returns, so one event triggers at most one branch, and a null action does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(TabEvent tabEvent) {
        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.CHAT_LOGOUT) {
            // CHAT_LOGOUT moves the chat tab to baseUrl + "chat" whether or not that tab is
            // selected.
            if (mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT")) {
                webView.loadUrl(mainActivity.baseUrl + "chat");
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.SEARCH) {
            if (mainActivity.tabLayout.getSelectedTabPosition() ==
                    getArguments().getInt(ARG_SECTION_NUMBER)) {
                // Runs page script on the visible tab that toggles the #largeModal dialog through
                // jQuery, so the page must define both.
                webView.loadUrl("javascript: (function() {$('#largeModal').modal('toggle');})()");
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.REFRESH_FEED) {
            // FEED and CHAT depend on the login state, so they rebuild their page whichever tab is
            // selected.
            if (mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("FEED") ||
                    mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT")) {
                init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.UPDATE_CHAT_BUTTON) {
            // The logout button appears only for the visible chat tab of a logged-in user on the
            // /chat/client page. In every other case the buttons keep the defaults that init set.
            if (mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT") &&
                    mainActivity.getLoggedIn() &&
                    webView.getUrl().contains("/chat/client") &&
                    mainActivity.tabLayout.getSelectedTabPosition() ==
                            getArguments().getInt(ARG_SECTION_NUMBER)) {
                mainActivity.chatLogoutButton.setVisibility(View.VISIBLE);
                mainActivity.searchButton.setVisibility(View.GONE);
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.LOGOUT) {
            if (mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT") ||
                    mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("FEED")) {

                // After logout the chat tab reopens its client page directly, while the feed
                // reruns init, which chooses news or login through hasUserName.
                if (mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT")) {
                    webView.loadUrl(mainActivity.baseUrl + "chat/client");
                } else {
                    init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
                }
            }

            if (getArguments().getInt(ARG_SECTION_NUMBER) == mainActivity.tabLayout.getSelectedTabPosition() &&
                    webView.getUrl().contains("users/sign_out")) {
                webView.loadUrl(mainActivity.baseUrl  + "login");
            }

            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.NAVIGATION_ITEM) {
            // NAVIGATION_ITEM loads the event's URL into the visible tab only.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == mainActivity.tabLayout.getSelectedTabPosition()) {
                webView.loadUrl(tabEvent.getUrl());
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.TAB_UNSELECTED) {
            // This branch matches the tab being left by its event index, not by the selected
            // position. A logged-out tab other than CHAT or FEED that was left on a page ending in
            // "login" is reset to its section page.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == tabEvent.getIndex()) {
                if (!mainActivity.isLoggedIn &&
                    !mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("CHAT") &&
                    !mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)].equalsIgnoreCase("FEED")) {
                    if (webView.getUrl() != null && webView.getUrl().endsWith("login")) {
                        init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
                    }
                }
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.REFRESH_CURRENT_TAB_AFTER_SIGN_IN) {
            // Both refresh actions rerun init for the visible tab, and init again gives priority
            // to a pending urlToOpen.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == mainActivity.tabLayout.getSelectedTabPosition()) {
                init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
            }
            return;
        }

        if (tabEvent.getAction() != null &&
                tabEvent.getAction() == TabEvent.Action.REFRESH_CURRENT_TAB) {
            if (getArguments().getInt(ARG_SECTION_NUMBER) == mainActivity.tabLayout.getSelectedTabPosition()) {
                init(mainActivity.titles[getArguments().getInt(ARG_SECTION_NUMBER)]);
            }
            return;
        }
    }
}
