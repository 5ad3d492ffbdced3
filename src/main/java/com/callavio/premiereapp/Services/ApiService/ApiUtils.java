/*
 * Wraps the app's REST endpoints in static helpers that each send one asynchronous Retrofit call
 * and report back through a Notify callback. Most helpers first ask OnlineHelper whether the
 * device is online. If it is not, they open NetworkErrorActivity and return without sending
 * anything or calling Notify; saveCurrentTime and validateTokenPayment skip that check.
 * Authenticated helpers read the current token from AppPreferenceManager at call time and send it
 * as "Token <value>", while signup, login, forgetPassword, validateToken and changePassword send
 * only their parameters. Every response is mapped the same way: onSuccess(true, parsed body) for a
 * 2xx status, onSuccess(false, raw error body) for any other status, and onFail() when no response
 * arrives. The class keeps no state of its own, so the helpers can be called in any order.
 */
package com.callavio.premiereapp.Services.ApiService;

import android.content.Context;
import android.content.Intent;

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
import com.callavio.premiereapp.Utils.AppPreferenceManager;
import com.callavio.premiereapp.Utils.OnlineHelper;
import com.callavio.premiereapp.Views.NetworkErrorActivity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields and only static methods, so concurrent calls share nothing here. The token and the
 * Retrofit client are fetched fresh inside each method.
 */
public class ApiUtils {

    /**
     * Shared offline fallback used by every helper that takes a Context. It only launches the
     * screen; it does not cancel, queue or retry the request that was about to be made.
     */
    public static void showNetworkErrorScreen(Context context ){
        // An explicit intent aimed at NetworkErrorActivity; no extras are attached, so that screen
        // is not told which request failed.
        Intent intent = new Intent(context, NetworkErrorActivity.class);
        context.startActivity(intent);
    }


    /****** Auth API *******/

    public static void signup(Context context,HashMap<String , Object> jsonParams, Notify notify ) {

        // The connectivity check comes before any request is built. When offline, the method
        // returns here and notify is never invoked, so a caller that shows a spinner until the
        // callback arrives must also cope with the error screen taking over.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        // No Authorization token is attached for registration; jsonParams is handed to
        // RestClient.register exactly as the caller built it.
        RestClient restClient = ApiClient.getApiClient();
        Call<APIResponse> call = restClient.register(jsonParams);
        // enqueue returns immediately and the request runs in the background. The outcome reaches
        // the caller only through notify, never as a return value of signup.
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                // isSuccessful is true only for HTTP status codes 200 to 299. A 400 for a
                // duplicate or invalid sign-up therefore lands in this branch.
                if (!response.isSuccessful()) {
                    // A null notify is allowed throughout this class and turns the call into
                    // fire-and-forget; the response is then simply dropped.
                    if (notify != null){
                        // The second argument here is the raw error ResponseBody, not a parsed
                        // APIResponse. Receivers must check the boolean before casting, and can
                        // read this one-shot body only once.
                        notify.onSuccess(false, response.errorBody());
                    }
                }else{
                    if (notify != null){
                        // For a 2xx status the body has already been converted to APIResponse. It
                        // can still be null when the server sends no content, for example a 204.
                        notify.onSuccess(true, response.body());
                    }
                }
            }

