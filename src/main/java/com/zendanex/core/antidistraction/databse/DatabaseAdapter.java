package com.zendanex.core.antidistraction.databse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Singleton over the database packaged in assets through SQLiteAssetHelper. Reads that take a
 * DBCommand close the cursor and the helper's database afterwards. Later calls reopen it through
 * getWritableDatabase.
 */
public class DatabaseAdapter extends SQLiteAssetHelper{
	private static final int DATABASE_VERSION = 1;
	/**
	 * SQLiteAssetHelper handles an upgrade from a version at or below this one by replacing the
	 * file with the asset copy, which drops stored incidents.
	 */
	private static final int FORCE_UPGRADE_DATABASE_VERSION = 1;

	private static DatabaseAdapter myDBAdapter;

	private SQLiteDatabase writeAbleDataBase;
	private SQLiteDatabase readAbleDataBase;

	private  DatabaseAdapter(Context context) {
		/* use getApplicationContext to maintain the single instance of DatabaseAdapter class across the app. */
		super(context.getApplicationContext(), DataBaseConstants.DATABASE_NAME, null, DATABASE_VERSION);
		setForcedUpgradeVersion(FORCE_UPGRADE_DATABASE_VERSION);

		// Both handles open here, so the first getDataBaseAdapterInstance call does disk work.
		writeAbleDataBase=getWritableDatabase();
		readAbleDataBase=getReadableDatabase();
	}

	public synchronized static DatabaseAdapter getDataBaseAdapterInstance(Context context){
		if(myDBAdapter== null){
			myDBAdapter= new DatabaseAdapter(context);
		}
		return myDBAdapter;
	}

	/**
	 * for SELECT
	 * Get a cursor on the database specified by the query, moved to the first row.
	 * @return a Cursor over the matching rows
	 */
	private Cursor getCursor(String[] sqlSelect, String sqlTables,
			String orderByParam, String whereClause, String[] whereClauseArgs) {


		SQLiteDatabase db = getReadableDatabase();		
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		qb.setTables(sqlTables);	
		Cursor c = qb.query(db, sqlSelect, whereClause,
				whereClauseArgs, null, null, orderByParam);
		// On an empty result the move fails and the cursor stays before the first row.
		c.moveToFirst();
		return c;
	}

	/**
	 * for SELECT
	 * Execute the command in a thread safe way
	 * @param dbCommand - the dbCommand to be executed
	 * @return - the result of the command
	 */

	//read operations
	public synchronized ArrayList<?> executeSQLRead(DBCommand dbCommand,String[] sqlSelect, String sqlTables,
			String orderByParam, String whereClause, String[] whereClauseArgs){


		Cursor inputCur =getCursor(sqlSelect, sqlTables, orderByParam, whereClause,whereClauseArgs);
		// The cursor is closed right after this, so the command must copy everything it needs.
		ArrayList<?> result = dbCommand.execute(inputCur);
		closeDbWithCursor(inputCur);
		return result;
	}
	
	public synchronized ArrayList<?> executeSqlWithArguments(DBCommand dbCommand, String selectQuery, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args);
		ArrayList<?> result = dbCommand.execute(cursor);
		closeDbWithCursor(cursor);
		return result;
	}

	/**
	 * The caller owns the returned cursor and must close it. This path does not close the
	 * database.
	 */
	public synchronized Cursor executeSqlWithArguments(String selectQuery, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, args);
		return cursor;
	}

	/**
	 * Null arguments mean the query must contain no ? placeholders.
	 */
	public synchronized ArrayList<?> executeSql(DBCommand dbCommand, String selectQuery) {
		return executeSqlWithArguments(dbCommand, selectQuery, null);
	}


	//write operations.


	/**
	 * @param table table name in which data being inserted
	 * @param contentValues data being inserted
	 * @return long - row id of inserted data
	 */
	public synchronized long insertRecordsInDB(String table,ContentValues contentValues){

		writeAbleDataBase=getWritableDatabase();

		// Each insert runs in its own transaction. insert returns -1 on failure instead of
		// throwing.
		writeAbleDataBase.beginTransaction();
		long id = writeAbleDataBase.insert(table, null,contentValues);
		writeAbleDataBase.setTransactionSuccessful();
		writeAbleDataBase.endTransaction();

		return id;
	}
	/**
	 * @param table table name in which data being inserted
	 * @param contentValues data being inserted
	 * @return long - row id of inserted data
	 */
	public synchronized long insertRecordsInDBWithThrowException(String table,ContentValues contentValues)throws SQLException{

		writeAbleDataBase=getWritableDatabase();


		long id=-1 ;
		writeAbleDataBase.beginTransaction();
		try{
			id = writeAbleDataBase.insertOrThrow(table, null, contentValues);
		}catch (SQLException e) {
			throw e;
		}
		finally {
			// This runs even when insertOrThrow throws. The SQLException still reaches the caller
			// after the transaction ends.
			writeAbleDataBase.setTransactionSuccessful();
			writeAbleDataBase.endTransaction();
		}

		return id;
	}

	//delete operations

	public synchronized long deleteRecordsInDB(String tableName,String whereClause,String[] whereClauseArg) {

		writeAbleDataBase=getWritableDatabase();
		// Returns the number of rows deleted. A null whereClause deletes every row.
		return writeAbleDataBase.delete(tableName, whereClause, whereClauseArg);
	}
	public synchronized long deleteRecordsInDBWithConflicts(String tableName,String whereClause,String[] whereClauseArg) {

		writeAbleDataBase=getWritableDatabase();
		return writeAbleDataBase.delete(tableName, whereClause, whereClauseArg);
	}

	/**
	 *modifies the database table
	 */

	public synchronized int updateRecordsInDB(String table,ContentValues initialValues,String whereClause,String[] whereArgs) {

		writeAbleDataBase=getWritableDatabase();
		// Returns the number of rows changed.
		return this.writeAbleDataBase.update(table, initialValues, whereClause, whereArgs);
	}
	/**
	 * @param c cursor to close before closing the database
	 */
	private void closeDbWithCursor(Cursor c) {
		
		c.close();
		// This leaves the stored handles closed, which is why every write method fetches
		// getWritableDatabase again first.
		this.close();
	}


	public void closeDb() {

		// The isOpen checks avoid closing a handle that closeDbWithCursor already closed.
		if(writeAbleDataBase.isOpen())
			writeAbleDataBase.close();
		if(readAbleDataBase.isOpen())
			readAbleDataBase.close();
	}

}
