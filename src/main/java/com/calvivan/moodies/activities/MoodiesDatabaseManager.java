/*
 * Keeps recording sessions and the moods analysed in them in a local SQLite database with two
 * tables: Sound for sessions and CountMood for moods, linked by each mood's session_id column. A
 * lazily created singleton opens the database through SQLiteOpenHelper, which runs onCreate or
 * onUpgrade on first use. insertSession writes a session row and then one row per mood, and
 * getSessions reads them back newest first with each session's moods attached. The pruning method
 * trims the history when it holds exactly ten sessions by dropping the oldest unpinned one and
 * rewriting the session table.
 */
package com.calvivan.moodies.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ValnoZa.comm.data.response.AnalysisTemper;
import com.calvivan.moodies.ApplicationContextProvider;
import com.calvivan.moodies.objects.Mood;

import java.util.ArrayList;
import java.util.List;

public class MoodiesDatabaseManager extends SQLiteOpenHelper {
	private static String DB_NAME = "moodiesdata";
	
	public static MoodiesDatabaseManager db;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 3;

    public static final String SESSION_ID = "session_id";
    public static final String DURATION = "duration";
    public static final String VOTE = "vote";
    public static final String VOTE_URL = "voteUrl";
    public static final String START = "start";
    public static final String MOOD_NO = "moodnumber";
    public static final String THUMB = "thumbnail";
    public static final String _ID = "_id";
    public static final String MOOD_TYPE = "moodtype";
    public static final String MOOD_ROWID = "CountMoodRowid";
    public static final String PRIMARY_RESULT = "primary_result";
    public static final String SECONDARDY_RESULT = "secondary_result";
    public static final String VALUE = "value";
    public static final String GROUP = "group_name";
    
    public static final String PIN = "pin";
    public static final String TIMESTAMP = "timestamp";
    public static final String LASTNAME = "lastmoodname";
    public static final String LASTNO = "lastmoodnumber";
    public static final String LASTURL = "lastmoodurl";
    public static final String TAGS = "tag";
    public static final String SESSION_ROWID = "SoundRowid";
    
    /**
     * Session rows live in the Sound table and mood rows in CountMood; every query builds its SQL
     * from these names.
     */
    public static final String TABLE_SESSIONS = "Sound";
    public static final String TABLE_MOODS = "CountMood";
    
// Database creation SQL statement
    private static final String DATABASE_CREATE_CountMood = "CREATE TABLE `CountMood` (" +
            "`moodtype` TEXT," +
            "`_id` INTEGER," +
            "`vote` TEXT," +
            "`moodnumber` TEXT," +
            "`start` TEXT," +
            "`thumbnail` TEXT," +
            "`session_id` INTEGER," +
            "`duration` INTEGER," +
            "`value` TEXT," +
            "`group_name` TEXT," +
            "`secondary_result` TEXT," +
            "`primary_result` TEXT," +
            "PRIMARY KEY(_id)" +
            ")";

    /**
     * _id is AUTOINCREMENT here, so new sessions get ever larger ids, which getSessions relies on
     * to order them newest first.
     */
    private static final String DATABASE_CREATE_Sound = "CREATE TABLE `Sound` (" +
            "`pin` TEXT," +
            "`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
            "`tag` TEXT," +
            "`timestamp` TEXT," +
            "`lastmoodname` TEXT," +
            "`lastmoodnumber` INTEGER," +
            "`lastmoodurl` TEXT" +
            ")";

    /**
     * CountMood's create statement lacks voteUrl, so this adds it; onCreate runs it right after
     * creating the table, and onUpgrade runs it for version 1 databases.
     */
    private static final String DATABASE_ADD_VOTE_URL = "ALTER TABLE `CountMood` ADD COLUMN `voteUrl` TEXT";

    private static MoodiesDatabaseManager sInstance = null;

