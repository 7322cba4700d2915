/*
 * Shows a web page inside the fragment and watches its redirects so it can pass their query values
 * to ElectricityProviderFetchedDataFragment. onCreateView builds a shared spinner dialog and calls
 * initViews, which sets up the WebView and reads the provider key and start URL from stored
 * preferences. loadResource then starts the load and attaches the clients. CustomWebViewclient
 * shows the spinner on each page start and hides it on finish; when a finished URL carries the
 * expected query for provider "pge" or "sce", it copies the parameters into a Bundle and switches
 * fragments. The fragmentChanged and timeout flags, plus the static provider and progress fields,
 * are the state the fragment and its client share.
 */
package com.fenletix.drpower.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class WebViewFragment extends Fragment {
    private FragmentActivity mActivity;
    private View mFragmentView = null;
    private WebView webView = null;
    private Button btnDone = null;
    private String info = null;
    boolean isForFeedView=false;
    /**
     * Set once a code redirect has switched fragments, so a later finished page with the same
     * query does not push a second result fragment; the cisrId branch neither reads nor sets it.
     */
    private boolean fragmentChanged;
    private String TAG = "WebViewFragment";
    /**
     * Static, so the inner client reads the value stored in initViews; onPageFinished compares it
     * to "pge" and "sce".
     */
    static String provider;
    /**
     * Public static dialog that onCreateView recreates on every view creation and the client shows
     * and dismisses.
     */
    public static ProgressDialog progress;
    private WebViewFragment currentScreen;
    Fragment fragment;
    /**
     * cisrId and scope are kept from the cisrId redirect so the later "sce" code redirect can send
     * them along with code and state.
     */
    String cisrId;
    String scope;
    String sce_code;
    String sce_state;
    TextView EdtLoadURL;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        currentScreen = this;
        mFragmentView = inflater.inflate(R.layout.fragment_webview, container, false);
        progress = new ProgressDialog(mActivity);
        progress.setMessage("Please Wait");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        // Touch-outside cancelling follows the retain-instance flag, and setCancelable(false)
        // keeps the back key from dismissing the spinner; onPageFinished is what closes it.
        progress.setCanceledOnTouchOutside(getRetainInstance());
        progress.setCancelable(false);

        // Runs after mFragmentView and progress are set, because initViews checks the view and may
        // start a load whose page-start callback shows the spinner.
        initViews();
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) mFragmentView);

        return mFragmentView;
    }

    /*
   initialize views with listeners
    */
    private void initViews() {
        if (mFragmentView != null) {

            webView = (WebView) mFragmentView.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Hardware layer on KitKat and later, software layer on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
            // pages.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.canGoBack();
            EdtLoadURL = (TextView) mFragmentView.findViewById(R.id.EdtLoadURL);

            btnDone = (Button) mFragmentView.findViewById(R.id.btnDone);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done leaves the page through the activity's normal back handling.
                    getActivity().onBackPressed();
                }
            });

            // Both keys are read from stored preferences each time the view is built, and the new
            // provider value replaces the one the client reads.
            provider = CommonUtil.getStringPreference("utilityId", getActivity());
            info = CommonUtil.getStringPreference("urlLoad", getActivity());

            // With no stored URL the WebView stays blank; otherwise the text field shows the URL
            // and the trimmed string is loaded.
            if (info != null) {
                EdtLoadURL.setText(info);
                loadResource(webView, info.trim());
            }


        }
    }

    /**
     * Turns on DOM storage, starts the load, then installs the chrome client, the page client and
     * the "HTMLOUT" JavaScript bridge; any exception is only logged and the view is left as it is.
     */
    private void loadResource(WebView webView, String fullUrl) {
        try {

            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(fullUrl);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new CustomChromeclient());
            webView.setWebViewClient(new CustomWebViewclient(mActivity));
            webView.getSettings().setJavaScriptEnabled(true);
            // Makes processHTML callable from page scripts as window.HTMLOUT.processHTML(...).
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        } catch (Exception e) {
            Log.d(TAG, " Utility error " + e.getMessage());
        }
    }


    /**
     * Follows navigation for this fragment: shows and hides the shared spinner and turns a
     * matching redirect into a fragment switch.
     */
    private class CustomWebViewclient extends WebViewClient {
        final Handler myHandler = new Handler();
        private int refreshCount;
        private String host;
        private Context m_context;
        private long m_start;
        private String TAG = "WebViewFragment";
        /**
         * While true, each page start shows the spinner; any matched redirect sets it false, so
         * pages that load after the hand-off do not show it.
         */
        boolean timeout = true;

        private CustomWebViewclient(Context context) {
            this.m_context = context;

        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error, so such pages are not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; the user gets no message.
            Log.d(TAG, errorCode + " Uttilyt errior in on receiverror " + description);


        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
            host = Uri.parse(url).getHost();

            Log.d(TAG, "  inputStreamObj " + url);
            // Returning false lets this WebView load the URL itself, so redirects stay here and
            // reach onPageFinished.
            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (timeout) {
                progress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Dismissed before the redirect checks, so the spinner does not outlive a fragment
            // switch.
            if (progress.isShowing()) {

                progress.dismiss();
            }

            // Matches only when code is the first query parameter: ".../cb?code=abc&state=x"
            // matches but ".../cb?state=x&code=abc" does not. For "pge" only the code value is
            // passed on, and fragmentChanged makes this happen once.
            if (url.contains("?code=") && provider.equals("pge")) { //its pge
                timeout = false;
                if (!fragmentChanged) {
                    Bundle bundle = new Bundle();
                    Uri uri = Uri.parse(url);
                    bundle.putString("code", uri.getQueryParameter("code"));
                    Fragment electricityProviderFetchedDataFragment = new ElectricityProviderFetchedDataFragment();
                    electricityProviderFetchedDataFragment.setArguments(bundle);
                    electricityProviderFetchedDataFragment.setArguments(bundle);
                    fragmentChanged = true;
                    CommonUtil.switchFragment(mActivity, electricityProviderFetchedDataFragment, R.id.fragment_containerscreen, "Webvew mFragment");
                }
            }

            // First "sce" step: cisrId and scope are stored in fields and sent with empty code,
            // state and upid. fragmentChanged stays unchanged, so the code branch below can still
            // run on a later redirect.
            if (url.contains("?cisrId=") && provider.equals("sce")) {//its sce
                timeout = false;

                Bundle bundle = new Bundle();
                Uri uri = Uri.parse(url);
                cisrId = uri.getQueryParameter("cisrId");
                scope = uri.getQueryParameter("scope");

                bundle.putString("cisrId", cisrId);
                bundle.putString("scope", scope);
                bundle.putString("code", "");
                bundle.putString("state", "");
                bundle.putString("upid", "");

                Fragment electricityProviderFetchedDataFragment = new ElectricityProviderFetchedDataFragment();
                electricityProviderFetchedDataFragment.setArguments(bundle);
                CommonUtil.switchFragment(mActivity, electricityProviderFetchedDataFragment, R.id.fragment_containerscreen, "Webvew mFragment");

            }

            // Second "sce" step: for example "...?code=abc&state=xyz" gives code "abc" and state
            // "xyz", joined with the cisrId and scope kept earlier (null if no cisrId page came
            // first); setting fragmentChanged makes it fire once.
            if (url.contains("?code=") && provider.equals("sce") && !fragmentChanged) {//its sce
                timeout = false;
                fragmentChanged = true;

                Bundle bundle = new Bundle();
                Uri uri = Uri.parse(url);
                sce_code = uri.getQueryParameter("code");
                sce_state = uri.getQueryParameter("state");

                bundle.putString("cisrId", cisrId);
                bundle.putString("scope", scope);
                bundle.putString("code", sce_code);
                bundle.putString("state", sce_state);
                bundle.putString("upid", "");

                Fragment electricityProviderFetchedDataFragment = new ElectricityProviderFetchedDataFragment();
                electricityProviderFetchedDataFragment.setArguments(bundle);
                CommonUtil.switchFragment(mActivity, electricityProviderFetchedDataFragment, R.id.fragment_containerscreen, "Webvew mFragment");

            }


        }
    }

    private class CustomChromeclient extends WebChromeClient {
        /**
         * Shows page alerts in a native dialog but confirms the JsResult at once, so the script
         * goes on without waiting for OK; returning true stops the WebView's own alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
            result.confirm();
            return true;
        }
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            Log.d(TAG,"+++++++The Html Page content++++"+html);
        }
    }


}
