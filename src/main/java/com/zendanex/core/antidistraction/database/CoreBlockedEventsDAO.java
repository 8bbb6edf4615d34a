/*
 * Reads and writes blocked-event rows through the database field that open() sets, so open must be
 * called before any other method, and close releases it. Rows map to CoreBlockedEvent in
 * cursorToBlockedEvent, with booleans stored as 0/1 and the type stored as its enum name.
 * getAllBlockedEvent lists rows newest first by timestamp, and both trimming methods rely on that
 * order to keep only the newest MAXIMUM_NUMBER_STORED_EVENTS rows.
 */
package com.zendanex.core.antidistraction.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;

import java.util.ArrayList;
import java.util.List;

public class CoreBlockedEventsDAO {

    private SQLiteDatabase database;
    private AntiDistractionDatabaseHelper dbHelper;
    /**
     * Columns read by every query. cursorToBlockedEvent looks each column up by name, so their
     * order here does not matter.
     */
    private String[] allColumns = {AntiDistractionDatabaseHelper.COLUMN_ID, AntiDistractionDatabaseHelper.COLUMN_NAME, AntiDistractionDatabaseHelper.COLUMN_NUMBER,
            AntiDistractionDatabaseHelper.COLUMN_TIME_STAMP,AntiDistractionDatabaseHelper.COLUMN_TYPE,
            AntiDistractionDatabaseHelper.COLUMN_SEEN, AntiDistractionDatabaseHelper.COLUMN_DETAILS_SEEN ,
            AntiDistractionDatabaseHelper.COLUMN_ADDITIONAL_INFO };

