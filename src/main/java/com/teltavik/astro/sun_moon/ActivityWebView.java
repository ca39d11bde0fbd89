/*
 * Shows a page in a WebView, either loaded from the URL in the launching intent's data or rendered
 * from an "html" string extra. The URL page survives re-creation through saveState and
 * restoreState, while the HTML string is loaded again on every onResume. Back walks the page
 * history before closing the screen. The share item, visible only when HTML was passed, writes
 * that HTML to a cache file and offers it through FileProvider.
 */
package com.teltavik.astro.sun_moon;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.activities.BaseActivity;
import app.activities.ActivityWebViewClient;
import app.activities.WebAppInterface;

import util.DisplayUtils;

public class ActivityWebView extends BaseActivity implements View.OnClickListener {
  /**
   * Non-null only when the intent had an "html" extra; it drives loading in onResume and the
   * visibility of the share item.
   */
  public String htmlContent;
  public WebView webView;
  public Animation alphaAnimation;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lf_web_view);
    webView = findViewById(R.id.webView);

    Toolbar toolbar = findViewById(R.id.wv_toolbar);
    getDelegate().setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
    }
    ImageView adView = findViewById(R.id.wv_adContainerView);
    adView.setOnClickListener(this);
    loadBanner(adView);
    Uri source = getIntent().getData();
    htmlContent = getIntent().getStringExtra("html");

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(true);
    settings.setUserAgentString("IBrowser SM");
    // In night mode, algorithmic darkening is used where the WebView supports it, and the older
    // force-dark setting otherwise.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
      int darkModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
      if (darkModeFlags == Configuration.UI_MODE_NIGHT_YES) {
        if(WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
          try {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true);
          } catch (Exception ex){
            String err = Log.getStackTraceString(ex);
            Log.e("ERROR :", err);
          }
        } else {
          WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
        }
      }
    }

    // Scale 1, together with overview mode and a wide viewport, starts the page zoomed out to fit
    // the width.
    webView.setInitialScale(1);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new ActivityWebViewClient(this));
    // Registered with this activity as lifecycle owner, so the callback is removed along with the
    // activity.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        // Back goes through the page history before the screen closes.
        if (webView.canGoBack()) webView.goBack();
        else finish();
      }
    });
    // Page scripts reach WebAppInterface through the global "Android" object.
    webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    if (source != null) {
      // On re-creation the saved history is restored instead of loading the URL again.
      if (savedInstanceState == null)
        webView.loadUrl(source.toString());
      else
        webView.restoreState(savedInstanceState);
    }
    alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Uses a null base URL and runs on each resume, so coming back to the screen reloads the HTML.
    if (htmlContent != null) webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // WebView state goes into the bundle before super saves the rest.
    webView.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }
    if (id == R.id.action_share) {
      // The file is named after the page title and placed in the app's cache directory.
      File file = new File(getCacheDir(), webView.getTitle().concat(".html"));
      try (FileOutputStream fos = new FileOutputStream(file)) {
        fos.write(htmlContent.getBytes());
      } catch (IOException ex) {
        // a file that was not written whole is not shared
        file.delete();
        String err = Log.getStackTraceString(ex);
        Log.e("ERROR :", err);
      }

      if (file.exists()) {
        Intent shareIntent = new Intent();

        // The authority passed is the package name, so the manifest's provider must declare that
        // same authority.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName(), file);

        shareIntent.setType("text/html");
        // Grants the receiving app access to the file URI for this share.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_share)));
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.m_share, menu);
    return true;
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // Sharing is hidden when the page came from a URL, because only htmlContent is written out.
    menu.findItem(R.id.action_share).setVisible(htmlContent != null);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.wv_adContainerView) {
      DisplayUtils.openUrl(this, "https://play.google.com/store/apps/details?id=com.example.astrology");
      view.startAnimation(alphaAnimation);
    }
  }
}
