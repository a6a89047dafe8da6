/*
 * A subclass of the platform WebViewClient that adds no behaviour of its own.
 */
package com.lannenex;

public class WebViewClient extends android.webkit.WebViewClient {

}
