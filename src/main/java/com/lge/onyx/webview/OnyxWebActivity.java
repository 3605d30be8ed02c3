/*
 * Hosts a web page with native extras that page scripts drive through a bridge object: two
 * navigation buttons, a neutral button, a list view, an options menu, a back handler and progress
 * dialogs. onCreate builds the bridge and the web view wrapper, then registers the bridge under
 * its own name. Bridge callbacks store JavaScript function names, and later native clicks call
 * them back through executeJScript as "name()" or "name(index)". onPageStarted clears this
 * per-page state, and onPageFinished sets the action bar title. Work that touches views or the web
 * view runs directly on the main thread, or is posted to the main looper from any other thread.
 */
package com.lge.onyx.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.lib.log.Logger;
import com.lge.lib.util.ArrayUtil;
import com.lge.lib.util.ProgressUtil;
import com.lge.lib.util.StringUtil;
import com.lge.onyx.OnyxWebIF;
import com.lge.onyx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It is a convenient activity which can load web pages and has the function of native UI extension using java-script method.
 * It has OnyxWebIF interface. you can communicate with the OnyxWebIF.
 *
 * @see OnyxWebIF
 *
 */
abstract public class OnyxWebActivity extends Activity implements OnyxWebView.Listener, OnyxWebIF.Listener, ProgressUtil.Listener {
    
    private Button buttonBack = null;
    private Button buttonNext = null;
    private LinearLayout buttonNeutral = null;
    private TextView buttonNeutralTextView = null;
    private LinearLayout layoutNavigation = null;
    private View oneBtnLayout = null;
    private View twoBtnLayout = null;
    /**
     * Names of page JavaScript functions set by onShowNavigation. The click handlers append "()"
     * and run them, so a null name makes that button do nothing.
     */
    private String backButtonListener = null;
    private String nextButtonListener = null;
    private String neutralButtonListener = null;
    /**
     * webView is the raw view, used for settings and visibility; onyxWebView wraps the same view
     * and handles loading, scripts and navigation.
     */
    private WebView webView = null;
    private ListView listView = null;
    private OnyxWebIF webIf = null;
    private OnyxWebView onyxWebView = null;
    /**
     * Optional. Every forwarding site checks for null: onPageRedirected then returns true and
     * onResourceRequested returns null.
     */
    private Listener listener = null;
    private String title = null;
    /**
     * When true, messages of script-requested progress dialogs get "..." appended, and setTestMode
     * turns logging on in the web view wrapper.
     */
    private boolean testMode = false;
    /**
     * Timeout in ms for both progress dialogs. It starts at 30000 in onCreate, and startLoading
     * replaces it with its argument when positive: 5000 gives 5000, while 0 or -1 gives 30000.
     */
    private long progressTimeout = 0;
    private ProgressUtil webViewProgress = null;
    private ProgressUtil onyxJsProgress = null;
    /**
     * Menu captions from the page. Each array index becomes the menu item id, and that id is
     * passed back to onyxOptionSelectCallback.
     */
    private String[] onyxOptions = null;
    private String onyxOptionSelectCallback = null;
    /**
     * When non-null, onBackPressed runs this script function instead of navigating back; it is
     * cleared at each page start and on a failed load.
     */
    private String onyxBackCallback = null;
    
    /**
     * Listener interface for receiving events
     *
     */
    public interface Listener {
        void onStartPage(String url);
        void onFinishPage(String url, boolean success);
        /**
         * The returned value becomes the result of onPageRedirected unchanged.
         */
        boolean onRedirectPage(String url);
        /**
         * Returning null gives the same result as having no listener.
         */
        WebResourceResponse onRequestResource(String url);
        /**
         * Receives the function name, callback name and arguments exactly as the bridge passed
         * them to onExecuteNativeFunc.
         */
        void onExecuteFunc(String funcName, String callbackFuncName, List<Object> funcArgs);
        void onCancelPage();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar starts hidden; onPageFinished shows it only when the page has a non-empty
        // title.
        super.getActionBar().hide();
        
