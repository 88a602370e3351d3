/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): the update always succeeds, answered on the main looper. See README. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        // Activity and params go unused here, unlike UMP, which builds its server request from
        // them.
        return (Activity activity, ConsentRequestParameters params,
                ConsentInformation.OnConsentInfoUpdateSuccessListener success,
                ConsentInformation.OnConsentInfoUpdateFailureListener failure) ->
                new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }
}
