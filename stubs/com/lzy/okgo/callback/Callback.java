// Stand-in for OkGo's Callback (com.lzy.okgo, not served): convertResponse runs off the main thread, the rest on it.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Turns the raw OkHttp response into the body; called on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    /** Called on the main thread after onSuccess or onError. */
    void onFinish();
}