	// Private constructor for singleton
	private MoodiesDatabaseManager() {
		super(ApplicationContextProvider.getContext(), DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on the first call with the application context, so
	 * ApplicationContextProvider must already have a context by then; later calls return the same
	 * object.
	 */
	public static MoodiesDatabaseManager instance() {
		if (sInstance == null)
		    sInstance = new MoodiesDatabaseManager();

		return sInstance;
	}

    /**
     * Sets the vote text of the mood row whose _id equals id; the id is concatenated into the
     * where clause because update passes no bind arguments.
     */
    public void updateVote(long id, String vote){
        ContentValues cv = new ContentValues();
        cv.put(VOTE , vote);
        update(TABLE_MOODS, cv, _ID + "=" + id);
    }

    /**
     * Writes the session row first so its generated id can go into every mood's session_id. moods
     * must hold at least one entry, because the first mood's group becomes lastmoodname; an empty
     * list throws IndexOutOfBoundsException before anything is written. Generated ids are written
     * back into session.session_id and each mood.id. Example: if the last Sound id was 7, the
     * session gets 8 and each mood row carries session_id 8. If the session insert fails, insert
     * returns -1, and that -1 goes into every mood row.
     */
    public int insertSession(Session session, final List<Mood> moods) {

        /**
         * Insert session
         */
        ContentValues args = new ContentValues();
        args.put(PIN, session.pin);
        args.put(LASTNAME, moods.get(0).getPrimaryMetaGroup());
        args.put(TIMESTAMP, session.startTime);
        args.put(LASTURL, session.thumb);
        session.session_id = (int) insert(TABLE_SESSIONS, args);

        /**
         * Insert mood
         */
        for (Mood mood : moods) {
            ContentValues moodValues = new ContentValues();
            moodValues.put(MOOD_TYPE, mood.getPrimaryMetaGroup());
            moodValues.put(VOTE, "");
            // START is a TEXT column, so the start time is stored as a string, and getMoods parses
            // it back with Integer.parseInt.
            moodValues.put(START, "" + mood.startTime);
            moodValues.put(DURATION, mood.duration);
            moodValues.put(PRIMARY_RESULT, mood.getPrimaryResult());
            moodValues.put(SECONDARDY_RESULT, mood.getSeconderyResult());
            moodValues.put(VOTE_URL, mood.voteUrl);
            // Value and Group come from the mood's analysis temper, so a mood whose
            // getAnalysisTemper returns null throws here.
            moodValues.put(VALUE, mood.getAnalysisTemper().Value);
            moodValues.put(GROUP, mood.getAnalysisTemper().Group);
            moodValues.put(SESSION_ID, session.session_id);
            mood.id = (int) insert(TABLE_MOODS, moodValues);
        }

        return session.session_id;
    }
    
    /** GENERIC QUERIES **/
 	// Insert a record into table
	public long insert(String table, ContentValues args) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
        return db.insert(table, null, args);
	}
	
	// Delete a record from table
	public void delete(String table, String whereClause, String rowId) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { String.valueOf(rowId) };
        db.delete(table, whereClause, args);
	}
	
