// Stand-in for Google's User Messaging Platform (consent SDK), which is not served here: only the
// members the app calls. No consent form is needed here, and ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /** No form is required, so none is shown: dismissed at once, with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
