/*
 * A per-call request builder that collects method, params, headers, files, tags and flags, then
 * runs the request synchronously or asynchronously through the interceptor of the server type it
 * was created for. Defaults come from that server's HttpCommon. Starting a request locks the
 * builder, so later setter calls are ignored until the request ends. Each finished request resets
 * the builder back to those defaults. Async requests first deliver any cached response, then run
 * the real or mock request. The server hooks, cache write and logging run before the listener is
 * called.
 */
package com.obvobex.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.obvobex.core.http.interfaces.HttpCache;
import com.obvobex.core.http.interfaces.OnHttpListener;
import com.obvobex.core.http.model.FileBody;
import com.obvobex.core.http.model.Method;
import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpArgumentException;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.http.throwables.HttpRequestLockException;
import com.obvobex.core.http.throwables.HttpUnKnownException;
import com.obvobex.core.http.utils.HttpExecutors;
import com.obvobex.core.http.utils.HttpLogger;
import com.obvobex.core.http.utils.HttpUrl;
import com.obvobex.core.support.task.Callable;
import com.obvobex.core.support.task.Continuation;
import com.obvobex.core.support.task.Task;
import com.obvobex.core.utils.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Every server lookup goes through Http.create with the stored server type rather than a held
 * server reference.
 */
public final class HttpBuilder {

    /**
     * These four maps are reused across requests: resetBuilder clears and refills them, and
     * createRequest copies them, so a reset never alters a request already sent.
     */
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final Map<String, FileBody> mFiles;
    private final Map<String, Object> mTags;
    private Class<? extends HttpServer> mServerType;
    private String mPath;
    private Method mMethod = Method.GET;
    /**
     * Set by async and sync once the server's onRequest hook has run, and cleared only in
     * resetBuilder; while set, every setter is a no-op.
     */
    private boolean mRequestLocked = false;
    /**
     * Kept so abort can name the request in flight to the interceptor.
     */
    private Request mLastRequest = null;
    /**
     * Replaced by the common timeout in the constructor's resetBuilder call, so 5000 applies only
     * until then.
     */
    private long mTimeout = 5000L;

    private boolean mJson = false;
    private boolean mDebug = false;
    private boolean mEncode = false;
    /**
     * resetBuilder never clears this, so a mock path set once stays for later requests on this
     * builder.
     */
    private String mMock = null;
    /**
     * No setter touches this; it only mirrors HttpCommon.isMockEnable after each reset, so
     * mock(...) has no effect unless the common flag is on.
     */
    private boolean mMockEnable = false;

    HttpBuilder(Class<? extends HttpServer> serverType, String path) {
        mServerType = serverType;
        mPath = path;
        mTags = new HashMap<>();
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();
        mFiles = new HashMap<>();
        // Loads the common params, headers, timeout and debug/mock flags, so a fresh builder
        // already carries the server-wide defaults.
        resetBuilder();
    }

    public HttpBuilder method(Method method) {
        // While a request is running the change is dropped and the builder returned unchanged; the
        // server's debug mode only adds a log line.
        if(checkLockedForModified()) return this;
        mMethod = method;
        return this;
    }

    public HttpBuilder param(String key, String val) {
        if(checkLockedForModified()) return this;
        // A null key is ignored and a null value removes the key, so param("page", null) drops an
        // earlier "page" entry.
        if (key != null) {
            if (val != null) {
                mParams.put(key, val);
            } else{
                mParams.remove(key);
            }
        }
        return this;
    }

    public HttpBuilder params(Map<String, String> params) {
        if(checkLockedForModified()) return this;
        if (params != null) {
            // Later entries overwrite existing keys; unlike param, a null value here is stored
            // rather than removing the key.
            mParams.putAll(params);
        }
        return this;
    }

    public HttpBuilder file(String key, FileBody val) {
        if(checkLockedForModified()) return this;
        if (key != null) {
            if (val != null) {
                mFiles.put(key, val);
            } else{
                mFiles.remove(key);
            }
        }
        return this;
    }

    public HttpBuilder files(Map<String, FileBody> files) {
        if(checkLockedForModified()) return this;
        if (files != null) {
            mFiles.putAll(files);
        }
        return this;
    }

    public HttpBuilder tag(String key, Object value) {
        if(checkLockedForModified()) return this;
        if (key != null) {
            if (value != null) {
                mTags.put(key, value);
            } else{
                mTags.remove(key);
            }
        }
        return this;
    }

    public HttpBuilder tags(Map<String, Object> tags) {
        if(checkLockedForModified()) return this;
        if (tags != null) {
            mTags.putAll(tags);
        }
        return this;
    }

