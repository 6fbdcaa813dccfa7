// Stand-in for the User Messaging Platform (user-messaging-platform is not served): no consent
// server is reachable, so an update of the consent info succeeds with consent NOT_REQUIRED and no
// form available, and loading a form fails with a FormError. Callbacks run on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null)
            consentInformation = new LocalConsentInformation();

        return consentInformation;
    }

    public static void loadConsentForm(Context context,
                                       final OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(
                () -> onFailure.onConsentFormLoadFailure(new FormError(3, "No available form.")));
    }

    private static class LocalConsentInformation implements ConsentInformation {
        private int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public synchronized int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            synchronized (this) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            }
            new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
        }
    }
}
