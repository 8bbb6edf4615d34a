package com.zendanex.core.antidistraction.databse;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 
 * Implemented by callers to turn a query cursor into a result list.
 *
 */
public interface DBCommand {
	/**
	 * The adapter closes this cursor as soon as this returns, so copy out every row needed.
	 */
	public ArrayList execute(Cursor inputCur);
}
