/*
 * Keeps one shared SQLite helper for the whole process, with a writable handle opened when it is
 * built and handed to every caller of getInstance. It creates sponsorads_table both on first
 * creation and on any version upgrade. insert, update, delete and select pass their arguments
 * straight to that shared handle. After closeDb, the next getInstance call reopens the handle, so
 * callers can close and then fetch again.
 */
package common.Moreapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.Moreapp.adapter.config.AppApplication;
import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.manager.Logging;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * This is passed to the superclass. Raising it makes SQLiteOpenHelper call onUpgrade, which
	 * only reruns CREATE TABLE IF NOT EXISTS, so existing rows are kept and no column is altered.
	 */
	public static int DATABASE_VERSION = 1;
	private Context mContext;
	private SQLiteDatabase sqLiteDatabase;
	private static DBHelper dbHelper = null;

	/**
	 * getWritableDatabase here can fire onCreate or onUpgrade before mContext is assigned, so
	 * mContext is still null inside those callbacks.
	 */
	private DBHelper(Context context) {
		super(context, AppConstants.DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase = getWritableDatabase();
		mContext = context;
	}

	public SQLiteDatabase getSqLiteDb() {
		return sqLiteDatabase;
	}

	/**
	 * Only the context from the first call is kept; later contexts are ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		if (!dbHelper.sqLiteDatabase.isOpen()) {
			dbHelper.sqLiteDatabase = dbHelper.getWritableDatabase();
		}
		return dbHelper;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// run() is called directly, so the tables are created on the calling thread; if that
			// throws, createTables is attempted once more.
			new DBRunnable(db).run();
		} catch (Exception e) {
			createTables(db);
		}
	}

	public class DBRunnable implements Runnable {

		private SQLiteDatabase db;

		public DBRunnable(SQLiteDatabase db) {
			this.db = db;
		}

		@Override
		public void run() {

			createTables(db);

		}

	}

	/**
	 * Every column is TEXT, including clicks, so counts are stored as strings. There is no key or
	 * unique constraint, so callers check isAdsExist before inserting to avoid duplicate
	 * target_url rows.
	 */
	private String createSponsorAdsTable(SQLiteDatabase db) {
		StringBuffer query = new StringBuffer();
		query.append("CREATE TABLE IF NOT EXISTS sponsorads_table(");
		query.append("advertisement_id TEXT, ");
		query.append("title TEXT, ");
		query.append("iconurl TEXT, ");
		query.append("target_url TEXT, ");
		query.append("category TEXT, ");
		query.append("clicks TEXT, ");
		query.append("packagename TEXT );");

		Logging.debugFormatted("TEST", "createSponsorAdsTable",
				"createSponsorAdsTable() query = " + query.toString());
		db.execSQL(query.toString());
		return query.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.debugWithTag("TEST", "newVersion:" + newVersion + "oldVersion:"
				+ oldVersion);
		try {
			if (mContext == null)
				mContext = AppApplication.getAppContext();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tables are created only when the version rises; a downgrade or an equal version leaves
		// the schema as it is.
		if (newVersion > oldVersion) {
			try {
				createTables(db);
			} catch (Exception e) {

			}

		}

	}

	private void createTables(SQLiteDatabase db) {
		createSponsorAdsTable(db);
	}

	public long insert(String tableName, ContentValues values) {
		return sqLiteDatabase.insert(tableName, null, values);
	}

	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		return sqLiteDatabase.update(tableName, values, whereClause, whereArgs);
	}

	public int delete(String tableName, String whereClause, String[] whereArgs) {
		return sqLiteDatabase.delete(tableName, whereClause, whereArgs);
	}

	public Cursor select(String tableName, String[] columns,
			String selection, String[] selectionArg, String groupBy,
			String having, String orderBy) {
		return sqLiteDatabase.query(tableName, columns, selection, selectionArg, groupBy,
				having, orderBy);
	}

	/**
	 * The singleton is kept after closing, and getInstance reopens its handle.
	 */
	public void closeDb() {
		if (sqLiteDatabase != null)
			sqLiteDatabase.close();
	}

}
