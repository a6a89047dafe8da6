package com.lannenex;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Class used to implement a Javascript interface that the webview can call.
 * @see LannenexTabListener
 */
public class LannenexJavascriptInterface {

    /**
     * Instance variable for MainActivity
     */
    private Activity activity;

    /**
     * Instantiates a LannenexJavascriptInterface object with a MainActivity instance, so that the interface can modify the activity if necessary.
     * @param activity  Instance of the MainActivity that will be linked to the Webview via a Javascript Interface
     * @see MainActivity
     */
    public LannenexJavascriptInterface (Activity activity) {
        // Methods marked @JavascriptInterface run on a WebView background thread, so any change to
        // this activity's views must be posted to its UI thread.
        this.activity = activity;
    }

    /**
     * Called by the page when its display is ready; currently does nothing.
     */
    @JavascriptInterface
    public void displayReady (){
    }

}
