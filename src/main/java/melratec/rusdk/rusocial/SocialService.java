/*
 * A lazily created single instance that stores the application context and activity passed to
 * create. Every listener callback does nothing, and the two boolean ones return false, so they
 * claim neither the back press nor the activity result.
 */
package melratec.rusdk.rusocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import melratec.rusdk.rucore.RuActivityListener;

/**
 * The social service the activity registers after RuGooglePlay. It keeps the contexts it was
 * created with; its lifecycle callbacks do nothing.
 */
public class SocialService implements RuActivityListener
{
    /**
     * Created on the first getInstance call and kept for every later one.
     */
    private static SocialService ms_instance = null;

    private Context m_appContext;
    private Activity m_activity;

    public static SocialService getInstance()
    {
        if (ms_instance == null)
        {
            ms_instance = new SocialService();
        }
        return ms_instance;
    }

    /**
     * Replaces both stored references on each call; nothing in this class reads them.
     */
    public void create(Context appContext, Activity activity)
    {
        m_appContext = appContext;
        m_activity = activity;
    }

    @Override
    public boolean onActivityBackPressed() { return false; }
    @Override
    public void onActivitySaveInstanceState(Bundle outState) {}
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    @Override
    public void onActivityStart() {}
    @Override
    public void onActivityResume() {}
    @Override
    public void onActivityPause() {}
    @Override
    public void onActivityStop() {}
    @Override
    public void onActivityDestroy() {}
}