    public HttpBuilder header(String key, String val) {
        if(checkLockedForModified()) return this;
        if (key != null) {
            if (val != null) {
                mHeaders.put(key, val);
            } else {
                mHeaders.remove(key);
            }
        }
        return this;
    }

    public HttpBuilder headers(Map<String, String> headers) {
        if(checkLockedForModified()) return this;
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public HttpBuilder timeout(long timeout) {
        if(checkLockedForModified()) return this;
        mTimeout = timeout;
        return this;
    }

    public HttpBuilder encode(boolean encode) {
        if(checkLockedForModified()) return this;
        mEncode = encode;
        return this;
    }

    public HttpBuilder mock(String mock) {
        if(checkLockedForModified()) return this;
        mMock = mock;
        return this;
    }

    public HttpBuilder json(boolean json) {
        if(checkLockedForModified()) return this;
        mJson = json;
        return this;
    }

    public HttpBuilder debug(boolean debug) {
        if(checkLockedForModified()) return this;
        mDebug = debug;
        return this;
    }

    /**
     * Does nothing unless a request has started and not yet finished, because only then is the
     * builder locked with a last request set.
     */
    public void abort(Context context) {
        if(mLastRequest != null && isLockedRequest()){
            createServer().getInterceptor().abortRequest(context, mLastRequest);
        }
    }

    public void async(final Context context, final OnHttpListener listener) {
        // The failure is reported on the caller's thread, not posted to the UI thread, and the
        // running request is left untouched.
        if(isLockedRequest()) {
            if(listener != null) {
                listener.onFailure(new HttpRequestLockException(null, "In the request, the data can not be modified"));
            }
            return;
        }

        if(context == null){
            if(listener != null) {
                listener.onFailure(new HttpArgumentException(null, "The calling method execute must have context parameters,and context not null"));
            }
            return;
        }

        // The hook runs before locking, so the server can still add params or headers through this
        // builder's setters.
        createServer().onRequest(context, this);
        lockRequest();

        // Built after the hook and lock, so it holds the final state; the copies it takes stay
        // fixed while the builder is reset.
        final Request request = createRequest();
        mLastRequest = request;

        OnHttpListener callBack = new OnHttpListener() {
            // Holds the cached response given to onCache so onResponse can compare the new
            // response against it.
            private Response historyResponse = null;
            public void onCache(final Response cache) {
                historyResponse = cache;
                // Only the listener call is posted to the UI thread; the cached response is
                // recorded immediately.
                HttpExecutors.ui().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCache(cache);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final HttpException error) {
                HttpExecutors.ui().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Logging reads mDebug, so handleFailure must run before resetBuilder
                        // restores the default debug flag.
                        createServer().onFailure(context, error);
                        handleFailure(request, error);
                        // Reset on the UI thread, where the builder is set, before the listener
                        // may set it for the next request.
                        resetBuilder();
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
            }

            @Override
            public boolean checkCacheUpdate(Response newResponse, Response oldResponse) {
                if (listener != null) {
                    return listener.checkCacheUpdate(newResponse, oldResponse);
                }
                return super.checkCacheUpdate(newResponse, oldResponse);
            }

            private void onCoverResponseCache(Response newResponse, Response oldResponse) {
                setResponseCache(context, request, newResponse);
            }

            @Override
            public void onResponse(final Response response) {
                // A null response is turned into an HttpUnKnownException failure, so the listener
                // always gets either a response or an error.
                if(response == null) {
                    onFailure(new HttpUnKnownException(request, "response is null"));
                    return;
                }
                // Server hook, cache write and logging run on a background thread. The builder
                // reset and the listener call are posted to the UI thread.
                HttpExecutors.background().execute(new Runnable() {
                    @Override
                    public void run() {
                        createServer().onResponse(context, response);
                        // Overwrites the stored cache only when checkCacheUpdate accepts the new
                        // response against the one delivered from cache, which may be null.
                        if(checkCacheUpdate(response, historyResponse)){
                            onCoverResponseCache(response, historyResponse);
                        }
                        // Logged before the reset is posted, so mDebug still holds this request's
                        // value.
                        handleResponse(response);
                        HttpExecutors.ui().execute(new Runnable() {
                            @Override
                            public void run() {
                                resetBuilder();
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            }
                        });
                    }
                });
            }
        };

        // The cached copy, when caching is enabled for the request, is handed out before any
        // network or mock work starts.
        Response responseCache = getResponseCache(context, request);
        if (responseCache != null) {
            callBack.onCache(responseCache);
        }

        if(mMockEnable && !TextUtils.isEmpty(mMock) && mMock.startsWith("assets://")) {
            Task.call(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    InputStream is = context.getAssets().open(mMock.substring(9));
                    Map<String, String> headers = new HashMap<>();
                    Response response = new Response(request, StreamUtil.toByteArray(is), headers);
                    response.setStatusCode(HttpURLConnection.HTTP_OK);
                    callBack.onResponse(response);
                    return true;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
                @Override
                public Void then(Task<Boolean> task) throws Exception {
                    // If reading the asset throws, the task faults and the request falls back to
                    // the interceptor's real async call.
                    if(task.isFaulted()) {
                        createServer().getInterceptor().asyncRequest(context, request, callBack);
                    }
                    return null;
                }
            });
        } else{
            createServer().getInterceptor().asyncRequest(context, request, callBack);
        }
    }

