/* Stand-in for the User Messaging Platform (consent SDK; the consent service can't be had here): the consent update completes, no form is required. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
