/*
 * Generic outcome callback that gets data on success, or a code and message on failure.
 */
package com.quavario.partner.activity.finance.callback;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onServerError(int code, String msg);
}
