/*
 * A RelativeLayout that holds one WebView, created with it, sized to fill the layout and aligned
 * to its bottom. getWebView returns that same instance.
 */
package com.zensara.sdk.c;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.raltatec.android.CGEN.R;

public final class WebViewContainer extends RelativeLayout {

  private WebView webView;

  public WebViewContainer( final Context context ) {

    super( context );
    this.webView = new WebView( context );
    webView.setId( R.attr.actionBarTabStyle );
    // The view is not a scroll container, so the window does not shrink it to make room for a soft
    // keyboard.
    webView.setScrollContainer( false );
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT );
    params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
    this.webView.setLayoutParams( params );
    this.addView( this.webView );

  }

  public final WebView getWebView() {

    return this.webView;
  }
}
