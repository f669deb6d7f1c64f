/*
 * Reads and trims the Log table in log.db3. Each method creates its own MySqlite, opens it with
 * openLog, runs its query or delete, and closes it in finally. If the open fails or an exception
 * is thrown, the methods return null, or -1 for the cleanup.
 */
package com.braroria.vehiclescrap.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.models.LogInfo;

import java.util.List;
import java.util.Map;

public class Log {

	/**
	 * Returns rows ordered newest first by descending LogId, with both bounds joined into the
	 * limit string as "start,end". Returns null if the database cannot be opened or the query
	 * throws.
	 */
	public List<Map<String,String>> getLogList(String selection,String[] selectionArgs,int startRowId,int endRowId){
		List<Map<String,String>> list = null;
		MySqlite db = new MySqlite("HDVehicleScrap/database/log.db3");
		if (db.openLog()){
			try{
				list = db.query("Log", null, selection, selectionArgs, "LogId DESC",startRowId+","+endRowId);
			} catch (Exception x) {
				MyLog.e("Log->getLogList()"+x.getMessage());
			} finally {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Looks up one entry by LogId through a bound parameter and copies the first row's columns
	 * into a LogInfo. Returns null when no row matches, when the open fails or when the query
	 * throws.
	 */
	public LogInfo getLogDetails(String logId){
		LogInfo log = null;
		MySqlite db = new MySqlite("HDVehicleScrap/database/log.db3");
		if (db.openLog()){
			try{
				List<Map<String,String>> list = db.query("Log", null, "LogId=?", new String[] {logId},null,null);
				if (list!=null && list.size()>0){
					log = new LogInfo();
					log.logId = list.get(0).get("LogId");
					log.level = list.get(0).get("Level");
					log.content = list.get(0).get("Content");
					log.userId = list.get(0).get("UserId");
					log.userName = list.get(0).get("UserName");
				}
			} catch (Exception x) {
				MyLog.e("Log->getLogDetails()"+x.getMessage());
			} finally {
				db.close();
			}
		}
		return log;
	}
	
	/**
	 * 清理日志,-1失败 其他:删除条数
	 */
	public int clearup(int maxRowNum){
		int delNum = -1;
		MySqlite db = new MySqlite("HDVehicleScrap/database/log.db3");
		if (db.openLog()){
			try{
				int logNum = 0;
				List<Map<String,String>> list = db.query("Log", new String[]{"COUNT(1) AS NUM"}, null, null,null,null);
				if (list!=null && list.size()>0){
					// Throws NumberFormatException if NUM is null or not numeric; the catch below
					// then turns the result into -1.
					logNum = Integer.parseInt(list.get(0).get("NUM"));
				}
				// With 5200 rows and a max of 5000, the 200 lowest LogIds are deleted and 200 is
				// returned. At or under the max, nothing is deleted and 0 is returned.
				delNum = 0;
				if (logNum>maxRowNum){
					// LogIds are ordered ascending, so the excess rows removed are always the
					// lowest LogIds.
					boolean ret = db.execSQL("DELETE FROM Log WHERE LogId IN (SELECT LogId FROM Log ORDER BY LogId LIMIT "+(logNum-maxRowNum)+" )");
					if (ret){
						delNum = logNum-maxRowNum;
						MyLog.v("清理日志成功,共清理"+delNum+"条");
					} else {
						MyLog.v("清理日志失败");
					}
				}
			} catch (Exception x) {
				// Resets delNum, so an exception reports -1 even after a count was taken.
				delNum = -1;
				MyLog.e("Log->clearup()"+x.getMessage());
			} finally {
				db.close();
			}
		}
		return delNum;
	}
	
}
