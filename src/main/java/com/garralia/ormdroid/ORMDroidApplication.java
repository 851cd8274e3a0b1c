/*
 * Holds the one SQLiteDatabase that the ORM classes share. initialize takes the name from the
 * manifest meta-data and keeps the open database when it already sits at that name's path.
 * Otherwise it opens or creates the database and clears Entity.created, so each table is created
 * again on first use.
 */
package com.garralia.ormdroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database, named by the manifest's application meta-data "ormdroid.database.name".
 */
public class ORMDroidApplication {
	static SQLiteDatabase database;

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext();
		String name;
		try {
			// Requires the application's meta-data to carry the ormdroid.database.name key.
			// metaData is null when the manifest has no meta-data at all.
			name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("ormdroid.database.name");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Comparing full paths lets repeated calls reuse the open handle rather than opening the
		// same file again.
		if (database != null && database.isOpen() && database.getPath().equals(app.getDatabasePath(name).getPath())) return;
		database = app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		Entity.created.clear();
	}

	public static boolean isInitialized() {
		return database != null;
	}
}
