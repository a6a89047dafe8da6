/*
 * Drives each tab's loading view and follows the site's login state. The loading view is shown in
 * onPageStarted and hidden in onPageFinished. After every finished page the cookies are flushed
 * and the url is checked. A sign-out url clears MainActivity's static login fields and posts
 * LOGOUT. Any other page, when no one is signed in, asks parentActivity to reload the menu, which
 * may sign a user in. parentActivity must be set before the first page finishes.
 */
package com.lannenex;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * The client of each tab's WebView: shows the loading view while a page loads, keeps the WebView's
 * cookies for the app's own requests and follows signing in and out on the site.
 * @see PlaceholderFragment
 */
public class LannenexWebViewClient extends WebViewClient {

    /**
     * An instance of the parent activity, in this case MainActivity
     */
    public MainActivity parentActivity = null;

    private View loading;

    public LannenexWebViewClient(View loading) {
        this.loading = loading;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loading.setVisibility(View.GONE);
        updateCookies();

        // Any url containing users/sign_out counts as a sign-out, query strings and all.
        if (url.contains("users/sign_out")) {
            MainActivity.isLoggedIn = false;
            MainActivity.userName = null;
            EventBus.getDefault().post(new TabEvent(0, TabEvent.Action.LOGOUT));
        } else if (!MainActivity.isLoggedIn) {
            // A guest may have signed in on this page: the site's menu tells.
            parentActivity.loadMenu();
        }
        // Posted after every page, whatever branch ran, so the chat button follows the page now
        // shown.
        EventBus.getDefault().post(new TabEvent(0, TabEvent.Action.UPDATE_CHAT_BUTTON));
    }

    /**
     * Writes the WebView's cookies to storage, where SplashActivity and
     * LannenexRegistrationIntentService read them.
     */
    public void updateCookies() {
        CookieManager.getInstance().flush();
    }
}
