// Stand-in for Google Play services' ConnectionResult (not served on Maven Central): the outcome
// of a GoogleApiClient connection, with a resolution that starts an activity for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;
    public static final String ACTION_RESOLVE = "com.google.android.gms.common.RESOLVE";

    private final int mErrorCode;
    private final boolean mHasResolution;

    public ConnectionResult(int errorCode, boolean hasResolution) {
        mErrorCode = errorCode;
        mHasResolution = hasResolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mHasResolution;
    }

    /** Starts the resolution (the account picker) for result with the given request code. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_RESOLVE).putExtra("errorCode", mErrorCode), requestCode);
    }
}
