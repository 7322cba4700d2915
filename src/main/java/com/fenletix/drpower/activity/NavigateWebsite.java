/*
 * Shows a web page in an embedded WebView. The address comes from the "loadurl" extra. When
 * "urlLoad" is also true, the intro view is hidden and the page loads at once, with JavaScript and
 * DOM storage on and file and content access off. Otherwise the page waits until tvNavigateOK is
 * tapped. Without "loadurl", a fixed default address is used. FullView keeps link navigation
 * inside the WebView and shows each address in tvLoadURL. init must run before the extras are
 * handled, because that code uses the views init looks up.
 */
package com.fenletix.drpower.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

/**
 * <h1>NavigateWebsite</h1>
 * <p>
 * This class is used for navigate website
 *
 */
public class NavigateWebsite extends AppCompatActivity
{

    /**
     * <h2>Initialize(declaring) the GUI components</h2>
     */

    LinearLayout llBroweserView = null;
    LinearLayout llMainView = null;
    TextView tvNavigateOK = null;
    TextView tvLoadURL = null;
    Button btnClose = null;
    /**
     * The address to load, set in onCreate from the extras or the default and read later by the OK
     * click listener.
     */
    String Loadurl;
    private WebView wvProvider = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //to handle un-expected exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NavigateWebsite.this));
        setContentView(R.layout.activity_navigate_website);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (CommonUtil.getBooleanPreference("isDemoDP", NavigateWebsite.this))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(getResources().getColor(R.color.green_colore));
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        /**
         * <h2>Getting previous screen extra</h2>
         */
        Bundle extras = getIntent().getExtras();
        // init comes before the extras block, which dereferences llMainView and wvProvider.
        init();

        //********************** Set Status bar colore************************//
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This block runs after the earlier one, so its colour is the one the window keeps.
        if (CommonUtil.getBooleanPreference("isDemoDP", NavigateWebsite.this))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                win.setStatusBarColor(getResources().getColor(R.color.green_color));
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                win.setStatusBarColor(getResources().getColor(R.color.black));
        }

        if (extras != null && extras.containsKey("loadurl"))
        {
            Loadurl = extras.getString("loadurl");
            // "urlLoad" defaults to false; in that case the page only loads on an OK tap.
            if (extras.getBoolean("urlLoad", false))
            {
                //To hide MainView
                llMainView.setVisibility(View.GONE);
                //To set properties for webview.
                wvProvider.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                wvProvider.getSettings().setJavaScriptEnabled(true);
                wvProvider.getSettings().setDomStorageEnabled(true);
                wvProvider.getSettings().setSupportZoom(false);
                // File and content access are turned off, so pages in this view cannot read local
                // files or content providers through these routes.
                wvProvider.getSettings().setAllowFileAccess(false);
                wvProvider.getSettings().setAllowContentAccess(false);
                wvProvider.getSettings().setAllowFileAccessFromFileURLs(false);
                wvProvider.getSettings().setAllowUniversalAccessFromFileURLs(false);
                wvProvider.getSettings().setLoadsImagesAutomatically(true);
                wvProvider.setWebChromeClient(new WebChromeClient());
                wvProvider.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                wvProvider.setWebViewClient(new FullView());
                wvProvider.loadUrl(Loadurl);
            }
        }
        else
        {
            // When no "loadurl" extra arrives, this default still waits for the OK tap, because
            // the loading branch above is skipped.
            Loadurl = "http://www.energy-tips.example/info.html#reducingidleload";
        }
        // The font helper is applied to the whole content tree after every view has been set up.
        FontChangeCrawler fontChanger = new FontChangeCrawler(NavigateWebsite.this, 13);
        fontChanger.replaceFonts((ViewGroup)findViewById(android.R.id.content));


    }

    /**
     * To Initialize the GUI with the corresponding components.
     */

    private void init()
    {
        llMainView = (LinearLayout) findViewById(R.id.llMainView);
        llBroweserView = (LinearLayout) findViewById(R.id.llBroweserView);
        tvNavigateOK = (TextView) findViewById(R.id.txtvNavigateOK);
        wvProvider = (WebView) findViewById(R.id.wvElectricity);
        // The client is set here so that pages loaded by the OK tap also stay inside this WebView.
        wvProvider.setWebViewClient(new FullView());
        tvLoadURL = (TextView) findViewById(R.id.txtvLoadURL);
        btnClose = (Button) findViewById(R.id.btnDone);
        btnClose.setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
                 // Close reuses the back handling, which finishes the activity by default.
                 onBackPressed();
             }
         });


        tvNavigateOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // OK hides the intro view to reveal the WebView and loads Loadurl. This path sets
                // only images and JavaScript, not the DOM storage or file-access settings of the
                // urlLoad branch.
                llMainView.setVisibility(View.GONE);
                wvProvider.getSettings().setLoadsImagesAutomatically(true);
                wvProvider.getSettings().setJavaScriptEnabled(true);
                wvProvider.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                wvProvider.loadUrl(Loadurl);

            }
        });

    }

    private class FullView extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Each link is loaded in this same WebView and its address is written to tvLoadURL,
            // which keeps navigation in the app.
            view.loadUrl(url);
            tvLoadURL.setText(url);
            return false;
        }

        @Override
        public void onReceivedError(WebView webview, WebResourceRequest req, WebResourceError rerr)
        {
            // Load errors are only logged under the tag WebResourceError; nothing is shown to the
            // user from here.
            Log.e("WebResourceError", rerr.toString());
        }
    }

}
