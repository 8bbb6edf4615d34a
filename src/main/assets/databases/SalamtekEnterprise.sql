-- Schema of the incident database that DatabaseAdapter opens through SQLiteAssetHelper.
-- Build the asset beside it: sqlite3 SalamtekEnterprise < SalamtekEnterprise.sql
-- Incidents keeps the column order IncidentsDatabaseHelper reads by position; rows are unsent
-- (sendInProgress 0) until a sync marks them 1.
PRAGMA user_version = 1;
CREATE TABLE Incidents (
	IncidentID INTEGER PRIMARY KEY AUTOINCREMENT,
	StartTimeStamp INTEGER,
	EndTimeStamp INTEGER,
	StartLocationLatitude REAL,
	StartLocationLongitude REAL,
	IncidentTypeID TEXT,
	IntegerValue INTEGER,
	StringValue TEXT,
	BooleanValue INTEGER,
	doubleValue REAL,
	AdditionalValue INTEGER,
	IsSuper INTEGER,
	IsSnooze INTEGER,
	EndLocationLatitude REAL,
	EndLocationLongitude REAL,
	sendInProgress INTEGER NOT NULL DEFAULT 0
);
-- The short codes DataBaseEventManager stores in Incidents.IncidentTypeID.
CREATE TABLE IncidentTypes (
	IncidentTypeId INTEGER PRIMARY KEY,
	IncidentName TEXT,
	IncidentServerName TEXT
);
INSERT INTO IncidentTypes VALUES
	(1, 'Top speed', 'TS'), (2, 'Over speeding', 'OS'), (3, 'New install', 'IN'),
	(4, 'Total distance', 'TD'), (5, 'Force stop', 'FS'), (6, 'Auto reply sent', 'AS'),
	(7, 'Blocked call', 'BC'), (8, 'Blocked message', 'BM'), (9, 'GPS status', 'GD'),
	(10, 'Internet usage', 'IU'), (11, 'Dialed call', 'DC'), (12, 'Received call', 'RC'),
	(13, 'Sent SMS', 'SM'), (14, 'Received SMS', 'RM'), (15, 'Snooze', 'SZ');
