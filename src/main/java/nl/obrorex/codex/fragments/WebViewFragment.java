/*
 * Shows a web page in a WebView taken from a layout that must hold a view with id webview. The
 * URL, layout, transparent background and an event listener class are chosen through arguments.
 * Links that start with the base URL load in place, and others are handed to an external app.
 * Creation, destruction, page start, finish and error, and dialog cancellation are reported to an
 * optional EventListener; page callbacks also go to the deprecated Listener. A progress dialog is
 * shown while pages load.
 */
package nl.obrorex.codex.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.obrorex.codex.R;
import nl.obrorex.codex.reflection.AllocationUtils;

public class WebViewFragment extends Fragment {
  private Listener mListener;
  private EventListener mEventListener;

  private ProgressDialog mProgressDialog;
  private WebView mWebView;
  private String mBaseUrl;
  private int mLayoutResourceId = R.layout.fragment_web_view;
  private boolean mHasTransparentBackground = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle arguments = getArguments();

    if (arguments != null) {
      // The containsKey check keeps a URL already given to loadUrl before onCreate when the
      // arguments hold none.
      mBaseUrl = arguments.containsKey(Arguments.sUrl) ? arguments.getString(Arguments.sUrl) : mBaseUrl;
      mLayoutResourceId = arguments.getInt(Arguments.sLayoutResourceId, mLayoutResourceId);
      mHasTransparentBackground = arguments.getBoolean(Arguments.sHasTransparentBackground, mHasTransparentBackground);

      if (arguments.containsKey(Arguments.sEventListenerClassName)) {
        String event_listener_class_name = arguments.getString(Arguments.sEventListenerClassName);
        // When this key is absent, mEventListener stays null and dispatchEvent does nothing.
        mEventListener = AllocationUtils.createSilently(EventListener.class, event_listener_class_name);
      }
    }
    super.onCreate(savedInstanceState);

    // One dialog per fragment, shown and hidden by the page callbacks and dismissed in onDestroy.
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setMessage(getString(R.string.webview_fragment_loading));
    mProgressDialog.setCancelable(true);
    mProgressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        // The cancel event carries the dialog itself as its data.
        dispatchEvent(Event.PROGRESS_DIALOG_CANCELLED, mProgressDialog);
      }
    });

    dispatchEvent(Event.ON_CREATE);
  }

  @Override
  public void onDestroy() {
    // Stopped first, so a page still loading does not show the dialog again after it is gone.
    if (mWebView != null) {
      mWebView.stopLoading();
    }
    mProgressDialog.dismiss();

    dispatchEvent(Event.ON_DESTROY);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragment_view = inflater.inflate(mLayoutResourceId, container, false);

    mWebView = (android.webkit.WebView)fragment_view.findViewById(R.id.webview);
    if (mWebView == null) {
      throw new RuntimeException("WebViewFragment layout does not contain a WebView with id \"webview\"");
    }

    if (mHasTransparentBackground) {
      makeWebViewTransparent(mWebView);
    }

    mWebView.setWebViewClient(new CustomWebViewClient());

    // With no URL yet, nothing loads until loadUrl is called.
    if (mBaseUrl != null) {
      mWebView.loadUrl(mBaseUrl);
    }

    return fragment_view;
  }

  @Deprecated
  public void setListener(Listener listener) {
    mListener = listener;
  }

  /**
   * The URL also becomes the new base that decides which links stay in the view. Before the view
   * exists it is only stored, and onCreateView loads it.
   */
  public void loadUrl(String url) {
    mBaseUrl = url;

    if (mWebView != null) {
      mWebView.loadUrl(url);
    }
  }

  protected WebView getWebView() {
    return mWebView;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private static void makeWebViewTransparentApi11(WebView webview) {
    webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * The transparent color is applied on every version; from API 11 the view is also switched to a
   * software layer.
   */
  private static void makeWebViewTransparent(WebView webview) {
    webview.setBackgroundColor(Color.TRANSPARENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      makeWebViewTransparentApi11(webview);
    }
  }

  private void dispatchEvent(Event event) {
    dispatchEvent(event, null);
  }

  /**
   * data is the page URL for page events, the dialog for a cancel, and null for create and
   * destroy.
   */
  private void dispatchEvent(Event event, Object data) {
    if (mEventListener != null) {
      mEventListener.onWebViewFragmentEvent(this, event, data);
    }
  }

  class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A plain prefix test. With base B, a link starting with B loads here and any other goes to
      // the system; with no base, every link loads here. Returning true means the view never loads
      // the URL by itself.
      if (mBaseUrl != null && !url.startsWith(mBaseUrl)) {
        Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          startActivity(browser_intent);
        } catch (ActivityNotFoundException e) {
          // No installed app handles the link, so the current page stays.
        }
      } else {
        view.loadUrl(url);
      }
      return true;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap icon) {
      // Shown on every page start, including links followed inside the view.
      mProgressDialog.show();

      if (mListener != null)
        mListener.onPageStarted(view, url, icon);

      dispatchEvent(WebViewFragment.Event.ON_PAGE_STARTED, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
      // Hidden rather than dismissed so the same dialog can be shown again for the next page.
      mProgressDialog.hide();

      if (mListener != null)
        mListener.onPageFinished(view, url);

      dispatchEvent(Event.ON_PAGE_FINISHED, url);
    }

    /**
     * The error event carries the failing URL; the deprecated listener receives the full error
     * details first.
     */
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
      if (mListener != null)
        mListener.onReceivedError(view, errorCode, description, failingUrl);

      dispatchEvent(Event.ON_PAGE_ERROR, failingUrl);
    }
  }

  public interface EventListener {
    void onWebViewFragmentEvent(WebViewFragment webViewFragment, Event event, Object data);
  }

  public static class Arguments {
    public static String sUrl = "URL";
    public static String sLayoutResourceId = "LAYOUT_RESOURCE_ID";
    public static String sHasTransparentBackground = "HAS_TRANSPARENT_BACKGROUND";
    public static String sEventListenerClassName = "EVENT_LISTENER_CLASS_NAME";
  }

  @Deprecated
  public interface Listener {
    void onPageStarted(android.webkit.WebView view, String url, Bitmap icon);

    void onPageFinished(android.webkit.WebView view, String url);

    void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl);
  }

  public static enum Event {
    ON_CREATE,
    ON_DESTROY,
    ON_PAGE_STARTED,
    ON_PAGE_FINISHED,
    ON_PAGE_ERROR,
    PROGRESS_DIALOG_CANCELLED
  }
}
