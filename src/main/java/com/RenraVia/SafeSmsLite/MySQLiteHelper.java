/*
 * Creates and migrates the app's SQLite schema: contacts, messages and a name/value options table.
 * It also gives static access to options through the shared database in MyApplication. onCreate
 * builds all three tables and seeds both option rows with "1". onUpgrade adds columns according to
 * the old version, then forces both options back to "1". getOpzione and setOpzione read and write
 * option values by name, and aggiornaLista updates a row of a given table by its _id.
 */
package com.RenraVia.SafeSmsLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	  public static final String TABLE_Contatti = "contatti";
	  public static final String TABLE_sms = "dbsms";
	  public static final String TABLE_Opzioni = "opzioni";
	  
	  public static final String COLUMN_ID = "_id";
	  
	  // Database creation sql statement
	  private static final String DATABASE_CREATECONTATTI = "create table "
	    + TABLE_Contatti + " ("
	    + COLUMN_ID + " integer primary key autoincrement, " 
	    + "nome text not null, "
	    + "numero text not null, "
	    + "smsnonletti boolean not null, "
	    + "foto text null, "
	    + "cancellato integer not null"
	    + ");";
	  
	  /**
	   * The cancellato column, like the one on contatti, is an integer flag; the upgrade from
	   * versions below 16 adds it with default 0.
	   */
	  private static final String DATABASE_CREATESMS = "create table "
			    + TABLE_sms + " ("
			    + COLUMN_ID + " integer primary key autoincrement, " 
			    + "contattoid integer not null, "
			    + "body text null, "
			    + "ricevuto boolean not null, "
			    + "data long null, "
			    + "cancellato integer not null"
			    + ");";
	  
	  private static final String DATABASE_CREATEOPZIONI = "create table "
			  + TABLE_Opzioni + " ("
			  + COLUMN_ID + " integer primary key autoincrement, "
			  + "nome text not null, "
			  + "valore text null"
			  + ");";
	  
	  public static final String OPZIONE_MOSTRANEWS = "mostraNews";
	  public static final String OPZIONE_MOSTRAKITKATALERT = "mostraKitKatAlert";
	  
	  private static final String DATABASE_NAME = "safesms.db";
	  /**
	   * Raising this number makes the platform call onUpgrade with the stored and new versions the
	   * next time the database is opened.
	   */
	  private static final int DATABASE_VERSION = 18;
	  
	  public MySQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATECONTATTI);
	    database.execSQL(DATABASE_CREATESMS);
	    database.execSQL(DATABASE_CREATEOPZIONI);
	    ContentValues values = new ContentValues();
		values.put("nome", OPZIONE_MOSTRANEWS);
		values.put("valore", "1");
		database.insert(TABLE_Opzioni, null, values);
		values = new ContentValues();
		values.put("nome", OPZIONE_MOSTRAKITKATALERT);
		values.put("valore", "1");
		database.insert(TABLE_Opzioni, null, values);
	  }
	  
	  /**
	   * Looks the name up in sqlite_master, restricted to tables. Any query error yields false,
	   * and the cursor is closed on every path.
	   */
	  public boolean tableExist(SQLiteDatabase db, String nomeTabella){
		  Cursor c = null;
		  boolean esiste = false;
		  try{
			  c = db.query("sqlite_master", new String[] {"name"}, "type='table'" +
			      " AND name=?", new String[] { nomeTabella }, null, null, null);
	          if (c.getCount() > 0) 
	        	  esiste = true;			  
		  }catch (Exception e) {
			  return esiste;
		  }finally {
		      if (c != null) c.close();
		  }
		  return esiste;
	  }
	  
	  /**
	   * Counts rows by fetching every _id and taking the cursor count. Returns -1 when the query
	   * throws or yields no cursor. The table name is concatenated into the SQL, so it must be a
	   * plain table name.
	   */
	  public int getRowCount(String Tabella) {
		  Cursor cursor = null;
		  int num = -1;
		  try{
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery("select " + COLUMN_ID + " from " + Tabella, null);
			
			if ( cursor == null){
		        return num;
		    }
		  } catch (Exception e) {
		    return num;
		  }
		  num = cursor.getCount();
		  cursor.close();
		  return num;
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Utils.scriviLogD(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Only databases stored at exactly version 4 get the options table here, seeded with just
	    // the news option. Other versions rely on the existence check below.
	    if (oldVersion == 4){
	    	db.execSQL("create table "
					  + TABLE_Opzioni + " ("
					  + COLUMN_ID + " integer primary key autoincrement, "
					  + "nome text not null, "
					  + "valore text null"
					  + ");");
	    	ContentValues values = new ContentValues();
			values.put("nome", OPZIONE_MOSTRANEWS);
			values.put("valore", "1");
			db.insert(TABLE_Opzioni, null, values);
	    }
	    // Each step applies to every older version. For example, a database at version 10 gets
	    // foto, then both cancellato columns, then the KitKat option row.
	    if (oldVersion < 12)
	    	db.execSQL("ALTER TABLE contatti ADD COLUMN foto text null;");
	    if (oldVersion < 16){
	    	db.execSQL("ALTER TABLE contatti ADD COLUMN cancellato integer not null DEFAULT 0;");
	    	db.execSQL("ALTER TABLE dbsms ADD COLUMN cancellato integer not null DEFAULT 0;");
	    	ContentValues values = new ContentValues();
			values.put("nome", OPZIONE_MOSTRAKITKATALERT);
			values.put("valore", "1");
			db.insert(TABLE_Opzioni, null, values);
	    }
	    // Creates the options table for old versions other than 4 that never had it; an error
	    // while creating it is ignored.
	    if (!this.tableExist(db, TABLE_Opzioni)){
	    	try{
	    	db.execSQL("create table "
					  + TABLE_Opzioni + " ("
					  + COLUMN_ID + " integer primary key autoincrement, "
					  + "nome text not null, "
					  + "valore text null"
					  + ");");
	    	}catch(Exception ex){
	    		
	    	}
	    }
	    
	    // Every upgrade resets both options to "1", inserting a row that is missing.
	    ContentValues values = new ContentValues();
	    values.put("nome", OPZIONE_MOSTRANEWS);
		values.put("valore", "1");
	    // update returns the number of rows changed, so zero means the option row is absent and it
	    // is inserted instead.
	    if (db.update(TABLE_Opzioni, values, "nome = ?", new String[]{OPZIONE_MOSTRANEWS}) == 0) db.insert(TABLE_Opzioni, null, values);
	    values = new ContentValues();
	    values.put("nome", OPZIONE_MOSTRAKITKATALERT);
		values.put("valore", "1");
	    if (db.update(TABLE_Opzioni, values, "nome = ?", new String[]{OPZIONE_MOSTRAKITKATALERT}) == 0) db.insert(TABLE_Opzioni, null, values);
	  }
	  
	  /**
	   * Matches the name with LIKE, so % and _ in the argument act as wildcards. With several
	   * matches the last row read wins; with none the result is an empty string.
	   */
	  public static String getOpzione(String opzione){
		  Cursor cursor1 = null;
		  String valore = "";
		  try{
				cursor1 = MyApplication.getDatabase().query(TABLE_Opzioni, new String[] { "valore" },
			    		"nome LIKE ?",
			    		new String[] { opzione },
			    		null, null, null);
				if (cursor1.getCount() > 0){
					while (cursor1.moveToNext()){
						valore = cursor1.getString(0);
					}
				}
				else
					valore = "";
				
			}finally {
			    if (cursor1 != null) cursor1.close();
			}
		  return valore;
	  }
	  
	  /**
	   * Only updates an existing row; if no row has this name, nothing is written.
	   */
	  public static void setOpzione(String opzione, String valore){
		  ContentValues values = new ContentValues();
		  values.put("valore", valore);
		  MyApplication.getDatabase().update(MySQLiteHelper.TABLE_Opzioni, values, "nome = ?", new String[] { opzione });
	  }
	  
	  /**
	   * Binds the key as a string to "_id = ?" and returns the count of rows changed, which is 0
	   * when the id is absent.
	   */
	  public static int aggiornaLista(String table, String pk_id, ContentValues values){
		  return MyApplication.getDatabase().update(table, values, "_id = ?", new String[] { pk_id });
	  }
}
