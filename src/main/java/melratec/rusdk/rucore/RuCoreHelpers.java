/*
 * Two static device checks: the first asks the UI mode service whether the current mode type is
 * television, and the second treats the device as Amazon when the lowercased manufacturer is
 * "amazon" or, failing that, when the app's recorded installer package matches the Appstore one.
 */
package melratec.rusdk.rucore;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

public class RuCoreHelpers
{
    public static boolean GetIsAndroidTV(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        // A missing UI mode service yields false rather than an exception.
        return null != uiModeManager
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean GetIsAmazonModel(Context context)
    {
        boolean isAmazon = Build.MANUFACTURER.toLowerCase().equals("amazon");

        // With a null context only the manufacturer decides.
        if (!isAmazon && null != context)
        {
            try
            {
                String packageInstallerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());

                if (null != packageInstallerName)
                {
                    Log.d("RuCoreHelpers", "GetIsAmazonModel.packageInstallerName() = " + packageInstallerName);
                    // installed through the Amazon Appstore
                    isAmazon = packageInstallerName.equals("com.android.venezia");
                }
            }
            catch (Exception ex)
            {
            }
        }

        return isAmazon;
    }
}
