/*
 * Runs an HTTP request on a background thread and reports the outcome to a listener on the main
 * thread. A subclass supplies the request builder and the parser that turns an HTTP response into
 * a RestResponse. execute broadcasts BEGIN, shows the optional progress dialog and builds the
 * request on the calling thread, then starts a thread whose response passes through
 * handleResponse. The result handlers post to the handler made at construction, so the dialog and
 * the listener are touched only on the main thread; a build error goes through handleBuildFailure,
 * which also broadcasts END.
 */
package nl.obrorex.codex.rest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.utils.IntentUtils;

import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestRequest {
  public interface ResultListener {
    void onRestRequestSuccess(RestResponse response);
    void onRestRequestFailure(RestResponse response, CustomError error);
  }

  private static final Logger sLogger = LoggerFactory.getLogger(RestRequest.class);

  /**
   * Each action name is the full class name plus a suffix, for example
   * nl.obrorex.codex.rest.RestRequest.BEGIN.
   */
  public static final String BROADCAST_ACTION_BEGIN   = RestRequest.class.getName() + ".BEGIN";
  public static final String BROADCAST_ACTION_END     = RestRequest.class.getName() + ".END";
  public static final String BROADCAST_ACTION_SUCCESS = RestRequest.class.getName() + ".SUCCESS";
  public static final String BROADCAST_ACTION_FAILURE = RestRequest.class.getName() + ".FAILURE";

  private final Context mContext;
  private AlertDialog mProgressDialog;
  private ResultListener mResultListener;
  /**
   * Guards mResultListener, so a listener set from another thread is replaced either before or
   * after a posted callback reads and calls it, not in between.
   */
  private Lock mResultListenerLock = new ReentrantLock();

  private final Handler mHandler;

  public RestRequest(Context context) {
    mContext = context;
    mHandler = new Handler();

    // The check comes after the Handler is created, so a request that survives construction holds
    // a Handler bound to the main looper.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new RuntimeException("must create RestRequest on the main thread");
    }
  }

  /**
   * Takes effect only if called before execute, which shows the dialog only when it exists; it
   * cannot be cancelled by the user, so only the result handlers or a build failure close it.
   */
  public void setProgressDialog(int messageResourceId) {
    mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setCancelable(false);
    mProgressDialog.setMessage(mContext.getString(messageResourceId));
  }

  public void setResultListener(ResultListener resultListener) {
    mResultListenerLock.lock();
    mResultListener = resultListener;
    mResultListenerLock.unlock();
  }

  public final void execute() {
    // should call execute on UI thread so progressDialog can be shown
    IntentUtils.broadcast(getContext(), BROADCAST_ACTION_BEGIN);
    if (mProgressDialog != null) {
      mProgressDialog.show();
    }

    // Building happens on the calling thread; only the network call and the parsing run on the new
    // thread.
    try {
      // create the httpRequest
      final HttpRequest httpRequest = getHttpRequestBuilder().build();

      // execute
      new Thread(new Runnable() {
        @Override
        public void run() {
          HttpResponse httpResponse = httpRequest.execute(getContext());
          handleResponse(httpResponse);
        }
      }).start();
    } catch (RuntimeException e) {
      // RuntimeException is caught first and logged as a thread mistake; any other exception, such
      // as a checked one from getHttpRequestBuilder, gets a generic log, and both paths report
      // through handleBuildFailure.
      e.printStackTrace();
      sLogger.error("make sure you call execute() from the main thread");

      handleBuildFailure();
    } catch (Exception e) {
      e.printStackTrace();
      sLogger.error("execute() failed due to exception: " + e.getMessage());

      handleBuildFailure();
    }
  }

  /**
   * Runs on the thread that called execute, so the dialog is cancelled directly here;
   * handleFailure then posts the listener call with a null response and a TECHNICAL error.
   */
  private void handleBuildFailure() {
    // unlock UI
    IntentUtils.broadcast(getContext(), BROADCAST_ACTION_END);
    if (mProgressDialog != null) {
      mProgressDialog.cancel();
    }
    handleFailure(null, new CustomError().setCategory(CustomError.Category.TECHNICAL).setMessage("request build error").setLocalizedMessage("het verzoek kon niet worden gemaakt"));
  }

  /**
   * Checks run in order: connection, then a 2xx status, then parsing, then the response's own
   * status. The first failure ends the handling, so exactly one of handleFailure or handleSuccess
   * is called.
   */
  private void handleResponse(HttpResponse httpResponse) {
    // A null result from HttpRequest.execute is reported as no connection.
    if (httpResponse == null) {
      CustomError error = new CustomError()
          .setCategory(CustomError.Category.TECHNICAL)
          .setMessage("no connection")
          .setLocalizedMessage("geen verbinding");
      handleFailure(null, error);
      return;
    }

    // Any 2xx status, such as 201, is no failure here; the body is still parsed below.
    if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {

      // The failing status, for example 404, becomes the error's code, and the body is never
      // parsed.
      CustomError error = new CustomError()
          .setCategory(CustomError.Category.TECHNICAL)
          .setCode(httpResponse.getStatusLine().getStatusCode())
          .setMessage("request failed (status code)")
          .setLocalizedMessage("de server kon het verzoek niet afhandelen");
      handleFailure(null, error);
      return;
    }

    RestResponse response;
    // Any exception from the subclass parser, including a runtime one, becomes a parsing error
    // with no response.
    try {
      response = createRestResponse(httpResponse);
    } catch (Exception e) {
      CustomError error = new CustomError()
          .setCategory(CustomError.Category.TECHNICAL)
          .setMessage("rest parsing error")
          .setLocalizedMessage("het antwoord van de server was niet leesbaar");
      handleFailure(null, error);
      return;
    }

    // A parsed response that reports itself not ok is passed on together with its own error, so
    // the listener can read both.
    if (!response.isOk()) {
      handleFailure(response, response.getError());
      return;
    }

    handleSuccess(response);
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * May be called from the worker thread; posting moves the dialog cancel and the listener call to
   * the main thread. Without a listener nothing is called or broadcast, and the FAILURE broadcast
   * carries the error.
   */
  protected void handleFailure(final RestResponse response, final CustomError error) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null) {
          mProgressDialog.cancel();
        }

        RestRequest.this.mResultListenerLock.lock();
        try {
          if (mResultListener != null) {
            mResultListener.onRestRequestFailure(response, error);
            IntentUtils.broadcast(getContext(), BROADCAST_ACTION_FAILURE, error);
          }
        } finally {
          RestRequest.this.mResultListenerLock.unlock();
        }
      }
    });
  }

  /**
   * Posts to the main thread like handleFailure; only when a listener is set does it call the
   * listener and broadcast SUCCESS, with no error attached.
   */
  protected void handleSuccess(final RestResponse response) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null) {
          mProgressDialog.cancel();
        }

        RestRequest.this.mResultListenerLock.lock();
        try {
          if (mResultListener != null) {
            mResultListener.onRestRequestSuccess(response);
            IntentUtils.broadcast(getContext(), BROADCAST_ACTION_SUCCESS);
          }
        } finally {
          RestRequest.this.mResultListenerLock.unlock();
        }
      }
    });
  }

  /**
   * Any exception thrown while building the request is caught in execute and reported as a failure.
   */
  protected abstract HttpRequestBuilder getHttpRequestBuilder() throws Exception;
  /**
   * Runs on the worker thread and receives only responses with a 2xx status; a thrown exception is
   * reported as a parsing error.
   */
  protected abstract RestResponse createRestResponse(HttpResponse httpResponse) throws Exception;
}
