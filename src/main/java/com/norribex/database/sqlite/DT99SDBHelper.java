/*
 * Points the multimeter storage at the DT99SMain table; gettable creates that table if it is
 * missing.
 */
package com.norribex.database.sqlite;

import android.content.Context;

public class DT99SDBHelper extends MultimeterDBHelper {
	
	public  DT99SDBHelper(Context context) {
		super(context);
		TABLEMAIN_NAME="DT99SMain";
	}
	public void gettable(){
		boolean table = tableIsExist(TABLEMAIN_NAME);
		if (!table) {
			onCreate(this.getWritableDatabase());
		}
	}

}
