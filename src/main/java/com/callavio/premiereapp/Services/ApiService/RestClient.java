/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method pairs an HTTP verb and a
 * relative path with a response model, and returns an unexecuted Call that the caller must run
 * with execute() or enqueue(). The account-entry calls (register, login, password reset, forgot
 * password and token validation) send only a map body. The rest pass the user token as the
 * Authorization header, some with a map body and one with query parameters. The paths have no
 * leading slash, so Retrofit appends them to the path of the base URL rather than to the host
 * root.
 */
package com.callavio.premiereapp.Services.ApiService;

import com.callavio.premiereapp.Models.Response.APIResponse;
import com.callavio.premiereapp.Models.Response.CardInfoResponse;
import com.callavio.premiereapp.Models.Response.CategoryListResponse;
import com.callavio.premiereapp.Models.Response.CheckSubscriptionResponse;
import com.callavio.premiereapp.Models.Response.HomeDataResponse;
import com.callavio.premiereapp.Models.Response.ItemRemoveResponse;
import com.callavio.premiereapp.Models.Response.ListDataResponse;
import com.callavio.premiereapp.Models.Response.LiveInfoResponse;
import com.callavio.premiereapp.Models.Response.LiveSessionResponse;
import com.callavio.premiereapp.Models.Response.PhoneNumberResponse;
import com.callavio.premiereapp.Models.Response.SeriesDetailResponse;
import com.callavio.premiereapp.Models.Response.SeriesEpisodeResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each returned Call can run only once; a retry needs clone() to get a fresh Call.
 */
public interface RestClient {

    /**
     * The map is sent as the request body and no Authorization header is attached, so this can be
     * called before any token exists.
     */
    @POST("api-users/register/")
    Call<APIResponse> register(@Body HashMap<String, Object> param);

    @POST("api-users/reset-password/")
    Call<APIResponse> changePassword(@Body HashMap<String, Object> param);

    @POST("api-core/home-page-data/")
    Call<ListDataResponse> getHomePageData(@Header("Authorization") String userToken);

    @POST("api-users/login/")
    Call<APIResponse> login(@Body HashMap<String, Object> param);

    /**
     * Each map entry becomes a URL query parameter; Retrofit rejects a null map, key or value with
     * IllegalArgumentException, so absent filters have to be left out of the map rather than set
     * to null.
     */
    @GET("api-core/get-home-data/")
    Call<HomeDataResponse> getHomeData(
            @Header("Authorization") String userToken,
            @QueryMap Map<String, String> queryParams);

    @POST("api-users/forgot-password/")
    Call<APIResponse> forgetPassword(@Body HashMap<String, Object> param);

    @POST("api-video/get-live-server-details/")
    Call<LiveInfoResponse> getLiveServerDetail(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> param);

    @POST("api-users/process-token-mobile/")
    Call<CheckSubscriptionResponse> validateTokenPayment(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> param);

    /**
     * Like the other header-only POSTs, this sends an empty body; if userToken is null, Retrofit
     * leaves the Authorization header out entirely.
     */
    @POST("api-users/sign-off/")
    Call<APIResponse> logout(@Header("Authorization") String userToken);

    @POST("api-users/validate-token/")
    Call<APIResponse> validateToken(@Body HashMap<String, Object> param);

    @POST("api-users/check-subscription/")
    Call<CheckSubscriptionResponse> checkSubscription(@Header("Authorization") String userToken);

    @POST("api-video/get-series-details/")
    Call<SeriesDetailResponse> getSeriesDetail(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> param);

    @POST("api-video/save-current-time/")
    Call<APIResponse> saveCurrentTime(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> param);

    @POST("api-video/get-series-episodes/")
    Call<SeriesEpisodeResponse> getSeriesEpisodes(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> param);

    @GET("api-users/notification/")
    Call<ListDataResponse> getNotifications(@Header("Authorization") String userToken);

    @GET("api-video/get-category/")
    Call<CategoryListResponse> getCategoryList(@Header("Authorization") String userToken);

    /**
     * Shares the my-list path with getMyListData; only the HTTP method tells this POST apart from
     * that GET.
     */
    @POST("api-users/my-list/")
    Call<APIResponse> addToMyList(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    /**
     * Removal calls return ItemRemoveResponse rather than APIResponse; removeFromMyList uses the
     * same type.
     */
    @POST("api-users/notification-delete/")
    Call<ItemRemoveResponse> removeNotification(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @POST("api-users/update-trial-time/")
    Call<UserInfoResponse> updateTrialTime(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @GET("api-users/get-user-details/")
    Call<UserInfoResponse> getUserInfo(@Header("Authorization") String userToken);

    @POST("api-users/user-card-details/")
    Call<CardInfoResponse> getUserCardInfo(@Header("Authorization") String userToken);

    @POST("api-users/update-password/")
    Call<APIResponse> updatePassword(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @POST("api-users/update-email/")
    Call<APIResponse> updateEmail(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    /**
     * Unlike updateEmail and updateName, which return APIResponse, the phone update replies with
     * its own PhoneNumberResponse model.
     */
    @POST("api-users/update-phone-number/")
    Call<PhoneNumberResponse> updateNumber(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @POST("api-users/update-display-name/")
    Call<APIResponse> updateName(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @GET("api-users/my-list/")
    Call<ListDataResponse> getMyListData(@Header("Authorization") String userToken);

    @POST("api-users/delete-my-list-data/")
    Call<ItemRemoveResponse> removeFromMyList(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    /**
     * Search sends its terms in the map body of a POST, not as URL query parameters as getHomeData
     * does.
     */
    @POST("api-users/search/")
    Call<ListDataResponse> search(
            @Header("Authorization") String userToken,
            @Body HashMap<String, Object> params);

    @POST("api-users/check-live-stream-available/")
    Call<LiveSessionResponse> checkLive(@Header("Authorization") String userToken);
}
