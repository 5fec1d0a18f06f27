/*
 * Gives every DAO subclass one shared database helper, replaced whenever any subclass is
 * constructed.
 */
package cn.melvotra.td.dao;

import android.content.Context;

public abstract class BaseDao {

	protected static TDSQLiteOpenHelper helper;

	public BaseDao(Context context) {
		helper = new TDSQLiteOpenHelper(context);
	}
}
