// Stand-in for Play Games' Multiplayer extras.
package com.google.android.gms.games.multiplayer;

/**
 * A class here, while Play Games' Multiplayer is an interface.
 */
public class Multiplayer {
    public static final String EXTRA_INVITATION = "invitation";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
