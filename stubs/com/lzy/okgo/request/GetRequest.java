// Stand-in for OkGo's GetRequest (com.lzy.okgo, not served): a GET request, its params sent as the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super("GET", url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        url = createUrlFromParams(baseUrl, params.urlParamsMap);
        return newBuilder().url(url).get().build();
    }
}
