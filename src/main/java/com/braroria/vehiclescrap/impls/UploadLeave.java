/*
 * Uploads leave records for a list of card ids to a web service, as a Runnable that reports its
 * progress and result through CallWebservice. run connects once and then calls upload for each
 * card id. upload asks isUploadWorker whether a not-yet-uploaded T_WORKER row exists for the card.
 * It then sends either a leave-only JSON (getJsonLeave) or the full worker JSON with photo
 * (getJsonWorker), both as Base64 text. When the server accepts, the local tables are updated in a
 * transaction, and for worker uploads the photo is moved into the history folder.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.models.LeaveInfo;
import com.braroria.vehiclescrap.models.WorkerInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

public class UploadLeave implements Runnable
{
	
	private Context context=null;
	private CallWebservice ws=null;
	/**
	 * Card ids to upload. Set to null in the finally block once a connected pass ends, so running
	 * the same instance again reports that nothing is waiting.
	 */
	private List<String> uploadList=null;
	
	public UploadLeave(Context context,Handler handler,List<String> uploadList)
	{
		this.context=context;
		this.uploadList=uploadList;
		ws=new CallWebservice(context, handler);
	}
	
	public void run()
	{
		// State 0 is sent before any check. Every exit path below then sends either -1, or 1 with
		// the success count after a finished pass.
		ws.stateChanged(0);
		if(this.uploadList != null && this.uploadList.size() > 0)
		{
            ws.runMessage("正在连接网络...");
			if(ws.connect())
			{
				ws.runMessage("开始上传...");
				int nCount = this.uploadList.size();
				int nResult=0;
				// Failures start at the full count and drop by one per success, so results 1, 2, 6
				// and 9 all count as failures without their own branch. For example, 5 ids with 3
				// successes gives ok 3, fail 2.
				int nFailCount = nCount;
				int nOkCount = 0;
				try
				{
	    			for(int i=0;i<nCount;i++)
	    			{
	    				ws.runMessage(String.format("正在上传离职信息(%d/%d)...",i+1,nCount));
	    				
	    				nResult=upload(context,this.uploadList.get(i));
	    				
	    				if(nResult == 0)  //正常
						{
				    		nFailCount--;
				    		nOkCount++;
						}
	    				else if(nResult == 3)
	    				{
	    					ws.stateChanged(-1);
	    					ws.stopMessage("软件未注册");
	    					break;
	    				}
	    				else if(nResult == 4)
	    				{
	    					ws.stateChanged(-1);
	    					ws.stopMessage("软件已停用");
	    					break;
	    				}
	    				else if(nResult == 5)
	    				{
	    					ws.stateChanged(-1);
	    					ws.stopMessage("SIM卡未注册");
	    					break;
	    				}
	    			}
					// nResult holds the last item's result, and the loop breaks only on 3, 4 or 5,
					// so this test tells whether the pass was aborted or ran to the end.
					if(nResult != 3 && nResult != 4 && nResult != 5) //未因注册或停用而中止时汇总结果
					{
						String stMsg=String.format("共上传 %s 条离职信息 ,成功 %s 条,失败 %s 条",nCount,nOkCount,nFailCount);					
						MyLog.v(stMsg);
	    				ws.stateChanged(1,nOkCount);
						ws.stopMessage(stMsg);
					}
				} catch (Exception ex) {
					// An exception from the loop itself ends the whole pass. Exceptions inside
					// upload are caught there and only make that item fail.
					MyLog.e("UploadLeave->run()"+ex.getMessage());
					ws.stateChanged(-1);
					ws.stopMessage(ex.getMessage());
				} finally {
					this.uploadList=null;
				}
			}
			else
			{
				ws.stateChanged(-1);
	            ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		}
		else
		{
			ws.stateChanged(-1);
            ws.stopMessage("没有待上传的离职信息");
		}
	}
	
	private int upload(Context context,String cardId) {
		// Stays 9 when an exception is caught, when the server returns an unlisted code, or when
		// the local bookkeeping after a successful server call does not complete.
		int nResult=9;   // 0 上传成功  1 上传数据为空  2 未能打开数据库  3 软件未注册 4 软件已停用 5 手机SIM卡未注册 6 离职信息格式错误  9 上传失败
		String jsonWorker="";
		String retCode="";
		MySqlite dbHelper = null;
		// 先判断是否需要上传离职人员基本信息
		String workerId=isUploadWorker(cardId);
		// "-1" means the database could not be opened or the worker query threw. In that case
		// nothing is sent and 9 is returned.
		if(!workerId.equals("-1"))
		{
			try {
				// An empty workerId means no T_WORKER row with F_IS_UPLOAD '0' exists for this
				// card, so only the T_LEAVE row is sent.
				if(workerId.trim().length() <= 0)
					jsonWorker = getJsonLeave(cardId);  //只上传离职信息
				else
					jsonWorker = getJsonWorker(cardId); // 上传人员信息
				
				if (jsonWorker != null && jsonWorker.trim().length() > 0) {
					// "NODB" is the sentinel the JSON builders return when the database will not
					// open. It is checked before the web call, so it is never sent.
					if (jsonWorker.equals("NODB")) { // 未能打开数据库
						nResult=2;
						MyLog.e("UploadLeave->upload()上传失败,未能打开数据库");
					} else {
						if (workerId.trim().length() <= 0) {
							retCode = ws.call("uploadLeave", "jsonLeave", jsonWorker);
						} else {
							retCode = ws.call("uploadWorker", "jsonWorker",jsonWorker);
						}
	
						// 以下为操作本地数据库
						dbHelper = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
						// Local changes happen only for server code "0" with an opened database.
						// If the open fails after the server accepted, the result stays 9.
						if (retCode.equals("0") && dbHelper.open()) {
							// 服务端返回: 0 上传成功 1 离职信息格式错误 2 软件未注册 3 软件已停用 4 手机SIM卡未注册
							boolean ok=false;
							// 只上传离职信息 或 上传人员信息离职处理
							if(workerId.trim().length() <= 0)
							{
								// Yes : 正常上传
								dbHelper.beginTransaction();
								// Each statement runs only if the previous one succeeded, and
								// commit is reached only when both did, so ok ends true only after
								// a full commit.
								ok = dbHelper.execSQL("DELETE FROM T_LEAVE WHERE F_CARD_ID='" + escapeSql(cardId) + "'");
								if (ok) {
									// Only rows already flagged as leave and not yet
									// leave-uploaded are marked.
									ok = dbHelper.execSQL("UPDATE T_WORKER SET F_LEAVE_UPLOAD='1' WHERE F_IS_LEAVE='1' AND F_LEAVE_UPLOAD='0' AND F_CARD_ID='" + escapeSql(cardId) + "'");
								}
								if (ok) {
									ok = dbHelper.commitTransaction();
								}
							}
							else
							{
								//Yes : 人员信息及离职信息上传
								dbHelper.beginTransaction();
								// Marks the worker as uploaded together with its leave state and
								// the upload time, then removes the pending T_LEAVE row.
								ok = dbHelper.execSQL("UPDATE T_WORKER SET F_IS_UPLOAD='1',F_LEAVE_UPLOAD='1',F_UPLOAD_TIME='"+ MyDateTime.getNowShort(true) +"' WHERE F_WORKER_ID='"+ escapeSql(workerId) +"'");
								if(ok)
									ok = dbHelper.execSQL("DELETE FROM T_LEAVE WHERE F_CARD_ID='" + escapeSql(cardId) + "'");
								if(ok)
									ok = dbHelper.commitTransaction();
								//人员信息上传，将手机中该人员照片移入到HDVehicleScrap/history/文件夹
								if (ok) {
									String sdCardPath = MyFile.getSDPath();
									// Characters 13 to 20 of workerId name the photo subfolder. An
									// id shorter than 21 characters throws here, after the commit,
									// and the catch leaves the result at 9.
									String stPhotoDir = workerId.substring(13, 21);
									String stPhotoPath = sdCardPath + "HDVehicleScrap/photo/"+ stPhotoDir + "/";
									String stHistoryPath = sdCardPath + "HDVehicleScrap/history/";
									// The history root is created before its subfolder, so the
									// nested path is built one level at a time.
									if (!MyFile.isExistPath(stHistoryPath))
										MyFile.createDirectory(stHistoryPath);
									stHistoryPath += stPhotoDir + "/";
									if (!MyFile.isExistPath(stHistoryPath))
										MyFile.createDirectory(stHistoryPath);
									String stFileName = "W" + workerId + ".jpg";
									// A missing photo is skipped and does not make the upload
									// fail.
									if (MyFile.isExistFile(stPhotoPath + stFileName)) {
										MyFile.moveFile(stPhotoPath+ stFileName, stHistoryPath + stFileName);
									}
								}
							}
							
							if (ok) {
								nResult = 0;
								MyLog.v("离职信息上传成功,身份证号:" + cardId);
							}
							else
								MyLog.v("离职信息上传失败,身份证号:" + cardId);
						} else if (retCode.equals("2")) {
							// Server codes 2, 3 and 4 map to 3, 4 and 5, which make run abort the
							// whole pass.
							nResult = 3;
						} else if (retCode.equals("3")) {
							nResult = 4;
						} else if (retCode.equals("4")) {
							nResult = 5;
						} else if (retCode.equals("1")) {
							nResult = 6;
							MyLog.v("离职信息格式错误,身份证号:" + cardId);
						} else {
							MyLog.v("离职信息上传失败,身份证号:" + cardId);
						}
					}
				} else {
					MyLog.e("UploadLeave->upload()上传失败,离职信息为空");
					nResult = 1;
				}
			} catch (Exception ex) {
				// The failure is logged and shown as a message, the result stays 9, and run moves
				// on to the next card.
				MyLog.e("UploadLeave->upload()"+ex.getMessage());
				ws.runMessage(ex.getMessage());
			} finally {
				// dbHelper is only set after the web call, so earlier failures skip endTransaction
				// and close here.
				if (dbHelper != null) {
					dbHelper.endTransaction();
					dbHelper.close();
				}
			}
		}
		else
			nResult = 9; // 未能打开数据库或查询出错
		return nResult;
	}
	
	// 转义SQL文本中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so ids can be placed inside SQL string literals; for example O'B
		// becomes O''B.
		return value == null ? null : value.replace("'", "''");
	}
	
    /**************************
     * 获取只上传 LeaveInfo 对象 需对基本信息进行Base64编码
     * 
     * @param cardId 身份证号
     * @return base64编码的特定格式JSON数据文本
     * 
     **************************/
	private String getJsonLeave(String cardId) throws Exception {
		// An empty return, for a blank cardId or no T_LEAVE row, makes upload return 1.
		String rc = "";
		if (cardId != null && cardId.trim().length() > 0) {
			MySqlite dbHelper = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
			if (!dbHelper.open()) {
				rc = "NODB";
			} else {
				Gson gson = new Gson(); // Google 提供 Json数据 类
				try {
					List<Map<String, String>> list = null;
					list = dbHelper.query("T_LEAVE", null, "F_CARD_ID=?",new String[] { cardId }, null, null);
					if (list != null && list.size() > 0) {
						LeaveInfo li = new LeaveInfo();
						li.companyId = Settings.getCompanyId(context);
						// Only the first matching row is used. A null column value makes trim
						// throw, which upload catches.
						li.cardId = list.get(0).get("F_CARD_ID").trim();
						li.name = list.get(0).get("F_NAME").trim();
						li.date = list.get(0).get("F_DATE").trim();
						// The LeaveInfo object is serialized to JSON and the whole text is Base64
						// encoded.
						rc = Base64.encode(gson.toJson(li)); // 从 Object 直接生成Json数据文本，然后进行base64编码
					}
				} finally {
					dbHelper.close();
				}
			}
		}
		return rc;
	}
	
    /**************************
     * 获取要上传人员信息的JSON数据文本 需对基本信息进行Base64编码
     * 
     * @param cardId
     *            身份证号
     * @return base64编码的特定格式JSON数据文本
     * 
     **************************/
	private String getJsonWorker(String cardId) throws Exception {
		String rc = "";
		if (cardId != null && cardId.trim().length() > 0) {
			MySqlite dbHelper = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
			if (!dbHelper.open()) {
				rc = "NODB";
			} else {
				Gson gson = new Gson(); // Google 提供 Json数据 类
				try {
					List<Map<String, String>> list = null;
					// Uses the same filter as isUploadWorker, so the row whose id chose this
					// branch is the one read here.
					list = dbHelper.query("T_WORKER", null, "F_CARD_ID=? AND F_IS_UPLOAD=?",new String[] { cardId, "0" }, null, null);
					if (list != null && list.size() > 0) {
						WorkerInfo wi = new WorkerInfo();
						wi.workerId = list.get(0).get("F_WORKER_ID");
						wi.companyId = Settings.getCompanyId(context);
																		
						wi.cardId = list.get(0).get("F_CARD_ID");
						wi.name = list.get(0).get("F_NAME");
						wi.sex = MyText.getBeforeStr(list.get(0).get("F_SEX")," ");
						wi.nation = MyText.getBeforeStr(list.get(0).get("F_NATION"), " ");
						wi.birthday = list.get(0).get("F_BIRTHDAY");
						wi.region = list.get(0).get("F_REGION");
						wi.address = list.get(0).get("F_ADDRESS");
						wi.nowRegion = MyText.getBeforeStr(list.get(0).get("F_NOW_REGION"), " ");
						wi.nowAddress = list.get(0).get("F_NOW_ADDRESS");
						wi.culture = MyText.getBeforeStr(list.get(0).get("F_CULTURE"), " ");
						wi.marriage = MyText.getBeforeStr(list.get(0).get("F_MARRIAGE"), " ");
						wi.stature = list.get(0).get("F_STATURE");
						wi.bloodType = MyText.getBeforeStr(list.get(0).get("F_BLOOD_TYPE"), " ");
						wi.rank = MyText.getBeforeStr(list.get(0).get("F_RANK"), " ");
						wi.linkTel = list.get(0).get("F_LINK_TEL");
						wi.qq = list.get(0).get("F_QQ");
						wi.inDate = list.get(0).get("F_IN_DATE");
						wi.isLeave = list.get(0).get("F_IS_LEAVE");
						wi.leaveDate = list.get(0).get("F_LEAVE_DATE");
						// 读取文件头像
						String sdCardPath = MyFile.getSDPath();
						// Same folder layout that upload uses when moving the photo, so the file
						// sent is the one later moved to history.
						String stPhotoPath = String.format("%s%s%s/W%s.jpg",sdCardPath, "HDVehicleScrap/photo/",wi.workerId.substring(13, 21),wi.workerId);
						if (MyFile.isExistFile(stPhotoPath)) {
							// The photo bytes are Base64 encoded into the object, and the JSON is
							// encoded again below, so the photo ends up encoded twice.
							wi.photo = new String(Base64.encode(MyFile.readFile(stPhotoPath)));
						}
						rc = Base64.encode(gson.toJson(wi)); // 从 Object
																// 直接生成Json数据文本，然后进行base64编码
					}
				} finally {
					dbHelper.close();
				}
			}
		}
		return rc;
	}

	/**************************
     * 是否要上传人员信息
     * 
     * @param cardId
     *            身份证号
     * @return String: workerId:需要上传 ""：不需要上传   -1 未能打开数据库或查询出错
     * 
     **************************/
	private String isUploadWorker(String cardId)
	{
		// Stays "-1" if the database will not open, or if the query throws before either
		// assignment runs.
		String workerId="-1";
		MySqlite dbHelper = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (dbHelper.open()) {
			try {
				List<Map<String, String>> list = null;
				list = dbHelper.query("T_WORKER", new String[] { "F_WORKER_ID" }, "F_CARD_ID=? AND F_IS_UPLOAD=?",new String[] { cardId, "0" }, null, null);
				if (list != null && list.size() > 0) {
					// If several rows match, only the first row's id is used.
					workerId=list.get(0).get("F_WORKER_ID").trim();
				}
				else
					workerId="";
			} catch (Exception ex) {
				MyLog.e("UploadLeave->isUploadWorker()" + ex.getMessage());
			} finally {
				dbHelper.close();
			}
		}
		return workerId;
	}
}
