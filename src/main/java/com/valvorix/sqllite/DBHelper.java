/*
 * Stores business bookmarks in a local SQLite database through SQLiteOpenHelper. onCreate builds
 * one table and a view over it, and onUpgrade drops both and rebuilds them. Each public method
 * opens the writable database, runs one insert, query or delete against the table, and closes the
 * database before returning. getAllBookMark hands back its Cursor after logging its row count,
 * while getBookMarkCount closes its cursor itself and returns only the count.
 */
package com.valvorix.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvorix.zupi.BookMark;

public class DBHelper extends SQLiteOpenHelper {

    static final String dbName="zupi";

    static final String bookmarkTable="BookMarks";

    static final String viewBookMarks="ViewBookMarks";

    public static final String colBusID="BusID";
    public static final String colName="Name";
    public static final String colAddr="Addr";
    public static final String colCategory="Category";
    public static final String colPrice="Price";
    public static final String colPriceRange="PriceRange";
    public static final String colTel="Tel";

    /**
     * _id is the only key and BusID has no unique constraint, so adding the same business twice
     * stores two rows.
     */
    static final String DATABASE_TABLE_CREATE =
            "CREATE TABLE "+bookmarkTable+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+colBusID+" INTEGER, " +
                    colName+" TEXT, "+colAddr+" TEXT, "+colCategory+" TEXT, "+colPrice+" TEXT, "+colPriceRange+" TEXT, "+colTel+" TEXT);";

    /**
     * The view exposes every bookmark column except _id.
     */
    static final String DATABASE_VIEW_CREATE =
            "CREATE VIEW "+viewBookMarks+" AS SELECT "+bookmarkTable+"."+colBusID+", "+bookmarkTable+"."+colName+", "+bookmarkTable+"."+colAddr+", "+bookmarkTable+"."+colCategory+", "+bookmarkTable+"."+colPrice+", "+bookmarkTable+"."+colPriceRange+", "+bookmarkTable+"."+colTel+" FROM "+bookmarkTable;

    public DBHelper(Context context) {
        // Schema version 2; raising this number makes the framework call onUpgrade on existing
        // databases.
        super(context,dbName,null,2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_TABLE_CREATE);
        db.execSQL(DATABASE_VIEW_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every stored bookmark on any version change.
        db.execSQL("DROP TABLE IF EXISTS "+bookmarkTable);
        db.execSQL("DROP VIEW IF EXISTS "+viewBookMarks);
        onCreate(db);
    }

    public void addBookMark(BookMark bm){
        // Any exception, such as one from opening the database, is logged and swallowed, so
        // callers get no signal that the add failed.
        try {
            Log.i("Zupi","start add new bookmark business id "+bm.getBusId());
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put(colBusID,bm.getBusId());
            cv.put(colName,bm.getBusName());
            cv.put(colAddr,bm.getBusAddr());
            cv.put(colCategory,bm.getBusCategory());
            cv.put(colPrice,bm.getBusPrice());
            cv.put(colPriceRange,bm.getBusPriceRange());
            cv.put(colTel,bm.getBusTel());
            // colTel is passed as the null-column hack, which only matters if the ContentValues
            // were empty; the returned row id, or -1 on failure, is ignored.
            db.insert(bookmarkTable, colTel, cv);
            db.close();
            Log.i("Jdoe","finish add new bookmark business id "+bm.getBusId());
        }catch(Exception e){
            Log.i("Jdoe","add new bookmark exception: "+e.getMessage());
        }

    }

    public int getBookMarkCount(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Counts by fetching every row and reading the cursor size; an empty table gives 0.
        Cursor cur=db.rawQuery("Select * from "+bookmarkTable,null);
        int x=cur.getCount();
        cur.close();
        db.close();
        return x;
    }

    public Cursor getAllBookMark(){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="SELECT * FROM "+bookmarkTable;
        Cursor cur=db.rawQuery(query,null);
        Log.i("Zupi","get all bookmark row = "+cur.getCount());
        db.close();
        return cur;
    }

    public void deleteBookMark(int busId){
        Log.i("Zupi","start delete bookmark business id "+busId);
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes every row with this BusID, so duplicates added earlier all go at once; a BusID
        // with no rows deletes nothing.
        db.delete(bookmarkTable, colBusID + "=?", new String[]{String.valueOf(busId)});
        db.close();
        Log.i("Zupi", "finish delete bookmark business id " + busId);
    }

    public void deleteAllBookMark(){
        SQLiteDatabase db=this.getWritableDatabase();
        // delete all rows in a table
        db.delete(bookmarkTable, null, null);
        db.close();
    }
}
