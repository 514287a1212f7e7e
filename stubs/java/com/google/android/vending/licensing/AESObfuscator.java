// Stand-in for the licence library's obfuscator of stored licence data. The licence server is not
// rebuilt, so nothing is stored.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
