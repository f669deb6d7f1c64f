/*
 * Counts vehicle, pickup and worker records in the local SQLite database and writes the totals, as
 * strings, into a StatInfo. statistics opens the shared database, runs the helpers chosen by the
 * stat type, and closes the database in a finally block. Each helper first resets its fields to
 * "0", then runs one COUNT query and copies the counts for flag values "1" and "0". Other flag
 * values are ignored, and exceptions are logged, leaving the zeros in place. statTake needs
 * statExchange to run first, because it derives the not-taken count from the car totals.
 */
package com.braroria.vehiclescrap.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.models.StatInfo;

import java.util.List;
import java.util.Map;

public class Stat {

	//统计类型
	public final static int STAT_CAR = 0;
	/**
	 * Type codes accepted by statistics. statWork runs only under STAT_ALL.
	 */
	public final static int STAT_TAKE = 1;
	public final static int STAT_WORKER = 2;
	public final static int STAT_ALL = 3;
	
	//报废车辆汇总
	public static void statExchange(MySqlite db,StatInfo statInfo) {		
		String tableName = "T_CAR";
		String[] fields = new String[]{"COUNT(1) AS F_COUNT","F_IS_UPLOAD"};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = "F_IS_UPLOAD";
		String having = null;
		String orderBy = null;
		
		List<Map<String,String>> list = null;
		// Set before the query, so an empty table or a failed query still leaves both counts at
		// "0".
		statInfo.carUpload = "0";
		statInfo.carNoupload = "0";
		try {
			list = db.query(tableName, fields, selection, selectionArgs, groupBy, having, orderBy, null);
			if(list != null && list.size() > 0) {
				for (Map<String, String> map : list) {
					// A row whose flag is null throws here. The catch logs it, and any count
					// copied from an earlier row stays.
					if(map.get("F_IS_UPLOAD").trim().equals("1")) {
						statInfo.carUpload = map.get("F_COUNT");
					} else if (map.get("F_IS_UPLOAD").trim().equals("0")) {
						statInfo.carNoupload = map.get("F_COUNT");
					}
				}
			}
		} catch (Exception x) {
			MyLog.e("Stat->statExchange()"+x.getMessage());
		}
	}
	
	//回收汇总统计
	public static void statTake(MySqlite db,StatInfo statInfo) {		
		String tableName = "T_CAR";
		String[] fields = new String[]{"COUNT(1) AS F_COUNT","F_TAKE_UPLOAD"};
		String selection = null;
		String[] selectionArgs = null;
		// Grouping by both flags and keeping only the F_IS_TAKE='1' groups yields at most one row
		// per F_TAKE_UPLOAD value, all of them taken cars.
		String groupBy = "F_TAKE_UPLOAD,F_IS_TAKE";
		String having = "F_IS_TAKE='1'";
		String orderBy = null;
		
		List<Map<String,String>> list = null;
		statInfo.takeUpload = "0";
		statInfo.takeNoupload = "0";
		statInfo.take = "0";
		statInfo.noTake = "0";
		try {
			list = db.query(tableName, fields, selection, selectionArgs, groupBy, having, orderBy, null);
			if(list != null && list.size() > 0) {
				for (Map<String, String> map : list) {
					if(map.get("F_TAKE_UPLOAD").trim().equals("1")) {
						statInfo.takeUpload = map.get("F_COUNT");
					} else if (map.get("F_TAKE_UPLOAD").trim().equals("0")) {
						statInfo.takeNoupload = map.get("F_COUNT");
					}
				}
			}
			//总计回收数
			int takeUpload = 0;
			int takeNoupload = 0;					
			// Parses the counts just copied. A non-numeric value jumps to the catch before take or
			// noTake is written.
			takeUpload = Integer.parseInt(statInfo.takeUpload);
			takeNoupload = Integer.parseInt(statInfo.takeNoupload);
			takeUpload += takeNoupload;
			//总计未回收数
			int carUpload = 0;
			int carNoupload = 0;
			// noTake is all cars minus taken ones, using the fields filled by statExchange. E.g. 5
			// uploaded and 3 not-uploaded cars, of which 2 uploaded and 1 not are taken, give take
			// = 3 and noTake = 8 - 3 = 5.
			carUpload = Integer.parseInt(statInfo.carUpload);
			carNoupload = Integer.parseInt(statInfo.carNoupload);
			carUpload += carNoupload;
			carUpload = carUpload - takeUpload;
			
			// With no taken car the query gives no rows: take is 0 and noTake counts every car.
			// A parse failure leaves them at "0".
			statInfo.take = String.format("%d", takeUpload);
			statInfo.noTake = String.format("%d", carUpload);
		} catch (Exception x) {
			MyLog.e("Stat->statTake()"+x.getMessage());
		}
	}
	
