// Stand-in for an outside plug-in hook that registers itself with the activity: no network. It
// keeps the activities it was registered with.
package com.game.plugin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class protocol {
    public static final List<Activity> registeredWith = new ArrayList<Activity>();

    public static void r(Activity activity) {
        registeredWith.add(activity);
    }
}