    Context context;
    public CoreBlockedEventsDAO(Context context) {
        this.context=context;
        dbHelper = new AntiDistractionDatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the row, then reads it back by its new id, so the returned object carries the
     * generated ID. If the insert fails it returns -1 and the read-back finds no row.
     */
    public CoreBlockedEvent createBlockedEvent(CoreBlockedEvent blockedEvent) {
        ContentValues values = new ContentValues();
        values.put(AntiDistractionDatabaseHelper.COLUMN_NAME, blockedEvent.getName());
        values.put(AntiDistractionDatabaseHelper.COLUMN_NUMBER, blockedEvent.getPhoneNumber());
        values.put(AntiDistractionDatabaseHelper.COLUMN_SEEN, booleanToInt(blockedEvent.isSeen()));
        values.put(AntiDistractionDatabaseHelper.COLUMN_DETAILS_SEEN, booleanToInt(blockedEvent.isDetailsSeen()));
        values.put(AntiDistractionDatabaseHelper.COLUMN_TIME_STAMP, blockedEvent.getMilliSeconds());
        // getType must not be null; the stored name is what cursorToBlockedEvent later parses back
        // with valueOf.
        values.put(AntiDistractionDatabaseHelper.COLUMN_TYPE, blockedEvent.getType().name());
        values.put(AntiDistractionDatabaseHelper.COLUMN_ADDITIONAL_INFO, blockedEvent.getExtraInfo());

        long insertId = database.insert(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS, null,
                values);
        Cursor cursor = database.query(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS,
                allColumns, AntiDistractionDatabaseHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        CoreBlockedEvent newBlockedEvent = cursorToBlockedEvent(cursor);
        cursor.close();
        return newBlockedEvent;
    }

    public void setAllBlockedAsSeen() {


        ContentValues args = new ContentValues();
        args.put(AntiDistractionDatabaseHelper.COLUMN_SEEN, booleanToInt(true));
       // A null where clause marks every row as seen, and DETAILS_SEEN is left as it was.
       database.update(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS, args, null, null);

    }

    /**
     * Only the id of the given event is used to pick the row.
     */
    public void deleteBlockedEvent(CoreBlockedEvent blockedEvent) {
        long id = blockedEvent.getId();
        database.delete(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS,AntiDistractionDatabaseHelper.COLUMN_ID
       + " = " + id, null);
    }
    public void setBlockedEventDetailsSeen(long blockedEventId,boolean seen) {

        ContentValues args = new ContentValues();
        args.put(AntiDistractionDatabaseHelper.COLUMN_DETAILS_SEEN, booleanToInt(seen));
        // The id is a bound argument; if no row has it, nothing changes.
        database.update(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS, args, AntiDistractionDatabaseHelper.COLUMN_ID
                + " =?", new String[] { Long.toString(blockedEventId) });
    }
    public List<CoreBlockedEvent> getAllBlockedEvent() {
        List<CoreBlockedEvent> blockedEvents = new ArrayList<CoreBlockedEvent>();
        String orderBy = AntiDistractionDatabaseHelper.COLUMN_TIME_STAMP + " DESC";
        Cursor cursor = database.query(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS,
                allColumns, null, null, null, null, orderBy);

        // On an empty table moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CoreBlockedEvent blockedEvent = cursorToBlockedEvent(cursor);
            blockedEvents.add(blockedEvent);
            cursor.moveToNext();
        }
        cursor.close();
        return blockedEvents;
    }
    /**
     * Expects allEvents newest first, as getAllBlockedEvent returns them. For example, with 5
     * events and a limit of 3, indexes 3 and 4 are deleted from the database and a new 3-item list
     * is returned. At or under the limit nothing is deleted and the same list instance comes back.
     */
    public List<CoreBlockedEvent> cleanOlderEvents(List<CoreBlockedEvent> allEvents){
        int maximumStoredEvents=Constants.DefaultValues.MAXIMUM_NUMBER_STORED_EVENTS;
        List<CoreBlockedEvent> result = new ArrayList<CoreBlockedEvent>();
        if(allEvents.size()>maximumStoredEvents){
            for (int i=0;i<allEvents.size();i++){
                if(i<maximumStoredEvents){
                    result.add(allEvents.get(i));
                }
                else{
                    deleteBlockedEvent(allEvents.get(i));
                }
            }
        }
        else{
            result=allEvents;
        }
        return result;
    }
    /**
     * Trims like cleanOlderEvents but loads the list itself and returns nothing, issuing one
     * delete statement per extra row.
     */
    public void deleteOldBlockedEvents(){
        List<CoreBlockedEvent> allEvents=getAllBlockedEvent();
        int maximumStoredEvents=Constants.DefaultValues.MAXIMUM_NUMBER_STORED_EVENTS;
        if(allEvents.size()>maximumStoredEvents) {
            for (int i = maximumStoredEvents; i < allEvents.size(); i++) {
                deleteBlockedEvent(allEvents.get(i));
            }
        }
    }
    /**
     * Returns null when no row has this id.
     */
    public CoreBlockedEvent getBlockedEventById(long id) {

        String WHERE = AntiDistractionDatabaseHelper.COLUMN_ID+"= ?";
        Cursor cursor=database.query(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS,
                allColumns, WHERE, new String[]{ String.valueOf(id) }, null, null, null);
        CoreBlockedEvent blocked = null;
        cursor.moveToFirst();


        if (!cursor.isAfterLast())
            blocked=cursorToBlockedEvent(cursor);

        cursor.close();

        return blocked;
    }
    /**
     * Counts rows whose SEEN is 0, that is, rows not yet marked by setAllBlockedAsSeen.
     */
    public long getNumberOfNewBlockedEvents(){
        String statment="select count(*) from "+AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS+" where "+
                AntiDistractionDatabaseHelper.COLUMN_SEEN+"=" +booleanToInt(false);
        SQLiteStatement s = database.compileStatement(statment);
        long count = s.simpleQueryForLong();
        s.close();
        return count;
    }

    private CoreBlockedEvent cursorToBlockedEvent(Cursor cursor) {
        CoreBlockedEvent blockedEvent = new CoreBlockedEvent(context);
        blockedEvent.setId(cursor.getLong(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_ID)));
        blockedEvent.setName(cursor.getString(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_NAME)));
        blockedEvent.setPhoneNumber(cursor.getString(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_NUMBER)));
        blockedEvent.setMilliSeconds(cursor.getLong(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_TIME_STAMP)));
        blockedEvent.setSeen(intToBoolean(cursor.getInt(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_SEEN))));
        blockedEvent.setDetailsSeen(intToBoolean(cursor.getInt(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_DETAILS_SEEN))));
        // valueOf throws IllegalArgumentException if the stored TYPE text no longer matches a
        // BlockedEventType constant.
        blockedEvent.setType(CoreBlockedEvent.BlockedEventType.valueOf(cursor.getString(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_TYPE))));
        blockedEvent.setExtraInfo(cursor.getString(cursor.getColumnIndex(AntiDistractionDatabaseHelper.COLUMN_ADDITIONAL_INFO)));
        return blockedEvent;
    }
    /**
     * Any positive value reads as true, while 0 and negative values read as false.
     */
    private boolean intToBoolean(int boolInt){
        if(boolInt>0)
            return true;
        else{
            return false;
        }
    }
    private int booleanToInt(boolean bool){
        if(bool)
            return 1;
        else{
            return 0;
        }
    }

    /**
     * Returns the number of rows deleted, and the table itself remains.
     */
    public int deleteAllEventsFromDatabase() {
        return database.delete(AntiDistractionDatabaseHelper.TABLE_BLOCKED_EVENTS, null, null);
    }
}
