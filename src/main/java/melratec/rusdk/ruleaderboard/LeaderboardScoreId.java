package melratec.rusdk.ruleaderboard;

/**
 * A score column: its name and its type (0 = float, 1 = integer, 2 = string).
 */
public class LeaderboardScoreId
{
	public String	id;
	public int		type;

	LeaderboardScoreId( String inId, int inType )
	{
		id		= inId;
		type	= inType;
	}
}