            // Retrofit calls onFailure when no usable HTTP response exists, such as a network
            // error, a timeout or a body that could not be converted.
            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // The Throwable is discarded because onFail takes no arguments, so the receiver
                // cannot tell a timeout from a parse error.
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Same flow as signup: no token is sent, jsonParams goes straight to RestClient.login, and the
     * result is reported through the same three Notify outcomes.
     */
    public static void login(Context context,HashMap<String , Object> jsonParams, Notify notify ) {

        // While offline, login opens the error screen and produces no callback at all.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        RestClient restClient = ApiClient.getApiClient();
        // Whatever token the server returns is only passed back inside the APIResponse. This
        // method does not write it to AppPreferenceManager itself.
        Call<APIResponse> call = restClient.login(jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (!response.isSuccessful()) {
                    // The error body carries the server's rejection, for example wrong
                    // credentials, in whatever raw format the server used.
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }else{
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // Reached only when no HTTP response was received; a wrong-password reply arrives
                // through onResponse instead.
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Sends the stored token so the server can end that session. The stored token itself is left
     * untouched by this method.
     */
    public static void logout(Context context, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        // The token is read at call time, so a value saved just before this call is the one that
        // gets sent.
        String token = AppPreferenceManager.getToken();
        // The header value is built by plain concatenation: a stored value of abc123 becomes
        // "Token abc123". An empty stored value becomes "Token " and is still sent; only
        // getHomeData treats the empty case specially.
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The prefixed token is passed as a separate argument to RestClient.logout, not inside a
        // parameter map.
        Call<APIResponse> call = restClient.logout(token);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                // The branches are written in the reverse order from signup, but the mapping is
                // the same: 2xx gives true with the body, anything else gives false with the error
                // body.
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Fetches the signed-in user's profile using the stored token. A success delivers a
     * UserInfoResponse, the same type that updateTrialTime returns.
     */
    public static void getUserInfo(Context context, Notify notify) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        // Same "Token " prefix scheme as logout; the request carries no other parameters.
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        Call<UserInfoResponse> call = restClient.getUserInfo(token);
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                // A 401 or 403, for example for a token the server no longer accepts, comes
                // through as onSuccess(false, errorBody) rather than onFail.
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }


    /**
     * Unauthenticated request, since no token is read. The password-reset details travel only in
     * jsonParams.
     */
    public static void forgetPassword(Context context,HashMap<String , Object> jsonParams, Notify notify ) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        RestClient restClient = ApiClient.getApiClient();
        // Reported through the same APIResponse mapping as signup and login.
        Call<APIResponse> call = restClient.forgetPassword(jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (!response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }else{
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Validates whatever token the caller places in jsonParams, without sending the stored token
     * as a header. It also differs from validateTokenPayment, which does send the stored token and
     * has no online check.
     */
    public static void validateToken(Context context, HashMap<String , Object> jsonParams, Notify notify ) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        RestClient restClient = ApiClient.getApiClient();
        // The outcome is reported as a plain APIResponse; any status the caller needs must be read
        // from that body or from the boolean.
        Call<APIResponse> call = restClient.validateToken(jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (!response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }else{
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Sends no stored token, unlike updatePassword, which attaches "Token <value>". The two are
     * separate endpoints and are not interchangeable.
     */
    public static void changePassword(Context context, HashMap<String , Object> jsonParams, Notify notify ) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        RestClient restClient = ApiClient.getApiClient();
        // jsonParams must already hold everything the endpoint needs, because nothing is added
        // here.
        Call<APIResponse> call = restClient.changePassword(jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (!response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }else{
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /*************   Account API'S **********/

    public static void getUserCardInfo(Context context, Notify notify) {
        // Opens the account section's helpers. From here on, every helper that takes a Context
        // uses the same offline check followed by the stored-token header.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        // Token-only request: the card details are looked up from the session, not from any
        // parameters.
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // On success the body is a CardInfoResponse, so the receiver has to cast to that type
        // rather than to APIResponse.
        Call<CardInfoResponse> call = restClient.getUserCardInfo(token);
        call.enqueue(new Callback<CardInfoResponse>() {
            @Override
            public void onResponse(Call<CardInfoResponse> call, Response<CardInfoResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CardInfoResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Sends both the stored token and the caller's jsonParams; the new name is expected inside the
     * map.
     */
    public static void updateName(Context context,HashMap<String , Object> jsonParams, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The token travels as its own argument and the map as the request payload. An empty map
        // is still sent as-is.
        Call<APIResponse> call = restClient.updateName(token,jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Unlike the other account updates, which return APIResponse, a success here is delivered as a
     * PhoneNumberResponse.
     */
    public static void updateNumber(Context context, HashMap<String ,Object> jsonParams, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The phone number to apply comes entirely from jsonParams; nothing is validated locally
        // before sending.
        Call<PhoneNumberResponse> call = restClient.updateNumber(token,jsonParams);
        call.enqueue(new Callback<PhoneNumberResponse>() {
            @Override
            public void onResponse(Call<PhoneNumberResponse> call, Response<PhoneNumberResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<PhoneNumberResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * The authenticated password update. The request body is whatever the caller put in
     * jsonParams.
     */
    public static void updatePassword(Context context, HashMap<String  ,Object> jsonParams, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // A rejection, such as a wrong current password, arrives as onSuccess(false, errorBody),
        // not as onFail.
        Call<APIResponse> call = restClient.updatePassword(token,jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Authenticated email update, reported through the usual APIResponse mapping.
     */
    public static void updateEmail(Context context, HashMap<String ,Object> jsonParams, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Any server-side rejection of the new address is visible only in the raw error body
        // passed to notify.
        Call<APIResponse> call = restClient.updateEmail(token,jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /********* NOtification Screen **********/

    public static void getNotifications(Context context, Notify notify) {

        // Loads the notification list for the stored token. The result type is ListDataResponse,
        // the same one used by the list, search and home-page helpers.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Takes no parameters besides the token, so paging or filtering, if any, is left to the
        // server.
        Call<ListDataResponse> call = restClient.getNotifications(token);
        call.enqueue(new Callback<ListDataResponse>() {
            @Override
            public void onResponse(Call<ListDataResponse> call, Response<ListDataResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ListDataResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Removes a notification identified by whatever jsonParams contains.
     */
    public static void removeNotification(Context context,HashMap<String , Object> jsonParams, Notify notify) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;


        RestClient restClient = ApiClient.getApiClient();
        // A success delivers an ItemRemoveResponse, the same type that removeFromMyList returns.
        Call<ItemRemoveResponse> call = restClient.removeNotification(token,jsonParams);
        call.enqueue(new Callback<ItemRemoveResponse>() {
            @Override
            public void onResponse(Call<ItemRemoveResponse> call, Response<ItemRemoveResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    // If the item is already gone, whatever status the server reports other than
                    // 2xx reaches notify as false with the error body.
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ItemRemoveResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /****** My List Screen ******/

    public static void getMyListData(Context context,Notify notify) {

        // Fetches the user's saved list. Like getNotifications, it sends only the token and
        // returns a ListDataResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The list is built server-side from the session token alone.
        Call<ListDataResponse> call = restClient.getMyListData(token);
        call.enqueue(new Callback<ListDataResponse>() {
            @Override
            public void onResponse(Call<ListDataResponse> call, Response<ListDataResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ListDataResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * The counterpart of addToMyList. It answers with ItemRemoveResponse, whereas adding answers
     * with APIResponse, so receivers need a different cast for each.
     */
    public static void removeFromMyList(Context context, HashMap<String ,Object> jsonParams, Notify notify) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The item to remove is named only in jsonParams.
        Call<ItemRemoveResponse> call = restClient.removeFromMyList(token,jsonParams);
        call.enqueue(new Callback<ItemRemoveResponse>() {
            @Override
            public void onResponse(Call<ItemRemoveResponse> call, Response<ItemRemoveResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ItemRemoveResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /******Home ******/

    public static void getCategoryList(Context context,Notify notify) {
        // Token-only request for the categories, delivered as a CategoryListResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Carries no parameters, so every call asks the server for the full category list.
        Call<CategoryListResponse> call = restClient.getCategoryList(token);
        call.enqueue(new Callback<CategoryListResponse>() {
            @Override
            public void onResponse(Call<CategoryListResponse> call, Response<CategoryListResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CategoryListResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Sends the search criteria in jsonParams together with the stored token. Every
     * keystroke-driven call would enqueue a separate request, because nothing here cancels or
     * debounces earlier ones.
     */
    public static void search(Context context, HashMap<String ,Object> jsonParams, Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Search results share the ListDataResponse type with the other list endpoints.
        Call<ListDataResponse> call = restClient.search(token,jsonParams);
        call.enqueue(new Callback<ListDataResponse>() {
            @Override
            public void onResponse(Call<ListDataResponse> call, Response<ListDataResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ListDataResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Differs from getHomeData: this helper always sends the token, even an empty one, takes no
     * query parameters and returns a ListDataResponse instead of a HomeDataResponse.
     */
    public static void getHomePageData(Context context,Notify notify) {
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;
        RestClient restClient = ApiClient.getApiClient();
        // The home-page list is determined entirely by the session token.
        Call<ListDataResponse> call = restClient.getHomePageData(token);
        call.enqueue(new Callback<ListDataResponse>() {
            @Override
            public void onResponse(Call<ListDataResponse> call, Response<ListDataResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ListDataResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /*************   Series Episode API  **********/

    public static void getSeriesEpisodes(Context context,HashMap<String ,Object> jsonParams, Notify notify) {

        // Fetches episodes for the series identified in jsonParams. The result is a
        // SeriesEpisodeResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The token and the series parameters are passed separately to
        // RestClient.getSeriesEpisodes.
        Call<SeriesEpisodeResponse> call = restClient.getSeriesEpisodes(token,jsonParams);
        call.enqueue(new Callback<SeriesEpisodeResponse>() {
            @Override
            public void onResponse(Call<SeriesEpisodeResponse> call, Response<SeriesEpisodeResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<SeriesEpisodeResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }
    /*************    Add to My List API API   *********/

    public static void addToMyList(Context context,HashMap<String ,Object> jsonParams, Notify notify) {
        // Adds the item described in jsonParams to the saved list and replies with a plain
        // APIResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;
        RestClient restClient = ApiClient.getApiClient();
        // Sending the same item twice produces two separate requests; any duplicate handling
        // happens on the server.
        Call<APIResponse> call = restClient.addToMyList(token,jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /********* Series Detail API *******/

    public static void getSeriesDetail(Context context,HashMap<String ,Object> jsonParams, Notify notify) {

        // Loads detail for the series named in jsonParams, delivered as a SeriesDetailResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;
        RestClient restClient = ApiClient.getApiClient();
        // Its own endpoint, separate from getSeriesEpisodes, so screens that need both details and
        // episodes issue two independent calls that may complete in either order.
        Call<SeriesDetailResponse> call = restClient.getSeriesDetail(token,jsonParams);
        call.enqueue(new Callback<SeriesDetailResponse>() {
            @Override
            public void onResponse(Call<SeriesDetailResponse> call, Response<SeriesDetailResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<SeriesDetailResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /********** Payment ***********/

    public static void updateTrialTime(Context context,HashMap<String ,Object> jsonParams, Notify notify) {
        // Sends trial-time data from jsonParams. On success it returns a UserInfoResponse, so the
        // receiver gets back the same type as getUserInfo.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;
        RestClient restClient = ApiClient.getApiClient();
        // The time values are taken from the caller's map as they are; no clock or duration is
        // computed here.
        Call<UserInfoResponse> call = restClient.updateTrialTime(token,jsonParams);
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Asks the server for the session's subscription status with only the token, delivered as a
     * CheckSubscriptionResponse.
     */
    public static void checkSubscription(Context context, Notify notify) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // The same response type is produced by validateTokenPayment, so one receiver can handle
        // both.
        Call<CheckSubscriptionResponse> call = restClient.checkSubscription(token);
        call.enqueue(new Callback<CheckSubscriptionResponse>() {
            @Override
            public void onResponse(Call<CheckSubscriptionResponse> call, Response<CheckSubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CheckSubscriptionResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /******* save current time Api **********/

    public static void saveCurrentTime(HashMap<String , Object> jsonParams, Notify notify) {

        // Takes no Context, so there is no online check and no error screen. When offline, the
        // request is still enqueued and the failure reaches notify through onFail instead.
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Each call posts the caller's jsonParams as one save. Frequent calls, such as during
        // playback, each become an independent request with no ordering guarantee between them.
        Call<APIResponse> call = restClient.saveCurrentTime(token,jsonParams);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Also has no Context or connectivity check; connection problems surface only through onFail.
     */
    public static void validateTokenPayment(HashMap<String , Object> jsonParams  , Notify notify) {
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Sends the stored token plus the payment data in jsonParams and returns a
        // CheckSubscriptionResponse, matching checkSubscription.
        Call<CheckSubscriptionResponse> call = restClient.validateTokenPayment(token,jsonParams);
        call.enqueue(new Callback<CheckSubscriptionResponse>() {
            @Override
            public void onResponse(Call<CheckSubscriptionResponse> call, Response<CheckSubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CheckSubscriptionResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Unlike the other helpers, it takes String-to-String query parameters rather than an Object
     * map, and its result is a HomeDataResponse.
     */
    public static void getHomeData(Context context,HashMap<String , String> queryParams, Notify notify ) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        // The prefixed header is built first and the emptiness test runs on a fresh getToken read.
        // For example, a stored value of "" first gives "Token " and is then replaced by null.
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;
        // Without a stored token the request is sent without an authorization header
        if(AppPreferenceManager.getToken().isEmpty()){
            token = null;
        }
        RestClient restClient = ApiClient.getApiClient();
        // queryParams is passed alongside the possibly null token, so the same call serves both
        // signed-in and signed-out users.
        Call<HomeDataResponse> call = restClient.getHomeData(token,queryParams);
        call.enqueue(new Callback<HomeDataResponse>() {
            @Override
            public void onResponse(Call<HomeDataResponse> call, Response<HomeDataResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    // Error mapping is unchanged, so a signed-out request that the server rejects
                    // still arrives as false with the error body.
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<HomeDataResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }


    /******* Live Api **********/

    public static void getLiveServerInfo(Context context,HashMap<String , Object> jsonParams , Notify notify) {

        // Sends jsonParams with the stored token to RestClient.getLiveServerDetail, which uses a
        // different name from this helper. The result is a LiveInfoResponse.
        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }
        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Only describes the live server; it does not start or join any session itself.
        Call<LiveInfoResponse> call = restClient.getLiveServerDetail(token,jsonParams);
        call.enqueue(new Callback<LiveInfoResponse>() {
            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<LiveInfoResponse> call, Throwable t) {
                if (notify != null)
                    notify.onFail();
            }
        });
    }

    /**
     * Token-only query for the live-session state, delivered as a LiveSessionResponse.
     */
    public static void checkLive(Context context , Notify notify) {

        if (!OnlineHelper.isOnline(context)) {
            showNetworkErrorScreen(context);
            return;
        }

        String token = AppPreferenceManager.getToken();
        token = "Token " + token;

        RestClient restClient = ApiClient.getApiClient();
        // Each call is a single one-time request. Any repeated checking must be driven by the
        // caller invoking checkLive again.
        Call<LiveSessionResponse> call = restClient.checkLive(token);
        call.enqueue(new Callback<LiveSessionResponse>() {
            @Override
            public void onResponse(Call<LiveSessionResponse> call, Response<LiveSessionResponse> response) {
                if (response.isSuccessful()) {
                    if (notify != null)
                        notify.onSuccess(true, response.body());
                }else{
                    if (notify != null)
                        notify.onSuccess(false, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<LiveSessionResponse> call, Throwable t) {
                // As everywhere in this class, onFail carries no detail, so a live screen cannot
                // tell a dropped connection from an unreadable reply.
                if (notify != null)
                    notify.onFail();
            }
        });
    }
}
