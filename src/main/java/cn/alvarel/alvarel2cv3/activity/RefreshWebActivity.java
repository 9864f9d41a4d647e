/*
 * Shows the page from the url extra in a JavaScript-enabled WebView inside a
 * MaterialRefreshLayout. initViews wires the clients and the refresh listener before loading, so
 * the first load already updates the title and ends the spinner.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The web page url in a WebView; pulling down reloads it. The toolbar shows the page's title.
 */
@EActivity(R.layout.activity_refresh_web)
public class RefreshWebActivity extends BaseToolbarActivity {
    @Extra("url")
    String url;
    @ViewById(R.id.mWebRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.refreshWebView)
    WebView webView;

    @AfterViews
    void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Called for the first load and for every reload, so the spinner started by a pull
                // always stops once a page finishes.
                refreshLayout.finishRefresh();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reloads the page the WebView currently shows, which may differ from url after
                // in-page navigation.
                webView.reload();
            }
        });
        webView.loadUrl(url);
    }
}
