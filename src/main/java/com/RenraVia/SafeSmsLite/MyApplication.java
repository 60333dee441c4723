/*
 * Holds process-wide state in statics. onCreate stores the application context, opens the SQLite
 * helper and a writable database, then starts crash reporting. Other code reaches the database
 * through getDatabase and getHelper, which rebuild either object lazily after clearDB has nulled
 * them. Public statics also share the selected contact's id, name and number, plus a Handler.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.Date;
import java.util.Random;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MyApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the helper is built so getHelper can later recreate the helper from this
		// context.
		MyApplication.context = this;
		MyApplication.dbHelper = new MySQLiteHelper(this);
		MyApplication.database = dbHelper.getWritableDatabase();
		
		ACRA.init(this);
	}
	
	private static SQLiteDatabase database = null;
	private static Random r = null;
	
	private static MySQLiteHelper dbHelper = null;
	
	private static Context context;
	
	private static int idContatto = -1;
	private static String nomeContatto = "";
	
	public static int getIdContatto() {
		return idContatto;
	}
	public static void setIdContatto(int idc) {
		MyApplication.idContatto = idc;
	}
	public static String getNomeContatto() {
		return nomeContatto;
	}
	public static void setNomeContatto(String nomeContatto) {
		MyApplication.nomeContatto = nomeContatto;
	}
	
	public static final int CARTELLA_INBOX  = 1;
	public static final int CARTELLA_CESTINO  = 2;
	
	public static Handler contattiRefresh = null;
	
	public static Context getContext() {
		return context;
	}
	
	public static void setDatabase(SQLiteDatabase database) {
		MyApplication.database = database;
	}

	public static SQLiteDatabase getDatabase() {
		if (database == null)
			database = MyApplication.getHelper().getWritableDatabase();
		return database;
	}
	
	public static MySQLiteHelper getHelper()
	{
		if (dbHelper == null)
			dbHelper = new MySQLiteHelper(context);
		return dbHelper;
	}
	/**
	 * Expects both the database and the helper to be open. It closes the database before its
	 * helper and nulls both, so the next getDatabase call reopens them.
	 */
	public static void clearDB(){
		database.close();
		dbHelper.close();
		database = null;
		dbHelper = null;
	}
	
	public static int getRandomNumber(){
		return getRandomNumber(5);
	}
	
	/**
	 * Seeds one shared generator from the current time on first use and returns a value in
	 * 0..num-1. The no-argument form therefore yields 0 to 4, and num must be positive.
	 */
	public static int getRandomNumber(int num){
		if (r == null){
			Date d = new Date();
			r = new Random(d.getTime());
		}
		return r.nextInt(num);
	}
	
	public static String numeroContatto = "";
}
