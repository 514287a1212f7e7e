// Stand-in for Play Games (not served on Maven Central; a game's server is not rebuilt). It keeps
// what it is handed (achievements unlocked, rooms made and left, messages sent) where a run can
// read them, and answers the room listeners on the main looper. A run plays the other players'
// part through Invitations.receive/remove and RealTimeMultiplayer.deliverMessage/changePeers.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Games {
    public static final String API = "Games.API";
    public static final String EXTRA_PLAYER_IDS = "players";

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Participant localParticipant() {
        return new Participant("p_" + GoogleApiClient.playerId, GoogleApiClient.playerName, GoogleApiClient.playerId);
    }

    public static class Achievements {
        public static final List<String> unlocked = new ArrayList<String>();

        /**
         * Only records the id in unlocked, while the real call submits the unlock to the Play
         * Games servers.
         */
        public static void unlock(GoogleApiClient apiClient, String id) {
            unlocked.add(id);
        }
    }

    public static class Players {
        public static String getCurrentPlayerId(GoogleApiClient apiClient) {
            return GoogleApiClient.playerId;
        }
    }

    public static class Invitations {
        public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";
        static final Map<String, Invitation> pending = new HashMap<String, Invitation>();
        static OnInvitationReceivedListener listener;

        public static Intent getInvitationInboxIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_SHOW_INVITATIONS);
        }

        public static void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener invitationListener) {
            listener = invitationListener;
        }

        /** Another player invites the local one. */
        public static void receive(final Invitation invitation) {
            pending.put(invitation.getInvitationId(), invitation);
            post(new Runnable() {
                public void run() {
                    if (listener != null)
                        listener.onInvitationReceived(invitation);
                }
            });
        }

        /** The inviter cancels its invitation. */
        public static void remove(final String invitationId) {
            pending.remove(invitationId);
            post(new Runnable() {
                public void run() {
                    if (listener != null)
                        listener.onInvitationRemoved(invitationId);
                }
            });
        }
    }

    public static class RealTimeMultiplayer {
        public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

        /** A message the local player sent; to is null for every other participant. */
        public static class Sent {
            public final boolean reliable;
            public final String roomId;
            public final String to;
            public final byte[] data;

            Sent(boolean reliable, String roomId, String to, byte[] data) {
                this.reliable = reliable;
                this.roomId = roomId;
                this.to = to;
                this.data = data;
            }
        }

        /** The status the next create or join answers with, once. */
        public static int nextStatus = GamesStatusCodes.STATUS_OK;
        public static final List<Sent> sent = new ArrayList<Sent>();
        public static final List<String> left = new ArrayList<String>();
        public static Room room;
        public static RoomConfig roomConfig;
        private static int ms_roomCount = 0;

        public static Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers) {
            return new Intent(ACTION_SELECT_OPPONENTS)
                    .putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers)
                    .putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
        }

        /**
         * Builds the room at once from the local player and the invited ids, leaves the auto-match
         * criteria unread and connects no one; the real service creates the room on its servers
         * and later also calls onRoomConnected, which this stub never calls.
         */
        public static void create(GoogleApiClient apiClient, RoomConfig config) {
            ArrayList<Participant> participants = new ArrayList<Participant>();
            participants.add(localParticipant());
            for (String playerId : config.getInvitedPlayerIds())
                participants.add(new Participant("p_" + playerId, playerId, playerId));
            open(config, participants, false, nextStatus);
        }

        public static void join(GoogleApiClient apiClient, RoomConfig config) {
            Invitation invitation = Invitations.pending.remove(config.getInvitationId());
            ArrayList<Participant> participants = new ArrayList<Participant>();
            if (invitation != null)
                participants.add(invitation.getInviter());
            participants.add(localParticipant());
            open(config, participants, true, invitation == null ? GamesStatusCodes.STATUS_INTERNAL_ERROR : nextStatus);
        }

        /** Opens the room when the status is OK and answers the room listener with it. */
        private static void open(final RoomConfig config, ArrayList<Participant> participants, final boolean joined, final int status) {
            nextStatus = GamesStatusCodes.STATUS_OK;
            roomConfig = config;
            final Room opened = status == GamesStatusCodes.STATUS_OK ? new Room("room-" + (++ms_roomCount), participants) : null;
            room = opened;
            post(new Runnable() {
                public void run() {
                    if (joined)
                        config.getRoomUpdateListener().onJoinedRoom(status, opened);
                    else
                        config.getRoomUpdateListener().onRoomCreated(status, opened);
                }
            });
        }

        public static void leave(GoogleApiClient apiClient, final RoomUpdateListener listener, final String roomId) {
            left.add(roomId);
            room = null;
            post(new Runnable() {
                public void run() {
                    listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
                }
            });
        }

        /**
         * The callback is ignored and the token is the count of messages sent so far, while the
         * real service returns a token that it later hands to that callback once the message is
         * sent or fails.
         */
        public static int sendReliableMessage(GoogleApiClient apiClient, Object callback, byte[] data, String roomId, String participantId) {
            sent.add(new Sent(true, roomId, participantId, data));
            return sent.size();
        }

        public static int sendUnreliableMessage(GoogleApiClient apiClient, byte[] data, String roomId, String participantId) {
            sent.add(new Sent(false, roomId, participantId, data));
            return GamesStatusCodes.STATUS_OK;
        }

        public static int sendUnreliableMessageToOthers(GoogleApiClient apiClient, byte[] data, String roomId) {
            sent.add(new Sent(false, roomId, null, data));
            return GamesStatusCodes.STATUS_OK;
        }

        /** Another participant of the open room sends the local player a message. */
        public static void deliverMessage(final String senderParticipantId, final byte[] data) {
            post(new Runnable() {
                public void run() {
                    roomConfig.getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, data));
                }
            });
        }

        /** Participants of the open room connect to or drop from the local player. */
        public static void changePeers(final List<String> participantIds, final boolean connected) {
            post(new Runnable() {
                public void run() {
                    if (connected)
                        roomConfig.getRoomStatusUpdateListener().onPeersConnected(room, participantIds);
                    else
                        roomConfig.getRoomStatusUpdateListener().onPeersDisconnected(room, participantIds);
                }
            });
        }
    }
}
