package com.callavio.premiereapp.Utils;

import android.content.Context;

import com.callavio.premiereapp.Interfaces.IRemainMinutes;
import com.callavio.premiereapp.Interfaces.ITrial;
import com.callavio.premiereapp.Models.Response.CheckSubscriptionResponse;
import com.callavio.premiereapp.Models.Response.UserInfoResponse;
import com.callavio.premiereapp.Services.ApiService.ApiUtils;
import com.callavio.premiereapp.Services.ApiService.Notify;

import java.util.HashMap;

/**
 * Trial checks on the server. A status of "new" means the user is still in trial.
 */
public class TrialManager {

    /**
     * Reports false for "new" and true for any other status. As in VideoPlayerActivity, an error
     * reply reports nothing and a failed call counts as out of trial.
     */
    public static void checkIfUserIsOutTrial(Context context, ITrial listener) {
        ApiUtils.checkSubscription(context, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                if (isSuccess) {
                    CheckSubscriptionResponse response = (CheckSubscriptionResponse) object;
                    if (!response.error) {
                        listener.isOutOfTrial(!"new".equals(response.data.status));
                    }
                }
            }

            @Override
            public void onFail() {
                listener.isOutOfTrial(true);
            }
        });
    }

    /**
     * Adds the watched seconds ("trial_time") to the user's trial use and reports the minutes
     * left. An error reply or a failed call reports nothing.
     */
    public static void logTrialTime(Context context, int seconds, IRemainMinutes listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("trial_time", seconds);
        ApiUtils.updateTrialTime(context, body, new Notify() {
            @Override
            public void onSuccess(boolean isSuccess, Object object) {
                if (isSuccess) {
                    UserInfoResponse response = (UserInfoResponse) object;
                    if (!response.error) {
                        listener.remainMinutes(response.data.trial_remaining);
                    }
                }
            }

            @Override
            public void onFail() {
            }
        });
    }
}
