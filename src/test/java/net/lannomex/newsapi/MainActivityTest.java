/*
 * Drives MainActivity under Robolectric and checks its WebView shell through the platform shadows
 * instead of a device. Each test starts from a freshly set-up activity, and startApp fetches its
 * WebView, shadow and options menu, so no test sees another's state. In-site navigation is
 * simulated by calling the activity's WebViewClient directly, and that is also how the activity
 * learns the URL that Reload later loads. Back-key behaviour is driven through the alert dialog
 * the activity shows. Ads are checked through the AdView stub, whose loadAd leaves a coloured
 * background.
 */
package net.lannomex.newsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page of the default activity; links under this prefix count as inside the site.
     */
    private static final String APP_URL = "https://newsapi.example/";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private Menu menu;

    /**
     * Its app URL lies under /mobiapp/, which is the case where the activity must skip loading the
     * ad.
     */
    public static class MobiappActivity extends MainActivity {
        @Override
        protected String getAppUrl() {
            return "https://newsapi.example/mobiapp/hr/lt/";
        }
    }

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.myWebView);
        shadowWebView = shadowOf(webView);
        // A PopupMenu gives a real Menu without an action bar, so the activity can fill it and
        // findItem works as it does in the app.
        menu = new PopupMenu(activity, webView).getMenu();
        activity.onCreateOptionsMenu(menu);
    }

    private WebViewClient client() {
        return shadowWebView.getWebViewClient();
    }

    private boolean select(int id) {
        return activity.onOptionsItemSelected(menu.findItem(id));
    }

    private void clickBackDialog(int button) {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home - Back - Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // The button's click is handled through the main looper, so it must be drained before its
        // effect can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the WebView shows: base64 data decoded, other data cut at its first '#' (a fragment).
    private String shownPage(WebView view) {
        ShadowWebView.LoadData load = shadowOf(view).getLastLoadData();
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), UTF_8) : load.data.split("#")[0];
    }

    @Test
    public void launchLoadsAppUrlWithJavaScript() {
        assertEquals(APP_URL, shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void adLoadsOnlyWhenAppUrlIsNotUnderMobiapp() {
        // The AdView stub only sets a background inside loadAd, so a non-null background proves
        // that loadAd ran and null proves it never did.
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
        MainActivity mobiapp = Robolectric.buildActivity(MobiappActivity.class).setup().get();
        assertNull(mobiapp.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void loadingLineShowsPercentUntilHundred() {
        TextView loading = activity.findViewById(R.id.loadingDisplay);
        WebChromeClient chrome = shadowWebView.getWebChromeClient();
        // For example, progress 42 shows "Loading .... 42 %" and keeps the line visible, while 100
        // hides it.
        chrome.onProgressChanged(webView, 42);
        assertEquals("Loading .... 42 %", loading.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void menuItemsReloadHomeBackExit() {
        assertEquals(4, menu.size());

        // An in-site link returns false, so the WebView loads it itself, and the activity keeps it
        // as the page that Reload returns to.
        client().shouldOverrideUrlLoading(webView, APP_URL + "news/1");
        select(R.id.action_home);
        assertEquals(APP_URL, shadowWebView.getLastLoadedUrl());
        client().shouldOverrideUrlLoading(webView, APP_URL + "news/2");
        assertTrue(select(R.id.action_reload));
        assertEquals(APP_URL + "news/2", shadowWebView.getLastLoadedUrl());
        // Back only reaches goBack when the WebView has history; without history the back key
        // finishes the activity, as backKeyWithoutHistoryFinishes shows.
        shadowWebView.setCanGoBack(true);
        select(R.id.action_back);
        assertEquals(1, shadowWebView.getGoBackInvocations());
        // An id that the activity does not handle is passed on, so the method returns false.
        assertFalse(activity.onOptionsItemSelected(menu.add(0, 99, 0, "Other")));
        assertFalse(activity.isFinishing());
        select(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyWithoutHistoryFinishes() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyDialogGoesBackHomeOrExits() {
        shadowWebView.setCanGoBack(true);
        clickBackDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, shadowWebView.getGoBackInvocations());

        client().shouldOverrideUrlLoading(webView, APP_URL + "news/3");
        // The negative button means Home: it clears the cache including disk files, loads the
        // start URL and shows a toast, all without finishing.
        clickBackDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowWebView.didClearCacheIncludeDiskFiles());
        assertEquals(APP_URL, shadowWebView.getLastLoadedUrl());
        assertEquals("Application reloading ...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        clickBackDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLeavingTheSiteOpenOutsideAndKeepReloadUrl() {
        assertFalse(client().shouldOverrideUrlLoading(webView, APP_URL + "news/4"));
        // The www host also counts as outside the site, as does a mailto link. Each one is
        // consumed (returns true) and handed to an ACTION_VIEW intent carrying the same URL.
        for (String url : new String[] {"https://other.example/", "https://www.newsapi.example/", "mailto:a@b.example"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // External links never replace the saved reload URL, so Reload still returns to news/4.
        select(R.id.action_reload);
        assertEquals(APP_URL + "news/4", shadowWebView.getLastLoadedUrl());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no app
        // resolves an intent, and the activity must answer that with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, "market://details?id=none"));
        assertEquals("No application can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsNetworkErrorPageAndTimeoutStopsFirst() {
        client().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", APP_URL + "?a=1&b='2'");
        String page = shownPage(webView);
        assertTrue(page.contains("<h2>Network Error</h2>"));
        // The failing URL is HTML-escaped inside the retry link: & becomes &amp; and each '
        // becomes &#39;.
        assertTrue(page.contains("<a href='" + APP_URL + "?a=1&amp;b=&#39;2&#39;' class='btn'>"));
        // -6 is WebViewClient.ERROR_CONNECT, echoed as the error code.
        assertTrue(page.contains("Try again") && page.contains("Error Code : -6"));

        boolean[] stopped = {false};
        // This subclass records stopLoading, because on ERROR_TIMEOUT the client must stop the
        // very view it was given before showing the error page.
        WebView timingOut = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        client().onReceivedError(timingOut, WebViewClient.ERROR_TIMEOUT, "timeout", APP_URL);
        assertTrue(stopped[0]);
        page = shownPage(timingOut);
        assertTrue(page.contains("<h2>Network Error</h2>") && page.contains("Error Code : -8"));
    }
}
