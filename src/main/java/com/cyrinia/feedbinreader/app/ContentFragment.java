/*
 * Shows one feed entry: its title, feed title and date as text, and its HTML content in a WebView,
 * all taken from the arguments bundle. Tapping the entry title opens the entry URL, and tapping
 * the feed title opens the site URL, each with an ACTION_VIEW intent. The hosting activity must be
 * an EntryDetailsActivity. It gets a touch listener on the WebView once the activity is created
 * and loses it on destroy. The WebView is paused and resumed with the fragment and destroyed in
 * onDestroy.
 */
package com.cyrinia.feedbinreader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrinia.feedbinreader.EntryDetailsActivity;
import com.cyrinia.feedbinreader.R;

public class ContentFragment extends Fragment {


    private WebView mWebView;

    private static final String MIME_TYPE_TEXT_HTML = "text/html";
    /**
     * The style caps images, iframes and divs at the page width and lets their height follow, so
     * they shrink to fit while keeping their proportions.
     */
    private static final String HTML_HEADER
            = "<html><head><style type='text/css'>img{max-width:100%; height:auto;} " +
              "iframe{max-width:100%; height:auto;} div{max-width:100%; height:auto;}" +
              "</style></head><body>";
    private static final String HTML_FOOTER = "</body></html>";

    public static final String ARGS_FIT_IMAGES = "fit_images";
    public static final String ARGS_ID         = "id";
    public static final String ARGS_TITLE      = "title";
    public static final String ARGS_FEED_TITLE = "feed_title";
    public static final String ARGS_PUBLISHED  = "published";
    public static final String ARGS_READ       = "read";
    public static final String ARGS_CONTENT    = "content";
    public static final String ARGS_URL        = "url";
    public static final String ARGS_SITE_URL   = "site_url";


    /**
     * args should carry the ARGS_ keys below; onCreateView and updateContent read them back, and a
     * missing ARGS_FIT_IMAGES counts as true.
     */
    public static ContentFragment newInstance(Bundle args) {
        ContentFragment f = new ContentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_content, container, false);

        Bundle args = getArguments();

        TextView entryTitle = (TextView) v.findViewById(R.id.entry_title);
        entryTitle.setText(args.getString(ARGS_TITLE));
        entryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent entryIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(args.getString(ARGS_URL)));
                startActivity(entryIntent);
            }
        });

        TextView feedTitle = (TextView) v.findViewById(R.id.feed_title);
        feedTitle.setText(args.getString(ARGS_FEED_TITLE));
        feedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent feedIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(args.getString(ARGS_SITE_URL)));
                startActivity(feedIntent);
            }
        });

        TextView entryPublished = (TextView) v.findViewById(R.id.entry_date);
        entryPublished.setText(args.getString(ARGS_PUBLISHED));

        mWebView = (WebView) v.findViewById(R.id.entry_content);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        updateContent(args, args.getString(ARGS_CONTENT));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EntryDetailsActivity) getActivity()).setImmersiveModeOnTouchListener(mWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            ((EntryDetailsActivity) getActivity()).removeImmersiveModeOnTouchListener(mWebView);
            mWebView.destroy();
            // Clearing the field makes a later onDestroy skip this block; updateContent must not
            // be called after this point.
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps the fit-images choice from the arguments. This is valid only while the view exists,
     * since it writes to the WebView created in onCreateView.
     */
    public void updateContent(String content) {
        updateContent(getArguments(), content);
    }

    public void updateContent(Bundle args, String content) {
        if (args.getBoolean(ARGS_FIT_IMAGES, true)) {
            // A null base URL leaves the page on about:blank, so relative links and image paths in
            // the content have no base to resolve against.
            mWebView.loadDataWithBaseURL(null, HTML_HEADER + content + HTML_FOOTER,
                    MIME_TYPE_TEXT_HTML, "UTF-8", null);
        } else {
            // Without the wrapper, the content's own markup and sizes apply unchanged.
            mWebView.loadDataWithBaseURL(null, content,
                    MIME_TYPE_TEXT_HTML, "UTF-8", null);
        }
    }


}
