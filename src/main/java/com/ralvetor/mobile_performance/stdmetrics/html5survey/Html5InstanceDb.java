/*
 * Stores survey instances in a SQLite database with three tables. The instance table hands out ids
 * through AUTOINCREMENT, while metadata and responses hold key/value text rows tagged with an
 * instance id. Html5Instance works only through the synchronized public methods, which serialize
 * calls on one helper object; each call opens the database, does its work and closes it. SQLite
 * errors are caught and logged, and callers get null, an empty array or INVALIDINSTANCE rather
 * than an exception.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvetor.mobile_performance.client.Log;

/**
 * Wrapper for the sqlite3 database managing the state of the questionnaires
 * Used for remembering details about individual questionnaires.
 */
public class Html5InstanceDb extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "html5Instance.db";
	/**
	 * Raising this runs onUpgrade, which discards every stored instance and answer.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String INSTANCE_TABLE_NAME = "instance";
	private static final String METADATA_TABLE_NAME = "metadata";
	private static final String RESPONSES_TABLE_NAME = "responses";
	
	private static final String KEY_INSTANCE = "instance"; // format is int64_t (SQLITE3_TYPE INTEGER)
	private static final String KEY_KEY      = "key";
	private static final String KEY_VALUE    = "value";
	
	
	// -- DATABASE TABLE CREATE STATEMENTS
	
	// Create table instances -- simple number-aged set
	private static final String INSTANCE_TABLE_CREATE =
						"CREATE TABLE " + INSTANCE_TABLE_NAME + " ("
						+ KEY_INSTANCE + " INTEGER PRIMARY KEY AUTOINCREMENT"
						+" ); ";
	
	// Create table meta-data -- expected to be updated during the instances lifetime
	private static final String METADATA_TABLE_CREATE =
						"CREATE TABLE " + METADATA_TABLE_NAME + " ("
						+ KEY_INSTANCE + " INTEGER, " 
						+ KEY_KEY      + " TEXT, "
						+ KEY_VALUE    + " TEXT" 
						+ ");";
	
	// Create table responses -- expected to be accumulated during the instances lifetime
	private static final String RESPONSES_TABLE_CREATE =
						"CREATE TABLE " + RESPONSES_TABLE_NAME + " ("
						+ KEY_INSTANCE + " INTEGER, " 
						+ KEY_KEY      + " TEXT, "
						+ KEY_VALUE    + " TEXT" 
						+ ");";

	// Definition of the wrapper itself
	Html5InstanceDb(Context context) {
		// The database file is opened lazily, on the first getWritableDatabase or
		// getReadableDatabase.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Implementation detail -- creating all the schemas
	 */
	private void createTables(SQLiteDatabase db){
		db.execSQL(INSTANCE_TABLE_CREATE);
		db.execSQL(METADATA_TABLE_CREATE);
		db.execSQL(RESPONSES_TABLE_CREATE);
	}
	/**
	 * Implmentation detail -- dropping all the schema.  Only used for upgrade/cleanup
	 */
	private void dropTables(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+ INSTANCE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ METADATA_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ RESPONSES_TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	// on any upgrade request, just drop the tables without ceremony
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops before creating, so every upgrade starts from empty tables.
		dropTables(db);
		Log.d("IQAgentSurvey","onUpgrade");
		createTables(db);
	}
	
	/*
	 * Creates a new instance id for an instance of a questionnaire
	 */
	public synchronized long newInstance(){
		long result = Html5Instance.INVALIDINSTANCE;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// DEFAULT VALUES inserts a row holding only the generated id.
			db.execSQL("INSERT INTO "+INSTANCE_TABLE_NAME+" DEFAULT VALUES;");
			// read back the id of the row just inserted
			Cursor c = db.rawQuery("SELECT last_insert_rowid()",null);
			// If the insert or the query throws, the result stays INVALIDINSTANCE (-2).
			if (c != null){
				c.moveToFirst();
				result = c.getLong(0);
				c.close();
			}
			db.close();
		}
		catch (SQLiteException se ){
	 	   Log.d("IQAgentSurvey", "failed to create new instance");
		}
		return result;
	}
	
	private ContentValues makeContentValues(long instance, String key, String value){
		ContentValues vals = new ContentValues();
		vals.put(KEY_INSTANCE, instance);
		vals.put(KEY_KEY, key);
		vals.put(KEY_VALUE, value);
		return vals;
	}

	/**
	 * Updates or sets a value for a table
	 */
	private void updateOrSetTableValue(String table, long instance, String key, String value){
		ContentValues vals = makeContentValues(instance,key,value);
		// Read first to choose between update and insert. getTableValue opens and closes the
		// database on its own, before this method opens it again. Example: setting NEXTRENDER
		// twice leaves one row holding the second URL.
		String oldVal = getTableValue(table, instance, key);
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(oldVal != null)
			{
				Log.d("IQAgent","Html5 updating "+ table+ ":"+key+" to:"+value+" for:"+instance);
				db.update(table, vals, KEY_INSTANCE+"=? AND "+KEY_KEY+"=?",new String[]{Long.toString(instance),key});
			}
			else {
				Log.d("IQAgent","Html5 setting "+table+ ":"+key+" to:"+value+" for:"+instance);
				db.insert(table,null,vals);
			}
			db.close();
		}
		catch (SQLiteException se ){
	 	   Log.d("IQAgentSurvey", "failed to set value for:"+key);
		}
	}
	
	/**
	 * Set the metadata value for the instance
	 * if previously set, this will overwrite the old value
	 */
	public synchronized void setMetaData(long instance, String key, String value) {
		// Writes with INVALIDINSTANCE or a null key are only logged and dropped; a null value is
		// passed through.
		if ((instance == Html5Instance.INVALIDINSTANCE) || (key == null))
			Log.d("IQAgent","Html5 MetaData bad null instance:"+instance+" key:"+key);
		else 
			updateOrSetTableValue(METADATA_TABLE_NAME, instance, key, value);
	}
	
	/**
	 * Set the response value for the instance 
	 * if previously set, this will overwrite the old value
	 */
	public synchronized void setResponseData(long instance, String key, String value) {
		if ((instance == Html5Instance.INVALIDINSTANCE) || (key == null))
			Log.d("IQAgent","Html5 Response bad null instance:"+instance+" key:"+key);
		else 
		updateOrSetTableValue(RESPONSES_TABLE_NAME, instance, key, value);
	}
	
	/**
	 * Implementation detail -- pulling value for arbitrary table instance/key
	 */
	private String getTableValue(String tableName, long instance, String key){
		String result = null;
		Log.d("IQAgent","Html5 reading:"+key+" from:"+tableName+" for:"+instance);
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query(tableName,
							   new String [] {KEY_INSTANCE,KEY_KEY,KEY_VALUE},
							   KEY_INSTANCE+"=? AND "+KEY_KEY+"=?",
							   new String[] {Long.toString(instance),key},
							   null, null,null);
			if (c != null){
				Log.d("IQAgent","Html5 cursor count is:"+c.getCount());
				// If several rows match, only the first one the cursor returns is used.
				if (c.moveToFirst()){
					// return the value, not the key
					result = c.getString(2);
					Log.d("IQagent","cursor 0:"+c.getString(0)+" 1:"+c.getString(1)+" 2:"+c.getString(2));
					Log.d("IQAgent","Html5 found:"+result+" for:"+key);
				}
				c.close();
			}
			db.close();
		}
		catch (SQLiteException se )
		{
			Log.d("IQAgent", "Html5Survey failed to find value for:"+key);
		}
		return result;
	}
	
	/**
	 * Public functionality -- searching for meta data key
	 */
	public synchronized String getMetaData(long instance, String key) {
		return getTableValue(METADATA_TABLE_NAME, instance, key);
	}
	
	/**
	 * Public functionality -- searching for response data key
	 */
	public synchronized String getResponseData(long instance, String key) {
		return getTableValue(RESPONSES_TABLE_NAME, instance, key);
	}
	
	/**
	 * Public method for pulling the list of instances that have not been completed/aborted
	 */
	public synchronized long[] getAllInstances(){
		// Starts empty so a failed query returns a zero-length array rather than null.
		long [] result = new long[0];
		try {
			SQLiteDatabase db = getReadableDatabase();
			// cursor over this
			Cursor c = db.query(INSTANCE_TABLE_NAME
									  ,new String[]{KEY_INSTANCE}
							          ,null, null, null, null, null);
			if (c != null){
				int count = c.getCount();
				result = new long[count];
				// Ids come in the order the query returns them, since no ORDER BY is given.
				for (int k=0; k<count; k++){
					c.moveToPosition(k);
					result[k] = c.getLong(0);
				}
				c.close();
			}
			db.close();
		}
		catch (SQLiteException se )
		{
			Log.d("IQAgent", "Html5Survey unable to get instances from db");
		}
		return result;
	}
	
	/**
	 * Returns one key per response row of the instance, read from index 1 of the projection, or an
	 * empty array on error.
	 */
	public synchronized String[] getResponseKeys(long instance) {
		String [] result = new String[0];
		try {
			SQLiteDatabase db = getReadableDatabase();
			// cursor over this
			Cursor c = db.query(RESPONSES_TABLE_NAME
									  ,new String[]{KEY_INSTANCE,KEY_KEY}
							          ,KEY_INSTANCE+"=?"
							          ,new String[]{Long.toString(instance)}
							          ,null, null, null);
			if (c != null){
				int count = c.getCount();
				result = new String[count];
				for (int k=0; k<count; k++){
					c.moveToPosition(k);
					result[k] = c.getString(1);
				}
				c.close();
			}
			db.close();
		}
		catch (SQLiteException se )
		{
			Log.d("IQAgent", "Unable to read response keys for Html5Survey");
		}
		return result;
	}

	/**
	 * Public functionality -- delete the instance from the database
	 */
	public synchronized void deleteInstance(long instance){
       try {
		  SQLiteDatabase db = getWritableDatabase();
		  String [] whereArgs = new String[]{Long.toString(instance)};
		  // Responses and metadata go first and the instance row last; each delete is a separate
		  // statement.
		  db.delete(RESPONSES_TABLE_NAME,KEY_INSTANCE+"=?",whereArgs);
		  db.delete(METADATA_TABLE_NAME,KEY_INSTANCE+"=?",whereArgs);
		  db.delete(INSTANCE_TABLE_NAME,KEY_INSTANCE+"=?",whereArgs);
		  db.close();
       }
       catch (SQLiteException se ){
    	   Log.d("IQAgentSurvey", "failed to delete instance:"+instance);
       }
	}
}
