/*
 * Wraps one existing SQLite database file, found at the prefix from MyFile.getSDPath() plus a
 * name, together with a set of staged column values for writes. A caller gets an instance, calls
 * open() or openLog(), stages columns with setValue, then calls insert or update; query turns
 * cursor rows into lists of string maps, and beginTransaction, commitTransaction and
 * endTransaction bracket a batch. Most operations check that db is set and log and return false,
 * -1 or null instead of throwing. close() releases both the connection and the staged values.
 */
package com.braroria.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite数据库操作类
 * 
 */

public class MySqlite {
	/**
	 * Instance handed out by getInstance; the constructor is public as well, so other instances
	 * can exist beside it.
	 */
	private static MySqlite mySqlite = null;
	
	private String dbFileName = null;
	private SQLiteDatabase db = null;
	/**
	 * Columns staged by setValue and read by insert and update; a write does not clear them, so
	 * call clearValues before staging the next record or earlier keys carry over into it.
	 */
	private ContentValues values = null;
	
	/**
	 * Closes the previous shared instance before replacing it, so a caller still holding the old
	 * one finds its db null; the new instance is not opened yet.
	 */
	public static MySqlite getInstance(String dbFileName){
		if(mySqlite != null) {
			mySqlite.close();
			mySqlite = null;
		}
		mySqlite = new MySqlite(dbFileName);
		return mySqlite;
	}
	
	/**
	 * 构造函数
	 */
    public MySqlite(String dbFileName){
    	// Plain concatenation with no separator added, so dbFileName must fit directly after the
    	// prefix.
    	this.dbFileName = MyFile.getSDPath() + dbFileName;
    	this.values = new ContentValues();
    	this.db = null;
    }

