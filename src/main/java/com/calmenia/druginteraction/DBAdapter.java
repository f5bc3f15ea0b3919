/*
 * Wraps a SQLite database file on external storage that serves drug lookups and saved lists. open
 * must be called before any query, since every method uses the db field it sets; the
 * SQLiteOpenHelper subclass creates no tables, so all tables are expected to exist in the file.
 * Lookups go from a medication name to name ids, then to routed medication ids, then to
 * interaction codexes in the routed-med link table, and on to descriptions and monographs.
 * SAVE_MAIN and SAVE_DETAIL hold named lists, and SAVED_LIST holds saved searches.
 */
package com.calmenia.druginteraction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DBAdapter {
        private static final String TAG = "DBAdapter";
        
        /**
         * open reads the file from this external-storage directory, not from the app's private
         * database folder the helper would use.
         */
        public static final String DATABASE_FILE_PATH = Environment.getExternalStorageDirectory()+ "/iKnow/";
        public static final String DATABASE_NAME = "EndoAppDB.sqlite";
        private static final String DATABASE_TABLE_RMIRMID1_ROUTED_MED = "RMIRMID1_ROUTED_MED";
        private static final String DATABASE_TABLE_RADIMMO5_MONO = "RADIMMO5_MONO"	;
        private static final String DATABASE_TABLE_SAVED_LIST = "SAVED_LIST";
        private static final String DATABASE_TABLE_SAVE_DETAIL = "SAVE_DETAIL";
        private static final String DATABASE_TABLE_SAVE_MAIN = "SAVE_MAIN";
        private static final String DATABASE_TABLE_RMINMID1_MED_NAME = "RMINMID1_MED_NAME";
        
        public static final String KEY_SAVEDETAIL_ROUTED_MED_ID = " ROUTED_MED_ID";
        public static final String KEY_SEARCH_TITLE = "SEARCH_TITLE";
        public static final String KEY_ROUTED_MED_ID = "ROUTED_MED_ID";
        public static final String KEY_SAVEMAIN_TITLE = "TITLE ";
        public static final String KEY_SAVEMAIN_RECORD_ID = "RECORD_ID";
        public static final String KEY_MED_NAME_ID = "MED_NAME_ID";
        public static final String KEY_MED_NAME = "MED_NAME";
        public static final String KEY_MED_NAME_TYPE_CD = "MED_NAME_TYPE_CD";
        public static final String KEY_MED_STATUS_CD = "MED_STATUS_CD";
        public static final String KEY_MED_ROUTED_MED_ID_DESC = "MED_ROUTED_MED_ID_DESC";
        public static final String KEY_MED_ROUTE_ID = "MED_ROUTE_ID";
        public static final String KEY_DDI_DES = "DDI_DES";
        public static final String KEY_DDI_CODEX = "DDI_CODEX";
        public static final String KEY_DDI_MONOX = "DDI_MONOX";
        public static final String KEY_IAMTEXTN = "IAMTEXTN";
        public static final String KEY_SAVEDETAIL_SAVE_MAIN_RECORD_ID = "SAVE_MAIN_RECORD_ID";
        
        private static final int DATABASE_VERSION = 1;
        private final Context context; 
        private DatabaseHelper DBHelper;
        private SQLiteDatabase db;        
        /**
         * Only builds the helper; no database is opened until open is called.
         */
        public DBAdapter(Context ctx){        	
            this.context = ctx;
            DBHelper = new DatabaseHelper(context);
        }        
        /**
         * Inserts a SAVE_MAIN row with the title, then links routedmedid to it in SAVE_DETAIL. The
         * record id comes from the last row of an unordered RECORD_ID query and is stored as text.
         * The result is -1 if the first insert fails; otherwise it is the row id from the detail
         * insert.
         */
        public long insertListDetail(String title,String routedmedid)
        {
        		ContentValues initialValues = new ContentValues();
        		initialValues.put(KEY_SAVEMAIN_TITLE, title);
        		long value=db.insert(DATABASE_TABLE_SAVE_MAIN, null, initialValues);
        		if(value!=-1){
	        		Cursor c=db.query(DATABASE_TABLE_SAVE_MAIN, new String[] {KEY_SAVEMAIN_RECORD_ID}, null, null, null, null, null);
	        		db.query(true, DATABASE_TABLE_SAVE_MAIN, new String[] { "max(" +KEY_SAVEMAIN_RECORD_ID+ ")" }, null, null, null, null, null, null).close();
	        		c.moveToLast();
	        		String saverecordid=c.getString(0);
	        		c.close();
		        	ContentValues detailValues = new ContentValues();
		        	detailValues.put(KEY_SAVEDETAIL_ROUTED_MED_ID, routedmedid);
		        	detailValues.put(KEY_SAVEDETAIL_SAVE_MAIN_RECORD_ID, saverecordid);
		        	value=db.insert(DATABASE_TABLE_SAVE_DETAIL, null, detailValues);
		        
        		}
        		return value;
        }
        /**
         * Stores one title and its routed-med id string as a row in SAVED_LIST and returns the
         * insert's row id, or -1 on failure.
         */
        public long insertSavedSearch(String title,String routedmedid)
        {
        	ContentValues initialValues = new ContentValues();
        	
        	initialValues.put(KEY_SEARCH_TITLE, title);
        	initialValues.put(KEY_ROUTED_MED_ID, routedmedid);
        	return db.insert(DATABASE_TABLE_SAVED_LIST, null, initialValues);
        }
        
        /**
         * onCreate does nothing, and onUpgrade only logs and calls it, so neither creates nor
         * changes tables.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper 
        {
        	DatabaseHelper(Context context) 
        	{
        		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        	}
                @Override
                public void onCreate(SQLiteDatabase db) { }
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                	Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
                	onCreate(db);
                }
        }        
        public DBAdapter open() throws SQLException  {
                // OPEN_READWRITE without CREATE_IF_NECESSARY throws if the file is missing, so the
                // database must already be in place.
                db = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH + File.separator + DATABASE_NAME, null,SQLiteDatabase.OPEN_READWRITE);
                return this;
        }        
        public void close() {
                DBHelper.close();
        }
        public Cursor getRoutedMedDesc(String med_name_id) throws SQLException
        {
            // Returns distinct routed-med ids and descriptions for one med name id, positioned on
            // the first row; an empty result leaves the cursor past the end, so callers should
            // check its count.
            Cursor mCursor= db.query(true, DATABASE_TABLE_RMIRMID1_ROUTED_MED, new String[] {KEY_ROUTED_MED_ID,KEY_MED_ROUTED_MED_ID_DESC }, KEY_MED_NAME_ID+" =?", new String[] { String.valueOf(med_name_id) },null, null, null, null);            
            if (mCursor != null)
                mCursor.moveToFirst();
            return mCursor;
        }
        public Cursor getAllInfo(String routed_med_id)
        {
        	// The link table stores each codex offset from 32000, and the join subtracts it again:
        	// a link codex of 31990 becomes 10 and matches master row 10. The cursor is returned
        	// unpositioned.
        	String query="SELECT " +
        			"RDDIMRM0_ROUTED_MED_LINK.DDI_CODEX, 32000 - RDDIMRM0_ROUTED_MED_LINK.DDI_CODEX as INT_CODEX, RADIMMA5_MSTR.DDI_DES, RADIMMA5_MSTR.DDI_MONOX " +
        			"FROM RDDIMRM0_ROUTED_MED_LINK INNER JOIN RADIMMA5_MSTR ON INT_CODEX = RADIMMA5_MSTR.DDI_CODEX " +
        			"WHERE (((RDDIMRM0_ROUTED_MED_LINK.ROUTED_MED_ID)= ?));";
            Cursor mCursor=db.rawQuery(query,new String[] { String.valueOf(routed_med_id) });
            return  mCursor;
        }
        public Cursor getListName(String intCodex, int offset,int range){
        	// intCodex is placed as a comma-separated list inside IN (...); SQLite reads 'LIMIT
        	// offset, range' as skipping offset rows and returning up to range rows, so offset 20
        	// and range 10 give rows 21 to 30.
        	String query = "SELECT RMIRMID1_ROUTED_MED.MED_ROUTED_MED_ID_DESC, RDDIMRM0_ROUTED_MED_LINK.DDI_CODEX "
				+ "FROM RDDIMRM0_ROUTED_MED_LINK INNER JOIN RMIRMID1_ROUTED_MED ON RDDIMRM0_ROUTED_MED_LINK.ROUTED_MED_ID = RMIRMID1_ROUTED_MED.ROUTED_MED_ID "
				+ "WHERE RDDIMRM0_ROUTED_MED_LINK.DDI_CODEX IN (" + intCodex+ ") Limit "+offset+", "+range+";";
			Cursor c = db.rawQuery(query, null);
			return c;
		}
        /**
         * Splits the comma-separated ids and returns one array per id, in input order, holding
         * that id's trimmed codexes; an id with no links yields an empty array, and an empty input
         * yields an empty list.
         */
        public ArrayList<String[]> getInteraction(String routedMedIds){
        	
        	StringTokenizer stringTokenizer = new StringTokenizer(routedMedIds, ",");
	        ArrayList<String[]> codexLists = new ArrayList<String[]>();
	        while (stringTokenizer.hasMoreTokens())
	        {
	        	 String id=stringTokenizer.nextToken();
	        	 String query="SELECT DDI_CODEX FROM RDDIMRM0_ROUTED_MED_LINK WHERE ROUTED_MED_ID =" + id +";";
				 Cursor mCursor= db.rawQuery(query, null);
				 if(mCursor!=null){
					 String[] codexes = new String[mCursor.getCount()];
					 mCursor.moveToFirst();
		             for(int i=0;i<mCursor.getCount();i++){
		            	 codexes[i]=mCursor.getString(0).toString().trim();
		            	 mCursor.moveToNext();
		             }
		             codexLists.add(codexes);
		             mCursor.close();
				 }
	        }
        	return codexLists;
        }
        
        public Cursor getInteractionDetail(String codexes){
        	// codexes must already be a comma-separated list, since it is placed inside IN (...)
        	// as is.
        	String query="SELECT DDI_DES, DDI_MONOX FROM RADIMMA5_MSTR WHERE DDI_CODEX IN (" + codexes + ");";
			Cursor mCursor= db.rawQuery(query, null);
			return mCursor;
        }
        
        public Cursor getMonographDetails(String ddix)
        {	
        	// ddix is concatenated unquoted, so it must be a literal such as a number.
        	Cursor mCursor = db.rawQuery("select " +KEY_IAMTEXTN+","+KEY_DDI_MONOX+" from "+DATABASE_TABLE_RADIMMO5_MONO + " where " +KEY_DDI_MONOX+" = "+ddix,null);
            if (mCursor != null)
                mCursor.moveToFirst();
            return mCursor;
        }
        public Cursor getYourList()
        {	
        	// Joins each saved list title with its detail rows; a title with several detail rows
        	// appears once per row.
        	Cursor mCursor = db.rawQuery("select SAVE_MAIN.RECORD_ID,TITLE,ROUTED_MED_ID from SAVE_MAIN,SAVE_DETAIL where SAVE_DETAIL.'SAVE_MAIN_RECORD_ID'=SAVE_MAIN.'RECORD_ID'",null);
        	if (mCursor != null)
                mCursor.moveToFirst();
            return mCursor;
        }
        
        public void deleteListItem(String title, String routedMedId)
        {
        	// The two deletes are independent: the title removes SAVE_MAIN rows, and the id
        	// removes every SAVE_DETAIL row with that routed-med id, whichever list it belongs to.
        	db.execSQL("DELETE FROM SAVE_MAIN WHERE TITLE  = ?", new Object[] { String.valueOf(title) });
            db.execSQL("DELETE FROM SAVE_DETAIL WHERE  ROUTED_MED_ID = ?;", new Object[] { String.valueOf(routedMedId) });
        }    
        
        public Cursor getGenericNameByName(String medname){
        	String query ="SELECT RMINMID1_MED_NAME.MED_NAME_ID, RMINMID1_MED_NAME.MED_NAME, RMEDMGL0_MED_GENERIC_MED_LINK.GENERIC_MED_CONCEPT_ID,(SELECT MED_NAME FROM RMINMID1_MED_NAME "
					+"WHERE MED_NAME_ID = RMEDMGL0_MED_GENERIC_MED_LINK.GENERIC_MED_CONCEPT_ID) "				
					+"FROM RMINMID1_MED_NAME, RMEDMGL0_MED_GENERIC_MED_LINK "				
					+"WHERE RMINMID1_MED_NAME.MED_NAME_ID = RMEDMGL0_MED_GENERIC_MED_LINK.MED_CONCEPT_ID AND RMINMID1_MED_NAME.MED_NAME LIKE ?"
					+" AND RMEDMGL0_MED_GENERIC_MED_LINK.MED_CONCEPT_ID_TYP = '1'"	;
			// The trailing % makes this a prefix match, and only links with MED_CONCEPT_ID_TYP '1'
			// are kept; the subquery adds the name of the linked generic concept.
			Cursor mCursor = db.rawQuery(query, new String[] { medname + "%" });
			mCursor.moveToFirst();
			return mCursor;
        }
        
        public Cursor getMedId(String id){
        	
        	String sCol = "MED_NAME";                                    //target string column
        	// No wildcard is added, so the trimmed MED_NAME must equal id apart from ASCII case,
        	// which SQLite's LIKE ignores by default, unless the caller includes % or _.
        	Cursor c = db.query(DATABASE_TABLE_RMINMID1_MED_NAME, 
        			new String[] { KEY_MED_NAME_ID,KEY_MED_NAME },
        			"trim(" + sCol + ") like ?"
        			, new String[] { String.valueOf(id) }, null, null, null);
        	c.moveToFirst();
        	return c;
        }
        
        /**
         * Joins the descriptions of the given comma-separated ids with ' + ': three rows A, B and
         * C give 'A + B + C', and no rows give an empty string. Row order is whatever SQLite
         * returns, not the order of the ids.
         */
        public String getNameToSave(String routedMedId){
        	StringBuffer names=new StringBuffer(); 
	        String query="select MED_ROUTED_MED_ID_DESC from RMIRMID1_ROUTED_MED where ROUTED_MED_ID IN ("+routedMedId+");";
			Cursor c= db.rawQuery(query, null);	   
			c.moveToFirst();
            for(int i=0;i<c.getCount();i++){                             
                if(i==c.getCount()-1)
                {
                	names.append(c.getString(0).toString().trim());
                }else
                {
                	names.append(c.getString(0).toString().trim()+" + ");
                }
                c.moveToNext();
            }
            c.close();
            return names.toString();
        }
        public boolean isDBOpen(){
        	// False before open is called, since db is still null.
        	return db != null && db.isOpen();
        }
}
