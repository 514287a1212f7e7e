// Stand-in for an outside library's request to its server: no network. It keeps the activities
// that posted a request.
package utils.gamebox.req;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ProtocolBase {
    public static final List<Activity> requestsFrom = new ArrayList<Activity>();

    public static void postRequest(Activity activity) {
        requestsFrom.add(activity);
    }
}
