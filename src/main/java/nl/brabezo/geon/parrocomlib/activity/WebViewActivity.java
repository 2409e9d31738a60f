/*
 * Hosts one WebView with JavaScript and DOM storage enabled. It loads the "url" extra on first
 * creation and restores the page history from saved state after recreation. A chrome client drives
 * a progress bar and copies each page title into the toolbar, while the view client keeps
 * navigation inside the view. Back steps through the WebView history before leaving the activity,
 * while the toolbar's up arrow finishes the activity at once.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import nl.brabezo.geon.parrocomlib.R;

/**
 * Shows a web page of the app's own services (the "url" extra, e.g. the parent's yearbook) inside
 * the app, with the page title in the toolbar.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ProgressBar progressBar = findViewById(R.id.webview_progress);
        webView = findViewById(R.id.webview_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Links stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never load pages with an invalid certificate
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible while a page loads, e.g. at a progress of 40, and is hidden
                // at 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getSupportActionBar().setTitle(title);
            }
        });

        // After recreation the saved state is used instead of the URL, so the user stays on the
        // current page and keeps its history.
        if (savedInstanceState == null) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the back and forward list, which restoreState in onCreate reads back.
        webView.saveState(outState);
    }

    /**
     * Back walks back through the pages first.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
