// Stand-in for OkGo's Request (com.lzy.okgo, not served): builds an OkHttp request and runs it on OkHttp's threads,
// handing the outcome to the callback on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected String url;
    protected String baseUrl;
    protected String method;
    protected int retryCount;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    /**
     * Unlike OkGo, this stub copies neither the client's common params nor its common headers, and
     * adds no Accept-Language or User-Agent header, so a request carries only what the caller
     * sets.
     */
    public Request(String method, String url) {
        this.method = method;
        this.url = url;
        this.baseUrl = url;
        OkGo go = OkGo.getInstance();
        retryCount = go.getRetryCount();
        cacheMode = go.getCacheMode();
        cacheTime = go.getCacheTime();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    /** Generic so that Kotlin callers' params(null) resolves to params(HttpParams) rather than being ambiguous. */
    public <M extends Map<String, String>> R params(M params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    /** The OkHttp request for this method, url, params and headers. */
    protected abstract okhttp3.Request generateRequest();

    protected okhttp3.Request.Builder newBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /** Sends the request without blocking; convertResponse runs on OkHttp's thread, the other callbacks on the main thread. */
    public void execute(Callback<T> callback) {
        // cacheMode and cacheTime are kept but never read here, and every call goes straight to
        // the network, unlike OkGo's cache policies, which honour them.
        okhttp3.Request request = generateRequest();
        enqueue(OkGo.getInstance().getOkHttpClient(), request, callback, 0);
    }

    private void enqueue(final OkHttpClient client, final okhttp3.Request request, final Callback<T> callback, final int retried) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < retryCount && !call.isCanceled()) {
                    enqueue(client, request, callback, retried + 1);
                    return;
                }
                deliver(callback, Response.<T>error(false, call, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    deliver(callback, Response.<T>error(false, call, response,
                            new HttpException("network error! http response code is 404 or 5xx!")));
                    return;
                }
                try {
                    T body = callback.convertResponse(response);
                    deliver(callback, Response.success(false, body, call, response));
                } catch (Throwable throwable) {
                    deliver(callback, Response.<T>error(false, call, response, throwable));
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }

    /** url with the text params appended as a query string, values URL-encoded. */
    protected static String createUrlFromParams(String url, Map<String, List<String>> params) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) sb.append("&");
            else sb.append("?");
            for (Map.Entry<String, List<String>> urlParams : params.entrySet()) {
                for (String value : urlParams.getValue()) {
                    sb.append(urlParams.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
