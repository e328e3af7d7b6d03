/*
 * Points the multimeter storage at the DT9969Main table and DT9969LOG log name.
 */
package com.norribex.database.sqlite;

import android.content.Context;

public class DT9969DBHelper extends MultimeterDBHelper {
	public  DT9969DBHelper(Context context) {
		super(context);
		TABLEMAIN_NAME="DT9969Main";
		TABLELOG_NAME="DT9969LOG";
	}
}
