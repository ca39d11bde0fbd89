package app.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltavik.astro.sun_moon.ActivityWebView;

public final class ActivityWebViewClient extends WebViewClient
{
    public final ActivityWebView activity;

    public ActivityWebViewClient (ActivityWebView pActivity)
    {
        activity = pActivity;
    }

    @Override
    public void onPageFinished (WebView pView, String pUrl)
    {
        // The title follows each finished page.
        activity.setTitle (pView.getTitle ());
    }

    @Override
    public boolean shouldOverrideUrlLoading (WebView pView, String pUrl)
    {
        // A URL with a non-empty host opens through ACTION_VIEW and is not loaded here. A URL with
        // no host (getHost returns null) or an empty one is left to the WebView.
        String host = Uri.parse (pUrl).getHost ();

        if (host != null && !host.isEmpty ())
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(pUrl));
            activity.startActivity(intent);
            return true;
        }

        return false;
    }
}
