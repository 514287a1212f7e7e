package melratec.rusdk.ruleaderboard;

/**
 * One user's row of a leaderboard, as handed to the native game.
 */
public class LeaderboardUserData
{
	public String				name;
	public String				userIdType;
	public String				userId;
	public LeaderboardScore[]	leaderboardScores;

	LeaderboardUserData( String inName, String inUserIdType, String inUserId )
	{
		name		= inName;
		userIdType	= inUserIdType;
		userId		= inUserId;
	}
}
