package com.ixberix.cnwest.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixberix.dingge.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the region database of Shaanxi. Table shaanxi_code holds each city and district with its
 * code: two digits for the city and two for the district (the national code without the
 * province's "61"), so a city's own row ends in "00". The rows come from res/raw/shaanxi_code
 * and are written when the database is first opened.
 */
public class DBManager {

	/**
	 * The folder of the database files, set by the constructor.
	 */
	public static String DB_PATH = null;

	private Context context;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath("regioncode1").getParent();
	}

	public SQLiteDatabase openDatabase(String dbFile) {
		new File(dbFile).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		if (db.getVersion() == 0) {
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE shaanxi_code (code TEXT, name TEXT)");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.shaanxi_code),
						"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] row = line.trim().split(" ");
					if (row.length == 2) {
						db.execSQL("INSERT INTO shaanxi_code (code, name) VALUES (?, ?)",
								new Object[] { row[0], row[1] });
					}
				}
				reader.close();
				db.setVersion(1);
				db.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}
}
