/*
 * Runs a full-screen kiosk web browser whose homepage, idle timeout, action-bar visibility,
 * screen-on flag, icon and URL allow and block lists come from SuperLockState preferences.
 * onCreate and every onResume call updateWithLatestURL, which reads those settings into fields and
 * then calls initWebView to configure the WebView, load the homepage and start a fresh
 * InactivityThread. The WebViewClient checks each navigation against urlWhitelist and then
 * urlBlacklist. User interaction marks the timer as used, and once the browser has been idle past
 * mTimeoutInterval after such use, the thread calls resetWebView, which wipes browsing data and
 * returns to the homepage on the UI thread.
 */
package com.torrovia.kiosktabbrowser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.regex.PatternSyntaxException;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WebViewMainActivity extends Activity {
	SuperLockState mSuperLockState;
	private final boolean DEBUG_MODE = false;
	private final String TAG = "OSP";

	private Activity myActivity;

	private String myWebHomepage;

	private WebView myWebView;

	private InactivityThread mTimer;
	// Idle limit in milliseconds. updateWithLatestURL can replace it with a preference value given
	// in minutes, and a thread only picks up the new value when startTimer builds a new
	// InactivityThread.
	private long mTimeoutInterval = 10 * 60 * 1000; // 10 minutes
	private static final String DEFAULT_HOMEPAGE = "http://kiosk-settings.example/kioskbroswersettings";

	// Entries come from comma-separated preferences, and null means that kind of filtering is off.
	// An empty preference leaves any array from an earlier read in place.
	protected String[] urlBlacklist, urlWhitelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_main);
		
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		myActivity = this;
		// The cast works only while the application object is a SuperLockState; otherwise it
		// throws ClassCastException.
		mSuperLockState = (SuperLockState) getApplicationContext();
		if (!mSuperLockState.isESDKLicenseActivacted()) {
		}
		
		// Get homepage preferences
		myWebHomepage = mSuperLockState.getStringFromSharedPref("kioskweb");

		updateWithLatestURL();
	}

	/*
	 * Reloads the settings from the shared preferences and reinitialises the web view
	 */
	@SuppressWarnings("deprecation")
	private void updateWithLatestURL() {
		String inactivityTimeoutPref = mSuperLockState.getStringFromSharedPref("inactivitytimout");
		if (!inactivityTimeoutPref.isEmpty()) {
			final int inactivityTimeoutMins = Integer.parseInt(inactivityTimeoutPref);
			// Only 2 to 599 minutes are accepted, and any other value keeps the previous interval.
			// For "15" the interval becomes 15 * 60 * 1000 = 900000 ms, and the largest value,
			// 599, gives 35940000 ms, which is still within int range.
			if (inactivityTimeoutMins > 1 && inactivityTimeoutMins < 600) {
				mTimeoutInterval = inactivityTimeoutMins * 60 * 1000;
			}
		}

		// Refresh homepage preference
		myWebHomepage = mSuperLockState.getStringFromSharedPref("kioskweb");
		if (myWebHomepage.isEmpty()) {
			myWebHomepage = DEFAULT_HOMEPAGE;
		}
		
		if(mSuperLockState.getBooleanFromSharedPref("fullscreen")) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}
		

		if (mSuperLockState.getBooleanFromSharedPref("screen_timeout")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		String iconPath = mSuperLockState.getStringFromSharedPref("iconpath");
		if (!iconPath.isEmpty()) {
			try {
			    // If the file can't be decoded, decodeFile yields null and the scaling call
			    // throws, so the catch leaves the current icon unchanged.
			    Bitmap original = BitmapFactory.decodeFile(iconPath);
			    Bitmap resizedBitmap = Bitmap.createScaledBitmap(original, 120, 120, false);
				Drawable urlicon = new BitmapDrawable(getResources(), resizedBitmap);
				ActionBar mActionBar = getActionBar();
				mActionBar.setIcon(urlicon);
			} catch (Exception e) {

			}
		}
		String blackListDef = mSuperLockState.getStringFromSharedPref("blacklist");
		if ((blackListDef != null) && !blackListDef.isEmpty()) {
			urlBlacklist = blackListDef.split(",");
		}
		String whiteListDef = mSuperLockState.getStringFromSharedPref("whitelist");
		if ((whiteListDef != null) && !whiteListDef.isEmpty()) {
			urlWhitelist = whiteListDef.split(",");
		}

		initWebView();

	}

	/*
	 * Resets inactivity timer whenever there is user interaction
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// startTimer creates mTimer during onCreate, so it exists before the first interaction.
		// Marking the timer as used here is what later allows resetWebView to run.
		mTimer.reset();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_back:
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
			break;
		case R.id.menu_home:
			myWebView.loadUrl(myWebHomepage);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!(event.getAction() == KeyEvent.ACTION_DOWN)) {
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
			// The back key is always consumed, even with no history, so it never finishes the
			// activity.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void startTimer() {
		// The old thread is stopped before it is replaced, so only one monitor runs at a time.
		if (mTimer != null) {
			mTimer.forceInterrupt();
		}
		mTimer = new InactivityThread(mTimeoutInterval);
		mTimer.start();
	}

	

	/* Sets up the settings and the webviewclient */
	private void initWebView() {
		myWebView = findViewById(R.id.webview);

		initWebClients();

		// Enable JavaScript, zoom and file access; disable caching and saved form data
		WebSettings settings = myWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);          
		settings.setBuiltInZoomControls(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowFileAccess(true);

		// Pages are always fetched from the network, never served from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUserAgentString("android");

		// On older platform versions, CookieSyncManager must exist before CookieManager is used.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Finally load the URL
		Log.d(TAG, "Loading: " + myWebHomepage);
		myWebView.loadUrl(myWebHomepage);

		startTimer();
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// onResume also runs right after onCreate, so at launch the settings are read, the
		// homepage loaded and the timer started twice. Each return to the activity reloads the
		// homepage and restarts the idle count.
		updateWithLatestURL();
	}

	@Override
	protected void onDestroy() {
		// Stopping the monitor loop here keeps it from calling resetWebView after the activity is
		// gone.
		mTimer.forceInterrupt();
		super.onDestroy();
	}

	private void initWebClients() {
		WebChromeClient myWebChromeClient = new WebChromeClient() {
			// Always report an empty visited history
			@Override
			public void getVisitedHistory(ValueCallback<String[]> callback) {
				Log.d(TAG, "getVisitedHistory");
				// The WebView receives an empty array, so no link is shown as visited.
				callback.onReceiveValue(new String[] {});
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Show "Loading..." and the progress bar while the page loads
				myActivity.setTitle("Loading...");
				// WebView reports progress from 0 to 100, while the window progress bar spans 0 to
				// 10000, so 50 percent becomes 5000.
				myActivity.setProgress(progress * 100);

				// Show the configured heading after finish loading
				if(progress == 100) {
					// The heading is read on every completed load, so a changed preference appears
					// the next time a page finishes.
					String heading = mSuperLockState.getStringFromSharedPref("heading");
					if(heading.isEmpty()) {
						 heading = "Kiosk Browser";
					}					
					myActivity.setTitle(heading);
				}
			}
		};
		WebViewClient myWebViewClient = new WebViewClient() {

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				Log.d(TAG, "doUpdateVisitedHistory : " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading(): url = " + url);

				// Check the white list
				// Check if the URL matches the white list. If there is no
				// match,
				// this link is bad and block this link!
				if (urlWhitelist == null) {
					Log.d(TAG, "urlWhitelist is null");
				} else if (urlWhitelist.length == 0) {
					Log.d(TAG, "urlWhitelist is empty");
				} else {
					// A null or empty whitelist allows every URL. Otherwise at least one entry
					// must match both the host and the path.
					boolean okToLoad = false;
					Uri link = Uri.parse(url);
					String host = String.valueOf(link.getHost());
					for (String s : urlWhitelist) {
						try {
							// The entry names a host (its subdomains too) and optionally a path prefix
							Uri allowed = Uri.parse(s.trim().contains("//") ? s.trim() : "//" + s.trim());
							if (allowed.getHost() != null && !allowed.getHost().isEmpty()
									&& (host.equals(allowed.getHost()) || host.endsWith("." + allowed.getHost()))
									&& String.valueOf(link.getPath()).startsWith(allowed.getPath())) {
								Log.d(TAG, "URL matches with whitelist entry: '" + s + "'.");
								okToLoad = true;
							}
						} catch (PatternSyntaxException ex) {
							Log.e(TAG, "Regular expression '" + s + "' is not valid.");
						}
					}
					// Returning true cancels the navigation and the current page stays shown.
					// Because the whitelist is checked first, a URL must pass both lists.
					if (!okToLoad) {
						Log.d(TAG, "URL is not whitelisted. Closing view...");
						return true;
					}
				}

				if (urlBlacklist == null) {
					Log.d(TAG, "urlBlacklist is null");
				} else {
					for (String s : urlBlacklist) {
						try {
							// Blacklist entries match as plain substrings anywhere in the full
							// URL, query included. Blank entries, such as those from "a,,b", are
							// skipped.
							if (!s.trim().isEmpty() && url.contains(s.trim())) {
								Log.d(TAG, "URL matches with blacklist entry: '" + s + "'. Closing view...");
								return true;
							}
						} catch (PatternSyntaxException ex) {
							Log.e(TAG, "Regular expression '" + s + "' is not valid.");
						}
					}
				}

				// Returning false lets the WebView load the URL itself.
				return false;
			}
		};

		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);
	}

	private void resetWebView() {
		// This is called from InactivityThread, but WebView methods must run on the UI thread, so
		// the work is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Browser resetting");
				myWebView.clearHistory();
				myWebView.clearFormData();
				// Passing true also deletes the disk cache files, not just the in-memory cache.
				myWebView.clearCache(true);
				CookieManager.getInstance().removeAllCookie();
				myWebHomepage = mSuperLockState.getStringFromSharedPref("kioskweb");
				if (myWebHomepage.isEmpty()) {
					myWebHomepage = DEFAULT_HOMEPAGE;
				}
				myWebView.loadUrl(myWebHomepage);
				myWebView.reload();
			}
		});
	}

	/*
	 * This thread monitors inactivity of the user
	 */
	public class InactivityThread extends Thread {
		private final String TAG = InactivityThread.class.getName();
		private long interval;
		/**
		 * The UI thread writes lastUsed and wasUsed through reset while the loop reads them, and
		 * volatile makes those writes visible across threads.
		 */
		private volatile long lastUsed;
		private volatile boolean stop;
		private volatile boolean wasUsed;

		public InactivityThread(long interval) {
			this.interval = interval;
			this.stop = false;
		}

		@Override
		public void run() {
			lastUsed = System.currentTimeMillis();
			wasUsed = false;

			do {
				// idleTime is measured before the 5-second sleep, so the check below acts on a
				// value about 5 s old. With a 600000 ms interval, the reset happens roughly 5 to
				// 10 s after the limit has passed.
				long idleTime = System.currentTimeMillis() - lastUsed;
				Log.d(TAG, "Web Viewer was idle for " + idleTime + " ms");

				try {
					Thread.sleep(5000); // Sleep for 5 seconds
				} catch (InterruptedException e) {
					// Interrupted by forceInterrupt, which also sets stop
					Log.d(TAG, "InactivityThread interrupted");
				}

				if (idleTime > interval) {
					// A reset needs an interaction since the thread started or since the last
					// reset. Without one, the idle count simply restarts, so an untouched homepage
					// isn't reset again every 5 s.
					if (wasUsed) {
						resetWebView();
						wasUsed = false;
					} else {
						// No interaction yet, restart the idle count
						lastUsed = System.currentTimeMillis();
					}
				}
			} while (!stop);

			Log.d(TAG, "Finishing InactivityThread");
		}

		/*
		 * Use to reset inactivity timer
		 */
		public synchronized void reset() {
			lastUsed = System.currentTimeMillis();
			wasUsed = true;
		}

		public synchronized void forceInterrupt() {
			stop = true;
			// The interrupt cuts the current sleep short. With stop already set, the loop exits
			// once that pass finishes.
			interrupt();
		}
	}

}
