/*
 * Names the SQLite database and its tables, shared by this package's database helpers.
 */
package com.zendanex.core.antidistraction.databse;

public class DataBaseConstants {

	public static final String DATABASE_NAME = "SalamtekEnterprise";

	static final String INCIDENT_TABLE="Incidents";

	static final String INCIDENT_TYPE_TABLE="IncidentTypes";


}
