// Stand-in for an outside banner-ad library: no network. It keeps the activities it was shown on.
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class banner_2 {
    public static final List<Activity> shownOn = new ArrayList<Activity>();

    public static void showBanner(Activity activity) {
        shownOn.add(activity);
    }
}
