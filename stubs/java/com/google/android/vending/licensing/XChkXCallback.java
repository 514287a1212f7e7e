// Stand-in for the licence library's checker callback.
package com.google.android.vending.licensing;

public interface XChkXCallback {
    void ar(int reason);

    void aw(int reason);

    void dna(int reason);
}
