/*
 * Shows a fixed web feedback form in a WebView inside a bottom sheet that opens fully expanded.
 * onCreateView takes the view from the base class, sets the toolbar title, hides the action button
 * and starts loading the form. A WebChromeClient shows the progress bar when loading starts and
 * hides it when loading completes. The WebViewClient cancels any page whose certificate fails. The
 * sheet uses a UserLockBottomSheetBehavior attached to its CoordinatorLayout parent, and the
 * privacy fields are written to saved state.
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

/**
 * toolbarTitle, actionButton, closeButton and toolbar are inherited from
 * GPV3BottomSheetBaseFragment.
 */
public class FeedbackBottomSheetFragment extends GPV3BottomSheetBaseFragment {

    private static final String PRIVACY_SETTING = "privacy_setting";
    private static final String PRIVACY_EDITABLE = "privacy_editable";

    private RPrivacySettings privacySettings;
    private ProgressBar progressBar;
    /**
     * Controls initActionButton; it starts false and is written to saved state.
     */
    private boolean privacyEditable = false;

    public static FeedbackBottomSheetFragment newInstance() {
        FeedbackBottomSheetFragment fragment = new FeedbackBottomSheetFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view comes from the base class; the lookups below depend on it holding the progress
        // and webview ids.
        View view = super.onCreateView(inflater, container, savedInstanceState);


        toolbarTitle.setText("Feedback");

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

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
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are never accepted
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }



        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the two end values are handled: 0 shows the progress bar and 100 hides it,
                // while values in between leave it as it is.
                if (newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        // Loading starts here, after both clients are attached, so the progress callbacks cover
        // the first page.
        webView.loadUrl("https://docs.google.com/forms/d/e/1FAIpQLSf3DB2qQZmTp4m-jBGIeNm1TOHJ010E11UOvqvqZGJjcYvAlQ/viewform?usp=sf_link");



        return view;
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior behavior) {
        // The sheet opens fully expanded, with the close button shown and the toolbar in its
        // expanded look.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeButton.setText("\ue68b");
        closeButton.setVisibility(View.VISIBLE);
        toolbarExpanded();

        // View.setElevation exists only from API 21, so older devices skip the toolbar shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(Utils.convertDpToPixel(getContext(), 4));
        }
    }

    @Override
    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup sheetParent) {
        CoordinatorLayout.LayoutParams bottomSheetLayoutParams = (CoordinatorLayout.LayoutParams) sheetParent.getLayoutParams();
        // The cast needs the sheet's parent to sit in a CoordinatorLayout; otherwise it throws
        // ClassCastException.
        BottomSheetBehavior sheetBehavior = new UserLockBottomSheetBehavior<>();
        bottomSheetLayoutParams.setBehavior(sheetBehavior);
        return sheetBehavior;
    }

    @Override
    protected void initActionButton(Button button) {
        // A save button is shown only when privacyEditable is true, and that field defaults to
        // false.
        if (privacyEditable) {
            button.setText(Constants.getString(R.string.wizard_hint_button_save));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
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

        // putSerializable requires RPrivacySettings to implement Serializable; the base state is
        // saved after these two values.
        outState.putSerializable(PRIVACY_SETTING, privacySettings);
        outState.putBoolean(PRIVACY_EDITABLE, privacyEditable);


        super.onSaveInstanceState(outState);
    }
}
