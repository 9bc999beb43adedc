/*
 * Fragment that shows one channel's page in a WebView and loads it lazily, once, after both
 * onActivityCreated has run and the fragment has become visible. newInstance stores the channel
 * values as arguments, and onCreate reads them back. Each load request and the first full load are
 * counted in SettingStore under the con/ch pair. Links the user taps open in another activity or a
 * system handler. Download requests go to one AdTracker per URL.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.mibelor.maid.main.model.AdTracker;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;
import com.mibelor.maid.main.model.ChannelInfo;
import com.mibelor.maid.core.AliWebViewActivity;

public class CpuAdFragment extends Fragment {

  private WebView webView;
  /**
   * Maps each download URL to its tracker, so a repeated download of the same URL restarts the
   * existing tracker instead of creating a new one.
   */
  public Map<String, AdTracker> downloadTasks = new HashMap<>();
  /**
   * Holds the tracker created most recently by the download listener.
   */
  public AdTracker downloadTask = new AdTracker();
  private Context context;
  private int pos;
  private View rootView;
  private int con;
  private int ch;
  private String link;
  private boolean created;
  private boolean userVisible;
  /**
   * Cleared after the first load, so later visibility changes do not reload the page.
   */
  private boolean needLoad = true;
  /**
   * Makes sure the success count rises only once per view lifetime; onDestroyView resets it.
   */
  private boolean loadSuccess = false;
  private SettingStore statistics;
  private String currentLink;
  private SharedPreferences prefs;
  private int redirectCount = 0;
  private ScrollView preloadingView;
  private FrameLayout webViewContainer;

  /**
   * Configures the WebView held in the field, not a new one, attaches the clients, and then starts
   * loading the given link.
   */
  private WebView setupWebView(String link) {
    this.webView.setVerticalScrollBarEnabled(true);
    this.webView.setHorizontalScrollBarEnabled(false);
    WebSettings webSettings = this.webView.getSettings();
    // Without a network connection, prefer cached pages
    if (!DeviceIdUtils.isNetworkAvailable(context)) {
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
    webSettings.setJavaScriptEnabled(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/webcache");
    webSettings.setAppCacheEnabled(true);
    this.webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A non-empty hit-test extra means the navigation came from a tapped link or image.
        // Navigations without one, such as script or server redirects, fall through to super so
        // the WebView loads them itself.
        if (!(webView == null || view == null || url == null)) {
          if (webView != null) {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult != null && !TextUtils.isEmpty(hitTestResult.getExtra())) {
              redirectCount++;
              // The counter is incremented just before this check and reset to 0 inside it. tel:,
              // sms: and mailto: URLs go to the system ACTION_VIEW handler, and every other URL
              // goes to AliWebViewActivity as "detail_url". Returning true stops this WebView from
              // loading the URL.
              if (redirectCount >= 1) {
                redirectCount = 0;
                Intent intent;
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                  intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                  intent = new Intent(context, AliWebViewActivity.class);
                  intent.putExtra("detail_url", url);
                }
                context.startActivity(intent);
              } else {
                view.loadUrl(url);
              }
              return true;
            }
          }
        }
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    this.webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView webView, int progress) {
        // The preloading view stays visible up to 10 percent progress and is hidden from 11
        // onward.
        preloadingView.setVisibility(progress <= 10 ? View.VISIBLE : View.GONE);
        if (progress == 100 && !loadSuccess) {
          statistics.setChannelGetSuccessCount(statistics.getChannelGetSuccessCount(con, ch) + 1, con, ch);
          Log.v("CpuAdFragment", "isAlreadyLoadSuccess");
          loadSuccess = true;
        }
        super.onProgressChanged(webView, progress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
      }

    });
    this.webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // If a URL is seen for the first time, a tracker is created for it, stored in the map, and
        // also kept in downloadTask before the download starts.
        AdTracker task;
        if (downloadTasks.containsKey(url)) {
          task = downloadTasks.get(url);
        } else {
          downloadTask = new AdTracker(context);
          downloadTask.setDownloadUrl(url);
          downloadTasks.put(url, downloadTask);
          task = downloadTask;
        }
        task.startDownload();
      }
    });
    this.webView.loadUrl(link);
    return this.webView;
  }

  /**
   * 获取CpuAdFragment实例
   */
  public static CpuAdFragment newInstance(ChannelInfo channelInfo) {
    // The values are put in the arguments Bundle under the same keys that onCreate reads, so they
    // are restored when the fragment is re-created.
    CpuAdFragment fragment = new CpuAdFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("pos", channelInfo.getPos());
    bundle.putInt("con", channelInfo.getCon());
    bundle.putInt("ch", channelInfo.getCh());
    bundle.putString("link", channelInfo.getLink());
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Called from both onActivityCreated and setUserVisibleHint, because either may come first. Only
   * the second of the two calls finds both flags set and loads the page.
   */
  private void loadIfReady() {
    if (created && userVisible) {
      if (needLoad) {
        loadChannelPage();
        needLoad = false;
      }
    }
  }

  private void loadChannelPage() {
    // When no link was passed, ch is treated as a bit flag, and its count of trailing zero bits
    // picks the stored URL. For example, ch=8 goes 8→4→2→1, giving chIndex 3 and the key
    // "channelType3", while ch=6 gives 1. The ch>0 guard keeps the loop from running forever,
    // because 0 % 2 is always 0.
    if (TextUtils.isEmpty(link) && ch > 0) {
      int chType = ch;
      int chIndex = 0;
      while (chType % 2 == 0) {
        chType /= 2;
        ++chIndex;
      }
      String channelLink = prefs.getString("channelType" + chIndex, null);
      Log.v("CpuAdFragment", "channel:" + chIndex + ",channelUrl:" + channelLink);
      link = channelLink;
    }
    currentLink = link;
    // The request count goes up before loading, whether or not the page later finishes.
    statistics.setChannelGetCount(statistics.getChannelGetCount(con, ch) + 1, con, ch);
    webView = setupWebView(link);
  }

  /**
   * Detaches the WebView, pauses it, clears it and destroys it. Setting the field to null makes a
   * second call do nothing, and getWebView returns null afterward.
   */
  public void releaseWebView() {
    if (webView != null) {
      ViewGroup viewGroup = (ViewGroup) webView.getParent();
      if (viewGroup != null) {
        viewGroup.removeView(webView);
      }
      webViewContainer.removeAllViews();
      webView.onPause();
      webView.removeAllViews();
      webView.loadUrl("about:blank");
      webView.freeMemory();
      webView.destroy();
      webView = null;
    }
  }

  public WebView getWebView() {
    return webView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    created = true;

    loadIfReady();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pos = getArguments().getInt("pos");
    con = getArguments().getInt("con");
    ch = getArguments().getInt("ch");
    link = getArguments().getString("link");
    context = getActivity();
    statistics = SettingStoreFactory.getInstance();
    statistics.init(context);
    // MODE_MULTI_PROCESS is used from Honeycomb on, so the channel URLs written by another process
    // are read again here.
    prefs = context.getSharedPreferences("adChannelTab", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The root view is built once and reused, so a view re-created after onDestroyView keeps the
    // same WebView and its page.
    if (rootView == null) {
      rootView = ResourceUtil.inflateLayout(context, "fragment_cpu_ad_content");
      preloadingView = (ScrollView) rootView.findViewById(ResourceUtil.getId(context, "scroll_preloading"));
      webView = (WebView) rootView.findViewById(ResourceUtil.getId(context, "webView"));
      webViewContainer = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "webViewContainer"));
      // The WebView found in the layout is replaced by a new one created here and added to
      // webViewContainer, and that new one is the WebView that setupWebView configures.
      webView = new WebView(context);
      webViewContainer.addView(webView);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The cached root view is removed from its old parent so the next onCreateView can return it
    // again. Resetting loadSuccess lets the next full load be counted.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      parent.removeView(rootView);
    }
    loadSuccess = false;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    context = null;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Visibility comes from setUserVisibleHint, so loading waits until the fragment is actually
    // shown.
    if (getUserVisibleHint()) {
      userVisible = true;
      loadIfReady();
    } else {
      userVisible = false;
    }
  }
}
