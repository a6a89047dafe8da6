/*
 * Connects the views of a PlaceholderFragment's root layout to its webView, webviewRefreshLayout
 * and loading fields, and clears those fields again on unbind.
 */
package com.lannenex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlaceholderFragment_ViewBinding implements Unbinder {
  private PlaceholderFragment target;

  @UiThread
  public PlaceholderFragment_ViewBinding(PlaceholderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field when the id is missing or the
    // view has a different type, so the layout must contain all three views.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.webviewRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_webview_swipe_refresh, "field 'webviewRefreshLayout'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceholderFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.webviewRefreshLayout = null;
    target.loading = null;
  }
}