        super.getActionBar().setDisplayHomeAsUpEnabled(true);
        super.getActionBar().setDisplayShowHomeEnabled(false);
        
        // The layout must be set before the findViewById calls below, which all look up views
        // inside it.
        super.setContentView(R.layout.onyx_webactivity_layout);
        
        this.buttonBack = (Button) findViewById(R.id.bt_left);
        this.buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OnyxWebActivity.this.backButtonListener != null) {
                    OnyxWebActivity.this.executeJScript(OnyxWebActivity.this.backButtonListener + "()", false);
                }
            }
        });
        
        this.buttonNext = (Button) findViewById(R.id.bt_right);
        this.buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OnyxWebActivity.this.nextButtonListener != null) {
                    OnyxWebActivity.this.executeJScript(OnyxWebActivity.this.nextButtonListener + "()", false);
                }
            }
        });
        
        this.buttonNeutral = (LinearLayout) findViewById(R.id.cmd_btn_layout);
        this.buttonNeutralTextView = (TextView) findViewById(R.id.cmd_btn_text);
        this.buttonNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OnyxWebActivity.this.neutralButtonListener != null) {
                    OnyxWebActivity.this.executeJScript(OnyxWebActivity.this.neutralButtonListener + "()", false);
                }
            }
        });
        
        this.layoutNavigation = (LinearLayout) findViewById(R.id.onyx_layout_navi);
        this.oneBtnLayout = findViewById(R.id.onyx_layout_one_btn);
        this.twoBtnLayout = findViewById(R.id.onyx_layout_two_btn);
        this.webView = (WebView) findViewById(R.id.onyx_webview);
        this.listView = (ListView) findViewById(R.id.onyx_listview);
        this.webIf = new OnyxWebIF();
        // The activity is passed as both arguments, so it receives the bridge callbacks that store
        // button, menu and back callbacks.
        this.webIf.create(this, this);
        this.onyxWebView = new OnyxWebView();
        this.onyxWebView.create(this, this.webView, this, this);
        // The bridge is registered under the name it reports itself, so page scripts reach it by
        // that name.
        this.onyxWebView.addJScriptInterface(this.webIf, this.webIf.getName());
        this.onyxWebView.clearCache();
        
        // Default timeout until startLoading sets one.
        this.progressTimeout = 30000;
        // The two dialogs differ only in the third argument. The cancel and timeout callbacks tell
        // them apart by reference, so each must stay a separate instance.
        this.webViewProgress = ProgressUtil.create(this, getString(R.string.sp_lgacc_loading_NORMAL), true, this);
        this.onyxJsProgress = ProgressUtil.create(this, getString(R.string.sp_lgacc_loading_NORMAL), false, this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in reverse order of creation: the dialogs first, then the web view wrapper,
        // then the bridge it holds.
        this.onyxJsProgress.destroy();
        this.webViewProgress.destroy();
        this.onyxWebView.destroy();
        this.webIf.destroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Cookie syncing runs only while the activity is in the foreground and stops again in
        // onPause.
        this.onyxWebView.startCookieSync();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.onyxWebView.stopCookieSync();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For options {"A","B"} this adds items with ids 0 and 1, and choosing "B" later runs
        // callback(1). Returning false when there are no options shows no menu.
        if(!ArrayUtil.empty(this.onyxOptions)) {
            for(int i = 0; i < this.onyxOptions.length; i++) {
                menu.add(0, i, 0, this.onyxOptions[i]);
            }
        }
        return!ArrayUtil.empty(this.onyxOptions);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it follows the same page back callback as
        // the hardware back key.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(this.onyxOptionSelectCallback != null) {
            // The item id is the index in onyxOptions, so the page callback receives a zero-based
            // position.
            executeJScript(this.onyxOptionSelectCallback + "(" + item.getItemId() + ")", false);
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        if(this.onyxBackCallback != null) {
            executeJScript(this.onyxBackCallback + "()", false);
        } else {
            // With no page handler, the wrapper decides between going back in history and
            // finishing.
            this.onyxWebView.goBackOrFinish();
        }
    }
    
    @Override
    public void onPageStarted(String url) {
        if(url != null && !url.startsWith("file://") && !isFinishing()) {
            this.webViewProgress.show(getString(R.string.sp_lgacc_loading_NORMAL), this.progressTimeout);
        }
        // Every native extra is hidden and every stored callback dropped, so buttons, list, menu
        // and back handler from the previous page never carry over. Each page must request them
        // again through the bridge.
        this.buttonBack.setVisibility(View.GONE);
        this.buttonNext.setVisibility(View.GONE);
        this.buttonNeutral.setVisibility(View.GONE);
        this.layoutNavigation.setVisibility(View.GONE);
        this.oneBtnLayout.setVisibility(View.GONE);
        this.twoBtnLayout.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        this.onyxOptions = null;
        this.onyxOptionSelectCallback = null;
        this.onyxBackCallback = null;
        // A script progress dialog left open by the previous page is closed here.
        this.onyxJsProgress.dismiss();
        // Makes the framework call onCreateOptionsMenu again, and the now-null options yield no
        // menu.
        invalidateOptionsMenu();
        // The bridge is told the current page url before the listener hears of the page start.
        this.webIf.setPageUrl(url);
        if(this.listener != null) {
            this.listener.onStartPage(url);
        }
    }
    
    @Override
    public void onPageFinished(String url, boolean success) {
        // The loading dialog is closed on every finish, success or not, and is set non-cancelable
        // afterwards.
        this.webViewProgress.dismiss();
        this.webViewProgress.setCancelable(false);
        // The title comes from the web view each time, so any value stored by setTitle is replaced
        // here.
        this.title = this.onyxWebView.getTitle();
        
        // On failure the navigation bar and back callback are dropped and the title cleared, so
        // the action bar is hidden below.
        if(!success) {
            Logger.W("Failed to load [%s]", url);
            this.layoutNavigation.setVisibility(View.GONE);
            this.onyxBackCallback = null;
            this.title = null;
        }
        if(this.listener != null) {
            this.listener.onFinishPage(url, success);
        }
        // The listener runs before this check, but it cannot change the title because the value
        // was already read.
        if(!StringUtil.empty(this.title)) {
            getActionBar().setTitle(this.title);
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
        
    }
    
    @Override
    public boolean onPageRedirected(String url) {
        if (this.listener != null) {
            // Without a listener, true is returned for every redirect.
            return this.listener.onRedirectPage(url);
        } else {
            return true;
        }
    }
    
    @Override
    public WebResourceResponse onResourceRequested(String url) {
        if(this.listener != null) {
            return this.listener.onRequestResource(url);
        }
        return null;
    }
    
    @Override
    public void onTitleReceived(String title) {
    }
    
    @Override
    public void onErrorReceived(String error, String url) {
    }
    
    @Override
    public void onProgressCanceled(ProgressUtil progress) {
        // Only cancelling the page-load dialog notifies the listener, stops the load and goes back
        // or finishes. Cancelling a script progress dialog is only logged.
        Logger.W("Progress canceled (%s)", (progress == this.webViewProgress) ? "webViewProgress" : "onyxJsProgress");
        if(progress == this.webViewProgress) {
            if(this.listener != null) {
                this.listener.onCancelPage();
            }
            this.onyxWebView.stopLoading();
            this.onyxWebView.goBackOrFinish();
        }
    }
    
    @Override
    public void onProgressTimedOut(ProgressUtil progress) {
        Logger.W("Progress timed out (%s)", (progress == this.webViewProgress) ? "webViewProgress" : "onyxJsProgress");
        // A timeout of either dialog stops loading and then calls startLoading(null, 0). That
        // resets progressTimeout to 30000 and passes a null url with an empty header map to
        // loadUrl. Only the page-load dialog notifies the listener.
        if(progress == this.webViewProgress && this.listener != null) {
            this.listener.onCancelPage();
        }
        stopLoading();
        startLoading(null, 0);
    }
    
    @Override
    public void onSetBackPressed(String backCallback) {
        // Stored without posting, so it takes effect at the next back press, until the next page
        // start.
        this.onyxBackCallback = backCallback;
    }
    
    @Override
    public void onExecuteJScript(String func, boolean showProgress) {
        // The script is run with showProgress false whatever value the bridge passes.
        executeJScript(func, false);
    }
    
    @Override
    public void onExecuteNativeFunc(String funcName, String callbackFuncName, List<Object> funcArgs) {
        if(this.listener != null) {
            this.listener.onExecuteFunc(funcName, callbackFuncName, funcArgs);
        }
    }
    
    @Override
    public void onShowNavigation(final OnyxWebIF.Button back, final OnyxWebIF.Button next, final OnyxWebIF.Button neutral) {
        // Posted to the main looper so that view changes run on the UI thread, whatever thread the
        // bridge called from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnyxWebActivity.this.buttonBack.setText(back.caption);
                OnyxWebActivity.this.buttonBack.setEnabled(back.enable);
                // Visibility depends only on a non-null caption, while enable is applied on its
                // own. A button can show disabled, and a hidden button keeps whatever callback it
                // was given.
                OnyxWebActivity.this.buttonBack.setVisibility((back.caption!= null) ? View.VISIBLE : View.GONE);
                OnyxWebActivity.this.buttonNext.setText(next.caption);
                OnyxWebActivity.this.buttonNext.setEnabled(next.enable);
                OnyxWebActivity.this.buttonNext.setVisibility((next.caption!= null) ? View.VISIBLE : View.GONE);
                OnyxWebActivity.this.buttonNeutralTextView.setText(neutral.caption);
                OnyxWebActivity.this.buttonNeutralTextView.setEnabled(neutral.enable);
                OnyxWebActivity.this.buttonNeutral.setEnabled(neutral.enable);
                OnyxWebActivity.this.buttonNeutral.setVisibility((neutral.caption != null) ? View.VISIBLE : View.GONE);
                OnyxWebActivity.this.backButtonListener = back.callback;
                OnyxWebActivity.this.nextButtonListener = next.callback;
                OnyxWebActivity.this.neutralButtonListener = neutral.callback;
                
                // Example: back caption set, next and neutral null. The two-button layout shows,
                // the one-button layout hides, and showNavigation below is true.
                if(OnyxWebActivity.this.buttonBack.getVisibility() == View.VISIBLE || OnyxWebActivity.this.buttonNext.getVisibility() == View.VISIBLE) {
                    OnyxWebActivity.this.twoBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    OnyxWebActivity.this.twoBtnLayout.setVisibility(View.GONE);
                }
                
                if(OnyxWebActivity.this.buttonNeutral.getVisibility() == View.VISIBLE){
                    OnyxWebActivity.this.oneBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    OnyxWebActivity.this.oneBtnLayout.setVisibility(View.GONE);
                }
                
                // The whole bar shows if any single button is visible; if none are, it hides.
                boolean showNavigation = OnyxWebActivity.this.buttonBack.getVisibility() == View.VISIBLE || OnyxWebActivity.this.buttonNext.getVisibility() == View.VISIBLE || OnyxWebActivity.this.buttonNeutral.getVisibility() == View.VISIBLE;
                
                OnyxWebActivity.this.layoutNavigation.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
                
                Logger.D("%s navigation buttion (back=%s next=%s neutral=%s)", showNavigation ? "Show" : "Hide", back.caption, next.caption, neutral.caption);
            }
        });
    }
    
    @Override
    public void onCloseWindow(int closeSteps) {
        // Closes the activity regardless of closeSteps.
        finish();
    }
    
    @Override
    public void onShowProgress(final boolean show, final String message, final String progressCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Showing a script dialog first closes the page-load dialog, so the two never show
                // together.
                if(show) {
                    OnyxWebActivity.this.webViewProgress.dismiss();
                    OnyxWebActivity.this.onyxJsProgress.show(message + (OnyxWebActivity.this.testMode ? "..." : ""), OnyxWebActivity.this.progressTimeout);
                } else {
                    OnyxWebActivity.this.onyxJsProgress.dismiss();
                }
                // The callback gets the dialog's actual state after the change, e.g. "cb(true)"
                // after a successful show.
                if(progressCallback != null) {
                    OnyxWebActivity.this.executeJScript(progressCallback + "(" + OnyxWebActivity.this.onyxJsProgress.isShowing() + ")", false);
                }
            }
        });
    }
    
    @Override
    public void onShowListView(final String[] items, final String itemSelectCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(itemSelectCallback != null) {
                            // position is the zero-based row index in items.
                            OnyxWebActivity.this.executeJScript(itemSelectCallback + "(" + position + ")", false);
                        }
                    }
                };
                // The list replaces the web view until the next onPageStarted makes the web view
                // visible again and hides the list.
                OnyxWebActivity.this.webView.setVisibility(View.GONE);
                OnyxWebActivity.this.listView.setVisibility(View.VISIBLE);
                OnyxWebActivity.this.listView.setAdapter(new ArrayAdapter(OnyxWebActivity.this, R.layout.onyx_webactivity_listview, items));
                OnyxWebActivity.this.listView.setOnItemClickListener(itemClick);
            }
        });
    }
    
    @Override
    public void onShowOptionMenu(final String[] menuItems, final String menuSelectCallback) {
        // Not posted to the main thread; invalidateOptionsMenu makes the framework rebuild the
        // menu through onCreateOptionsMenu.
        this.onyxOptions = menuItems;
        this.onyxOptionSelectCallback = menuSelectCallback;
        invalidateOptionsMenu();
    }
    
    /**
     * Set to listener for receiving events of the OnyxWebActivity object
     *
     * @param listener      listener object to set
     *
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * Set title of web page
     *
     * @param title         title string to set
     *
     */
    public void setTitle(String title) {
        // Only stored; onPageFinished overwrites it with the page title before it is ever shown.
        this.title = title;
    }
    
    /**
     * Set cache mode of web page (reference WebSettings.LOAD_CACHE_ONLY or LOAD_CACHE_ELSE_NETWORK or LOAD_NO_CACHE or LOAD_DEFAULT)
     *
     * @param mode                      cache mode to set
     *
     * @see android.webkit.WebSettings
     *
     */
    public void setCacheMode(int mode) {
        // Applied straight to the web view's settings, so it holds for loads started afterwards.
        this.webView.getSettings().setCacheMode(mode);
    }
    
    /**
     * Set multiple windows support of web page
     *
     * @param multipleWindows           multiple windows true to set it, false to set it
     *
     */
    public void setMultipleWindows(boolean multipleWindows) {
        this.webView.getSettings().setSupportMultipleWindows(multipleWindows);
    }
    
    /**
     * Set test mode of web page
     *
     * @param testMode                  test mode true to set it, false to set it
     *
     */
    public void setTestMode(boolean testMode) {
        // Also affects later onShowProgress messages, which get "..." appended while this is true.
        this.testMode = testMode;
        if(this.testMode) {
            this.onyxWebView.startLogging();
        } else {
            this.onyxWebView.stopLogging();
        }
    }
    
    /**
     * Show or dismiss a progress
     *
     * @param show                  true : show, false : dismiss
     *
     * @return                      true : success, false : fault
     *
     */
    public boolean showProgress(boolean show) {
        // Uses the default loading text and the current progressTimeout.
        return showProgress(show, getString(R.string.sp_lgacc_loading_NORMAL), this.progressTimeout);
    }
    
    /**
     * Show or dismiss a progress with string
     *
     * @param show                  true : show, false : dismiss
     * @param message                  string to show
     *
     * @return                      true : success, false : fault
     *
     */
    public boolean showProgress(boolean show, String message) {
        return showProgress(show, message, this.progressTimeout);
    }
    
    /**
     * Show or dismiss a progress with timeout value
     *
     * @param show                  true : show, false : dismiss
     * @param message                  string to show
     * @param timeout                   timeout value of progress dialog in ms
     *
     * @return                      true : success, false : fault
     *
     */
    public boolean showProgress(final boolean show, final String message, final long timeout) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if(show) {
                    webViewProgress.show(message, timeout);
                } else {
                    webViewProgress.dismiss();
                }
            }
        };
        // On the main thread this returns the result of show or dismiss. From any other thread it
        // returns only whether the task was queued on the main looper, not whether the dialog
        // changed.
        return (Looper.myLooper() == Looper.getMainLooper()) ? (show ? this.webViewProgress.show(message, timeout) : this.webViewProgress.dismiss()) : new Handler(Looper.getMainLooper()).post(run);
    }
    
    /**
     * Execute a java-script function of loaded web page
     *
     * @param func                  function string to execute
     * @param showProgress          show progress dialog true or false
     *
     */
    public void executeJScript(final String func, final boolean showProgress) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                OnyxWebActivity.this.onyxWebView.executeJScript(func, showProgress);
            }
        };
        // Runs at once on the main thread; from any other thread it is posted, so the script runs
        // later and after this method returns.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            this.onyxWebView.executeJScript(func, showProgress);
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
    
    /**
     * Load a web page with url and timeout value
     *
     * @param url                   url string to load
     * @param timeout                   timeout value of progress dialog in ms
     *
     */
    public void startLoading(String url, long timeout) {
        // Passes null headers, which the next overload replaces with an empty map.
        startLoading(url, null, timeout);
    }
    
    /**
     * Load a web page with url, additional http headers and timeout value
     *
     * @param url                   url string to load
     * @param headers               additional http header
     * @param timeout                timeout value of progress dialog in ms
     *
     */
    public void startLoading(final String url, Map<String, String> headers, long timeout) {
        // Set at once on the calling thread, even when the load itself is posted, so dialogs shown
        // from then on use the new value.
        this.progressTimeout = (timeout > 0) ? timeout : 30000;
        
        // A null header map becomes an empty one, so loadUrl never receives null headers.
        final Map<String, String> additionalHeaders = (headers != null) ? headers : new HashMap<String, String>();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                OnyxWebActivity.this.onyxWebView.loadUrl(url, additionalHeaders);
            }
        };
        if(Looper.myLooper() == Looper.getMainLooper()) {
            this.onyxWebView.loadUrl(url, additionalHeaders);
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
    
    /**
     * Load a web page with data string, mime type string and encoding type string
     *
     * @param data                  data string to load
     * @param mimeType              mime type string of data
     * @param encoding              encoding type string of data
     *
     */
    public void startLoading(final String data, final String mimeType, final String encoding) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                OnyxWebActivity.this.onyxWebView.loadData(data, mimeType, encoding);
            }
        };
        // Same thread rule as the url overload, but progressTimeout is left unchanged.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            this.onyxWebView.loadData(data, mimeType, encoding);
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
    
    /**
     * Stop loading a web page
     */
    public void stopLoading() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                OnyxWebActivity.this.onyxWebView.stopLoading();
            }
        };
        // From any other thread the stop is queued behind work already posted to the main looper,
        // such as a pending load.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            this.onyxWebView.stopLoading();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
    
}
