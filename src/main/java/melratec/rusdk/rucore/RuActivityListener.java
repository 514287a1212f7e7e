package melratec.rusdk.rucore;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle callbacks from RacingGameActivity, in the order the listeners
 * were added.
 */
public interface RuActivityListener
{
    /** Returns true when the listener consumed the back press. */
    boolean onActivityBackPressed();

    void onActivitySaveInstanceState(Bundle outState);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();
}
