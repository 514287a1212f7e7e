// Stand-in for the licence library's checker and the licence server behind it. The server always
// refuses: checkAccess answers the callback's dna on the main looper, as the real checker answers
// on its own handler.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XChkX {
    /** The reason the stand-in server gives for every refusal. */
    public static final int REFUSED = 1;

    private boolean mDestroyed;

    public XChkX(Context context, ServerManagedXp policy, String encodedPublicKey) {
    }

    public void checkAccess(final XChkXCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.dna(REFUSED);
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