	// Update a record in table
	public void update(String table, ContentValues args, String whereClause) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
        db.update(table, args, whereClause, null);
	}
	
	// Returns all sessions, newest first, each with its moods
    public List<Session> getSessions() {
    	List<Session> list = new ArrayList<Session>(); // initially no records

		String queryString  =  "SELECT * FROM "+TABLE_SESSIONS+" ORDER BY "+_ID+" DESC";

        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(queryString, null)) {

            while(cursor.moveToNext()) {
                Session session = new Session();
                session.pin = cursor.getString(cursor.getColumnIndex(PIN));
                session.name = cursor.getString(cursor.getColumnIndex(LASTNAME));
                session.startTime = cursor.getString(cursor.getColumnIndex(TIMESTAMP));
                session.thumb = cursor.getString(cursor.getColumnIndex(LASTURL));
                session.session_id = cursor.getInt(cursor.getColumnIndex(_ID));
                session.moods = getMoods(session.session_id);

                Log.i("Debug", "session mood name: "+session.name);
                
                list.add(session);
            }

        } catch (Exception e) {
            
        }
        
        return list;
    }

    /**
     * Loads one session's moods in table order. START is parsed with Integer.parseInt, so a stored
     * value that is not a whole number throws, and the silent catch returns only the moods read
     * before that row.
     */
    private List<Mood> getMoods(int session_id){
        List<Mood> list = new ArrayList<Mood>(); // initially no records
        String queryString = "SELECT * FROM "+TABLE_MOODS +" WHERE "+SESSION_ID +"= " + session_id;
        try (Cursor cursor = getReadableDatabase().rawQuery(queryString, null)) {
            while(cursor.moveToNext()) {
                Mood mood = new Mood();
                mood.primaryMetaGroup = cursor.getString(cursor.getColumnIndex(MOOD_TYPE));
                mood.setVote(cursor.getString(cursor.getColumnIndex(VOTE)));
                mood.startTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex(START)));
                mood.duration = cursor.getInt(cursor.getColumnIndex(DURATION));
                mood.primaryResult = cursor.getString(cursor.getColumnIndex(PRIMARY_RESULT));
                mood.seconderyResult = cursor.getString(cursor.getColumnIndex(SECONDARDY_RESULT));
                mood.id = cursor.getInt(cursor.getColumnIndex(_ID));
                mood.voteUrl = cursor.getString(cursor.getColumnIndex(	VOTE_URL));
                AnalysisTemper analysisTemper = new AnalysisTemper();
                analysisTemper.Value = cursor.getString(cursor.getColumnIndex(VALUE));
                analysisTemper.Group = cursor.getString(cursor.getColumnIndex(GROUP));
                mood.setAnalysisTemper(analysisTemper);
                list.add(mood);

                Log.d("Debug" , "mood: "+mood.primaryResult+" secondary: "+mood.seconderyResult+" type: "+mood.primaryMetaGroup);
            }
        } catch (Exception e) {

        }

        return list;
    }

	/**
	 * Returns a cursor over the session whose _id equals position, placed before its first row so
	 * the caller can loop with moveToNext; the caller owns the cursor and must close it. If the
	 * query throws, the trace is printed and null is returned.
	 */
	public Cursor getSession(long position){
		String queryString = "SELECT * FROM "+TABLE_SESSIONS +" WHERE "+ _ID +"=" + position;
		Cursor Cur = null; 
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			Cur = db.rawQuery(queryString, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		if (Cur != null && Cur.moveToFirst()) {
			Log.d("databaseSession", Cur.getString(Cur.getColumnIndexOrThrow(TIMESTAMP)));
			// leave the cursor before the first row for the caller
			Cur.moveToPosition(-1);
		}
		return Cur;
	}
    
    // Replaces all records in database
    //  for records defined in the arraylist passed in
    public void setSessions(List<Session> sessions) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_SESSIONS);
        
        for (Session d : sessions) {
            ContentValues args = new ContentValues();
            args.put(PIN, d.pin);
            args.put(LASTNAME, d.name);
            args.put(TIMESTAMP, d.startTime);
            args.put(LASTURL, d.thumb);
            args.put(_ID, d.session_id);
            insert(TABLE_SESSIONS, args);

        }
    }

    /**
     * Acts only when exactly 10 sessions exist. It walks the newest-first list from the end,
     * removes the oldest unpinned session with its moods and rewrites the table. If all 10 are
     * pinned, nothing is removed.
     */
    public void deleteOldestUnpinnedSessionIfSessionLimitIsReached(){
        List<Session> sessions =  getSessions();
        // Only a count of exactly 10 triggers pruning, so a history that already holds more is
        // left alone.
        if(sessions.size() == 10){

            // getSessions returns newest first, so the loop starts at the oldest. Example: with
            // ids 10 down to 1, index 9 is id 1; if id 1 is pinned, index 8 (id 2) is removed
            // instead.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                Session selectedSession = sessions.get(i);
                if (!selectedSession.isPinSelected()) {
                    sessions.remove(i);
                    // Mood rows are deleted by session_id here because nothing else removes them
                    // when the session row goes.
                    delete(TABLE_MOODS, SESSION_ID + "=?", String.valueOf(selectedSession.session_id));
                    // Rewriting the remaining nine keeps their ids, so their mood rows stay
                    // linked.
                    setSessions(sessions);
                    return;
                }
            }
        }
    }

    /** SQLiteOpenHelper OVERRIDES **/
	
	// This method is called by SQLiteOpenHelper if the database
	// doesn't exist yet.
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement runs in its own try, so a failure is logged and the later statements
		// still run. Adding voteUrl last gives new installs the same schema that a version 1
		// upgrade reaches.
		Log.d(this.getClass().getSimpleName(), "onCreate: " + db.getVersion());

		try {
            Log.d(this.getClass().getSimpleName(), "DATABASE_CREATE_CountMood");
			db.execSQL(DATABASE_CREATE_CountMood);
		} catch (SQLException e) {
            Log.d(this.getClass().getSimpleName(), "DATABASE_CREATE_CountMood failed");
			e.printStackTrace();
		}

		try {
            Log.d(this.getClass().getSimpleName(), "DATABASE_CREATE_Sound");
			db.execSQL(DATABASE_CREATE_Sound);
		} catch (SQLException e) {
            Log.d(this.getClass().getSimpleName(), "DATABASE_CREATE_Sound failed");
			e.printStackTrace();
		}

        try {
            Log.d(this.getClass().getSimpleName(), "DATABASE_ADD_VOTE_URL");
            db.execSQL(DATABASE_ADD_VOTE_URL);
        } catch (SQLException e) {
            Log.d(this.getClass().getSimpleName(), "DATABASE_ADD_VOTE_URL failed");
            e.printStackTrace();
        }
	}

	// This method is called by SQLiteOpenHelper if the database
	// version increases.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(this.getClass().getSimpleName(), "Database upgrade from " + oldVersion + " to " + newVersion);
		// The cases have no break, so they fall through: from version 1 the voteUrl column is
		// added, and case 2 then drops and recreates both tables anyway, so any upgrade from 1 or
		// 2 ends with empty tables. Other old versions match no case and change nothing.
		switch (oldVersion)
		{
            case 1: {
                try {
                    Log.d(this.getClass().getSimpleName(), "DATABASE_ADD_VOTE_URL");
                    db.execSQL(DATABASE_ADD_VOTE_URL);
                } catch (SQLException e) {
                    Log.d(this.getClass().getSimpleName(), "DATABASE_ADD_VOTE_URL failed");
                    e.printStackTrace();
                }
            }
            case 2: {
                // Upgrading from older versions means everything starts over in terms of stored moods.
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOODS);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSIONS);
                    // Recreates both tables and adds voteUrl again, giving the current schema.
                    onCreate(db);
                } catch (SQLException e) {
                    Log.d(this.getClass().getSimpleName(), "DATABASE_ADD_VOTE_URL failed");
                    e.printStackTrace();
                }
            }
		}
	}
}
