/*
 * Runs one HTTP request on a loader background thread and turns the outcome into either a parsed
 * business object or an ExceptionDetail carrying an error code and a localized message. Callers
 * configure it through Builder, since the constructor is private; build() turns the param and
 * header builders into maps and installs the handler. Each start calls forceLoad, and
 * loadInBackground then calls loadData. loadData sends the request through runInRequest with up to
 * three attempts, hands the HttpResult to the handler, and maps every exception to an
 * ExceptionDetail. Between steps it checks isStarted, so a stopped or reset loader abandons its
 * work, and results are delivered only while the loader is started.
 */
package com.jaltatia.mobile.leviathan.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.jaltatia.mobile.leviathan.R;
import com.jaltatia.mobile.leviathan.entity.ExceptionDetail;
import com.jaltatia.mobile.leviathan.entity.UploadEntity;
import com.jaltatia.mobile.leviathan.exception.DataErrorException;
import com.jaltatia.mobile.leviathan.exception.HttpNotFoundException;
import com.jaltatia.mobile.leviathan.exception.InternalServerErrorException;
import com.jaltatia.mobile.leviathan.exception.NetworkUnavailableException;
import com.jaltatia.mobile.leviathan.exception.TwoGSlowConnectionException;
import com.jaltatia.mobile.leviathan.net.HttpCacheManager;
import com.jaltatia.mobile.leviathan.net.HttpResult;
import com.jaltatia.mobile.leviathan.net.HttpSessionUCManager;
import com.jaltatia.mobile.leviathan.utils.BusinessLogicUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BusinessAsyncLoader extends AsyncTaskLoader<Object> {
    /**
     * The same tag string is used by PlainHandler, so request and response logs appear under one
     * tag.
     */
    private static final String TAG = "Business_Packet";

    /**
     * Filled once by the constructor and reused by every load, so repeated starts resend the same
     * url, params, headers and files.
     */
    private BusinessRequest request;
    /**
     * Stays null unless Builder.setHandler was given one; loadData then falls back to a
     * ResponseHandler.
     */
    private BusinessHandler handler;

    /**
     * When true, onCanceled delivers an ExceptionDetail with code Cancelled instead of staying
     * silent.
     */
    private boolean mCancellation;
    /**
     * Selects HttpCacheManager when true and HttpSessionUCManager when false; the Builder default
     * is true.
     */
    private boolean mUseCache;

    /**
     * Tag and bundle are never read here; they are only carried through so callers can identify
     * the loader and recover state via the getters.
     */
    private Object mTag;
    private Bundle mBundle;

    /**
     * Total number of attempts, not retries after the first: the do-while runs with count 0, 1 and
     * 2, then ++count gives 3 and 3 < 3 stops it.
     */
    private static final int RETRY_COUNT = 3;

    {
        // The instance initializer runs before the constructor body, so request is non-null when
        // the constructor assigns its fields.
        request = new BusinessRequest();
    }

    /**
     * Construct business async task loader with params.
     *
     * @param context Context of the async task loader.
     * @param url     Url of a http request.
     * @param method  Http method, ex. GET, POST...
     * @param headers Headers of a http request.
     * @param params  Parameters of a http request.
     * @param files   Upload files of a http request.
     * @param cancellation Whether a cancellation result is delivered when the load is canceled.
     */
    private BusinessAsyncLoader(Context context, String url, String method,
                                Map<String, String> headers, Map<String, String> params, List<UploadEntity> files,
                                Object tag, Bundle bundle, boolean cancellation, boolean useCache) {
        super(context);
        request.url = url;
        request.method = method;
        // A null header map becomes an empty one, so the managers always receive headers; params
        // and files may stay null.
        request.headers = headers == null ? new HashMap<String, String>() : headers;
        request.params = params;
        request.files = files;

        mTag = tag;
        mBundle = bundle;
        mCancellation = cancellation;
        mUseCache = useCache;
    }

    /**
     * Returns tag of the loader.
     *
     * @return Tag of the loader.
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Returns saved bundle of the loader.
     *
     * @return Saved bundle of the loader.
     */
    public Bundle getSavedBundle() {
        return mBundle;
    }

    @Override
    protected void onReset() {
        // Reset also cancels any load in flight through onStopLoading.
        super.onReset();
        onStopLoading();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels rather than pauses. Loader.stopLoading clears the started flag before
        // calling this, so the isContinuing checks in loadData then return null.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        // Calls super.deliverResult directly to skip this class's isStarted filter, so the
        // Cancelled detail reaches the listener even after the loader is stopped. The message
        // includes the loader id.
        super.onCanceled(data);
        if (mCancellation) {
            ExceptionDetail ed = new ExceptionDetail();
            ed.codeError = ExceptionDetail.CodeError.Cancelled;
            ed.message = getContext().getString(R.string.loader_canceled, this.getId());
            super.deliverResult(ed);
        }
    }

    @Override
    public void deliverResult(Object data) {
        // Drops results that arrive while the loader is not started, for example a load that
        // finishes after stop.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No previous result is kept, so every start sends a fresh request.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        // Returns null if the loader was stopped before the background work began.
        return isStarted() ? loadData() : null;
    }

    /**
     * Returns one of three things: the handler's parsed object, an ExceptionDetail, or null when
     * the loader stops at a checkpoint.
     */
    private final Object loadData() {
        if (!isContinuing()) {
            return null;
        }

        Object data = null;
        HttpResult result = null;
        IOException ex = null;
        try {
            int count = 0;
            // Retry the request on I/O failures, rethrowing the last one if all attempts fail.
            do {
                try {
                    result = runInRequest(request);
                    // Clears the failure from an earlier attempt, so a success on the second or
                    // third try is not rethrown.
                    ex = null;
                    if (!isContinuing()) {
                        // The finally block still closes result on this early return.
                        return null;
                    }
                    break;
                } catch (IOException e) {
                    ex = e;
                }
            } while (++count < RETRY_COUNT);

            if (ex != null) {
                // Rethrows the last I/O failure so the catch chain below maps it; a
                // SocketTimeoutException still reaches its own branch.
                throw ex;
            }

            if (handler == null)
                handler = new ResponseHandler();
            // For any response code other than 200, handleResult throws HttpNotFoundException,
            // InternalServerErrorException or DataErrorException; those are caught below ahead of
            // the generic RuntimeException branch.
            Object processed = handler.handleResult(result);
            if (!isContinuing()) {
                return null;
            }
            data = processed;
        } catch (NetworkUnavailableException e) {
            String errorMsg = getContext().getString(R.string.network_unavailable);
            // An empty localized string falls back to the _def resource; the slow-connection
            // branch below does the same.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getContext().getString(R.string.network_unavailable_def);
            }
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ConnectFailed, errorMsg);
            Log.e(TAG, "", e);
        } catch (TwoGSlowConnectionException e) {
            String errorMsg = getContext().getString(R.string.slow_connection);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getContext().getString(R.string.slow_connection_def);
            }
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.SlowConnection, errorMsg);
            Log.e(TAG, "", e);
        } catch (DataErrorException e) {
            // DataErrorException is what handleResult throws for codes other than 200, 404 and
            // 500; the caller sees ServerInternalError.
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ServerInternalError,
                    R.string.server_data_error);
            Log.e(TAG, "", e);
        } catch (InternalServerErrorException e) {
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ServerInternalError,
                    R.string.server_internal_error);
            Log.e(TAG, "", e);
        } catch (HttpNotFoundException e) {
            // A 404 is reported as ConnectFailed with its own message rather than as a server
            // error.
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ConnectFailed,
                    R.string.http_not_found);
            Log.e(TAG, "", e);
        } catch (SocketTimeoutException e) {
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ConnectFailed,
                    R.string.network_unavailable_def);
            Log.e(TAG, "", e);
        } catch (IOException e) {
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ConnectFailed,
                    R.string.network_unavailable_def);
            Log.e(TAG, "", e);
        } catch (JSONException e) {
            data = createExceptionDetail(
                    ExceptionDetail.CodeError.ServerInternalError,
                    R.string.server_data_error);
            Log.e(TAG, "", e);
        } catch (RuntimeException e) {
            // A RuntimeException wrapping an IOException counts as a connection failure. Otherwise
            // the code is Unknown and the message comes from the cause if there is one, else from
            // the exception itself.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                data = createExceptionDetail(
                        ExceptionDetail.CodeError.ConnectFailed,
                        R.string.network_unavailable_def);
            } else {
                data = createExceptionDetail(
                        ExceptionDetail.CodeError.Unknown,
                        cause == null ? e.getMessage() : cause.getMessage());
            }
            Log.e(TAG, "", cause != null ? cause : e);
        } catch (Exception e) {
            // Any remaining checked exception becomes Unknown with its own message.
            data = createExceptionDetail(ExceptionDetail.CodeError.Unknown,
                    e.getMessage());
            Log.e(TAG, "", e);
        } finally {
            if (result != null) {
                // Runs on every path, including the early returns after the request and after
                // parsing.
                result.close();
            }
        }

        // A handler that returns null, or a null HttpResult (which handleResult turns into null
        // data), becomes an Unknown error, so a load that finishes while started never yields
        // null.
        if (data == null) {
            data = createExceptionDetail(ExceptionDetail.CodeError.Unknown,
                    R.string.server_data_error);
        }

        return data;
    }

    private final HttpResult runInRequest(BusinessRequest request)
            throws IOException, JSONException {
        // Guards against a null map even though the constructor already replaced one, since
        // request's fields are package-visible.
        if (request.headers == null) {
            request.headers = new HashMap<String, String>();
        }
        // Only whether a session id is set is logged, never its value; header values are likewise
        // left out and only the keys are logged.
        Log.d(TAG, "sessionId----------> " + (request.sessionId == null ? "null" : "***"));
        Log.d(TAG, "request url--------> " + request.url);
        Log.d(TAG, "request method-----> " + request.method);
        Log.d(TAG,
                "request params-----> "
                        + (request.params == null ? "" : request.params
                        .toString()));
        Log.d(TAG,
                "request headers----> "
                        + (request.headers == null ? "" : request.headers
                        .keySet().toString()));
        Log.d(TAG, "request files------> " + request.files);
        return mUseCache ?
                HttpCacheManager.getInstance().sendRequest(request.url,
                        request.params, request.headers, request.files, request.method)
                : HttpSessionUCManager.getInstance().sendRequest(request.url,
                request.params, request.headers, request.files, request.method);
    }

    private ExceptionDetail createExceptionDetail(
            ExceptionDetail.CodeError codeError, int msgId) {
        // Resolves the string resource with the loader's context, then builds the detail through
        // the String overload.
        return createExceptionDetail(codeError, getContext().getString(msgId));
    }

    private ExceptionDetail createExceptionDetail(
            ExceptionDetail.CodeError codeError, String errorMsg) {
        ExceptionDetail ed = new ExceptionDetail();
        ed.codeError = codeError;
        ed.message = errorMsg;
        return ed;
    }

    private boolean isContinuing() {
        // The single checkpoint test used throughout loadData; true only while the loader is
        // started.
        return isStarted();
    }

    private final void setHandler(BusinessHandler handler) {
        // Private, so the handler can only be set through Builder.build.
        this.handler = handler;
    }

    /**
     * A builder class for BusinessAsyncLoader instance from outer invoker who
     * can specify some params to BusinessAsyncLoader instance.
     */
    public static class Builder {
        /**
         * Defaults: method POST, cache on, no cancellation result, no handler.
         */
        private String mUrl, mMethod = "POST";
        private BusinessLogicUtil.ParamBuilder mParamBuilder, mHeaderBuilder;
        private List<UploadEntity> mFiles;
        private BusinessHandler mHandler;
        private Object mTag;
        private Bundle mBundle;
        private Context mContext;
        private boolean mCancellation;
        private boolean mUseCache = true;

        /**
         * Construct a Builder with context.
         *
         * @param context Context passed from outer invoker who would like to
         *                convert Business data.
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Set the url.
         *
         * @param url Url of the request.
         */
        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Set the builder of the request headers.
         *
         * @param builder Header parameter builder.
         */
        public Builder setHeaderBuilder(BusinessLogicUtil.ParamBuilder builder) {
            mHeaderBuilder = builder;
            return this;
        }

        /**
         * Set the builder of the request parameters.
         *
         * @param builder Parameter builder.
         */
        public Builder setParamBuilder(BusinessLogicUtil.ParamBuilder builder) {
            mParamBuilder = builder;
            return this;
        }

        /**
         * Set the files uploaded with the request.
         *
         * @param files Uploaded file entity list.
         */
        public Builder setFiles(List<UploadEntity> files) {
            mFiles = files;
            return this;
        }

        /**
         * Set handler which will convert the business data.
         *
         * @param handler Handler of the async task loader.
         */
        public Builder setHandler(BusinessHandler handler) {
            mHandler = handler;
            return this;
        }

        /**
         * Set method.
         *
         * @param method Method String.
         * @return Builder itself.
         */
        public Builder setMethod(String method) {
            mMethod = method;
            return this;
        }

        /**
         * Use tag to specify the loader.
         */
        @Deprecated
        public Builder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder useCache(boolean use) {
            mUseCache = use;
            return this;
        }

        /**
         * Saved bundle for the loader.
         */
        public Builder setSavedBundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        /**
         * Cancellation will be received when the load is canceled.
         */
        public Builder returnCancellation() {
            mCancellation = true;
            return this;
        }

        /**
         * Create a AsyncTaskLoader instance.
         *
         * @return BusinessAsyncLoader instance.
         */
        public BusinessAsyncLoader build() {
            // A missing header builder gives null headers, which the constructor turns into an
            // empty map; a missing param builder leaves params null.
            BusinessAsyncLoader instance = new BusinessAsyncLoader(mContext, mUrl,
                    mMethod, mHeaderBuilder == null ? null : mHeaderBuilder.build(),
                    mParamBuilder == null ? null : mParamBuilder.build(), mFiles, mTag, mBundle,
                    mCancellation, mUseCache);
            // Installed after construction; a null handler here is replaced by ResponseHandler at
            // load time.
            instance.setHandler(mHandler);
            return instance;
        }
    }
}
