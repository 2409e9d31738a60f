/*
 * Shows the account-deletion web page in a bottom sheet, using a WebView with JavaScript enabled
 * and a progress bar that follows page loading. The page URL comes from the fragment arguments on
 * first creation and from the saved state after recreation, and onSaveInstanceState writes it
 * back. Links load inside the same WebView, and pages with certificate errors are cancelled.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.UserLockBottomSheetBehavior;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;

public class MyAccountDeactivateBottomSheetFragement extends GPV3BottomSheetBaseFragment {

    /**
     * Key used for the URL both in the fragment arguments and in the saved instance state.
     */
    private static final String PRIVACY_SETTING = "privacy_setting";
    private ProgressBar progressBar;
    private String url;

    /**
     * The string passed in is the URL that onCreateView loads.
     */
    public static MyAccountDeactivateBottomSheetFragement newInstance(String privacySetting) {
        MyAccountDeactivateBottomSheetFragement fragment = new MyAccountDeactivateBottomSheetFragement();

        Bundle args = new Bundle();
        args.putString(PRIVACY_SETTING, privacySetting);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment reads the URL from its arguments; a recreated one reads the value that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            url = getArguments().getString(PRIVACY_SETTING);
        } else {
            url = savedInstanceState.getString(PRIVACY_SETTING);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        toolbarTitle.setText(Constants.getString(R.string.title_delete_account));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // The WebView comes from the stubbed layout returned by getStubbedLayout.
        WebView webView = (WebView) view.findViewById(R.id.webview);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 26) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        // This sheet shows no action button, so it is hidden once the base view exists.
        actionButton.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Returning false lets the WebView itself load the link in place rather than handing
            // it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Invalid certificates are never accepted.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // For request-based navigation, returning false likewise keeps every page inside
                // this WebView.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 0 shows the bar and 100 hides it; values in between leave it as it is.
                if (progress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if(progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        webView.loadUrl(url);
        return view;
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior behavior) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeButton.setText("\ue621");
        // The toolbar takes the parro_primary colour while the sheet starts expanded.
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.parro_primary));
        toolbarExpanded();
    }

    @Override
    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup container) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        BottomSheetBehavior bottomSheetBehavior = new UserLockBottomSheetBehavior();
        layoutParams.setBehavior(bottomSheetBehavior);
        // Attaches the new behaviour to the container's CoordinatorLayout params; the cast fails
        // for any other parent layout type.
        return bottomSheetBehavior;
    }

    @Override
    protected void initActionButton(Button actionButton) {
        actionButton.setText(Constants.getString(R.string.wizard_hint_button_save));
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_webview;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The URL is written before the base call so that onCreate can read it back with getString
        // after the fragment is recreated.
        outState.putSerializable(PRIVACY_SETTING, url);
        super.onSaveInstanceState(outState);
    }
}
