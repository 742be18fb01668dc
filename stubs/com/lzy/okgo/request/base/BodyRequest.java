// Stand-in for OkGo's BodyRequest (com.lzy.okgo, not served): a request with a body (POST, PUT, DELETE).
package com.lzy.okgo.request.base;

import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    protected boolean isMultipart = false;
    protected boolean isSpliceUrl = false;
    protected RequestBody requestBody;
    protected String content;
    protected MediaType mediaType;

    public BodyRequest(String method, String url) {
        super(method, url);
    }

    /** Sends the params as multipart/form-data even when there is no file. */
    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    /** Also appends the text params to the url as a query string. */
    public R isSpliceUrl(boolean isSpliceUrl) {
        this.isSpliceUrl = isSpliceUrl;
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    /** Sends this body as it is, in place of the params. */
    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    /** Sends json as the body, with the application/json content type. */
    public R upJson(String json) {
        this.content = json;
        this.mediaType = MEDIA_TYPE_JSON;
        return (R) this;
    }

    protected RequestBody generateRequestBody() {
        if (isSpliceUrl) url = createUrlFromParams(baseUrl, params.urlParamsMap);
        if (requestBody != null) return requestBody;
        if (content != null && mediaType != null) return RequestBody.create(mediaType, content);
        if (params.fileParamsMap.isEmpty() && !isMultipart) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.urlParamsMap.keySet()) {
                for (String value : params.urlParamsMap.get(key)) {
                    bodyBuilder.add(key, value);
                }
            }
            return bodyBuilder.build();
        }
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                multipartBodyBuilder.addFormDataPart(entry.getKey(), value);
            }
        }
        for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
            for (HttpParams.FileWrapper fileWrapper : entry.getValue()) {
                RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                multipartBodyBuilder.addFormDataPart(entry.getKey(), fileWrapper.fileName, fileBody);
            }
        }
        return multipartBodyBuilder.build();
    }

    @Override
    protected okhttp3.Request generateRequest() {
        // OkGo wraps this body in a ProgressRequestBody to report upload progress to the callback,
        // while this stub sends it unwrapped, so no upload progress is reported.
        RequestBody body = generateRequestBody();
        return newBuilder().url(url).method(method, body).build();
    }
}
