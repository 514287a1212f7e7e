package melratec.rusdk.ruleaderboard;

/**
 * The raw bytes stored beside a score.
 */
public class LeaderboardAttachment
{
	public byte[]	data;

	public boolean hasData()
	{
		return( data != null && data.length > 0 );
	}
}
