/*
 * Robolectric tests for the Google Play Games bridge: sign-in with and without a resolution
 * activity, achievements, profile and friend requests, the licence checker, real-time matches,
 * invitations and room messages. The Play Services classes expose static hooks such as
 * nextFailure, sent and left, which each test resets before building the activity and then uses to
 * steer results or read what was sent. Results are read back from the calls RuGooglePlay makes
 * into the engine, which EngineRecorder stores under names prefixed with "RuGooglePlay.". Much of
 * the bridge answers asynchronously, so the tests idle the main looper before checking what the
 * engine heard.
 */
package melratec.rusdk.rugoogleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Games.RealTimeMultiplayer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.vending.licensing.XChkX;

import engine.EngineRecorder;

import java.util.ArrayList;
import java.util.Arrays;

import melratec.app.game.rushrally2.RushRally2Activity;
import melratec.rusdk.rugoogleplay.baseutils.GameHelper;
import melratec.rusdk.rusocial.SocialUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RuGooglePlayTest {
    ActivityController<RushRally2Activity> game;
    RuGooglePlay gp;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the arguments of the newest engine call with that name, or null if none was made, so
     * a test can tell a missing call from one with no arguments.
     */
    static Object[] last(String name) {
        EngineRecorder.Call call = EngineRecorder.last("RuGooglePlay." + name);
        return call == null ? null : call.args;
    }

    @Before
    public void startGame() {
        // These hooks are static and would carry over from an earlier test, so they are reset
        // before the activity is built and can read them.
        GoogleApiClient.nextFailure = null;
        Games.Achievements.unlocked.clear();
        Plus.PeopleApi.visiblePeople.clear();
        RealTimeMultiplayer.sent.clear();
        RealTimeMultiplayer.left.clear();
        game = Robolectric.buildActivity(RushRally2Activity.class).setup();
        idle();
        // Emptied after startup so that the startup sign-out report isn't taken for a result of
        // the test.
        EngineRecorder.clear();
        gp = RuGooglePlay.Get();
    }

    void signIn() {
        gp.beginUserInitiatedSignIn();
        idle();
    }

    /** Fails the next connect, signs in and answers the resolution with resultCode. */
    void signInThroughResolution(int resultCode) {
        // A failure that has a resolution makes sign-in start the resolution activity for result
        // with code RC_RESOLVE, and the resultCode fed back through receiveResult decides how
        // sign-in ends.
        GoogleApiClient.nextFailure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, true);
        signIn();
        ShadowActivity.IntentForResult resolution = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(GameHelper.RC_RESOLVE, resolution.requestCode);
        shadowOf(game.get()).receiveResult(resolution.intent, resultCode, null);
        idle();
    }

    @Test
    public void signsInAndOut() {
        assertFalse(gp.isConnecting() || gp.isConnected());
        gp.beginUserInitiatedSignIn();
        // isConnecting is true as soon as sign-in begins, while the result reaches the engine only
        // after the looper runs.
        assertTrue(gp.isConnecting());
        idle();
        assertArrayEquals(new Object[] {true}, last("onSignInResult"));
        assertTrue(gp.isSignedIn() && gp.isConnected());
        gp.signOut();
        assertFalse(gp.isSignedIn() || gp.isConnected());
    }

    @Test
    public void aResolvedFailureConnectsAndAnUnresolvedOneFails() {
        signInThroughResolution(Activity.RESULT_OK);
        assertArrayEquals(new Object[] {true}, last("onSignInResult"));

        gp.signOut();
        EngineRecorder.clear();
        // A cancelled resolution counts as the player declining: the engine first hears a
        // sign-out, and no sign-in error is kept.
        signInThroughResolution(Activity.RESULT_CANCELED);
        assertEquals("RuGooglePlay.onSignOutResult", EngineRecorder.calls().get(0).name);
        assertFalse(gp.isSignedIn() || gp.hasSignInError());

        // A failure without a resolution can't be resolved, so sign-in reports false and keeps the
        // ConnectionResult, whose code getSignInError returns.
        GoogleApiClient.nextFailure = new ConnectionResult(ConnectionResult.INTERNAL_ERROR, false);
        signIn();
        assertArrayEquals(new Object[] {false}, last("onSignInResult"));
        assertEquals(ConnectionResult.INTERNAL_ERROR, gp.getSignInError().getServiceErrorCode());
    }

    @Test
    public void unlocksOnlyAchievementsWithAStringResource() {
        signIn();
        // Names are looked up as string resources, so achievement_first_race unlocks the ID its
        // resource holds, and the name with no resource unlocks nothing.
        gp.UnlockAchievement("achievement_first_race");
        gp.UnlockAchievement("achievement_unknown");
        assertEquals(Arrays.asList("YOUR_ACHIEVEMENT_ID"), Games.Achievements.unlocked);
    }

    @Test
    public void requestsTheUserAndFriendsOnlyWhenSignedIn() {
        // While signed out, both requests fail: the user failure carries a single argument, and
        // the friends failure message contains statusCode=4.
        gp.requestUserProfile();
        gp.requestFriendProfiles();
        idle();
        assertEquals(1, last("onRequestUserFailure").length);
        assertTrue(((String) last("onRequestFriendsFailure")[0]).contains("statusCode=4"));

        signIn();
        // Friends are returned in the order of the visible-people list, so friends[1] is the
        // second person added.
        Plus.PeopleApi.visiblePeople.add(new Person("f1", "Friend One", "http://127.0.0.1/f1.png"));
        Plus.PeopleApi.visiblePeople.add(new Person("f2", "Friend Two", "http://127.0.0.1/f2.png"));
        gp.requestUserProfile();
        gp.requestFriendProfiles();
        idle();
        SocialUser user = (SocialUser) last("onRequestUserSuccess")[0];
        assertEquals(GoogleApiClient.playerId + " " + GoogleApiClient.playerName + " " + GoogleApiClient.playerImageUrl,
                user.getId() + " " + user.getName() + " " + user.getProfilePictureUrl());
        SocialUser[] friends = (SocialUser[]) last("onRequestFriendsSuccess")[0];
        assertEquals("f2 Friend Two http://127.0.0.1/f2.png",
                friends[1].getId() + " " + friends[1].getName() + " " + friends[1].getProfilePictureUrl());
        assertEquals(2, friends.length);

        // a friend without an image fails the request rather than pass a gap to the game
        EngineRecorder.clear();
        Plus.PeopleApi.visiblePeople.add(new Person("f3", "Friend Three", null));
        gp.requestFriendProfiles();
        idle();
        assertNull(last("onRequestFriendsSuccess"));
        assertEquals(1, last("onRequestFriendsFailure").length);
    }

    @Test
    public void theLicenceServerRefusesUntilTheActivityFinishes() {
        // A second createLVL, even with another key, keeps the checker the first call made.
        gp.createLVL("KEY");
        XChkX checker = gp.getXChkX();
        gp.createLVL("OTHER_KEY");
        assertSame(checker, gp.getXChkX());

        // While the activity runs, the check reports REFUSED to the engine through onLDNA.
        checker.checkAccess(gp.getCB());
        idle();
        assertArrayEquals(new Object[] {XChkX.REFUSED}, last("onLDNA"));

        EngineRecorder.clear();
        // Once the activity is finishing, a check result reaches the engine not at all.
        game.get().finish();
        checker.checkAccess(gp.getCB());
        idle();
        assertEquals(0, EngineRecorder.calls().size());

        // Destroying the activity destroys the checker and clears it, so the next createLVL builds
        // a new one.
        game.pause().stop().destroy();
        assertTrue(checker.isDestroyed());
        assertNull(gp.getXChkX());
        gp.createLVL("KEY");
        assertNotSame(checker, gp.getXChkX());
    }

    /** Opens the opponent picker and answers it with the chosen players. */
    void pickOpponents(int resultCode, String... playerIds) {
        // findMatchInvite opens the player picker for result; a maximum of 4 players appears in
        // the picker intent as at most 3 auto-matched players.
        assertTrue(gp.findMatchInvite(2, 4));
        ShadowActivity.IntentForResult picker = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(RuGooglePlay.MULTI_PLAYER_INVITE_CODE, picker.requestCode);
        assertEquals(3, picker.intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0));
        // The chosen ids come back as EXTRA_PLAYER_IDS in the result intent.
        shadowOf(game.get()).receiveResult(picker.intent, resultCode,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList(playerIds))));
        idle();
    }

    @Test
    public void findsAutoMatchedAndInvitedMatches() {
        // Signed out, findMatch refuses at once and returns false.
        assertFalse(gp.findMatch(2, 4));
        signIn();
        assertTrue(gp.findMatch(2, 4));
        Bundle criteria = RealTimeMultiplayer.roomConfig.getAutoMatchCriteria();
        // The requested 2 and 4 each become one less in the auto-match criteria, giving 1-3.
        assertEquals("1-3", criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS) + "-" + criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
        idle();
        // A created room is reported with the local participant's id.
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_CREATED, "p_player-local"}, last("onMatchEvent"));

        // nextStatus makes room creation fail, which is reported as MATCH_EVT_FAILED with a null
        // participant.
        RealTimeMultiplayer.nextStatus = GamesStatusCodes.STATUS_INTERNAL_ERROR;
        gp.findMatch(2, 4);
        idle();
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_FAILED, null}, last("onMatchEvent"));

        pickOpponents(Activity.RESULT_OK, "friend");
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_CREATED, "p_player-local"}, last("onMatchEvent"));
        // An invited room holds the picked friend plus the local player, and its config has no
        // auto-match criteria.
        assertEquals(2, RealTimeMultiplayer.room.getParticipants().size());
        assertNull(RealTimeMultiplayer.roomConfig.getAutoMatchCriteria());
        // Cancelling the picker fails the match.
        pickOpponents(Activity.RESULT_CANCELED);
        assertEquals(RuGooglePlay.MATCH_EVT_FAILED, last("onMatchEvent")[0]);
    }

    @Test
    public void acceptsInvitationsFromTheSignInHintAndTheInbox() {
        Participant friend = new Participant("p_friend", "Friend", "friend");
        Games.Invitations.receive(new Invitation("inv-1", friend));
        GoogleApiClient.nextConnectionHint = new Bundle();
        GoogleApiClient.nextConnectionHint.putParcelable(Multiplayer.EXTRA_INVITATION, new Invitation("inv-1", friend));
        // The invitation in the connection hint is accepted as part of sign-in; a further idle
        // creates its room, after which no invitation id is kept.
        signIn();
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_INVITE_ACCEPT, "inv-1", ""}, last("onInviteMessage"));
        idle();
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_CREATED, "p_player-local"}, last("onMatchEvent"));
        assertNull(gp.getInvitationId());

        Invitation invitation = new Invitation("inv-2", friend);
        // An invitation received while signed in is offered to the engine with the inviter's
        // display name.
        Games.Invitations.receive(invitation);
        idle();
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_INVITE_SHOW_INVITE, "inv-2", "Friend"}, last("onInviteMessage"));
        gp.showInvitations();
        ShadowActivity.IntentForResult inbox = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(RuGooglePlay.MULTI_PLAYER_INVITES_LIST, inbox.requestCode);
        // Picking it in the inbox accepts it, and the accept reaches the engine without any
        // idling.
        shadowOf(game.get()).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_INVITE_ACCEPT, "inv-2", ""}, last("onInviteMessage"));

        // Removing an invitation is reported as cancelling the shown invite, even for an id that
        // was never received.
        Games.Invitations.remove("inv-3");
        idle();
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_INVITE_CANCEL_SHOWN_INVITE, "inv-3", ""}, last("onInviteMessage"));
    }

    @Test
    public void sendsAndReceivesInARoomThatOnlyALiveMatchKeepsOnStop() {
        signIn();
        pickOpponents(Activity.RESULT_OK, "f1", "f2");
        byte[] data = {1, 2, 3};
        // A reliable send to an empty target goes to each other participant in room order (p_f1,
        // then p_f2), and a named target gets one message; an unreliable send with a null target
        // is recorded as a single message to null.
        gp.sendData(data, "", true);
        gp.sendData(data, "p_f1", true);
        gp.sendData(data, "p_f2", false);
        gp.sendData(data, null, false);
        StringBuilder sent = new StringBuilder();
        for (RealTimeMultiplayer.Sent message : RealTimeMultiplayer.sent)
            sent.append(message.reliable ? "R:" : "U:").append(message.to).append(' ');
        assertEquals("R:p_f1 R:p_f2 R:p_f1 U:p_f2 U:null ", sent.toString());

        // Incoming data and a peer dropping out reach the engine only after idling, the drop as
        // onPlayerEvent with false.
        RealTimeMultiplayer.deliverMessage("p_f1", data);
        RealTimeMultiplayer.changePeers(Arrays.asList("p_f2"), false);
        idle();
        assertArrayEquals(new Object[] {"p_f1", data}, last("onRecieveData"));
        assertArrayEquals(new Object[] {"p_f2", false}, last("onPlayerEvent"));

        String roomId = RealTimeMultiplayer.room.getRoomId();
        // Stopping while this invited match is in progress leaves no room and keeps the
        // connection.
        game.pause().stop();
        assertTrue(RealTimeMultiplayer.left.isEmpty() && gp.isConnected());
        game.restart().resume();
        // Leaving reports the given reason and leaves exactly the current room.
        gp.leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_USER_CLOSED, null}, last("onMatchEvent"));
        assertEquals(Arrays.asList(roomId), RealTimeMultiplayer.left);

        // This time stopping leaves the new auto-matched room, two rooms left in all, and reports
        // MATCH_EVT_DISCONNECTED.
        gp.findMatch(2, 2);
        idle();
        game.pause().stop();
        assertEquals(2, RealTimeMultiplayer.left.size());
        assertArrayEquals(new Object[] {RuGooglePlay.MATCH_EVT_DISCONNECTED, null}, last("onMatchEvent"));
    }
}