	/**
	 * 打开数据库(OPEN_READWRITE)
	 */
	public boolean open()
	{
		boolean isOpen = false;
		if(dbFileName == null || dbFileName.trim().length() <= 0)
		{
			MyLog.e("MySqlite->open()" + "数据库文件路径为空");
			return isOpen;
		}
		
		// openDatabase is called without OPEN_CREATE, so a missing file returns false here instead
		// of an empty database being created.
		if(MyFile.isExistFile(dbFileName) == false)
		{
			MyLog.e("MySqlite->open()" + "未能找到数据库文件:" + dbFileName);
			return isOpen;
		}
		
		try
		{
			//关闭数据库
			if(db != null && db.isOpen())
			{
				// An open connection is closed first so calling open twice does not leave the
				// earlier handle open.
				db.close();
				db = null;
			}
			db = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch(SQLiteException x)
		{
			MyLog.e("MySqlite->open()" + x.getMessage());
		}
		
		// The result is read from db itself: if openDatabase threw, db is null or closed here and
		// false is returned.
		if(db != null && db.isOpen())
		{
			isOpen = true;
		}
		
		return isOpen;
	}
	
	
	/**
	 * 打开数据库(OPEN_READWRITE)
	 */
	public boolean openLog()
	{
		// Same steps as open(), but failures write no MyLog output; only the exception's stack
		// trace is printed.
		boolean isOpen = false;
		if(dbFileName == null || dbFileName.trim().length() <= 0)
		{
			return isOpen;
		}
		
		if(MyFile.isExistFile(dbFileName) == false)
		{
			return isOpen;
		}
		
		try
		{
			//关闭数据库
			if(db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
			db = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch(SQLiteException x)
		{
			x.printStackTrace();
		}
		
		if(db != null && db.isOpen())
		{
			isOpen = true;
		}
		
		return isOpen;
	}

	/**
	 * 判断数据库对象是否打开
	 */
	public boolean isOpen()
	{
		boolean isOpen = false;
		if(db == null)
		{
			MyLog.e("MySqlite->isOpen()" + "数据库对象为空");
			return isOpen;
		}
		isOpen = db.isOpen();
		return isOpen;
	}

	/**
	 * 关闭数据库对象
	 */
	public void close()
	{
		if(db != null)
		{
			if(db.isOpen())
			{
				db.close();
			}
			db = null;
		}
		
		// Staged values are dropped as well; setValue recreates them lazily, so the object can be
		// reopened and reused.
		if(values != null)
		{
			values.clear();
			values = null;
		}
	}
	
	/**
	 * 设置数据库表字段值(text)
	 */
	public void setValue(String key, String value)
	{
		if(values == null) {
			values = new ContentValues();
		}
		values.put(key, value);
	}
	
	/**
	 * 设置数据库表字段值(int)
	 */
	public void setValue(String key, int value)
	{
		if(values == null) {
			values = new ContentValues();
		}
		values.put(key, value);
	}
	
	/**
	 * 设置数据库表字段值(float)
	 */
	public void setValue(String key, float value)
	{
		if(values == null) {
			values = new ContentValues();
		}
		values.put(key, value);
	}
	
	/**
	 * 清空数据库表字段值
	 */
	public void clearValues()
	{
		if(values != null)
		{
			values.clear();
		}
	}
	
	/**
	 * 插入数据库记录
	 */
	public boolean insert(String table)
	{
		boolean isInsert = false;
		if(db == null)
		{
			MyLog.e("MySqlite->insert()" + "数据库对象为空");
			return isInsert;
		}
		
		if(table == null || table.trim().length() <= 0)
		{
			MyLog.e("MySqlite->insert()" + "数据表名为空");
			return isInsert;
		}

		// An insert needs at least one staged column.
		if(values == null || values.size() <= 0)
		{
			MyLog.e("MySqlite->insert()" + "字段值为空");
			return isInsert;
		}

		long rowId = db.insert(table, null, values);
		//通过rowid是否为-1来判断插入记录是否成功
		if(rowId >= 0)
		{
			isInsert = true;
		}
		else
		{
			MyLog.e("MySqlite->insert()" + "插入记录失败,Row ID:" + rowId);
		}
		
		return isInsert;
	}

	/**
	 * 根据SQL条件删除数据库表记录
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		// -1 marks a failed precondition, distinct from 0 rows matched.
		int rows = -1;
		if(db == null)
		{
			MyLog.e("MySqlite->delete()" + "数据库对象为空");
			return rows;
		}
		
		if(table == null || table.trim().length() <= 0)
		{
			MyLog.e("MySqlite->delete()" + "数据表名为空");
			return rows;
		}

		// A null whereClause deletes every row of the table; whereArgs fill its ? placeholders in
		// order.
		rows = db.delete(table, whereClause, whereArgs);
		return rows;
	}

	/**
	 * 根据SQL条件更新数据表记录
	 */
	public int update(String table, String whereClause, String[] whereArgs)
	{
		int rows = -1;
		if(db == null)
		{
			MyLog.e("MySqlite->update()" + "数据库对象为空");
			return rows;
		}
		
		if(table == null || table.trim().length() <= 0)
		{
			MyLog.e("MySqlite->update()" + "数据表名为空");
			return rows;
		}
		
		if(values == null || values.size() <= 0)
		{
			MyLog.e("MySqlite->update()" + "字段值为空");
			return rows;
		}

		// Writes the staged values to every row matching whereClause and returns how many rows
		// changed.
		rows = db.update(table, values, whereClause, whereArgs);
		return rows;
	}

	/**
	 * 查询数据库表
	 */
	public List<Map<String, String>> query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit)
	{
		if(db == null)
		{
			MyLog.e("MySqlite->query()" + "数据库对象为空");
			return null;
		}
		
		if(table == null || table.trim().length() <= 0)
		{
			MyLog.e("MySqlite->query()" + "数据表名为空");
			return null;
		}
		
		Cursor cursor = null;
		List<Map<String, String>> recordList = null;
		try
		{
			// groupBy and having are passed as null; the eight-argument overload below exposes
			// them.
			cursor = db.query(table, columns, selection, selectionArgs, null, null, sortOrder, limit);
			if(cursor != null)
			{
				//关键点1：必须把记录指针移到第一条
				cursor.moveToFirst();
				
				int rownums = cursor.getCount();
				int colnums = cursor.getColumnCount();
				// No rows or no columns leave recordList null, so callers get null both for an
				// empty result and for a failed precondition.
				if(rownums > 0 && colnums > 0)
				{
					recordList = new ArrayList<Map<String, String>>();
					for(int i=0; i<rownums; i++)
					{
						//关键点2：每条记录新建一个Map
						Map<String, String> record = new HashMap<String, String>();
						for(int j=0; j<colnums; j++)
						{
							// Every column is read with getString, so numbers come back as text
							// and SQL NULL as a null map value; when two result columns share a
							// name, only the later one is kept.
							record.put(cursor.getColumnName(j), cursor.getString(j));
						}
						recordList.add(record);
						//关键点3：必须移到下一条
						cursor.moveToNext();
					}
				}
			}
		}
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		return recordList;
	}
	
	/**
	 * 查询数据库表
	 */
	public List<Map<String, String>> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		if(db == null)
		{
			MyLog.e("MySqlite->query()" + "数据库对象为空");
			return null;
		}
		
		if(table == null || table.trim().length() <= 0)
		{
			MyLog.e("MySqlite->query()" + "数据表名为空");
			return null;
		}
		
		Cursor cursor = null;
		List<Map<String, String>> recordList = null;
		try
		{
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if(cursor != null)
			{
				//关键点1：必须把记录指针移到第一条
				cursor.moveToFirst();
				
				int rownums = cursor.getCount();
				int colnums = cursor.getColumnCount();
				if(rownums > 0 && colnums > 0)
				{
					recordList = new ArrayList<Map<String, String>>();
					for(int i=0; i<rownums; i++)
					{
						//关键点2：每条记录新建一个Map
						Map<String, String> record = new HashMap<String, String>();
						for(int j=0; j<colnums; j++)
						{
							record.put(cursor.getColumnName(j), cursor.getString(j));
						}
						recordList.add(record);
						//关键点3：必须移到下一条
						cursor.moveToNext();
					}
				}
			}
		}
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		return recordList;
	}

	/**
	 * 判断是否存在某条记录
	 */
	public boolean isExist(String table, String idField, String selection, String[] selectionArgs)
	{
		boolean isExist = false;
		List<Map<String, String>> results = null;
		try 
		{
			// Asks only for idField with limit "1", so at most one row is read; a null result,
			// from no match or a failed precondition, gives false.
			results = query(table, new String[]{idField}, selection, selectionArgs, null, "1");
			if(results != null && results.size() > 0)
			{
				isExist = true;
			}
		}
		finally
		{
			if(results != null)
			{
				results.clear();
				results = null;
			}
		}
		return isExist;
	}

	/***
	 * 执行SQL语句
	 */
	public boolean execSQL(String sql)
	{
		boolean bSucess = false;
		if(db == null)
		{
			MyLog.e("MySqlite->execSQL()" + "数据库对象为空");
			return bSucess;
		}
		
		if(sql == null || sql.trim().length() <= 0)
		{
			MyLog.e("MySqlite->execSQL()" + "SQL语句为空");
			return bSucess;
		}
		
		try
		{
			// Meant for statements without a result set; a failing statement is logged and
			// reported as false.
			db.execSQL(sql);
			bSucess = true;
		}
		catch(SQLException x)
		{
			MyLog.e("MySqlite->execSQL()" + x.getMessage());
		}
		return bSucess;
	}
	
	/**
	 * 判断某张表是否存在
	 * @param	tableName	表名
	 * @return	True/False
	 */
	public boolean isExistTable(String tableName)
	{
		boolean result = false;
		if(db == null)
		{
			MyLog.e("MySqlite->isExistTable()" + "数据库对象为空");
			return result;
		}
		
		Cursor cursor = null;
		try
		{
			// sqlite_master lists schema objects; filtering on type 'table' and the exact name
			// finds tables only, not views or indexes.
			cursor = db.query("sqlite_master", new String[]{"tbl_name"}, "type=? and name=?", new String[]{"table", tableName}, null, null, null, null); 
			
			if(cursor.getCount() > 0)
			{
				result = true;
			}
		}
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 开始事务
	 */
	public void beginTransaction()
	{
		if(db == null)
		{
			MyLog.e("MySqlite->beginTransaction()" + "数据库对象为空");
			return;
		}
		// Must be followed by endTransaction; changes made in between are committed only if
		// commitTransaction ran first.
		db.beginTransaction();
	}
	
	/**
	 * 标记事务成功
	 */
	public boolean commitTransaction()
	{
		boolean isSet = false;
		if(db == null)
		{
			MyLog.e("MySqlite->commitTransaction()" + "数据库对象为空");
			return isSet;
		}
		
		// setTransactionSuccessful throws IllegalStateException when no transaction is active or
		// it was already marked; that case returns false.
		try
		{
			db.setTransactionSuccessful();// 在整体事务中标记事务的成功，并且在事务没有结束之前使用
			isSet = true;
		}
		catch(IllegalStateException x)
		{
			MyLog.e("MySqlite->commitTransaction()" + x.getMessage());
		}
		
		return isSet;
	}
	
	/**
	 * 事务结束（提交或回滚）
	 */
	public void endTransaction()
	{
		//仅在事务处于活跃状态时结束事务
        if(db == null || !db.inTransaction()) {
            return;
        }
        
        db.endTransaction(); //执行过setTransactionSuccessful()则提交，否则回滚
	}
}
