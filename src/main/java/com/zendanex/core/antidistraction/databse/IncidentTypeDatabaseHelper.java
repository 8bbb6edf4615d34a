/*
 * Looks up incident types in the IncidentTypes table in both directions: from server name to
 * numeric id, and from id to server name. Each lookup runs one single-column query and closes its
 * cursor before returning.
 */
package com.zendanex.core.antidistraction.databse;

import android.content.Context;
import android.database.Cursor;

public class IncidentTypeDatabaseHelper{
	Context context;
	DatabaseAdapter da;
	private static final String[] Columns ={"IncidentTypeId","IncidentName","IncidentServerName"};

	public IncidentTypeDatabaseHelper(Context context){
		this.context=context;

	}

	public void saveTotalDistance() {
		
		
	}
	public int getIncidentTypeId(String incidentType) {
		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		
		String selectQuery = "SELECT "+ Columns[0] + " FROM IncidentTypes Where " + Columns[2] + "=?";
		Cursor cursor = da.executeSqlWithArguments(selectQuery, new String[]{String.valueOf(incidentType)});
	
		cursor.getCount();
		// The cursor starts before the first row, so it is moved onto the first match; if nothing
		// matches there is no row to read and getInt throws.
		if(cursor.getPosition() == -1)
			cursor.moveToNext();

		int incidentTypeId = cursor.getInt(0);
		cursor.close();
		
		return incidentTypeId;
	}
	public String getIncidentTypeName(int incidentId) {
		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		
		String selectQuery = "SELECT "+ Columns[2] + " FROM IncidentTypes Where " + Columns[0] + "=" + incidentId;
		Cursor cursor = da.executeSqlWithArguments(selectQuery, null);
	
		cursor.getCount();
		// Same positioning as above; an id with no matching row makes getString throw.
		if(cursor.getPosition() == -1)
			cursor.moveToNext();

		String incidentTypeName = cursor.getString(0);
		cursor.close();
		
		return incidentTypeName;
	}
}
