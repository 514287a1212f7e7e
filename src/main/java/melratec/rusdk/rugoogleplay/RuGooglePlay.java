/*
 * Bridges a native game layer to Google Play Games: sign-in, player profiles, achievements,
 * invitations, real-time multiplayer rooms and a license checker. Calls from the native side enter
 * through public methods such as findMatch, sendData and requestUserProfile. Results come back
 * asynchronously through the Play services listener methods this class implements, and are
 * forwarded to the native methods declared here. Shared state lives in mHelper, which exists only
 * when Play services were available at construction, and in the room fields m_roomID, m_myPartId
 * and m_participants, which updateRoom always sets or clears together. The host activity must
 * forward its lifecycle and activity results through the RuActivityListener methods.
 */
package melratec.rusdk.rugoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rugoogleplay.baseutils.GameHelper;
import melratec.rusdk.rusocial.SocialUser;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ServerManagedXp;
import com.google.android.vending.licensing.XChkX;
import com.google.android.vending.licensing.XChkXCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener the Play services calls need, so one instance receives sign-in,
 * people-load, invitation, room and message callbacks; the room builder registers this object for
 * all of them.
 */
public class RuGooglePlay implements RuActivityListener, GameHelper.GameHelperListener, ResultCallback<People.LoadPeopleResult>, OnInvitationReceivedListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener
{
    /**
     * Null when Play services were unavailable at construction; every entry point checks it or
     * lets the resulting exception become a failure callback.
     */
    protected        GameHelper       mHelper;
    /**
     * Bit flags combined with OR, giving 0x03 so the helper is created for both the Games and Plus
     * clients.
     */
    protected        int              mRequestedClients = CLIENT_GAMES | CLIENT_PLUS;
    private static final  String SOCIAL_NETWORK = "Google";
    private static final  String MULTI_TAG = "RuGooglePlay_Multi";
    private static final  String USER_TAG = "RuGooglePlay_User";
    /**
     * Set by the constructor and returned by Get(), so the last constructed instance wins.
     */
    private static RuGooglePlay ms_instance = null;

    private Activity         m_activity;

    /**
     * Request codes for startActivityForResult; onActivityResultMultiplayer matches on them to
     * route the returned intent.
     */
    public  static final int MULTI_PLAYER_INVITE_CODE = 105676560;
    public  static final int MULTI_PLAYER_INVITES_LIST = 105676562;

    /**
     * Event codes passed as the first argument of onMatchEvent.
     */
    public  static final int MATCH_EVT_CREATED = 0;
    public  static final int MATCH_EVT_CONNECTED = 1;
    public  static final int MATCH_EVT_FAILED = 2;
    public  static final int MATCH_EVT_DISCONNECTED = 3;
    public  static final int MATCH_EVT_USER_CLOSED = 4;
    /**
     * Type codes passed as the first argument of onInviteMessage.
     */
    public  static final int MATCH_INVITE_ACCEPT = 0;
    public  static final int MATCH_INVITE_SHOW_INVITE = 1;
    public  static final int MATCH_INVITE_CANCEL_SHOWN_INVITE = 2;
    /**
     * Current room state: a non-null m_roomID means a room is joined, and m_participants is that
     * room's participant list at the last room callback.
     */
    String m_roomID =null;
    String m_myPartId =null;
    ArrayList<Participant> m_participants=null;

    private boolean m_bDebugLog = false;

    /**
     * Each callback drops the result when the activity is gone or finishing, otherwise forwards
     * the code to the matching native method.
     */
    private class LvLCB implements XChkXCallback {
        @Override
        public void ar(int lic) {
            if (m_activity == null || m_activity.isFinishing())
                return;

            onLAR(lic);
        }
        @Override
        public void aw(int lic) {
            if (m_activity == null || m_activity.isFinishing())
                return;

            onLAW(lic);
        }
        @Override
        public void dna(int lic) {
            if (m_activity == null || m_activity.isFinishing())
                return;

            onLDNA(lic);
        }
    }
    /**
     * License checker, built once by createLVL and destroyed in onActivityDestroy; getXChkX
     * returns null before that.
     */
    private XChkX m_x = null;

    // Salt for the obfuscator of the license check data.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Callback object created together with m_x in createLVL and exposed through getCB.
     */
    private LvLCB m_cb = null;

