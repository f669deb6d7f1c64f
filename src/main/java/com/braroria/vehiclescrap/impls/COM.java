/*
 * Each action method starts a new Thread running a Runnable that shares this object's Context and
 * Handler, then returns at once; progress arrives later as Handler messages. The get*List methods
 * read the next batch of key values from the local vehicle.db3, capped at
 * Settings.getBatchUploadRowNum rows, producing the string lists the upload methods take. Each
 * list method opens the shared MySqlite instance, queries, and closes it in finally. It returns
 * null when the database cannot be opened, when no rows match, or when the query fails before any
 * row is collected.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//上传
public class COM {
	private Context context = null;
	private Handler handler = null;
	
	public COM(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	//激活设备
	public void activeDevice() {
		// Every call starts its own thread, so two calls run two activations at the same time,
		// both reporting to the same Handler.
		Thread t = new Thread(new ActiveDevice(context, handler));
		t.start();
	}
	
	//获取服务器当前时间
	public void syncDateTime()
	{
		Thread t = new Thread(new SyncTime(context, handler));
		t.start();
	}
	//上传人员
	public void uploadWorker(List<String> workerList)
	{
		Thread t = new Thread(new UploadWorker(context, handler, workerList));
		t.start();
	}
	//上传T_LEAVE记录
	public void uploadLeave(List<String> leaveList)
	{
		Thread t = new Thread(new UploadLeave(context, handler, leaveList));
		t.start();
	}
	
	//上传车辆
	public void uploadCar(List<String> carList)
	{
		Thread t = new Thread(new UploadCar(context, handler, carList));
		t.start();
	}

	//上传提车
	public void uploadTake(List<String> takeList)
	{
		Thread t = new Thread(new UploadTake(context, handler, takeList));
		t.start();
	}
	
	//获取还未上传的人员记录列表
	public List<String> getWorkerList()
	{
		List<String> result = null;
		//通过本地vehicle数据库F_WORKER_ID 根据is_upload查询出，每次返回行数条
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open() == false) {
			return result;
		}
		
		try {
			int batchNum = Settings.getBatchUploadRowNum(context);
			String sbn = Integer.toString(batchNum);
			// The batch size is passed as the row limit text. For example, a setting of 50 returns
			// at most the 50 lowest F_WORKER_ID values whose F_IS_UPLOAD is "0".
			List<Map<String,String>> list = sqlite.query("T_WORKER", new String[] {"F_WORKER_ID"}, "F_IS_UPLOAD=?", new String[]{"0"}, "F_WORKER_ID ASC", sbn);
			// No matching rows leaves result null rather than empty, so callers must null-check
			// before uploading.
			if(list != null && list.size() > 0)
			{
				result = new ArrayList<String>();
				for (Map<String,String> map : list) {
					result.add(map.get("F_WORKER_ID"));
				}
			}
		} catch (Exception x) {
			MyLog.e("COM->getWorkerList()" + x.getMessage());
		}finally{
			sqlite.close();
		}
		
		return result;
	}
	//获取T_LEAVE记录列表
	public List<String> getLeaveList()
	{
		List<String> result = null;
		//通过本地vehicle数据库F_CARD_ID 按F_DATE排序查询出，每次返回行数条
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open() == false) {
			return result;
		}
		
		try {
			int batchNum = Settings.getBatchUploadRowNum(context);
			String sbn = Integer.toString(batchNum);
			// T_LEAVE has no upload-flag filter: every row is eligible, oldest F_DATE first, so
			// repeated calls return the same rows while the table is unchanged.
			List<Map<String,String>> list = sqlite.query("T_LEAVE", new String[] {"F_CARD_ID"}, null, null, "F_DATE ASC", sbn);
			if(list != null && list.size() > 0)
			{
				result = new ArrayList<String>();
				for (Map<String,String> map : list) {
					result.add(map.get("F_CARD_ID"));
				}
			}
		} catch (Exception x) {
			MyLog.e("COM->getLeaveList()" + x.getMessage());
		}finally{
			sqlite.close();
		}
		
		return result;
	}
	
	//获取还未上传的车辆记录列表
	public List<String> getCarList()
	{
		List<String> result = null;
		//通过本地vehicle数据库F_REG_ID 根据is_upload查询出，每次返回行数条
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open() == false) {
			return result;
		}
		
		try {
			int batchNum = Settings.getBatchUploadRowNum(context);
			String sbn = Integer.toString(batchNum);
			List<Map<String,String>> list = sqlite.query("T_CAR", new String[] {"F_REG_ID"}, "F_IS_UPLOAD=?", new String[]{"0"}, "F_REG_ID ASC", sbn);
			if(list != null && list.size() > 0)
			{
				result = new ArrayList<String>();
				for (Map<String,String> map : list) {
					result.add(map.get("F_REG_ID"));
				}
			}
		} catch (Exception x) {
			MyLog.e("COM->getCarList()" + x.getMessage());
		}finally{
			sqlite.close();
		}
		
		return result;
	}
	
	/**
	 * 获取提车上传列表，前缀U表示车辆已上传，N表示车辆未上传
	 * @return 提车列表
	 */
	public List<String> getTakeList()
	{
		List<String> result = null;
		//通过本地vehicle数据库F_REG_ID 根据is_take和take_upload查询出，每次返回行数条
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open() == false) {
			return result;
		}
		
		try {
			int batchNum = Settings.getBatchUploadRowNum(context);
			String sbn = Integer.toString(batchNum);
			// Selects taken cars whose take record has F_TAKE_UPLOAD "0", oldest F_TAKE_TIME
			// first. F_IS_UPLOAD is fetched only to choose the prefix.
			List<Map<String,String>> list = sqlite.query("T_CAR", new String[] {"F_REG_ID","F_IS_UPLOAD"}, "F_IS_TAKE=? AND F_TAKE_UPLOAD=?", new String[]{"1","0"}, "F_TAKE_TIME ASC", sbn);
			if(list != null && list.size() > 0)
			{
				result = new ArrayList<String>();
				for (Map<String,String> map : list) {
					// Example: reg id "A123" with F_IS_UPLOAD "1" becomes "UA123", otherwise
					// "NA123". A null F_IS_UPLOAD throws here; the catch logs it and the partly
					// filled list is returned.
					if (map.get("F_IS_UPLOAD").equals("1")) {
						result.add("U" + map.get("F_REG_ID"));
					} else {
						result.add("N" + map.get("F_REG_ID"));
					}
				}
			}
		} catch (Exception x) {
			MyLog.e("COM->getTakeList()" + x.getMessage());
		}finally{
			sqlite.close();
		}
		
		return result;
	}
}
