// Stand-in for the licence library's server-managed policy. The licence server stand-in always
// refuses, so the policy has nothing to decide.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedXp {
    public ServerManagedXp(Context context, AESObfuscator obfuscator) {
    }
}
