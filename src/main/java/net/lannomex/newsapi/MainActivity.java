/*
 * Hosts the app's web site in a WebView and, unless the app URL contains the marked path, shows a
 * banner ad below it. The field currentURL holds the in-site page that Reload should load. It is
 * set by getAppUrl, by shouldOverrideUrlLoading for in-site links and by onPageStarted for in-site
 * pages. Links to any other host are handed to an outside app through a view intent. When loading
 * fails, a local error page is shown instead. When the WebView has history, the back key opens a
 * Home, Back or Exit dialog.
 */
package net.lannomex.newsapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Silences the lint warning about enabling JavaScript in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
    private AdView mAdView;
	private WebView myWebView;
	/**
	 * Holds the in-site URL that the Reload menu item loads; it is never set to a page on another
	 * host or to a loaded data page.
	 */
	private String currentURL;

	/** Reads the app URL from the resources and makes it the current URL. */
	protected String getAppUrl() {

		String url = getResources().getString(R.string.appli_url);
		// Every caller of this method, including both Home actions, resets currentURL to the app
		// URL as a side effect.
		currentURL = url;
		return url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// display Ads only if the app URL is not under mobiapp/hr/lt
		if(!getAppUrl().contains("mobiapp/hr/lt") ) {

			// Initialise AdMob API
			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

			// Display bottom Ads
			mAdView = findViewById(R.id.adView);
			// mAdView is only assigned inside this branch, so it stays null when the app URL
			// contains the marked path.
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			
		}

		myWebView = findViewById(R.id.myWebView);
		// This second call to getAppUrl sets currentURL again, to the same resource string.
		myWebView.loadUrl(getAppUrl());
		// This client decides which links stay in the WebView and builds the error page.
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
	    myWebView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int progress) {
	            TextView t = findViewById(R.id.loadingDisplay);

	            // The label is hidden only at exactly 100; for example, a progress of 40 shows
	            // "Loading .... 40 %".
	            if (progress == 100) {
	            	t.setVisibility(View.GONE);
	            } else {
	            	t.setText("Loading .... " + progress + " %");
	    			t.setVisibility(View.VISIBLE);
	            }
	        }
	    });
  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handled items return true; unknown ids take the value from the base class.
	    boolean result = true;
	    switch (item.getItemId()) {
	    case R.id.action_reload:
                // After in-site navigation this reloads the latest in-site page, not the home
                // page.
                myWebView.loadUrl(currentURL);
	        break;
        case R.id.action_home:
                myWebView.loadUrl(getAppUrl());
                break;
        case R.id.action_back:
                myWebView.goBack();
                break;
	    case R.id.action_exit:
	    	finish();
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	}
    
    // when the WebView has history, ask whether to go back, go home or exit
    @Override
    public void onBackPressed() {
                // With no history, the default Activity handling of the back key applies.
                if (myWebView.canGoBack()) {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();   
                    dialog.setTitle("Home - Back - Exit");
                    dialog.setMessage("Want you go to Home page, Back to the previous page or Quit application ?");  
                    dialog.setIcon(android.R.drawable.ic_dialog_map);  
                    
                    DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                    		myWebView.goBack(); 
                        }  
                    }; 
                    
                    DialogInterface.OnClickListener homeListener = new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
    						// Passing true also clears the cache files on disk, so the home page
    						// is fetched again.
    						myWebView.clearCache(true);
                    		myWebView.loadUrl(getAppUrl());
    		                Toast.makeText(getApplicationContext(), "Application reloading ...", Toast.LENGTH_SHORT).show();
                        }  
                    };
                    
                    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        	finish();
                        }  
                    };
                    
                    // The three buttons use the neutral, negative and positive slots, one per
                    // slot, so setting one does not replace another.
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Go Back",backListener);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Home",homeListener);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Exit",exitListener);
                    dialog.show();

            }
                else {
                        super.onBackPressed();
                }
    };  

    private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself; returning true marks the link
			// as handled here.
			boolean consumed = false;
			// currentURL is restored from this value when the link leaves the site, so Reload
			// stays on the last in-site page.
			String previousUrl = currentURL;
			currentURL = url;

			// getHost returns null for URLs without a host, such as mailto links; null never
			// equals the site host, so those go to an outside app.
			String host_target = Uri.parse(url).getHost();
			if ("newsapi.example".equals(host_target)) {
				// This is my web site, so do not override; let my WebView load the page
			} else {
				currentURL = previousUrl;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// This throws ActivityNotFoundException when no app can handle the intent; the
					// method still returns true, so the WebView never loads that link.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, "No application can open this link", Toast.LENGTH_SHORT).show();
				}
				consumed = true;
			}
			return consumed;
		}

        @Override
		public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

            // Only a timeout stops the current load first; every error code then ends with the
            // error page built below.
            switch(errorCode) {
                case ERROR_TIMEOUT:
                    view.stopLoading();
                    view.loadData("Request Timemout", "text/html", "utf-8");
                    break;
                case ERROR_CONNECT:
                default:
                    break;
            }
            String htmlData = "<html><head>"
                            +"<style type=\"text/css\">"
                            +"body {font-size: medium;text-align: center; background-color:#eeeeee;color:#202020;}"
                            +"div{padding:10px;}"
                            +"#try{padding:10px;}"
                            +"</style>"
                            +"</head><body>"
                            +"<h2>Network Error</h2>"
                            +"<div>Please check your network connection and click on <i>Try again</i>.</div>"
                            +"<div><a href='" + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "' class='btn'>"
                            +"<button type='button' id='try'>Try again</button></a></div>"
                            +"<div>"
                            +"Error Code : " + errorCode
                            +"</div>"
                            +"</body></html>";
            // Try again is a plain link, so it goes through shouldOverrideUrlLoading like any
            // other link and opens externally when the failing host is not the site's.
            // Base64, as plain data would end at the first '#' (read as a fragment).
            view.loadData(Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        }
    

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Data pages such as the error page have no host, so they leave currentURL unchanged.
        super.onPageStarted(view, url, favicon);
        // Also back navigation and redirects, so Reload loads the shown in-site page.
        if ("newsapi.example".equals(Uri.parse(url).getHost())) currentURL = url;

    }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Nothing is added here beyond the base class behaviour.
            super.onPageFinished(view, url);
        }
 }
}
