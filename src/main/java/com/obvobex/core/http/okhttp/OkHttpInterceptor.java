/*
 * Runs Requests through OkHttp. asyncRequest and syncRequest both turn a Request into an okhttp3
 * request through createRequest and execute it on a per-call client. That client is derived from
 * one shared static OkHttpClient and uses the Request's timeout. Each reply becomes the library's
 * Response with flattened headers and its status code. Every okhttp3 request is tagged with its
 * Request, which lets abortRequest find and cancel it on the shared dispatcher.
 */
package com.obvobex.core.http.okhttp;

import android.content.Context;

import com.obvobex.core.http.interfaces.HttpInterceptor;
import com.obvobex.core.http.interfaces.OnHttpListener;
import com.obvobex.core.http.model.FileBody;
import com.obvobex.core.http.model.Method;
import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.http.throwables.HttpNetworkException;
import com.obvobex.core.http.throwables.HttpUnKnownException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpInterceptor implements HttpInterceptor {

    /**
     * Created lazily on first use and shared by every instance; clients made with newBuilder reuse
     * its dispatcher and connection pool.
     */
    private static OkHttpClient httpClient;

    @Override
    public void abortRequest(Context context, Request request) {
        OkHttpClient client = createOkHttpClient();
        // A null request cancels every queued and running call on the shared dispatcher.
        if (request == null) {
            client.dispatcher().cancelAll();
            return;
        }
        try {
            for (Call call : client.dispatcher().queuedCalls()) {
                // Matching uses equals on the tag set in createRequest. Request does not override
                // equals, so only the same Request object matches. Queued and running calls are
                // both checked, so a call is caught in either state.
                if (call.request().tag().equals(request)) {
                    call.cancel();
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals(request)) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void asyncRequest(Context context, final Request request, final OnHttpListener listener) {
        // The timeout is in milliseconds and applies to write, read and connect; in OkHttp a value
        // of 0 means no timeout.
        createOkHttpClient().newBuilder()
                .writeTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                .build()
                .newCall(createRequest(context, request))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Runs on an OkHttp worker thread; connection errors, timeouts and
                        // cancellations all arrive here and become HttpNetworkException.
                        if (listener != null) {
                            listener.onFailure(new HttpNetworkException(request, e));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (listener != null) {
                            Map<String, String> headers = new HashMap<>();
                            Headers mHeader = response.headers();
                            for (int i = 0; i < mHeader.size(); i++) {
                                String name = mHeader.name(i);
                                // Headers.get returns the last value for a name, so repeated
                                // headers such as Set-Cookie keep only one value.
                                headers.put(name, mHeader.get(name));
                            }
                            com.obvobex.core.http.model.Response mResponse =
                                    new com.obvobex.core.http.model.Response(request, response.body().bytes(), headers);
                            mResponse.setStatusCode(response.code());
                            listener.onResponse(mResponse);
                        }
                    }
                });
    }

    @Override
    public com.obvobex.core.http.model.Response syncRequest(Context context, final Request request) throws HttpException {
        // Blocks the calling thread. Any IOException, including timeouts and cancellation, is
        // rethrown as HttpUnKnownException rather than the network exception used in asyncRequest.
        try {
            // As in asyncRequest, this request's timeout applies to connect, read and write.
            Response response = createOkHttpClient().newBuilder()
                    .writeTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .connectTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(createRequest(context, request)).execute();
            // Headers are flattened as in asyncRequest, keeping the last value per name.
            Map<String, String> headers = new HashMap<>();
            Headers mHeader = response.headers();
            for (int i = 0; i < mHeader.size(); i++) {
                String name = mHeader.name(i);
                headers.put(name, mHeader.get(name));
            }
            com.obvobex.core.http.model.Response mResponse =
                    new com.obvobex.core.http.model.Response(request, response.body().bytes(), headers);
            mResponse.setStatusCode(response.code());
            return mResponse;
        } catch (IOException e) {
            throw new HttpUnKnownException(request, e);
        }
    }

    /**
     * 创建请求客户端
     *
     * @return
     */
    private static OkHttpClient createOkHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * 创建请求
     *
     * @param request
     */
    private okhttp3.Request createRequest(Context context, Request request) {
        // For GET and HEAD, getUrl already carries the query string.
        okhttp3.Request.Builder request_builder =
                new okhttp3.Request.Builder().url(request.getUrl());

        if (request.getHeaders() != null && !request.getHeaders().isEmpty()) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                // header replaces any earlier value with the same name, so each map entry sets
                // exactly one header.
                request_builder.header(entry.getKey(), entry.getValue());
            }
        }

        // GET and HEAD carry no body; every other method builds one below.
        if (request.getMethod() == Method.GET) {
            request_builder.get();
        } else if (request.getMethod() == Method.HEAD) {
            request_builder.head();
        } else {
            MultipartBody.Builder mPostBody = new MultipartBody.Builder();
            RequestBody mBody = null;
            if (request.isJson()) {
                // JSON mode sends the JSON itself; with files it goes as the first part of a
                // multipart body (default multipart/mixed).
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                // Each param is stored as a string, so params {n=1} give {"n":"1"}; with encoding
                // on, the body is the single encrypt_data field.
                JSONObject json = new JSONObject();
                // 添加普通的表单参数
                if (request.getParams() != null && !request.getParams().isEmpty()) {
                    for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                        try {
                            json.put(entry.getKey(), entry.getValue());
                        } catch (Exception e) {
                        }
                    }
                }
                mBody = RequestBody.create(MEDIA_TYPE_JSON, json.toString());
                // The JSON body stays in mBody for the case with no files, and is also added as an
                // unnamed part for the case with files.
                mPostBody.addPart(mBody);
                // 添加文件表单参数
                if (request.getFiles() != null && !request.getFiles().isEmpty()) {
                    for (Map.Entry<String, FileBody> entry : request.getFiles().entrySet()) {
                        // Each file is read from its path with its own media type and sent under
                        // its map key, using FileBody's name as the filename.
                        RequestBody mRequestFileBody =
                                RequestBody.create(MediaType.parse(entry.getValue().getMediaType()), new File(entry.getValue().getPath()));
                        mPostBody.addFormDataPart(entry.getKey(), entry.getValue().getName(), mRequestFileBody);
                    }
                }
            } else {
                // Form mode sends multipart/form-data, with params as text fields followed by file
                // fields.
                mPostBody.setType(MultipartBody.FORM);
                // 添加普通的表单参数
                if (request.getParams() != null && !request.getParams().isEmpty()) {
                    for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                        mPostBody.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                // 添加文件表单参数
                if (request.getFiles() != null && !request.getFiles().isEmpty()) {
                    for (Map.Entry<String, FileBody> entry : request.getFiles().entrySet()) {
                        RequestBody mRequestFileBody =
                                RequestBody.create(MediaType.parse(entry.getValue().getMediaType()), new File(entry.getValue().getPath()));
                        mPostBody.addFormDataPart(entry.getKey(), entry.getValue().getName(), mRequestFileBody);
                    }
                }
            }
            // A multipart body needs a part, so a form with no params and no files is sent empty.
            if (request.getFiles() != null && !request.getFiles().isEmpty()
                    || !request.isJson() && request.getParams() != null && !request.getParams().isEmpty()) {
                // For example, JSON with no files keeps the plain JSON body, while a form with
                // {a=1} and no files sends multipart/form-data with one field.
                mBody = mPostBody.build();
            } else if (mBody == null) {
                // A zero-byte body with no content type.
                mBody = RequestBody.create(null, new byte[0]);
            }
            if (request.getMethod() == Method.POST) {
                request_builder.post(mBody);
            } else if (request.getMethod() == Method.DELETE) {
                request_builder.delete(mBody);
            } else if (request.getMethod() == Method.PUT) {
                request_builder.put(mBody);
            } else if (request.getMethod() == Method.PATCH) {
                request_builder.patch(mBody);
            } else {
                // Any method other than POST, DELETE, PUT or PATCH is sent as POST.
                request_builder.post(mBody);
            }
        }
        // The tag links the OkHttp call back to this Request for abortRequest.
        return request_builder.tag(request).build();
    }

}
