/*
 * Displays one of four fixed web pages (privacy policy, terms, FAQ, how it works) in a WebView,
 * picked by the "load_html_for" intent extra. onCreate inflates the layout, sets up the toolbar,
 * attaches a chrome client that drives the progress bar and a view client that keeps link
 * navigation inside the WebView, and then loads the page that matches the extra. The toolbar's
 * left area and the back key both close the screen with a right-slide animation.
 */
package com.telvazo.customer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.utils.ResourceUtils;

public class HtmlPageLoadActivity extends Activity implements View.OnClickListener {
    public static final String HTML_PRIVACY_POLICY = "privacy_policy";
    public static final String HTML_TERMS_CONDITION = "terms_and_condition";
    public static final String HTML_FAQ = "help";
    public static final String HTML_HOW_IT_WORKS = "how_it_works";
    ImageView imgLeftToolbar;
    TextView tvCenterToolbar;
    ImageView imgCenterToolbar;
    RelativeLayout relativeRihgtToolbar;
    RelativeLayout relativeLeftToolbar;
    private WebView webView_terms = null;
    private Toolbar toolbar;
    ProgressBar progressBar1 = null;
    boolean ispageLoaded;
    /**
     * Holds one of the HTML_* keys from the intent; it selects both the toolbar title and the URL.
     */
    private String loadHTML = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_terms_conditions);

            // Callers must pass one of the HTML_* constants under this key.
            loadHTML = getIntent().getStringExtra("load_html_for");

            // Must run before the branches below, because it assigns tvCenterToolbar, which they
            // set the title on.
            setToolBar();

            webView_terms = (WebView) findViewById(R.id.webView_terms);
            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar1.setMax(100);
            // Progress reports from this client feed setValue and hide the bar at 100.
            webView_terms.setWebChromeClient(new MyWebViewClient());
            webView_terms.setWebViewClient(new WebViewOverrideUrl());

            WebSettings settings = webView_terms.getSettings();
            // JavaScript is enabled for every page this screen loads.
            settings.setJavaScriptEnabled(true);

            // A key that matches none of the four constants loads nothing and leaves the toolbar
            // title as the layout defines it.
            if (loadHTML.equals(HTML_PRIVACY_POLICY)) {

                tvCenterToolbar.setText(ResourceUtils.getString(R.string.privacy_policy));
                webView_terms.loadUrl("https://taxi-app.example/page/privacy-policy");


            } else if (loadHTML.equals(HTML_TERMS_CONDITION)) {

                tvCenterToolbar.setText(ResourceUtils.getString(R.string.terms_and_condition));

                webView_terms.loadUrl("https://taxi-app.example/page/term-condition");


            } else if (loadHTML.equals(HTML_FAQ)) {
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.FAQ));

                webView_terms.loadUrl("https://taxi-app.example/page/faq");


            } else if (loadHTML.equals(HTML_HOW_IT_WORKS)) {
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.how_it_works));

                webView_terms.loadUrl("https://www.taxi-app.example/page/how-it-work-rider");


            }


            ispageLoaded = true;

            // Starts the bar at zero; MyWebViewClient then raises it as the page loads.
            progressBar1.setProgress(0);
        } catch (Exception e) {

            // Any failure during setup is printed, and the activity stays open with whatever was
            // already set up.
            e.printStackTrace();
        }


    }


    /**
     * Keeps link navigation inside the WebView.
     */
    private class WebViewOverrideUrl extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links in this WebView instead
            // of handing them to another app.
            view.loadUrl(url);
            return true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // tracks page loading progress
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // hide the progress bar once the page has fully loaded
            if (progress >= 100) {
                progressBar1.setVisibility(View.GONE);
            }

            // Also runs after the bar has been hidden, so the stored progress ends at the final
            // value reported.
            setValue(progress);

            super.onProgressChanged(view, progress);
        }

    }

    /**
     * Sets up the toolbar title and back button.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);

        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            // The left toolbar area acts as a back button, using the same exit animation as
            // onBackPressed.
            case R.id.relative_toolbarleft:
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
        }

    }

    /**
     * Updates the page loading progress bar.
     *
     * @param newProgress
     *
     */
    public void setValue(int newProgress) {
        progressBar1.setProgress(newProgress);
    }

    @Override
    public void onBackPressed() {

        // Bypasses the default back handling so the right-slide exit animation is applied.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

    }
}