	//人员汇总
	public static void statWorker(MySqlite db,StatInfo statInfo) {		
		String tableName = "T_WORKER";
		String[] fields = new String[]{"COUNT(1) AS F_COUNT","F_IS_UPLOAD"};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = "F_IS_UPLOAD";
		String having = null;
		String orderBy = null;
		
		List<Map<String,String>> list = null;
		statInfo.workerUpload = "0";
		statInfo.workerNoupload = "0";
		try {
			list = db.query(tableName, fields, selection, selectionArgs, groupBy, having, orderBy, null);
			if(list != null && list.size() > 0) {
				for (Map<String, String> map : list) {
					if(map.get("F_IS_UPLOAD").trim().equals("1")) {
						statInfo.workerUpload = map.get("F_COUNT");
					} else if (map.get("F_IS_UPLOAD").trim().equals("0")) {
						statInfo.workerNoupload = map.get("F_COUNT");
					}
				}
			}
		} catch (Exception x) {
			MyLog.e("Stat->statWorker()"+x.getMessage());
		}
	}
	
	//员工离职汇总
	public static void statLeave(MySqlite db,StatInfo statInfo) {
		String tableName = "T_LEAVE";
		String[] fields = new String[]{"COUNT(1) AS F_COUNT"};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		
		List<Map<String,String>> list = null;
		statInfo.leaveNoupload = "0";
		try {
			// Uses the six-argument query overload. With no grouping, COUNT returns one row, so
			// only the first row is read, and it holds the total number of T_LEAVE rows.
			list = db.query(tableName, fields, selection, selectionArgs, groupBy, having);
			if(list != null && list.size() > 0) {
				statInfo.leaveNoupload = list.get(0).get("F_COUNT");
			}
		} catch (Exception x) {
			MyLog.e("Stat->statLeave()"+x.getMessage());
		}
	}
	
	//员工数量汇总
	public static void statWork(MySqlite db,StatInfo statInfo) {		
		String tableName = "T_WORKER";
		String[] fields = new String[]{"COUNT(1) AS F_COUNT","F_IS_LEAVE"};
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = "F_IS_LEAVE";
		String having = null;
		String orderBy = null;
		
		List<Map<String,String>> list = null;
		statInfo.work = "0";
		statInfo.leave = "0";
		try {
			list = db.query(tableName, fields, selection, selectionArgs, groupBy, having, orderBy, null);
			if(list != null && list.size() > 0) {
				for (Map<String, String> map : list) {
					// F_IS_LEAVE "1" counts toward leave and "0" toward work. Rows with other
					// values are skipped.
					if(map.get("F_IS_LEAVE").trim().equals("1")) {
						statInfo.leave = map.get("F_COUNT");
					} else if (map.get("F_IS_LEAVE").trim().equals("0")) {
						statInfo.work = map.get("F_COUNT");
					}
				}
			}
		} catch (Exception x) {	
			MyLog.e("Stat->statWork()"+x.getMessage());
		}
	}
	
	//统计数据
	public static StatInfo statistics(int statType) {
		StatInfo statInfo = new StatInfo();
		// The database comes from MySqlite.getInstance with this relative path. If open fails, no
		// helper runs and the returned StatInfo has none of its count fields set here.
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");					
		if(db.open()) {
			try {
				// A statType outside the four constants matches no case, so the database is only
				// opened and closed.
				switch (statType) {
				case STAT_CAR:
					statExchange(db,statInfo);
					break;
				case STAT_TAKE:
					// statTake derives noTake from the car counts, as in STAT_ALL below.
					statExchange(db,statInfo);
					statTake(db,statInfo);
					break;
				case STAT_WORKER:
					statWorker(db,statInfo);
					statLeave(db,statInfo);
					break;
				case STAT_ALL:
					statExchange(db,statInfo);
					statTake(db,statInfo);
					statWorker(db,statInfo);
					statLeave(db,statInfo);
					statWork(db,statInfo);
					break;	
				}
			} finally {
				// Runs even if a helper throws past its own catch, so the database is always
				// closed once opened.
				db.close();
			}
		}
		return statInfo;
	}
}
