/*
 * Holds one leaderboard score whose value sits in one of three fields, picked by the type code in
 * its score id. The name-based constructors build an id with the matching type and hand off to the
 * id-based ones, so getValueAsString reads the field that was actually set.
 */
package melratec.rusdk.ruleaderboard;

public class LeaderboardScore
{
	public LeaderboardScoreId	scoreId;
	public float				floatValue;
	public int					integerValue;
	public String				stringValue;
	public LeaderboardAttachment	attachment;

	LeaderboardScore( LeaderboardScoreId inId, float inValue, LeaderboardAttachment inAttach )
	{
		scoreId		= inId;
		floatValue	= inValue;
		attachment	= inAttach;
	}

	LeaderboardScore( LeaderboardScoreId inId, int inValue, LeaderboardAttachment inAttach )
	{
		scoreId		= inId;
		integerValue	= inValue;
		attachment	= inAttach;
	}

	LeaderboardScore( LeaderboardScoreId inId, String inValue, LeaderboardAttachment inAttach )
	{
		scoreId		= inId;
		stringValue	= inValue;
		attachment	= inAttach;
	}

	// Score id types: 0 = float, 1 = integer, 2 = string.
	LeaderboardScore( String inName, float inValue, LeaderboardAttachment inAttach )
	{
		this( new LeaderboardScoreId( inName, 0 ), inValue, inAttach );
	}

	LeaderboardScore( String inName, int inValue, LeaderboardAttachment inAttach )
	{
		this( new LeaderboardScoreId( inName, 1 ), inValue, inAttach );
	}

	LeaderboardScore( String inName, String inValue, LeaderboardAttachment inAttach )
	{
		this( new LeaderboardScoreId( inName, 2 ), inValue, inAttach );
	}


	/**
	 * Any type code other than 0 or 1 falls through to stringValue; for example, type 1 with
	 * integerValue 7 yields "7".
	 */
	public String getValueAsString()
	{
		return ( scoreId.type == 0 ? String.valueOf( floatValue ) :
			( scoreId.type == 1 ? String.valueOf( integerValue ) : stringValue ) );
	}


	/**
	 * A null attachment and one whose hasData is false both count as none.
	 */
	public boolean hasAttachment()
	{
		return( attachment != null && attachment.hasData() );
	}
}
