/*
 * Callback contract for a finished call: success with a flag and a result object, or failure.
 */
package com.callavio.premiereapp.Services.ApiService;

public interface Notify {
    void onSuccess(boolean isSuccess, Object object);

    void onFail();
}
