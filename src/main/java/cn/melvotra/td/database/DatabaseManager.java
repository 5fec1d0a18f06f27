/*
 * Shares one SQLiteDatabase among callers by counting opens. initialize must run with a helper
 * before getInstance is called. The database is opened by the first openDatabase and closed when
 * closeDatabase brings the count back to zero, so each open needs a matching close.
 */
package cn.melvotra.td.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * DatabaseManager是SQLiteOpenHelper的封装类，按引用计数打开和关闭数据库
 * 
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private SQLiteDatabase database;
	private static SQLiteOpenHelper helper;
	private AtomicInteger openCount = new AtomicInteger();

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initialize(..) method first.");
		}
		return instance;
	}

	/**
	 * 对DatabaseManager进行初始化
	 */
	public static synchronized void initialize(SQLiteOpenHelper helper) {
		// Later calls are ignored and keep the first helper.
		if (instance == null) {
			instance = new DatabaseManager();
			DatabaseManager.helper = helper;
		}
	}

	/**
	 * 打开数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			database.close();
		}
	}
}