    /**
     * Native methods, implemented on the native side through JNI, that receive every result and
     * event from this class.
     */
    public native void onInviteMessage(int type,String invID,String userName);
    public native void onRecieveData(String id,byte[] data);
    public native void onMatchEvent(int evt,String matchRoomID);
    public native void onPlayerEvent(String id,boolean connected);
    public native void onRequestFriendsSuccess(SocialUser[] user);
    public native void onRequestFriendsFailure(String error);

    public native void onRequestUserSuccess(SocialUser user);
    public native void onRequestUserFailure(String error);
    public native void onSignInResult(boolean success);
    public native void onSignOutResult();

    public native void onLAR(int reason);
    public native void onLAW(int reason);
    public native void onLDNA(int reason);

    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_ALL = 11;
    /**
     * Creates the game helper object if Google Play services are available.
     * @param activity Activity object used to create the GameHelper.
     */
    public RuGooglePlay(Activity activity)
    {
        // Registering the instance before the availability check means Get() returns it even when
        // the service is unavailable.
        ms_instance = this;
        m_activity = activity;

        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity)==ConnectionResult.SUCCESS)
        {
            // The helper is built only when Play services report SUCCESS; otherwise mHelper stays
            // null and isServiceAvailable() returns false.
            mHelper = new GameHelper(m_activity, mRequestedClients);
            // With zero automatic attempts, sign-in is expected to start through
            // beginUserInitiatedSignIn.
            mHelper.setMaxAutoSignInAttempts(0);
            // Runs after the helper exists so the disabled setting is also pushed into it.
            EnableDebugLog(false);
            // Registers this object as the helper's listener, so onSignInSucceeded and
            // onSignInFailed are called here.
            mHelper.setup(this);
        }
    }

    public static RuGooglePlay Get()
    {
        return ms_instance;
    }

    public boolean isServiceAvailable()
    {
        return mHelper != null;
    }

    public void DebugLogInternal(String tag,String log)
    {
        // Messages are written at warning level, and only while logging is enabled.
        if(m_bDebugLog)
            Log.w(tag,log);
    }
    public void EnableDebugLog(boolean enable)
    {
        m_bDebugLog = enable;
        if(mHelper != null)
            mHelper.enableDebugLog(enable);
    }

    /**
     * Unlocks an achievement if the client is connected.
     *
     * @param achievementId Name of the string resource holding the ID of the achievement to unlock.
     */
    protected void UnlockAchievement(String achievementId) {
        // Does nothing without a helper or a connected client.
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if (apiClient.isConnected())
            {
                try
                {
                    Resources resources = m_activity.getResources();
                    // Looks up a string resource whose name is achievementId; getIdentifier
                    // returns 0 when no such resource exists, and then nothing is unlocked.
                    int resId = resources.getIdentifier(achievementId, "string", m_activity.getBaseContext().getPackageName());
                    if (resId != 0)
                    {
                        String achievID = resources.getString(resId);
                        Games.Achievements.unlock(apiClient, achievID);
                    }
                }
                catch(Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * Joins the room behind an invitation ID; the join result arrives later in onJoinedRoom.
     */
    void acceptInviteToRoom(String invId)
    {
        DebugLogInternal(MULTI_TAG, "Accepting invitation: " + invId);
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.setInvitationIdToAccept(invId);
                Games.RealTimeMultiplayer.join(apiClient, roomConfigBuilder.build());
                // The native side is told of the acceptance right after the join request is sent,
                // before any room callback; the inviter name is left empty.
                onInviteMessage(MATCH_INVITE_ACCEPT,invId,"");
            }
        }
    }
    /**
     * Initiate the sign-in flow. This should be called when the user
     * clicks on a "Sign In" button.
     */
    public void beginUserInitiatedSignIn() {
        if(mHelper != null)
            mHelper.beginUserInitiatedSignIn();
    }

    public boolean isConnecting() {
        // Each status query returns false when there is no helper.
        return mHelper != null?mHelper.isConnecting():false;
    }

    /** Return whether or not the user is signed in. */
    public boolean isSignedIn() {
        return mHelper != null?mHelper.isSignedIn():false;
    }
    public boolean isConnected()
    {
        return mHelper != null?mHelper.getApiClient().isConnected():false;
    }

    /**
     * Opens the invitation inbox; a chosen invitation returns under MULTI_PLAYER_INVITES_LIST and
     * onActivityResultMultiplayer accepts it.
     */
    public void showInvitations()
    {
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                Intent intent = Games.Invitations.getInvitationInboxIntent(apiClient);
                m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITES_LIST);
            }
        }
    }

    /** Sign out and disconnect from the APIs. */
    public void signOut()
   {
       if(mHelper != null)
           mHelper.signOut();
   }
    /**
     * Get the invitation ID if we signed in in response to an invitation.
     * Returns an empty string if the service is not available.
     */
    protected String getInvitationId() {
        return mHelper != null?mHelper.getInvitationId():"";
    }

    /** Reconnect the API client without signing out. */
    protected void reconnectClient() {
        if(mHelper != null)
            mHelper.reconnectClient();
    }
    /**
     * Returns whether or not there was a (non-recoverable) error during the sign-in process.
     */
    protected boolean hasSignInError() {
        return mHelper != null?mHelper.hasSignInError():false;
    }

    /**
     * Returns the error that happened during the sign-in process, null if no error occurred.
     */
    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper != null?mHelper.getSignInError():null;
    }

    /**
     * Reports the signed-in player's profile through exactly one of the two native callbacks.
     */
    public void requestUserProfile()
    {
        try
        {
            // A null mHelper or a missing image throws here or below, and the catch turns it into
            // onRequestUserFailure with the exception's message.
            if(Plus.PeopleApi.getCurrentPerson(mHelper.getApiClient()) != null)
            {
                Person p = Plus.PeopleApi.getCurrentPerson(mHelper.getApiClient());
                SocialUser user = new SocialUser(p.getId(), p.getDisplayName(),p.getImage().getUrl(),SOCIAL_NETWORK);
                DebugLogInternal(USER_TAG, "Id "+user.getId()+", Name: "+user.getName()+", Image: "+user.getProfilePictureUrl());
                onRequestUserSuccess(user);
            }
            else
            {
                onRequestUserFailure("Person information is null");
            }
        }
        catch(Exception e)
        {
            onRequestUserFailure(e.getMessage());
        }
    }
    public void requestFriendProfiles()
    {
        try
        {
            // The result arrives later in onResult. Failures thrown here, including one thrown
            // when mHelper is null, are reported through onRequestFriendsFailure.
            Plus.PeopleApi.loadVisible(mHelper.getApiClient(), null).setResultCallback(this);
        }
        catch(Exception e){onRequestFriendsFailure(e.getMessage());}
    }
    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult)
    {
        // Only a SUCCESS status reads the buffer; any other status is reported with the status
        // text appended.
        if (loadPeopleResult.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
        {
            PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
            int numProfiles = personBuffer.getCount();
            // The array is sized to the buffer count, so an empty result still calls
            // onRequestFriendsSuccess with a zero-length array.
            SocialUser[]  users = new SocialUser[numProfiles];

            // The finally block closes the buffer even if reading a Person throws; that failure is
            // reported through onRequestFriendsFailure instead of the success callback.
            try {
                for (int i = 0; i < numProfiles; i++) {
                    Person p = personBuffer.get(i);
                    users[i] = new SocialUser(p.getId(), p.getDisplayName(), p.getImage().getUrl(), SOCIAL_NETWORK);
                    DebugLogInternal(USER_TAG, "Id" + users[i].getId() + ", Name: " + users[i].getName() + ", Image: " + users[i].getProfilePictureUrl());
                }
                onRequestFriendsSuccess(users);
            } catch (Exception e) {
                onRequestFriendsFailure(e.getMessage());
            } finally {
                personBuffer.close();
            }
        } else {
            onRequestFriendsFailure("Error requesting visible circles: " + loadPeopleResult.getStatus());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode,Intent intent)
    {
        // The helper sees every result first so it can finish its own sign-in resolution; the
        // multiplayer handler then checks for its two request codes.
        if(mHelper != null)
            mHelper.onActivityResult(requestCode, responseCode, intent);

        // onActivityResultMultiplayer always returns false, so this method never reports the
        // result as consumed.
        return onActivityResultMultiplayer(requestCode,responseCode,intent);
    }

    @Override
    public void onActivityDestroy()
    {
        if(m_x != null)
        {
            // Releases the checker and clears the reference, so a later createLVL builds a new
            // one.
            m_x.onDestroy();
            m_x = null;
        }
    }
    @Override
    public void onActivityPause(){;}
    @Override
    public void onActivityResume(){;}
    @Override
    public boolean onActivityBackPressed(){return false;}
    @Override
    public void onActivitySaveInstanceState(Bundle instance){;}

    /**
     * Builds the license checker at most once; repeated calls keep the first instance and ignore
     * the new key.
     */
    public void createLVL(String key)
    {
        if(m_x == null)
        {
            // The device's ANDROID_ID, the package name and SALT feed the policy's stored data,
            // tying it to this device and app.
            final String androidId = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            final AESObfuscator obfuscator =
                    new AESObfuscator(SALT, m_activity.getPackageName(), androidId);
            m_x = new XChkX(m_activity, new ServerManagedXp(m_activity, obfuscator), key);
            m_cb = new LvLCB();
        }
    }
    public XChkX getXChkX()
    {
        return m_x;
    }
    public LvLCB getCB()
    {
        return m_cb;
    }
    @Override
    public void onActivityStart()
    {
        if(mHelper != null)
           mHelper.onStart(m_activity);
    }
    /**
     * True while a room holds more than one participant, which keeps the session and helper
     * running when the activity stops.
     */
    private boolean onActivityStopMultiplayer()
    {
        return m_roomID != null && m_participants.size() > 1;
    }
    @Override
    public void onActivityStop()
    {
        // Stopping mid-match with other players present skips both the match teardown and the
        // helper's onStop.
        if(onActivityStopMultiplayer())
            return;

       // A room with one participant or fewer is left and reported to the native side as
       // MATCH_EVT_DISCONNECTED.
       if(m_roomID != null)
       {
           leaveMatch(MATCH_EVT_DISCONNECTED);
       }
       if(mHelper != null)
           mHelper.onStop();
    }

    @Override
    public void onSignInFailed() {
        if(mHelper != null)
        {
            // A recorded sign-in error is reported as a failed sign-in; a failure with no error is
            // reported as a sign-out.
            if(mHelper.hasSignInError())
            {
                onSignInResult(false);
            }
            else
            {
                onSignOutResult();
            }
        }
    }

    @Override
    public void onSignInSucceeded() {
        onSignInResult(true);
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                // Registers for incoming invitations only when the client is connected, so
                // onInvitationReceived and onInvitationRemoved can fire.
                Games.Invitations.registerInvitationListener(apiClient, this);
            }
        }
        if(mHelper != null && mHelper.hasInvitation())
        {
            // Reads the ID, then clears the helper's stored invitation before joining the room it
            // names.
            String invId = getInvitationId();
            mHelper.clearInvitation();
            acceptInviteToRoom(invId);
        }

    }
    @Override
    public void onInvitationReceived(Invitation invitation)
    {
        // Shows the invite on the native side with the inviter's display name.
        onInviteMessage(MATCH_INVITE_SHOW_INVITE,invitation.getInvitationId(),invitation.getInviter().getDisplayName());
    }
    @Override
    public void onInvitationRemoved(String invId)
    {
        onInviteMessage(MATCH_INVITE_CANCEL_SHOWN_INVITE,invId,"");
    }
