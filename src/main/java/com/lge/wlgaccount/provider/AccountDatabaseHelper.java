/*
 * Builds and rebuilds the SQLite database "lg_account.db" at schema version 23. Statements come
 * from the asset sql/database.sql split on ";", each is executed on its own, and then
 * DatabaseSeeder runs; onCreate and onUpgrade both take this same path.
 */
package com.lge.wlgaccount.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.lib.log.Logger;
import com.lge.lib.util.FileUtil;
import com.lge.lib.util.StringUtil;
import com.lge.wlgaccount.database.db.DatabaseSeeder;

import java.util.ArrayList;
import java.util.List;

public class AccountDatabaseHelper extends SQLiteOpenHelper {

	private Context appContext = null;

	public AccountDatabaseHelper(Context context) {
		// Raising the version number past 23 makes the next open call onUpgrade.
		super(context.getApplicationContext(), "lg_account.db", null, 23);
		appContext = context.getApplicationContext();
	}

	/**
	 * On any read or split error it logs and returns an empty list, so createTables runs no
	 * statements but still calls the seeder.
	 */
	private List<String> loadStatements(String assetName, String delimeter) {
		Logger.V("loadStoredProcedure (asset=%s)", assetName);
		List<String> sqls = null;
		try {
			String content = FileUtil.read(appContext.getAssets().open(assetName));
			sqls = StringUtil.split(content, delimeter);
		} catch (Exception e) {
			Logger.E(e);
			sqls = new ArrayList<String>();
		}
		return sqls;
	}

	private void createTables(SQLiteDatabase database) {
		Logger.V("createTables");
		List<String> storedQuery = loadStatements("sql/database.sql", ";");
		executeStatements(database, storedQuery);
		DatabaseSeeder.seed(database);
	}

	private void executeStatements(SQLiteDatabase database, List<String> sqls) {
		Logger.V("executeStoredQuery (sqls=%d)", (sqls != null) ? sqls.size() : 0);
		// Each statement has its own try, so a failing statement is logged and the rest still run.
		for (String sql : sqls) {
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				Logger.E(e);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Logger.V("onCreate");
		createTables(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Logger.V("onUpgrade (old=%d, new=%d)", oldVersion, newVersion);
		// Nothing is dropped first; the full create script runs over the existing database.
		createTables(database);
	}
}
