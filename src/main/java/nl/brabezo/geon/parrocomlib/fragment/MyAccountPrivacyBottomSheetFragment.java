/*
 * Shows the user's privacy preferences as a web page inside a bottom sheet that opens fully
 * expanded and uses a UserLockBottomSheetBehavior. The RPrivacySettings, whose URL is loaded, and
 * an editable flag arrive through the arguments. Both are written to the saved state and read back
 * after recreation. When editable, the sheet's action button is labelled as save and presses the
 * page's own button by injecting JavaScript; otherwise the button is hidden. A WebChromeClient
 * shows the progress bar when a load starts and hides it when the load ends.
 */
package nl.brabezo.geon.parrocomlib.fragment;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.UserLockBottomSheetBehavior;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.identity.RPrivacySettings;

public class MyAccountPrivacyBottomSheetFragment extends GPV3BottomSheetBaseFragment {
    private RPrivacySettings privacySettings;
    private static final String PRIVACY_SETTING = "privacy_setting";
    private static final String PRIVACY_EDITABLE = "privacy_editable";
    private ProgressBar progressBar;
    private boolean privacyEditable = false;

    public MyAccountPrivacyBottomSheetFragment() { }

    /**
     * Both values go into the arguments Bundle so they survive recreation. editable is a Boolean
     * that putBoolean unboxes, so passing null throws a NullPointerException.
     */
    public static MyAccountPrivacyBottomSheetFragment newInstance(RPrivacySettings privacySettings, Boolean editable) {
        MyAccountPrivacyBottomSheetFragment fragment = new MyAccountPrivacyBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PRIVACY_SETTING, privacySettings);
        bundle.putBoolean(PRIVACY_EDITABLE, editable);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from the arguments; after recreation they come from
        // the Bundle written in onSaveInstanceState. A missing editable key reads as false.
        if(savedInstanceState == null) {
            this.privacySettings = (RPrivacySettings) getArguments().getSerializable(PRIVACY_SETTING);
            this.privacyEditable = getArguments().getBoolean(PRIVACY_EDITABLE);
        } else {
            this.privacySettings = (RPrivacySettings) savedInstanceState.getSerializable(PRIVACY_SETTING);
            this.privacyEditable = savedInstanceState.getBoolean(PRIVACY_EDITABLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // toolbarTitle and actionButton are fields of the base fragment, used here after the super
        // call has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarTitle.setText(Constants.getString(R.string.privacy_prefs_title));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        final WebView webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the page's own scripts and for the javascript: URL that
        // the save button loads.
        webSettings.setJavaScriptEnabled(true);

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        if(privacyEditable) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Injects a script that takes the first page element with class "button",
                    // builds a bubbling, cancelable click event and dispatches it, so the app's
                    // button presses the page's own control. If the page has no such element, l[0]
                    // is undefined and the script fails inside the page.
                    webView.loadUrl("javascript:(function(){" +
                            "l=document.getElementsByClassName('button');" +
                            "e=document.createEvent('HTMLEvents');" +
                            "e.initEvent('click',true,true);" +
                            "l[0].dispatchEvent(e);" +
                            "})()");
                }
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // Forces webview to get loaded and displayed within app, instead of opening separate browser.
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This older overload is the one called below API 24; it loads the URL in the same
                // WebView.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never load pages with an invalid certificate
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // From API 24 this overload is used. Returning false lets the WebView load the URL
                // itself.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the two ends of a load change the bar: progress 0 shows it, 100 hides it,
                // and a value such as 45 leaves it as it is.
                if(newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // Loaded after both clients are set, so the first page load already goes through them.
        // privacySettings must be non-null at this point.
        webView.loadUrl(privacySettings.getUrl());

        return view;
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior behavior) {
        // The sheet opens fully expanded with the close button visible. The 4dp elevation is
        // converted to pixels for the current screen and set only from API 21, where setElevation
        // exists.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeButton.setVisibility(View.VISIBLE);
        toolbarExpanded();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(Utils.convertDpToPixel(getContext(), 4));
        }
    }

    @Override
    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup container) {
        // The container must sit in a CoordinatorLayout, otherwise this cast throws a
        // ClassCastException. The new behavior replaces whatever behavior the layout params held.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                container.getLayoutParams();

        UserLockBottomSheetBehavior behavior = new UserLockBottomSheetBehavior();
        layoutParams.setBehavior(behavior);

        return behavior;
    }

    @Override
    protected void initActionButton(Button actionButton) {
        if(privacyEditable) {
            actionButton.setText(Constants.getString(R.string.wizard_hint_button_save));
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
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
        // Written so that the restore branch in onCreate finds both values again after recreation.
        outState.putSerializable(PRIVACY_SETTING, privacySettings);
        outState.putBoolean(PRIVACY_EDITABLE, privacyEditable);
        super.onSaveInstanceState(outState);
    }
}
