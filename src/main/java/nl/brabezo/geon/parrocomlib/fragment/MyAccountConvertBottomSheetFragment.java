/*
 * Converts the stored account to an OAuth2 login by signing in on the web login page with the
 * account's saved credentials, inside a bottom sheet. createWebView reads the account from
 * Constants, splits its decoded token into username and password, picks the teacher or guardian
 * login URL and loads it. When the first page that is not an OAuth redirect finishes, a script
 * fills in the form and submits it; when a page containing "/oauth" finishes with a code
 * parameter, an OAuth2LoginEvent carrying that code and the account type is posted on the bus. The
 * sheet opens expanded, with a UserLockBottomSheetBehavior.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.UserLockBottomSheetBehavior;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.OAuth2LoginEvent;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.restcontract.model.auth.RAccountType;

public class MyAccountConvertBottomSheetFragment extends GPV3BottomSheetBaseFragment {

    /**
     * Static flag that makes the login script run at most once per createWebView call; it is
     * shared by all instances and reset at the start of each call.
     */
    private static boolean pushedButton;
    private ProgressBar progressBar;

    public static MyAccountConvertBottomSheetFragment newInstance() {
        MyAccountConvertBottomSheetFragment fragment = new MyAccountConvertBottomSheetFragment();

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
        View view = super.onCreateView(inflater, container, savedInstanceState);

        toolbarTitle.setText(Constants.getString(R.string.privacy_prefs_title));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        createWebView(getActivity());

        return view;
    }

    /**
     * Static, so it works on the given activity rather than on fragment state;
     * Constants.getConvertToAuthAccount must return an account, because its name is read straight
     * away.
     */
    public static void createWebView(final Activity activity) {
        pushedButton =  false;

        WebView convertWebview = new WebView(activity);
        RelativeLayout.LayoutParams convertWebviewLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        convertWebviewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        convertWebview.setLayoutParams(convertWebviewLayoutParams);
        final WebSettings convertWebSettings = convertWebview.getSettings();
        convertWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 26) {
            convertWebview.getSettings().setSafeBrowsingEnabled(false);
        }
        final Account convertToAuthAccount = Constants.getConvertToAuthAccount();

        final String convertUsername = convertToAuthAccount.name;
        // The decoded token has the form "<username>:<password>", so skipping the username length
        // plus one for the colon leaves the password; for "user:pass123" the substring starts at 5
        // and gives "pass123".
        String token = Constants.getToken(convertToAuthAccount);
        token = Constants.getBase64DecodedString(token);
        // the decoded token is "<username>:<password>"
        final String password = token.substring(convertUsername.length() + 1, token.length());
        final RAccountType accountType;
        // Teacher accounts get the teacher login URL and form script; every other account is
        // handled as a guardian.
        if (Constants.isTeacher(convertToAuthAccount)) {
            accountType = RAccountType.TEACHER;
        } else {
            accountType = RAccountType.GUARDIAN;
        }

        convertWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page whose URL contains "/oauth" is the redirect; for
                // ".../oauth?code=abc" the code "abc" is posted together with the account type.
                if(url != null && url.contains("/oauth")) {
                    Uri uri = Uri.parse(url);
                    String authorizationCode = uri.getQueryParameter("code");
                    if(authorizationCode != null) {
                        OAuth2LoginEvent event = new OAuth2LoginEvent(authorizationCode);
                        event.setType(accountType);
                        BusProvider.getInstance().post(event);
                    }
                } else if(!pushedButton) {
                    // Set before the script is injected, so the page that loads after the form is
                    // submitted falls through to the last branch instead of submitting again.
                    pushedButton = true;
                    // fills in the login form with the stored credentials and submits it
                    String submitAndLoginScript;
                    // The teacher and guardian login pages use different element ids, so each gets
                    // its own script; JSONObject.quote turns the credentials into quoted, escaped
                    // JavaScript string literals, so quotes in them cannot break the script.
                    if(accountType == RAccountType.TEACHER) {
                        submitAndLoginScript = "javascript:(function(){" +
                                "l=document.getElementById('loginForm').childNodes[2].childNodes[1];" +
                                "l.value=" + JSONObject.quote(convertUsername) + ";" +
                                "document.getElementById('loginForm').childNodes[2].childNodes[3].value=" + JSONObject.quote(password) + ";" +
                                "loginButton = document.getElementById('aanmelden1');" +
                                "e=document.createEvent('HTMLEvents');" +
                                "e.initEvent('click',true,true);" +
                                "loginButton.dispatchEvent(e);" +
                                "})()";
                    } else {
                        //guardian
                        submitAndLoginScript = "javascript:(function(){" +
                                "l=document.getElementById('identification');" +
                                "l.value=" + JSONObject.quote(convertUsername) + ";" +
                                "document.getElementById('password').value=" + JSONObject.quote(password) + ";" +
                                "loginButton = document.getElementById('login2');" +
                                "e=document.createEvent('HTMLEvents');" +
                                "e.initEvent('click',true,true);" +
                                "loginButton.dispatchEvent(e);" +
                                "})()";
                    }
                    // Loading a javascript: URL runs the script in the page that has just
                    // finished.
                    view.loadUrl(submitAndLoginScript);
                } else {
                    super.onPageFinished(view, url);
                }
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
                // Every link is loaded in this same WebView, and returning true stops the system
                // from handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Invalid certificates are never accepted.
                handler.cancel();
            }
        });

        Uri loginUrl;
        if(accountType == RAccountType.TEACHER) {
            // Teacher accounts use the teacher OAuth2 login URL and guardians the parent variant.
            loginUrl = OAuth2AccountRepo.generateOAuth2LoginUrl(false);
        } else {
            //guardian
            loginUrl = OAuth2AccountRepo.generateOAuth2ParentLoginUrl(false, null);
        }
        try {
            // Parsing through URL checks the syntax first; a malformed URL only prints a stack
            // trace and nothing is loaded.
            convertWebview.loadUrl(String.valueOf(new URL(loginUrl.toString())));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior behavior) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeButton.setText("\ue621");
        toolbarExpanded();
    }

    @Override
    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup container) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        // The container's layout params must be CoordinatorLayout.LayoutParams for this cast; the
        // new behaviour is attached there and returned to the base class.
        BottomSheetBehavior bottomSheetBehavior = new UserLockBottomSheetBehavior();
        layoutParams.setBehavior(bottomSheetBehavior);
        return bottomSheetBehavior;
    }

    @Override
    protected void initActionButton(Button actionButton) {
        // The action button is shown with the label "Converteer".
        actionButton.setText("Converteer");
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_convert_webview;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