///////////////////////////////////////MULTIPLAYER////////////////////////////////////////////////////////////////////////////////////////////////
    void onMatchEventInternal(int evt)
    {
        DebugLogInternal(MULTI_TAG,"onMatchEvent("+evt+")\n");
        // The second argument is the local participant ID, which is null once updateRoom(null) has
        // cleared the room state.
        onMatchEvent(evt,m_myPartId);
    }
    private boolean onActivityResultMultiplayer(int requestCode, int responseCode,Intent intent)
    {
        DebugLogInternal(MULTI_TAG,"onActivityResultMultiplayer req: " + requestCode + " response " + responseCode+"\n");
        if(requestCode == MULTI_PLAYER_INVITE_CODE)
        {
            // Any result other than RESULT_OK from the opponent picker ends the attempt as
            // MATCH_EVT_FAILED.
            if (responseCode != Activity.RESULT_OK)
            {
                // user canceled
                onMatchEventInternal(MATCH_EVT_FAILED);
            }
            else
            {
                // get the selected players
                handleSelectPlayersResult(responseCode,intent);
            }
        }
        else if( requestCode== MULTI_PLAYER_INVITES_LIST)
        {
            if (responseCode == Activity.RESULT_OK) {
                // The inbox returns the chosen invitation as a parcelable extra, and its ID is
                // joined through acceptInviteToRoom.
                final Invitation invitation = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
                String invID = invitation.getInvitationId();
                acceptInviteToRoom(invID);
            }
        }
        return false;
    }
    @Override
    public void onP2PConnected(String s) {
        DebugLogInternal(MULTI_TAG,"onP2PConnected\n");
        // A direct peer connection is reported as that participant connecting; onP2PDisconnected
        // below only logs.
        onPlayerEventInternal(s,true);
    }
    @Override
    public void onP2PDisconnected(String s) {
        DebugLogInternal(MULTI_TAG,"onP2PDisconnected\n");
    }
    @Override
    public void onPeersConnected(Room room, List<String> peers){
        DebugLogInternal(MULTI_TAG,"onPeersConnected\n");
        // Each status callback first refreshes the room fields so the participant list used by
        // sendData stays current.
        updateRoom(room);
        for(String id : peers)
        {
            onPlayerEventInternal(id,true);
        }
    }
    @Override
    public void onPeersDisconnected(Room room, List<String> peers){
        DebugLogInternal(MULTI_TAG,"onPeersDisconnected\n");
        updateRoom(room);
        for(String id : peers)
        {
            onPlayerEventInternal(id,false);
        }
    }
    @Override
    public void onPeerLeft(Room room, List<String> peer){
        DebugLogInternal(MULTI_TAG,"onPeerLeft\n");
        updateRoom(room);}
    @Override
    public void onPeerDeclined(Room room, List<String> peerIds){
        DebugLogInternal(MULTI_TAG,"onPeerDeclined\n");
        updateRoom(room);
    }

    void onPlayerEventInternal(String id,boolean connected)
    {
        DebugLogInternal(MULTI_TAG,"onPlayerEvent("+id+","+(connected ? "connected" : "disconnected")+")\n");
        onPlayerEvent(id,connected);
    }
    @Override
    public void onPeerInvitedToRoom(Room room, List<String> peers){
        DebugLogInternal(MULTI_TAG,"onPeerInvitedToRoom\n");
        updateRoom(room);
    }
    @Override
    public void onPeerJoined(Room room, List<String> peers){
        DebugLogInternal(MULTI_TAG,"onPeerJoined\n");
        updateRoom(room);
    }
    @Override
    public void onRoomAutoMatching(Room room) {
        DebugLogInternal(MULTI_TAG,"onRoomAutoMatching\n");
        updateRoom(room);
    }
    @Override
    public void onRoomConnecting(Room room) {
        DebugLogInternal(MULTI_TAG,"onRoomConnecting\n");
        updateRoom(room);
    }
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        DebugLogInternal(MULTI_TAG,"onJoinedRoom " + statusCode + "\n");
        // On success the room is stored and the native side gets MATCH_EVT_CREATED; on failure the
        // fields are cleared and MATCH_EVT_FAILED is sent.
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            updateRoom(room);
            onMatchEventInternal(MATCH_EVT_CREATED);
        } else {
            updateRoom(null);
            onMatchEventInternal(MATCH_EVT_FAILED);
        }
    }
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        DebugLogInternal(MULTI_TAG,"onLeftRoom " + statusCode + "\n");
        // Leaving clears the room state without a further event; leaveMatch has already reported
        // one.
        updateRoom(null);
    }
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        DebugLogInternal(MULTI_TAG,"onRoomCreated " + statusCode + "\n");
        if (statusCode == GamesStatusCodes.STATUS_OK)
        {
            updateRoom(room);
            onMatchEventInternal(MATCH_EVT_CREATED);
        } else {
            updateRoom(null);
            onMatchEventInternal(MATCH_EVT_FAILED);
        }
    }
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        DebugLogInternal(MULTI_TAG,"onRoomConnected " + statusCode + "\n");
        // A connected room only refreshes state, since MATCH_EVT_CREATED was sent when the room
        // was created or joined; a failure clears state and reports MATCH_EVT_FAILED.
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            updateRoom(room);
        } else {
            updateRoom(null);
            onMatchEventInternal(MATCH_EVT_FAILED);
        }
    }
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage msg)
    {
        byte[] message = msg.getMessageData();
        // Forwards the raw payload with the sender's participant ID, without copying or parsing it
        // here.
        onRecieveData(msg.getSenderParticipantId(),message);
    }
    //external calls
    public boolean findMatchInvite(int min,int max)
    {
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                // Counts given here include the local player, so one is subtracted; min 2, max 4
                // asks the picker for 1 to 3 opponents.
                Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(apiClient, min - 1, max - 1);
                m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITE_CODE);
                return true;
            }
        }
        return false;
    }
    /**
     * Starts an automatch room with no picker and returns whether the request was sent; the
     * outcome arrives in onRoomCreated.
     */
    public boolean findMatch(int min,int max)
    {
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                DebugLogInternal(MULTI_TAG,"createAutoMatchCriteria("+(min-1)+","+(max-1)+")\n");
                // As in findMatchInvite, one is subtracted to count opponents only; min 2, max 2
                // asks for exactly 1 opponent, and the mask 0 applies no role restriction.
                Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(min-1, max-1, 0);
                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                Games.RealTimeMultiplayer.create(apiClient, roomConfigBuilder.build());
                return true;
            }
        }
        return false;
    }
    /**
     * Clears local room state and notifies the native side before asking the service to leave.
     */
    public void leaveMatch(int evt)
    {
        DebugLogInternal(MULTI_TAG,"leaveMatch("+evt+")\n");
        // The room ID is copied first because updateRoom(null) clears it and the leave call still
        // needs it.
        String roomID = m_roomID;
        updateRoom(null);
        onMatchEventInternal(evt);
        if(mHelper != null && roomID != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
                Games.RealTimeMultiplayer.leave(apiClient,this,roomID);
        }
    }
    /**
     * Sends only while a room is joined and the client is connected; a null or empty partID means
     * every other participant.
     */
    public void sendData(byte[] message,String partID,boolean reliable)
    {
        if(mHelper != null && m_roomID != null && m_participants!=null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                boolean all = (partID == null || partID.length() == 0);
                if(reliable)
                {
                    // Reliable sends go one per participant, skipping the local one and, when a
                    // target is given, any other ID; the null callback means delivery is not
                    // reported back.
                    for (Participant p : m_participants)
                    {
                        if (!p.getParticipantId().equals(m_myPartId) && (all || p.getParticipantId().equals(partID)))
                            Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, message,m_roomID, p.getParticipantId());
                    }
                }
                else
                {
                    // Unreliable sends use the broadcast call for everyone, otherwise the
                    // single-recipient call with partID.
                    if(all)
                        Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(apiClient,message,m_roomID);
                    else
                        Games.RealTimeMultiplayer.sendUnreliableMessage(apiClient,message,m_roomID,partID);
                }
            }
        }
    }
