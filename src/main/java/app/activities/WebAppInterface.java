package app.activities;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.teltavik.astro.sun_moon.ActivityWebView;

// This class creates a JavaScript interface for the WebView.
public final class WebAppInterface
{
    public final ActivityWebView activity;

    public WebAppInterface (ActivityWebView pActivity)
    {
        activity = pActivity;
    }

    // This method can be called from JavaScript on the page.
    @JavascriptInterface
    public void showToast (String pString)
    {
        // Display a Toast message on the screen.
        Toast.makeText (activity, pString, Toast.LENGTH_SHORT).show ();
    }
}
