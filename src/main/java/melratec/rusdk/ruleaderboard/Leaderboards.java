/*
 * Stores and reads leaderboard rows in a Parse backend table and hands every result to native code
 * through JNI callbacks. The table holds one row per user, keyed by a user id column derived from
 * an id type (for example "Device" becomes deviceId), with a name column and one column per score
 * id. Each public request builds a ParseQuery on the table named at construction, runs it in the
 * background, and reports only through the matching native Success or Failure method. Setting
 * scores first finds or creates the user's row, uploads any attachment files, writes the score
 * columns, then saves the row once. initializeParse must run before any request is issued.
 */
package melratec.rusdk.ruleaderboard;

import android.content.Context;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class Leaderboards
{
	// Constants
	private static final Logger LOGGER = Logger.getLogger("RuApp_" + Leaderboards.class.getName());
	/**
	 * Highest row count getScoresForLeaderboard will ask for; larger requests are clamped down to
	 * this value.
	 */
	private static final int MAX_PARSE_QUERY_LIMIT = 1000;
	/**
	 * Suffix appended to the lowercased user id type to form that type's id column name.
	 */
	private static final String USER_ID_TYPE_COLUMN_POSTFIX = "Id";
	/**
	 * Column holding the player's display name; read back as an empty string when Parse returns
	 * null.
	 */
	private static final String NAME_ID_COLUMN_NAME = "name";
	/**
	 * Suffix appended to a score id to name the column holding that score's ParseFile attachment,
	 * so score "best" keeps its file in "best_a".
	 */
	private static final String ATTACHMENT_POST_FIX = "_a";

	// Members
	private String mName;
	
	// Natives
	native void onLeaderboardSetScoresSuccess(String userIdType, String userID, LeaderboardScoreId[] leaderboardScoreIds);
	/**
	 * These natives are implemented on the native side and are the only route by which results of
	 * the public methods reach the caller; nothing is returned directly.
	 */
	native void onLeaderboardSetScoresFailure(String userIdType, String userID);
	native void onLeaderboardGetScoresSuccess(String userIdType, LeaderboardUserData[] leaderboardUserDataArray);
	native void onLeaderboardGetScoresFailure();
	native void onLeaderboardGetAttachmentSuccess(String userIdType, String userID, String leaderboardScoreIdType, LeaderboardAttachment leaderboardAttachment);
	native void onLeaderboardGetAttachmentFailure(String userIdType, String userID, String leaderboardScoreIdType);
	
	/**
	 * Reports the one-based rank computed by getScoreRanking for the given score column.
	 */
	native void onLeaderboardGetScoreRankingSuccess(String userIdType, String userID, String leaderboardScoreIdType, int scoreRank);
	native void onLeaderboardGetScoreRankingFailure(String userIdType, String userID, String leaderboardScoreIdType);
	/**
	 * Receives the page of rows found by getScoresForLeaderboard, already converted and in server
	 * order.
	 */
	native void onLeaderboardGetScoresForLeaderboardSuccess(LeaderboardUserData[] leaderboardUserDataArray);
	native void onLeaderboardGetScoresForLeaderboardFailure();

	// Constructor
	Leaderboards(String name)
	{
		// The name is used as the Parse class, that is the table, for every query and for rows
		// created by setLeaderboardScores.
		mName = name;
	}
	
	/**
	 * Writes one score into the row under its score id column, picking the stored value by type
	 * code: 0 stores floatValue, 1 stores integerValue, and any other code stores stringValue. The
	 * file is put only when both the column name and the file are non-null, so callers pass two
	 * nulls for scores without attachments.
	 */
	private void UpdateParseObject(LeaderboardScore score, ParseObject parseLeaderboardUserScore, String attachmentStringName, ParseFile attachmentFile)
	{
		if (score.scoreId.type == 0 /* Float */)
		{
			parseLeaderboardUserScore.put(score.scoreId.id, score.floatValue);
		}
		else if (score.scoreId.type == 1 /* Int */)
		{
			parseLeaderboardUserScore.put(score.scoreId.id, score.integerValue);
		}
		else
		{
			parseLeaderboardUserScore.put(score.scoreId.id, score.stringValue);
		}
		
		if (attachmentStringName != null && attachmentFile != null)
		{
			parseLeaderboardUserScore.put(attachmentStringName, attachmentFile);
		}
	}
	
	/* ------------------------------------------------------------
	 *
	 * The following call gets the leaderboard score columns but 
	 * intentionally does not get the leaderboard attachment.
	 * 
	 ------------------------------------------------------------- */
	private LeaderboardUserData convertParseObjectToLeaderboardUserDataWithoutAttachment(ParseObject returnedParseUserRow, String userIdType, LeaderboardScoreId[] leaderboardScoreIds)
	{
		// A missing name becomes the empty string, so LeaderboardUserData never receives a null
		// name from this path.
		String name = returnedParseUserRow.getString(NAME_ID_COLUMN_NAME);
		if (name == null)
		{
			name = ""; // parse can return null
		}
		// The user id is read from the column of the given type; when the type is "none" from
		// getParseObjectUserIdType, the noneId column is read instead.
		String userId = returnedParseUserRow.getString(getUserIdTableColumnName(userIdType));
		LeaderboardUserData leaderboardUserData = new LeaderboardUserData(name, userIdType, userId);
		
		// Setup the leaderboard scores array
		leaderboardUserData.leaderboardScores = new LeaderboardScore[leaderboardScoreIds.length];
		
		// Slot i of the result matches leaderboardScoreIds[i]. A score id the row lacks leaves its
		// slot null, so callers can see scores array entries that are null.
		for (int i=0; i<leaderboardScoreIds.length; i++)
		{
			LeaderboardScoreId scoreId = leaderboardScoreIds[i];
			
			if (returnedParseUserRow.has(scoreId.id))
			{
				if (scoreId.type == 0 /* Float */)
				{
					// Float scores go through getNumber so a value Parse stored as an integer or a
					// double still converts to float.
					float scoreValue = returnedParseUserRow.getNumber(scoreId.id).floatValue();
					leaderboardUserData.leaderboardScores[i] = new LeaderboardScore(scoreId, scoreValue, null);
				}
				else if (scoreId.type == 1 /* Int */)
				{
					// Type 1 reads an int; every type code other than 0 and 1 is read as a string,
					// matching UpdateParseObject.
					int scoreValue = returnedParseUserRow.getInt(scoreId.id);
					leaderboardUserData.leaderboardScores[i] = new LeaderboardScore(scoreId, scoreValue, null);
				}
				else
				{
					String scoreValue = returnedParseUserRow.getString(scoreId.id);
					leaderboardUserData.leaderboardScores[i] = new LeaderboardScore(scoreId, scoreValue, null);
				}
			}
		}
		
		return leaderboardUserData;
	}

	/**
	 * Logs one line per attachment request; the text is built by plain concatenation of the three
	 * arguments.
	 */
	private void getLeaderboardAttachmentLogInfo(String userIdType, String userID, String leaderboardScoreIdType)
	{
		LOGGER.info("getLeaderboardAttachment() - getting " + leaderboardScoreIdType + " attachment for " + userID + "of type " + userIdType);
	}
	
	/**
	 * Logs the request, the table name, each user id on its own line and all score ids on one
	 * line.
	 */
	private void getLeaderboardScoresLogInfo(String userIdType, String[] userIds, LeaderboardScoreId[] scoreIds, String tableColumnName)
	{
		LOGGER.info("getLeaderboardScores() - getting leaderboard scores for " + userIds.length + " users of type " + userIdType + ", " + scoreIds.length + " columns");
		
		LOGGER.info("Table name " + tableColumnName);
		
		LOGGER.info("UserIds : ");
		for (int i=0; i<userIds.length; i++)
		{
			LOGGER.info(userIds[i]);
		}
		
		LOGGER.info("scoreIds : ");
		// Builds a list such as "best, time, " with a trailing separator after the last id.
		String scoreIdsAsString = "";
		for (int i=0; i<scoreIds.length; i++)
		{
			scoreIdsAsString += scoreIds[i].id + ", ";
		}
		LOGGER.info(scoreIdsAsString);
	}
	
	/**
	 * Finds which id type a row belongs to by testing, in the order given, whether the row has
	 * that type's id column; the first match wins, so a row holding two id columns reports the
	 * earlier type.
	 */
	private String getParseObjectUserIdType(String[] userIdTypes, ParseObject parseObject)
	{
		for (String userIdType : userIdTypes)
		{
			if (parseObject.has(getUserIdTableColumnName(userIdType)))
			{
				return userIdType;
			}
		}
		
		// Returned when no listed id column exists on the row; the caller still converts the row
		// using this value as the type.
		return "none";
	}

	/**
	 * Maps an id type to its column by lowercasing the whole type and adding "Id", so "PlayerTag"
	 * becomes "playertagId". Every query and every new row goes through this, so the mapping must
	 * stay stable or existing rows would no longer match.
	 */
	private String getUserIdTableColumnName(String userIdType)
	{
		return userIdType.toLowerCase() + USER_ID_TYPE_COLUMN_POSTFIX;
	}

	/* ------------------------------------------------------------
	 * Leaderboard Initialisation
	 ------------------------------------------------------------- */
	public static void initializeParse(Context context, String parseAppClientID, String parseCustomJavaClientID, String parseServerURL)
	{
		// Parse.initialize must be called once before any ParseQuery or ParseObject in this class
		// is used; the three arguments set the application id, client key and server URL.
		Parse.Configuration.Builder config = new Parse.Configuration.Builder(context);
		config.clientKey(parseCustomJavaClientID);
		config.server(parseServerURL);
		config.applicationId(parseAppClientID);
		Parse.initialize(config.build());
	}
	
	/* ------------------------------------------------------------
	 * Leaderboard Set Scores - subfunctions
	 ------------------------------------------------------------- */
	
	private void parseQueryGetUserLeaderboardScoresFailure(String userIDType, String userID, ParseException parseException)
	{
		// A failed lookup ends the whole set-scores request; no row is created and nothing is
		// saved.
		LOGGER.info("setLeaderboardScores() - failed query for user " + userID + " " + parseException.getMessage());
		onLeaderboardSetScoresFailure(userIDType, userID);
	}
	
	/**
	 * Runs after the lookup by user id; it picks or builds the row, writes scores into it and
	 * arranges for exactly one save once all attachment uploads have finished.
	 */
	private void parseQueryGetUserLeaderboardScoresSuccess(String tableName, String name, String userIDType, String userID, LeaderboardScore[] leaderboardScores, List<ParseObject> parseLeaderboardScores)
	{
		LOGGER.info("setLeaderboardScores() - successful query for user " + userID);
		ParseObject parseLeaderboardUserScore;
		
		// Now we have the parse query get the parse object associated with the user
		String tableColumnName = getUserIdTableColumnName(userIDType);
	
		// Only the first matching row is updated; any further rows for the same user are logged
		// and left untouched.
		if (parseLeaderboardScores.size() > 0)
		{
			// If the user exists then we just want the first found
			parseLeaderboardUserScore = parseLeaderboardScores.get(0);
			
			// If the table contains multiple entries for the same user for some reason..
			if (parseLeaderboardScores.size() > 1)
			{
				LOGGER.info("setLeaderboardScores() - duplicate entry found for user " + userID);
			}
			
			// Figure out if name has changed
			String currentLeaderboardUserName = parseLeaderboardUserScore.getString(NAME_ID_COLUMN_NAME);
			if (currentLeaderboardUserName == null)
			{
				currentLeaderboardUserName = "";
			}
			// The name is put only when it differs from the stored one, with a missing stored name
			// compared as "".
			if (!currentLeaderboardUserName.equals(name))
			{
				parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, name);
			}
		}
		else
		{
			// If the user doesn't exist then we need to add a new entry into the table
			parseLeaderboardUserScore = new ParseObject(tableName);
			// A new row gets the id column and the name before any scores, so a later lookup by
			// this user id finds it.
			parseLeaderboardUserScore.put(tableColumnName, userID);
			parseLeaderboardUserScore.put(NAME_ID_COLUMN_NAME, name);
		}
		
		// Count the scores that carry attachments
		int numAttachments = 0;
		// This count is the number of uploads the row must wait for before it can be saved.
		for (LeaderboardScore leaderboardScore : leaderboardScores)
		{				 
			if (leaderboardScore.hasAttachment())
			{
				numAttachments++;
			}
		}
		
		// Local holder shared by all upload callbacks: the countdown of pending uploads, the list
		// of score ids actually written, and the row they all write into.
		class SaveInfo
		{
			public String userId;
			public int numAttachments;
			public List<LeaderboardScoreId> updatedScoreIds;
			public ParseObject parseLeaderboardUserScore;
			
			SaveInfo(String inUserId, int inNumAttachments, ParseObject inParseLeaderboardUserScore)
			{
				userId = inUserId;
				numAttachments = inNumAttachments;
				updatedScoreIds = new ArrayList<LeaderboardScoreId>();
				parseLeaderboardUserScore = inParseLeaderboardUserScore;
			}
		}
		
		// Example: three scores where two carry attachments start with numAttachments 2; the plain
		// score is written at once, and the row is saved when the second upload callback brings
		// the count to 0.
		final SaveInfo saveInfo = new SaveInfo(userID, numAttachments, parseLeaderboardUserScore);
		
		for (final LeaderboardScore leaderboardScore : leaderboardScores)
		{				
			if (leaderboardScore.hasAttachment())
			{
				final String attachmentStringName = leaderboardScore.scoreId.id + ATTACHMENT_POST_FIX;
				// The file is named after the score id, and its bytes come from the score's
				// attachment data.
				final ParseFile attachmentFile = new ParseFile(leaderboardScore.scoreId.id, leaderboardScore.attachment.data);
				
				attachmentFile.saveInBackground(new SaveCallback()
				{
					@Override
					public void done(ParseException e)
					{
						if (e == null)
						{
							// The count drops on success and on failure alike, so one failed
							// upload cannot stop the row from being saved.
							saveInfo.numAttachments--;
							
							// Add it to the list of updates
							saveInfo.updatedScoreIds.add(leaderboardScore.scoreId);
							// The score value and its file are written only after the file upload
							// succeeds, so a score whose upload failed is neither stored nor
							// listed as updated.
							UpdateParseObject(leaderboardScore, saveInfo.parseLeaderboardUserScore, attachmentStringName, attachmentFile);
						}
						else
						{
							saveInfo.numAttachments--;
						}
						
						// If no more attachments to process then we can save the score value
						if (saveInfo.numAttachments == 0)
						{
							// Whichever upload callback finishes last triggers the single save of
							// the row with every score written so far.
							saveLeaderboardUserScoreParseObject(saveInfo.parseLeaderboardUserScore, userIDType, userID, saveInfo.updatedScoreIds);
						}
					}
				});
			}
			else
			{
				// Add it to the list of updates
				saveInfo.updatedScoreIds.add(leaderboardScore.scoreId);
				// Scores without attachments are written immediately and always appear in the
				// updated list.
				UpdateParseObject(leaderboardScore, saveInfo.parseLeaderboardUserScore, null, null);
			}	
		}
		
		// If there were no attachments to deal with then we can save right away
		if (numAttachments == 0)
		{
			// With no attachments, every score has already been written into the row, so it can be
			// saved now.
			saveLeaderboardUserScoreParseObject(saveInfo.parseLeaderboardUserScore, userIDType, userID, saveInfo.updatedScoreIds);
		}
	}
	
	/**
	 * Saves the row in the background and reports the score ids that were written, in the order
	 * they were added.
	 */
	private void saveLeaderboardUserScoreParseObject(ParseObject parseLeaderboardUserScore, final String userIdType, final String userId, final List<LeaderboardScoreId> updatedScoreIds)
	{
		parseLeaderboardUserScore.saveInBackground(new SaveCallback() 
		{
			@Override
			public void done(ParseException saveException) 
			{
				if (saveException == null)
				{
					// Converts the list to the array form the native callback takes; an empty list
					// gives an empty array.
					LeaderboardScoreId[] updatedScoreIdsArray = updatedScoreIds.toArray(new LeaderboardScoreId[updatedScoreIds.size()]);
					// update to parse succeeded
					LOGGER.info("setLeaderboardScores() - successfully saved score for user " + userId);
					onLeaderboardSetScoresSuccess(userIdType, userId, updatedScoreIdsArray);
				}
				else
				{
					// update to parse failed
					LOGGER.info("setLeaderboardScores() - failed to save score for user " + userId + " " + saveException.getMessage());
					onLeaderboardSetScoresFailure(userIdType, userId);
				}
			}
		});
	}
	
	/* ------------------------------------------------------------
	 * Leaderboard Set Scores - logging function
	 ------------------------------------------------------------- */

	private void setLeaderboardScoresLogInfo(String name, String userID, LeaderboardScore[] leaderboardScores)
	{
		// Logs the request summary, then each score's id, type code, value and attachment size.
		LOGGER.info("setLeaderboardScores() - user " + name + " " + userID + " wants to update " + leaderboardScores.length + " leaderboard columns");
		
		LOGGER.info("Leaderboard Score Data");
		for (LeaderboardScore leaderboardScore : leaderboardScores)
		{
			LOGGER.info("ScoreId : " + leaderboardScore.scoreId.id);
			LOGGER.info("ScoreId type : " + leaderboardScore.scoreId.type);
			LOGGER.info("Score : " + leaderboardScore.getValueAsString());
			
			int attachmentSize = 0;
			// Size 0 is logged when either the attachment or its data is missing, so scores
			// without files can be logged.
			if (leaderboardScore.attachment != null && leaderboardScore.attachment.data != null)
			{
				attachmentSize = leaderboardScore.attachment.data.length;
			}
			LOGGER.info("Attachment : " + attachmentSize);
		}
	}
	
	/* ------------------------------------------------------------
	 * Leaderboard Set Scores
	 ------------------------------------------------------------- */
	
	public void setLeaderboardScores(final String name, final String userIDType, final String userID, final LeaderboardScore[] leaderboardScores)
	{		
		// Logging runs before the query and needs a non-null scores array.
		setLeaderboardScoresLogInfo(name, userID, leaderboardScores);
		
		// Get the parse table name
		final String tableName = this.mName;
		
		// Now, with the user id that we want to use as the unique id - we query the parse table and attempt to retrieve the
		// record associated with the users unique id.
		String userIDTableColumnName = getUserIdTableColumnName(userIDType);
		
		// Create the query of the table
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Exact match on this user's id column; the result list drives whether the row is updated
		// or created.
		query.whereEqualTo(userIDTableColumnName, userID);
		
		// Execute query
		query.findInBackground(new FindCallback<ParseObject>() 
		{
			@Override
			public void done(List<ParseObject> parseLeaderboardScores, ParseException parseException) 
			{
				if (parseException == null)
				{
					// The request's arguments are carried through unchanged, so the row can be
					// built and the callbacks can name the user.
					parseQueryGetUserLeaderboardScoresSuccess(tableName, name, userIDType, userID, leaderboardScores, parseLeaderboardScores);
				}
				else
				{
					parseQueryGetUserLeaderboardScoresFailure(userIDType, userID, parseException);
				}
			}
		});
	}
	
	/* ------------------------------------------------------------
	 * Leaderboard Get Attachment
	 ------------------------------------------------------------- */
	
	public void getLeaderboardAttachment(final String userIDType, final String userID, final String leaderboardScoreIdType)
	{
		// Get the parse table name
		String tableName = this.mName;
		
		// Now, with the user id that we want to use as the unique id we query the parse table and attempt to find the
		// record associated with the users unique id.
		String userIDTableColumnName = getUserIdTableColumnName(userIDType);
		
		// Logged before the attachment column name is built and the query is sent.
		getLeaderboardAttachmentLogInfo(userIDType, userID, leaderboardScoreIdType);
		
		// Build the attachment tag name
		final String leaderboardAttachmentName = leaderboardScoreIdType + ATTACHMENT_POST_FIX;
		
		// Create the query of the table
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Exact match on the user id column, as in setLeaderboardScores, and only the first row
		// returned is used.
		query.whereEqualTo(userIDTableColumnName, userID);
		
		// Execute query
		query.findInBackground(new FindCallback<ParseObject>() 
		{
			// Each branch below ends in exactly one success or failure callback: query error, no
			// row, no attachment column, null file, download error or success.
			@Override
			public void done(List<ParseObject> parseLeaderboardEntries, ParseException parseException) 
			{
				if( parseException == null)
				{
					LOGGER.info("getLeaderboardAttachment() query success - " + parseLeaderboardEntries.size() + " users retrieved");
					
					if (parseLeaderboardEntries.size() > 0)
					{
						// We found the user score set
						ParseObject parseObject = parseLeaderboardEntries.get(0);
						
						LOGGER.info("Attachment NAME > " + leaderboardAttachmentName);
						
						// Looks for the column named score id plus "_a", the one
						// setLeaderboardScores writes files into.
						if (parseObject.has(leaderboardAttachmentName))
						{
							// Get the parse file from the data
							ParseFile parseFileData = (ParseFile) parseObject.get(leaderboardAttachmentName);
							
							if (parseFileData != null)
							{
								LOGGER.info("Attachment FILE > " + parseFileData.getName());
								LOGGER.info("Attachment URL > " + parseFileData.getUrl());

								// The file's bytes are downloaded in a second background step
								// after the row lookup.
								parseFileData.getDataInBackground(new GetDataCallback() 
								{
									@Override
									public void done(byte[] data, ParseException getDataException) 
									{
										if (getDataException == null)
										{
											// Populate leaderboard attachment data
											LeaderboardAttachment leaderboardAttachment = new LeaderboardAttachment();
											
											// An empty download leaves the attachment's data unset
											// instead of storing a zero-length array, though
											// success is still reported.
											if (data.length > 0)
											{
												leaderboardAttachment.data = data;
											}

											onLeaderboardGetAttachmentSuccess(userIDType, userID, leaderboardScoreIdType, leaderboardAttachment);
										}
										else
										{
											LOGGER.info("getLeaderboardAttachment() file getData failure " + getDataException.getMessage());
											onLeaderboardGetAttachmentFailure(userIDType, userID, leaderboardScoreIdType);
										}
									}
								});
							}
							else
							{
								LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
								onLeaderboardGetAttachmentFailure(userIDType, userID, leaderboardScoreIdType);
							}
						}
						else
						{
							LOGGER.info("getLeaderboardAttachment() file failure - file does not exist");
							onLeaderboardGetAttachmentFailure(userIDType, userID, leaderboardScoreIdType);
						}
					}
					else
					{
						LOGGER.info("getLeaderboardAttachment() query failure - query returned no data");
						onLeaderboardGetAttachmentFailure(userIDType, userID, leaderboardScoreIdType);
					}
				}
				else
				{
					LOGGER.info("getLeaderboardAttachment() query failure " + parseException.getMessage());
					onLeaderboardGetAttachmentFailure(userIDType, userID, leaderboardScoreIdType);
				}
			}
		});
	}

	/* ------------------------------------------------------------
	 * Leaderboard Get Scores
	 ------------------------------------------------------------- */
	public void getLeaderboardScores(final String userIDType, final String[] userIds, final LeaderboardScoreId[] leaderboardScoreIds)
	{
		// Get the parse table name
		String tableName = this.mName;
		
		// Logs the requested user ids and score columns before the query is built.
		getLeaderboardScoresLogInfo(userIDType, userIds, leaderboardScoreIds, tableName);
		
		// Now, with the user id that we want to use as the unique id we query the parse table and attempt to find the
		// record associated with the users unique id.
		String userIDTableColumnName = getUserIdTableColumnName(userIDType);
		
		// Create the query of the table
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		// Matches every row whose id column holds any of the given ids; the result can be shorter
		// than userIds when users have no row, or longer when a user has duplicate rows.
		query.whereContainedIn(userIDTableColumnName, Arrays.asList(userIds));
		
		// Execute query
		query.findInBackground(new FindCallback<ParseObject>() 
		{
			@Override
			public void done(List<ParseObject> parseLeaderboardEntries, ParseException parseException) 
			{
				if( parseException == null)
				{
					LOGGER.info("getLeaderboardScores() query success - " + parseLeaderboardEntries.size() + " users retrieved");

					// The result array follows the order of the returned rows, not the order of
					// userIds, so callers should match rows by user id.
					LeaderboardUserData[] leaderboardUserData = new LeaderboardUserData[parseLeaderboardEntries.size()];
					for (int i=0; i<parseLeaderboardEntries.size(); i++)
					{
						leaderboardUserData[i] = convertParseObjectToLeaderboardUserDataWithoutAttachment(parseLeaderboardEntries.get(i), userIDType, leaderboardScoreIds);
					}
					onLeaderboardGetScoresSuccess(userIDType, leaderboardUserData);
				}
				else
				{
					LOGGER.info("getLeaderboardScores() query failure - " + parseException.getMessage() );
					onLeaderboardGetScoresFailure();
				}
			}
		});
	}
	
	/**
	 * Works out a one-based rank by counting rows whose score column is below the given value,
	 * which treats lower scores as better.
	 */
	public void getScoreRanking(final String userIDType, final String userID, final String leaderboardScoreIdType, float scoreValue)
	{
		// Create the query of the table
		ParseQuery<ParseObject> query = ParseQuery.getQuery(mName);
		// Rows lacking this score column are left out of the count.
		query.whereExists(leaderboardScoreIdType);
		// Strictly less than, so rows tied with scoreValue do not push the rank down.
		query.whereLessThan(leaderboardScoreIdType, scoreValue);
		query.countInBackground(new CountCallback()
		{
			@Override
			public void done(int rank, ParseException parseException)
			{
				if( parseException == null)
				{
					// Converts the count of lower scores to a rank: with 4 lower rows the rank is
					// 5, and with none it is 1.
					rank ++;
					onLeaderboardGetScoreRankingSuccess(userIDType, userID, leaderboardScoreIdType, rank);
				}
				else
				{
					onLeaderboardGetScoreRankingFailure(userIDType, userID, leaderboardScoreIdType);
				}
			}
		} );
	}
	
	/* ------------------------------------------------------------
	 * Get the scores for the leaderboard
	 ------------------------------------------------------------- */
	public void getScoresForLeaderboard(final String[] userIdTypes, final LeaderboardScoreId[] leaderboardScoreIds, int numUsersToRetrieve, int startRank, boolean ascendingScores)
	{
		// Get the parse table name
		String tableName = this.mName;
		
		// One query per id type, each keeping only rows that have that type's id column; they are
		// combined with OR below.
		List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
		for (String userIdType: userIdTypes)
		{
			// Create the query of the table for parse object with each user id type
			ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
			query.whereExists(getUserIdTableColumnName(userIdType));
			
			queries.add(query);
		}
		
		// Combine queries
		ParseQuery<ParseObject> combinedQueries = ParseQuery.or(queries);
		// The first score id decides the sort order and the required column, so
		// leaderboardScoreIds must hold at least one entry.
		LeaderboardScoreId order_by_id = leaderboardScoreIds[0];
		// Rows without the sort column are excluded, so every returned row has a value to order
		// by.
		combinedQueries.whereExists(order_by_id.id);
		
		// Set limit of query
		numUsersToRetrieve = Math.max(0, Math.min(numUsersToRetrieve, MAX_PARSE_QUERY_LIMIT));
		// The count was clamped to 0 through MAX_PARSE_QUERY_LIMIT just above: a request for 5000
		// rows asks for 1000, and -3 asks for 0.
		combinedQueries.setLimit(numUsersToRetrieve);
		// startRank is the number of top rows to skip, so 0 starts at the first place and 10
		// starts at the eleventh.
		combinedQueries.setSkip(startRank);
		
		// Ascending puts the lowest scores first, matching getScoreRanking's rank order;
		// descending puts the highest first.
		if (ascendingScores == true)
		{
			combinedQueries.orderByAscending(order_by_id.id);
		}
		else
		{
			combinedQueries.orderByDescending(order_by_id.id);
		}
		
		// Execute query
		combinedQueries.findInBackground(new FindCallback<ParseObject>() 
		{
			@Override
			public void done(List<ParseObject> parseLeaderboardEntries, ParseException parseException) 
			{
				if( parseException == null)
				{
					LOGGER.info("onLeaderboardGetScoresForLeaderboard() query success - " + parseLeaderboardEntries.size() + " users retrieved");
					
					LeaderboardUserData[] leaderboardUserData = new LeaderboardUserData[parseLeaderboardEntries.size()];
					
					for (int i=0; i<parseLeaderboardEntries.size(); i++)
					{
						ParseObject parseObject = parseLeaderboardEntries.get(i);
						// Each row may come from a different id type, so the type is found per row
						// before converting it.
						String parseObjectUserIDType = getParseObjectUserIdType(userIdTypes, parseObject);
						leaderboardUserData[i] = convertParseObjectToLeaderboardUserDataWithoutAttachment(parseObject, parseObjectUserIDType, leaderboardScoreIds);
					}
					
					onLeaderboardGetScoresForLeaderboardSuccess(leaderboardUserData);
				}
				else
				{
					LOGGER.info("onLeaderboardGetScoresForLeaderboard() query failure - " + parseException.getMessage() );
					onLeaderboardGetScoresForLeaderboardFailure();
				}
			}
		});
	}
}
