// Stand-in for okhttputils' com.zhy.http.okhttp.callback.StringCallback (not served by any
// registry). Written from the app's calls alone: the app's ApiClient delivers the body text or
// the failure of a request to it, with the request id.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils, there is no Callback<String> base here, so no onBefore, onAfter or
 * inProgress hooks.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