    /**
     * Runs on the caller's thread and, unlike async, reads no cached response first.
     */
    public Response sync(final Context context) throws HttpException {
        if(isLockedRequest()) {
            throw new HttpRequestLockException(null, "In the request, the data can not be modified");
        }

        if(context == null){
            throw new HttpArgumentException(null, "The calling method execute must have context parameters,and context not null");
        }

        createServer().onRequest(context, this);
        lockRequest();

        final Request request = createRequest();
        mLastRequest = request;

        try{
            Response currentResponse = null;
            // Same mock rule as async: a failed asset read falls back to the interceptor's
            // syncRequest.
            if(mMockEnable && !TextUtils.isEmpty(mMock) && mMock.startsWith("assets://")) {
                try {
                    InputStream is = context.getAssets().open(mMock.substring(9));
                    Map<String, String> headers = new HashMap<>();
                    currentResponse = new Response(request, StreamUtil.toByteArray(is), headers);
                    currentResponse.setStatusCode(HttpURLConnection.HTTP_OK);
                } catch (Exception ex) {
                    currentResponse = createServer().getInterceptor().syncRequest(context, request);
                }
            } else{
                currentResponse = createServer().getInterceptor().syncRequest(context, request);
            }

            if(currentResponse == null) {
                throw new HttpUnKnownException(request, "response is null");
            }

            createServer().onResponse(context, currentResponse);
            // Unlike async, no checkCacheUpdate step applies here: every successful response is
            // stored whenever the request has caching enabled.
            setResponseCache(context, request, currentResponse);
            handleResponse(currentResponse);
            resetBuilder();
            return currentResponse;
        } catch (HttpException error) {
            createServer().onFailure(context, error);
            handleFailure(request, error);
            resetBuilder();
            throw error;
        }
    }

    /**
     * Called for each use rather than cached, so each hook, cache, interceptor and common lookup
     * resolves the server type afresh.
     */
    private HttpServer createServer() {
        return Http.create(mServerType);
    }

    private Response getResponseCache(Context context, Request request) {
        if(request.isCacheEnable()) {
            HttpCache cacheManager = createServer().getCache();
            if(cacheManager != null) {
                return cacheManager.getItem(context, request);
            }
        }
        return null;
    }

    private void setResponseCache(Context context, Request request, Response currentResponse) {
        if(request.isCacheEnable()) {
            HttpCache cacheManager = createServer().getCache();
            if(cacheManager != null) {
                cacheManager.setItem(context, request, currentResponse);
            }
        }
    }

    /**
     * Returns true to tell a setter to skip its change; the log line appears only when the
     * server's isDebug is true.
     */
    private boolean checkLockedForModified() {
        if(mRequestLocked) {
            if(createServer().isDebug()) {
                HttpLogger.log("In the request locked, the data can not be modified", null);
            }
            return true;
        }
        return false;
    }

    private boolean isLockedRequest() {
        return mRequestLocked;
    }

    private void lockRequest() {
        mRequestLocked = true;
    }

    private void unlockRequest() {
        mRequestLocked = false;
    }

    /**
     * Each map is copied into a new HashMap so clearing the builder's maps after the request does
     * not empty the request's own data.
     */
    private Request createRequest() {
        HttpServer server = createServer();
        return new Request(
                server.getConverter(),
                server.getEncrypt(),
                Method.valueOf(mMethod.value()),
                getRequestUrl(),
                getRequestVersion(),
                new HashMap<>(mTags),
                new HashMap<>(mParams),
                new HashMap<>(mHeaders),
                new HashMap<>(mFiles),
                System.currentTimeMillis(),
                mTimeout,
                mJson,
                mEncode);
    }

    private String getRequestUrl(){
        return HttpUrl.parseURL(createServer().getServerUrl(), mPath, mMethod);
    }

