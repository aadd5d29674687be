/*
 * Stores favourite messages in the SQLite table "favourite", using a database obtained from
 * DatabaseHelper. Every method synchronizes on DatabaseHelper.lock, opens a writable database and
 * closes it in finally. insert calls queryAll while already holding the lock, which works because
 * Java monitors are reentrant. queryAll returns the rows as FavouriteRecord objects ordered by
 * date descending, or null when there are none.
 */
package com.sms.nice.favourite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sms.nice.util.DatabaseHelper;

import java.util.ArrayList;

/**
 * 主要处理收藏的数据操作
 */
public class FavouriteDao {
    /**
     * Column names shared by insert and queryAll; _id is also the key that delete matches.
     */
    public static String ID_COLUMN = "_id";
    public static String NAME_COLUMN = "name";
    public static String ADDRESS_COLUMN = "address";//短信的地址
    public static String DATE_COLUMN = "date";
    public static String BODY_COLUMN = "body";
    public static String IS_ME_COLUMN = "is_me";
    
    /** 
     * 插入一条收藏数据，已存在时返回-1，插入失败时返回0
     */ 
    public static long insert(FavouriteRecord records){  
        synchronized (DatabaseHelper.lock) {
            long id = -1;
            if(records == null){
                return id;
            }
            // Loads every row to check for duplicates, so insert cost grows with the number of
            // favourites.
            ArrayList<FavouriteRecord> adds = queryAll();
            boolean isdelexist = false;
            if(adds != null){
                for(FavouriteRecord temp : adds){
                    String bodyTemp = temp.body;
                    String nameTemp = temp.name;
                    // A duplicate means equal body and name; address and date are not compared.
                    // For example, the same text from the same contact at a different time counts
                    // as already saved.
                    if(records.body.equals(bodyTemp) && records.name.equals(nameTemp)){
                    	isdelexist = true;
                    }
                }
            }
            if(!isdelexist){//如果该短信尚未收藏
                id = 0;
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put(NAME_COLUMN,records.name);
                    values.put(DATE_COLUMN, records.date); 
                    values.put(ADDRESS_COLUMN, records.address);
                    values.put(BODY_COLUMN, records.body);
                    // SQLite stores the boolean as 1 or 0, which is why queryAll tests the column
                    // for equality with 1.
                    values.put(IS_ME_COLUMN, records.isMe);
                    id = sqLiteDatabase.insert("favourite", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    return id;
                }finally{
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.close();
                    }
                }
            }
            return id; 
        }
    }

    /**
     * 根据id删除一条数据
     */ 
    public static long delete(String id){
        synchronized (DatabaseHelper.lock) {
            SQLiteDatabase sqLiteDatabase = null;
            long result = 0;
            try {
                sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                   // Returns the number of rows removed, normally 0 or 1, and 0 when an exception
                   // is caught.
                   result = sqLiteDatabase.delete("favourite", "_id = ?", new String[]{id});
               } catch (Exception e) {
                   e.printStackTrace();
               }finally{
                   if (sqLiteDatabase != null) {
                       sqLiteDatabase.close();
                   }
               }
            return result;
        }
    
    }
    /**
     * 查询所有保存的收藏数据，没有数据时返回null
     */ 
    public static ArrayList<FavouriteRecord> queryAll(){
        synchronized (DatabaseHelper.lock) {
            ArrayList<FavouriteRecord> list = null;
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            
            try {
                sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                // Null columns and selection read every column of every row, sorted by the date
                // column in descending order.
                cursor =  sqLiteDatabase.query("favourite", null, null, null, null, null, DATE_COLUMN + " DESC");
                if(cursor!= null && cursor.getCount() > 0){
                    list = new ArrayList<FavouriteRecord>();
                    while(cursor.moveToNext()){
                        FavouriteRecord record = new FavouriteRecord();
                        int id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
                        String name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
                        String address = cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN));
                        String date = cursor.getString(cursor.getColumnIndex(DATE_COLUMN));
                        String body = cursor.getString(cursor.getColumnIndex(BODY_COLUMN));
                        boolean is_me = cursor.getInt(cursor.getColumnIndex(IS_ME_COLUMN)) == 1;
                        record.id = id;
                        record.name = name;
                        record.address = address;
                        record.date = date;
                        record.body = body;
                        record.isMe = is_me;
                        list.add(record);
                    }
                    if(list.size() > 0) {
                        return list;
                    }
                   
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                if (cursor != null) {
                    cursor.close();
                }
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
            // Reached when the table is empty or an exception was caught, so callers cannot tell
            // these two cases apart.
            return null;
        }
    }
    /**     
     * 封装收藏数据实体
     */
    public static class FavouriteRecord{
        /**
         * Database _id of the row; FavouriteActivity passes it as a string to delete.
         */
        public int id; 
        //联系人名字
        public String name;
        //联系人电话
        public String address;
        //短信时间
        public String date;
        //短信内容
        public String body;
        //是否是我自己
        public boolean isMe;
        
    }
}
