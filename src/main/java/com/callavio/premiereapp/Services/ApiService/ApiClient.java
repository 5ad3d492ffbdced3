package com.callavio.premiereapp.Services.ApiService;

import android.os.Handler;
import android.os.Looper;

import com.callavio.premiereapp.Utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one RestClient on Constant.BASE_URL, built again when that setting has changed. Callbacks
 * run on the main thread, as Retrofit does on a device.
 */
public class ApiClient {

    private static RestClient restClient;
    private static String builtUrl;

    public static synchronized RestClient getApiClient() {
        if (restClient == null || !Constant.BASE_URL.equals(builtUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            restClient = retrofit.create(RestClient.class);
            builtUrl = Constant.BASE_URL;
        }
        return restClient;
    }
}