    private String getRequestVersion(){
        return HttpUrl.parseURL(createServer().getServerUrl(), mPath, mMethod);
    }

    /**
     * Restores defaults after every completed request and in the constructor: files and tags
     * emptied, params and headers refilled from the common values, method back to GET, timeout and
     * debug and mock flags from HttpCommon, and the lock released.
     */
    private void resetBuilder() {
        HttpCommon httpCommon = createServer().getCommon();
        mFiles.clear();
        mTags.clear();
        mParams.clear();
        mParams.putAll(httpCommon.getParams());
        mHeaders.clear();
        mHeaders.putAll(httpCommon.getHeaders());
        mMethod = Method.GET;
        unlockRequest();
        mTimeout = httpCommon.getTimeout();
        mJson = false;
        mEncode = false;
        mDebug = httpCommon.isDebugEnable();
        mMockEnable = httpCommon.isMockEnable();
    }

    /**
     * Prints nothing unless either the server's isDebug or this builder's debug flag is true.
     */
    private void handleResponse(Response response) {
        if(!createServer().isDebug() && !mDebug) return;
        HttpLogger.log("+=-------------------------------------------------------=+", null);
        HttpLogger.log("+=                     Http onResponse                   =+", null);
        HttpLogger.log("+=-------------------------------------------------------=+", null);
        if(response != null){
            if(response.getRequest() != null){
                // Elapsed time is response time minus request time, e.g. a request stamped at 1000
                // and a response at 1250 prints "(250ms)".
                HttpLogger.log("+= url = " + response.getRequest().getUrl() +
                        "(" + (response.getResponseTime() - response.getRequest().getRequestTime()) + "ms)", null);
            }
            if(response.getRequest() != null) {
                HttpLogger.log("+= json = " + response.getRequest().isJson(), null);
            }
            if(response.getRequest() != null) {
                HttpLogger.log("+= method = " + response.getRequest().getMethod().name(), null);
            }
            if (response.getRequest() != null && response.getRequest().getParams() != null && !response.getRequest().getParams().isEmpty()) {
                HttpLogger.log("+= params = " + response.getRequest().getParams(), null);
            }
            if (response.getRequest() != null && response.getRequest().getHeaders() != null && !response.getRequest().getHeaders().isEmpty()) {
                HttpLogger.log("+= headers = " + response.getRequest().getHeaders(), null);
            }
            if (response.getRequest() != null && response.getRequest().getFiles() != null && !response.getRequest().getFiles().isEmpty()) {
                HttpLogger.log("+= files = " + response.getRequest().getFiles(), null);
            }
            if (response.getRequest() != null && response.getRequest().getTags() != null && !response.getRequest().getTags().isEmpty()) {
                HttpLogger.log("+= tags = " + response.getRequest().getTags(), null);
            }
            HttpLogger.log("+=-------------------------------------------------------=+", null);
            HttpLogger.log("+= statusCode = " + response.getStatusCode(), null);
            HttpLogger.log("+= responseBody = " + response.getBodyString(), null);
            HttpLogger.log("+= responseHeaders = " + response.getHeaders(), null);
            HttpLogger.log("+=-------------------------------------------------------=+", null);
        }
    }

    /**
     * Same debug gate as handleResponse; it logs the request's fields, then the error with its
     * stack trace when one is given.
     */
    private void handleFailure(Request request, HttpException error) {
        if(!createServer().isDebug() && !mDebug) return;
        HttpLogger.log("+=-------------------------------------------------------=+", null);
        HttpLogger.log("+=                      Http onFailure                   =+", null);
        HttpLogger.log("+=-------------------------------------------------------=+", null);
        HttpLogger.log("+= url = " + request.getUrl(), null);
        HttpLogger.log("+= json = " + request.isJson(), null);
        HttpLogger.log("+= method = " + request.getMethod().name(), null);
        if (request.getParams() != null && !request.getParams().isEmpty()) {
            HttpLogger.log("+= params = " + request.getParams(), null);
        }
        if (request.getHeaders() != null && !request.getHeaders().isEmpty()) {
            HttpLogger.log("+= headers = " + request.getHeaders(), null);
        }
        if (request.getFiles() != null && !request.getFiles().isEmpty()) {
            HttpLogger.log("+= files = " + request.getFiles(), null);
        }
        if (request.getTags() != null && !request.getTags().isEmpty()) {
            HttpLogger.log("+= tags = " + request.getTags(), null);
        }
        HttpLogger.log("+=-------------------------------------------------------=+", null);
        if(error!= null){
            HttpLogger.log("onFailure:", error);
        }
    }
}
