/*
 * Declares one method that returns a Cursor and takes no arguments.
 */
package com.obtatec.database.framework;

import android.database.Cursor;

public interface Querier {
	Cursor query();
}
