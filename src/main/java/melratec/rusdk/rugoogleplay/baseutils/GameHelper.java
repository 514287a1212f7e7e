/*
 * Connects the game to the Games and Plus services and reports each sign-in outcome to one
 * listener as success or failure. setup builds the client from the requested client bits and must
 * run before onStart, onStop and the sign-in methods, which call the client directly. onStart
 * spends one automatic attempt and connects; the client answers through onConnected or
 * onConnectionFailed. A failure that has a resolution starts that resolution only during a
 * user-initiated sign-in, and its outcome comes back through onActivityResult under RC_RESOLVE.
 * mUserInitiatedSignIn, mExpectingResolution and mConnectionResult carry the flow across these
 * callbacks, and only giveUp records an error.
 */
package melratec.rusdk.rugoogleplay.baseutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.plus.Plus;

/**
 * Owns the GoogleApiClient for the requested clients and runs the sign-in flow: automatic sign-in
 * on start while attempts remain, user-initiated sign-in with resolution of a failure through an
 * activity result, and the invitation handed over in the connection hint.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "GameHelper";

    /** Request code of the activity that resolves a connection failure. */
    public static final int RC_RESOLVE = 9001;

    /**
     * Bit flags combined with OR in clientsToUse; for example CLIENT_GAMES | CLIENT_PLUS gives 3,
     * and setup then adds both APIs.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;

    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why a sign-in failed: the service's error code and, after a resolution, the activity result. */
    public static class SignInFailureReason
    {
        /**
         * Activity result code recorded when a failure is given up without any resolution activity
         * having run.
         */
        public static final int NO_ACTIVITY_RESULT_CODE = -100;

        int mServiceErrorCode;
        int mActivityResultCode;

        public SignInFailureReason(int serviceErrorCode, int activityResultCode)
        {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public int getServiceErrorCode()
        {
            return mServiceErrorCode;
        }

        @Override
        public String toString()
        {
            return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ", activityResultCode:" + mActivityResultCode + ")";
        }
    }

    private Activity mActivity;
    private int mRequestedClients;
    private GoogleApiClient mGoogleApiClient = null;
    private GameHelperListener mListener = null;

    /**
     * The attempt counter only ever grows, so with the default of 3 the first three onStart calls
     * that find the client idle each connect, and every later one reports a failure instead.
     */
    private int mMaxAutoSignInAttempts = 3;
    private int mAutoSignInAttempts = 0;
    /**
     * Set by beginUserInitiatedSignIn and cleared by signOut, giveUp and a canceled resolution; it
     * decides whether onConnectionFailed may start a resolution activity.
     */
    private boolean mUserInitiatedSignIn = false;
    /**
     * True only between starting a resolution and receiving its result, so onActivityResult
     * ignores RC_RESOLVE results it did not ask for.
     */
    private boolean mExpectingResolution = false;
    /**
     * The last failure, kept so onActivityResult can report its error code when the resolution
     * does not succeed.
     */
    private ConnectionResult mConnectionResult = null;
    private SignInFailureReason mSignInFailureReason = null;
    /**
     * Set from the connection hint in onConnected and kept until clearInvitation, even across
     * later connections that bring no invitation.
     */
    private String mInvitationId = null;
    private boolean mDebugLog = false;

    public GameHelper(Activity activity, int clientsToUse)
    {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    /** Builds the API client for the requested clients; call before onStart. */
    public void setup(GameHelperListener listener)
    {
        mListener = listener;
        // The helper serves as both the connection and the failure callback, so outcomes arrive in
        // onConnected and onConnectionFailed.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        // Each requested bit adds its API; with neither bit set the builder gets no API at all.
        if (0 != (mRequestedClients & CLIENT_GAMES))
        {
            builder.addApi(Games.API);
        }
        if (0 != (mRequestedClients & CLIENT_PLUS))
        {
            builder.addApi(Plus.API);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient()
    {
        return mGoogleApiClient;
    }

    public void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
    }

    public void setMaxAutoSignInAttempts(int max)
    {
        mMaxAutoSignInAttempts = max;
    }

    public boolean isSignedIn()
    {
        // Returns false before setup instead of throwing, since the client is still null then.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }

    public boolean hasSignInError()
    {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError()
    {
        return mSignInFailureReason;
    }

    public String getInvitationId()
    {
        return mInvitationId;
    }

    public boolean hasInvitation()
    {
        return mInvitationId != null;
    }

    public void clearInvitation()
    {
        mInvitationId = null;
    }

    /** Signs in automatically while attempts remain; else the sign-in ends with no error. */
    public void onStart(Activity activity)
    {
        // Keeps the newest activity, which onConnectionFailed uses to start a resolution.
        mActivity = activity;
        // A client that is already connected or connecting is left alone, and no attempt is spent.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
        {
            return;
        }
        if (mAutoSignInAttempts < mMaxAutoSignInAttempts)
        {
            mAutoSignInAttempts++;
            debugLog("onStart: auto sign-in attempt " + mAutoSignInAttempts);
            connect();
        }
        else
        {
            debugLog("onStart: no auto sign-in attempts left");
            // With the attempts used up the listener hears a failure, yet mSignInFailureReason
            // stays null, so hasSignInError returns false.
            notifyListener(false);
        }
    }

    public void onStop()
    {
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
        {
            mGoogleApiClient.disconnect();
        }
    }

    public void beginUserInitiatedSignIn()
    {
        // The flag is set before connecting so that a failure may open its resolution; any old
        // error is cleared up front.
        mUserInitiatedSignIn = true;
        mSignInFailureReason = null;
        if (mGoogleApiClient.isConnected())
        {
            // Already connected: success is reported at once, with no new connection.
            notifyListener(true);
        }
        else if (!mGoogleApiClient.isConnecting())
        {
            // While a connection is in progress nothing new starts; its outcome arrives through
            // the callbacks.
            connect();
        }
    }

    public void signOut()
    {
        // With the flag cleared, a later failed automatic sign-in will not open a resolution.
        mUserInitiatedSignIn = false;
        mGoogleApiClient.disconnect();
    }

    public void reconnectClient()
    {
        mGoogleApiClient.reconnect();
    }

    /** Ends the resolution of a connection failure: OK connects again, anything else fails the sign-in. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Results for other request codes, or an RC_RESOLVE result with no resolution pending,
        // pass through untouched.
        if (requestCode != RC_RESOLVE || !mExpectingResolution)
        {
            return;
        }
        // Cleared before acting, so a repeated result is ignored.
        mExpectingResolution = false;
        if (responseCode == Activity.RESULT_OK)
        {
            // The resolution succeeded, so the client connects again and the outcome comes back
            // through the callbacks.
            connect();
        }
        else if (responseCode == Activity.RESULT_CANCELED)
        {
            // The user backed out: the sign-in did not complete, which is no error.
            mUserInitiatedSignIn = false;
            notifyListener(false);
        }
        else
        {
            // Any other result fails the sign-in with the stored failure's code; for example error
            // 4 with result 2 gives SignInFailureReason(serviceErrorCode:4, activityResultCode:2).
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        if (connectionHint != null)
        {
            // The invitation travels in the hint under Multiplayer.EXTRA_INVITATION; only one that
            // carries an id replaces mInvitationId.
            Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
            if (invitation != null && invitation.getInvitationId() != null)
            {
                mInvitationId = invitation.getInvitationId();
            }
        }
        // A success wipes any earlier error before the listener hears of it.
        mSignInFailureReason = null;
        notifyListener(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // Stored before branching so onActivityResult can read its error code later.
        mConnectionResult = result;
        if (!result.hasResolution())
        {
            // With no resolution there is nothing to offer the user, so the sign-in is given up
            // with the service's error code.
            giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
        }
        else if (mUserInitiatedSignIn)
        {
            // Set before the resolution starts so onActivityResult accepts the RC_RESOLVE result.
            mExpectingResolution = true;
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        }
        else
        {
            // An automatic sign-in does not interrupt the player with a resolution.
            notifyListener(false);
        }
    }

    private void connect()
    {
        // Every new attempt begins with no recorded error.
        mSignInFailureReason = null;
        mGoogleApiClient.connect();
    }

    private void giveUp(SignInFailureReason reason)
    {
        // The user flag is cleared as well, so the next failure opens no resolution unless the
        // user signs in again.
        mSignInFailureReason = reason;
        mUserInitiatedSignIn = false;
        debugLog("giveUp: " + reason);
        notifyListener(false);
    }

    private void notifyListener(boolean success)
    {
        // With no listener set, outcomes are dropped.
        if (mListener == null)
        {
            return;
        }
        if (success)
        {
            mListener.onSignInSucceeded();
        }
        else
        {
            mListener.onSignInFailed();
        }
    }

    private void debugLog(String message)
    {
        if (mDebugLog)
        {
            Log.d(TAG, message);
        }
    }
}
