/*
 * A Robolectric test of ActivityWebView. It opens the page from an "html" extra and from a data
 * URI, checks what the WebView loads and how its client routes links, then checks the banner, the
 * "Android" JavaScript interface, and back handling.
 */
package com.teltavik.astro.sun_moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.activities.WebAppInterface;

/** Job 13: the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {
  /**
   * setClass fills in the component while keeping the caller's extras and data.
   */
  static ActivityWebView open(Intent intent) {
    return Robolectric.buildActivity(ActivityWebView.class,
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityWebView.class)).setup().get();
  }

  @Test
  public void showsItsPageOpensOtherHostsOutsideToastsAndGoesBack() {
    ActivityWebView page = open(new Intent().putExtra("html", "<p>x</p>"));
    ShadowWebView web = shadowOf(page.webView);
    // The "html" extra is loaded as data with a base URL, not as a URL.
    assertEquals("<p>x</p>", web.getLastLoadDataWithBaseURL().data);

    // An https link to another host returns true and is sent out as ACTION_VIEW.
    assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://other.example/a.htm"));
    Intent outside = shadowOf(page).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, outside.getAction());
    assertEquals("https://other.example/a.htm", outside.getDataString());
    // file: and mailto: links return false, so the WebView handles them itself.
    assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "file:///page.htm"));
    assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "mailto:sun@moon.example"));

    page.findViewById(R.id.wv_adContainerView).performClick();
    assertEquals(ActivityMainTest.STORE, shadowOf(page).getNextStartedActivity().getDataString());

    ((WebAppInterface) web.getJavascriptInterface("Android")).showToast("hello");
    assertEquals("hello", ShadowToast.getTextOfLatestToast());

    // Back steps through the page history while canGoBack is true, and finishes the screen once it
    // is false.
    web.setCanGoBack(true);
    page.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, web.getGoBackInvocations());
    assertFalse(page.isFinishing());
    web.setCanGoBack(false);
    page.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(page.isFinishing());

    // A data URI is loaded as the page URL.
    ActivityWebView link = open(new Intent().setData(Uri.parse("https://www.sunmoon.example/astro/docs/ld1-en.htm")));
    assertEquals("https://www.sunmoon.example/astro/docs/ld1-en.htm", shadowOf(link.webView).getLastLoadedUrl());
  }
}