/////////////////////////////////////////////////helper functions//////////////////////////////////
    private void handleSelectPlayersResult(int response, Intent data)
    {
        DebugLogInternal(MULTI_TAG,"handleSelectPlayersResult("+response+")\n");
        if(mHelper != null)
        {
            GoogleApiClient apiClient = mHelper.getApiClient();
            if(apiClient.isConnected())
            {
                // get the invitee list
                final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
                DebugLogInternal(MULTI_TAG, "Invitee count: " + invitees.size());

                // get the automatch criteria
                Bundle autoMatchCriteria = null;
                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
                // Automatch criteria are added only when the picker asked for automatch slots;
                // with both counts 0, for example one chosen friend and no automatch, the room
                // holds invitees only.
                if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                            minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                    DebugLogInternal(MULTI_TAG, "Automatch criteria: " + autoMatchCriteria);
                }

                // create the room
                DebugLogInternal(MULTI_TAG, "Creating room with params: " + autoMatchCriteria);
                RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
                rtmConfigBuilder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                }
                // The creation result arrives later in onRoomCreated.
                Games.RealTimeMultiplayer.create(apiClient, rtmConfigBuilder.build());
            }
        }
    }
    private void updateRoom(Room room)
    {
        // Null clears all three fields together, which marks the state as not in a room.
        if(room == null)
        {
            m_roomID = null;
            m_myPartId = null;
            m_participants = null;
            return;
        }
        m_roomID = room.getRoomId();
        m_participants = room.getParticipants();
        // Finds the local participant by mapping the current player ID into this room; it reads
        // mHelper, which room callbacks arrive only after, since every room request checks it
        // first.
        m_myPartId = room.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));
    }
    /**
     * Every room this class creates or joins uses this builder, so room, status and message
     * callbacks all return to this object.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }
}
