// Stand-in for the licence library's obfuscator of stored licence data. The licence server is not
// rebuilt, so nothing is stored: it only keeps what it is keyed with.
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
