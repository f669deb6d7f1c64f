/*
 * Uploads a list of locally stored worker records to a web service one at a time and updates the
 * local SQLite data for each record the service accepts. run() drives the loop and reports
 * progress and its final state through CallWebservice. upload() handles one worker id: it sends
 * the text built by getJson() and maps the service reply to a status code. getJson() also stores
 * the worker's card id in workerCardId, which upload() then reads. Because of this, getJson() must
 * run before the local clean-up for the same worker.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.models.WorkerInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

public class UploadWorker implements Runnable
{
	private Context context = null;
	/**
	 * Owns the connection and forwards progress messages and state changes to the handler given to
	 * the constructor.
	 */
	private CallWebservice ws = null;
	
	private List<String> uploadList = null;//待上传的从业人员,元素为从业人员编号
	
	/**
	 * 在点滴离职业务中,关联的不是从业人员编号而是身份证号,上传时用于删除已上传的记录
	 */
	private String workerCardId = "";
	
	
	public UploadWorker(Context context,Handler handler,List<String> uploadList)
	{
		this.context = context;
		this.uploadList = uploadList;
		ws = new CallWebservice(context,handler);
	}
	
	/**
	 * Reports state 0 at the start. Every outcome then ends with a stopMessage(): state -1 for
	 * failure or for stopping early, and state 1 with the count of successful uploads after a full
	 * pass.
	 */
	public void run()
	{
		ws.stateChanged(0);
		
		if(uploadList != null && uploadList.size() > 0)
		{
			ws.runMessage("正在连接网络...");
			if(ws.connect())
			{
				ws.runMessage("开始上传...");
				
				int ret = 0;
				int workerUploadCount = 0;//成功上传的从业人员数量
				int sum = uploadList.size();
				
				try
				{
					for(int i=0;i<sum;i++)
					{
						ws.runMessage(String.format("正在上传从业人员信息(%d/%d)...",i+1,sum));
						ret = upload(context,uploadList.get(i));
						// Reply codes 3, 4 and 5 stop the whole batch. Any other non-zero code
						// only counts as a failure, and the loop moves on to the next worker.
						if(ret == 0)
						{
							workerUploadCount++;
						}
						else if(ret == 3)//软件未注册
						{
							ws.stateChanged(-1);
							ws.stopMessage("软件未注册");
							break;
						}
						else if(ret == 4)//软件已停用
						{
							ws.stateChanged(-1);
							ws.stopMessage("软件已停用");
							break;
						}
						else if(ret == 5)//SIM卡未注册
						{
							ws.stateChanged(-1);
							ws.stopMessage("SIM卡未注册");
							break;
						}
					}
					
					// ret holds the last worker's code here, so it is 3, 4 or 5 only after a
					// break. For example, with 5 ids where one returns 6, the message reports 5 in
					// total, 4 succeeded and 1 failed.
					if(ret != 3 && ret != 4 && ret != 5)
					{
						//输出提示信息
						String info = String.format("共上传 %s 条从业人员信息 ,成功 %s 条,失败 %s 条",
								                    sum,							                	
								                    workerUploadCount,
								                    sum-workerUploadCount);
						MyLog.v(info);
						
						ws.stateChanged(1,workerUploadCount);
						ws.stopMessage(info);
					}
				}
				catch(Exception ex)
				{
					MyLog.e("UploadWorker->run()" + ex.getMessage());
					
					ws.stateChanged(-1);
					ws.stopMessage(ex.getMessage());
				}
				finally
				{
					// Clearing the list means a second run() on the same instance takes the
					// "nothing to upload" branch.
					uploadList = null;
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
			ws.stopMessage("没有待上传的从业人员信息");
		}
	}
	
	/**
	 * 上传单个项目
	 * @param context
	 * @param workerId
     * 返回值[0]上传成功
     *      [1]上传失败,从业人员信息为空
     *      [2]上传失败,未能打开数据库
     *      [3]上传失败,软件未注册
     *      [4]上传失败,软件已停用
     *      [5]上传失败,SIM卡未注册
     *      [6]上传失败,从业人员格式错误
	 * @return
	 */
	private int upload(Context context,String workerId)
	{
		// 9 remains the result when an exception is caught, when the service reply is not
		// recognised, or when the local update does not complete.
		int ret = 9;
		String result = "";
		
		MySqlite db = null;
		try
		{
			String jsonWorker = getJson(workerId);
			// getJson() returns an empty string when the id is blank or no T_WORKER row matches,
			// which gives code 1.
			if(jsonWorker != null && jsonWorker.trim().length() > 0)
			{
				if(jsonWorker.equals("NODB"))
				{
					ret = 2;
					MyLog.e("UploadWorker->upload()上传失败,未能打开数据库");
				}
				else
				{
					//调用webservice上传数据
					result = ws.call("uploadWorker", "jsonWorker", jsonWorker);

					//根据上传结果处理本地数据库
					db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
					// If the reply is "0" but the database cannot be opened, none of the later
					// branches match, so the method logs a failure and returns 9.
					if(result.equals("0") && db.open())
					{
						// Each following statement runs only if the previous one returned true.
						// The commit happens only when all three succeed; otherwise ret stays 9.
						db.beginTransaction();
						
						//从业人员上传成功,更新上传状态
						boolean bret = db.execSQL("UPDATE T_WORKER SET F_IS_UPLOAD='1',F_UPLOAD_TIME='" + MyDateTime.getNowShort(true) + "' WHERE F_WORKER_ID=" + DatabaseUtils.sqlEscapeString(workerId));
						
						//如果离职,删除待上传表中的数据
						if(bret)
						{
							// workerCardId was set by the getJson() call for this same worker, so
							// this removes that person's rows from T_LEAVE.
							bret = db.execSQL("DELETE FROM T_LEAVE WHERE F_CARD_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(workerCardId)));
						}
						
						//如果离职,更新待上传从业人员表中数据的上传状态,这种情况是点滴离职的情况,将待上传表也一起上传然后删除写入待上传从业人员表的记录.
						if(bret)
						{
							bret = db.execSQL("UPDATE T_WORKER SET F_LEAVE_UPLOAD='1' WHERE F_IS_LEAVE='1' AND F_LEAVE_UPLOAD='0' AND F_WORKER_ID=" + DatabaseUtils.sqlEscapeString(workerId));
						}
						
						if(bret)
							bret = db.commitTransaction();
						
						//将照片移入历史文件夹
						if(bret)
						{
							String sd = MyFile.getSDPath();
							// Characters 13 to 20 of the worker id name the photo subfolder, so
							// the id must be at least 21 characters long or substring throws. The
							// same slice is used in getJson().
							String ymd = workerId.substring(13, 21);
					    	String path1 = sd + "HDVehicleScrap/photo/" + ymd + "/";//原照片路径
					    	String path2 = sd + "HDVehicleScrap/history/";//移入历史文件夹
					    	// The history folder and its subfolder are created one level at a time
					    	// before the photo is moved into them.
					    	if(!MyFile.isExistPath(path2))
					    		MyFile.createDirectory(path2);
					    	path2 += ymd + "/";
					    	if(!MyFile.isExistPath(path2))
					    		MyFile.createDirectory(path2);
					    	//判断源文件是否存在,存在就移动
					    	String pname = "W" + workerId + ".jpg";
					    	if(MyFile.isExistFile(path1 + pname))
					    	{
					    		MyFile.moveFile(path1 + pname, path2 + pname);
					    	}
						}
				    	
						if(bret)
						{
							MyLog.v("从业人员信息上传成功,编号:" + workerId);
							ret = 0;
						}
						else
						{
							MyLog.v("从业人员信息上传失败,编号:" + workerId);
						}
					}
					else if(result.equals("2"))
					{
						ret = 3;
					}
					else if(result.equals("3"))
					{
						ret = 4;
					}
					else if(result.equals("4"))
					{
						ret = 5;
					}
					else if(result.equals("1"))
					{
						ret = 6;
						MyLog.v("从业人员信息格式错误,编号:" + workerId);
					}
					else
						MyLog.v("从业人员信息上传失败,编号:" + workerId);
				}
			}
			else
			{
				ret = 1;
				MyLog.e("UploadWorker->upload()上传失败,从业人员信息为空");
			}
		}
		catch (Exception ex)
		{
			MyLog.e("UploadWorker->upload()" + ex.getMessage());
			ws.runMessage(ex.getMessage());
		}
		finally
		{
			// This runs on every path where getInstance succeeded, including those where
			// beginTransaction was never called.
			if(db != null)
			{
				db.endTransaction();
				db.close();
			}
		}
		
		return ret;
	}

	/**
	 * 获取指定编号的从业人员信息的Json文本数据,如果出错返回空值,数据库错误返回“NODB”
	 * @param workerId
	 * @return
	 */
	private String getJson(String workerId) throws Exception
	{
		String ret = "";
		
		if(workerId != null && workerId.trim().length() > 0)
		{
			/// 从数据库中取出从业人员信息
			MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
			
			// Returning "NODB" instead of an empty string lets upload() tell a database failure
			// (code 2) apart from a missing record (code 1).
			if(!db.open())
				return "NODB";
			
			Gson gson = new Gson();
			try
			{
				// The id is bound as a query argument, and only the first matching row is used.
				List<Map<String,String>> list = db.query("T_WORKER", null, "F_WORKER_ID=?", new String[]{ workerId }, null, null);
				if(list != null && list.size() > 0)
				{
					WorkerInfo workerInfo = new WorkerInfo();
					workerInfo.workerId = list.get(0).get("F_WORKER_ID");
					// The company id comes from the app settings, not from the worker row.
					workerInfo.companyId = Settings.getCompanyId(context);
					workerInfo.cardId = list.get(0).get("F_CARD_ID");
					//记录该从业人员身份证号码，用于点滴上传离职成功后,删除离职待上传对应的记录
					workerCardId = workerInfo.cardId;
					workerInfo.name = list.get(0).get("F_NAME");
					workerInfo.sex = MyText.getBeforeStr(list.get(0).get("F_SEX")," ");
					workerInfo.nation = MyText.getBeforeStr(list.get(0).get("F_NATION")," ");
					workerInfo.birthday = list.get(0).get("F_BIRTHDAY");
					workerInfo.region = list.get(0).get("F_REGION");
					workerInfo.address = list.get(0).get("F_ADDRESS");
					workerInfo.nowRegion = MyText.getBeforeStr(list.get(0).get("F_NOW_REGION")," ");
					workerInfo.nowAddress = list.get(0).get("F_NOW_ADDRESS");
					workerInfo.culture = MyText.getBeforeStr(list.get(0).get("F_CULTURE")," ");
					workerInfo.marriage = MyText.getBeforeStr(list.get(0).get("F_MARRIAGE")," ");
					workerInfo.stature =list.get(0).get("F_STATURE");
					workerInfo.bloodType = MyText.getBeforeStr(list.get(0).get("F_BLOOD_TYPE")," ");
					workerInfo.rank = MyText.getBeforeStr(list.get(0).get("F_RANK")," ");
					workerInfo.linkTel = list.get(0).get("F_LINK_TEL");
					workerInfo.qq = list.get(0).get("F_QQ");
					workerInfo.inDate = list.get(0).get("F_IN_DATE");
					workerInfo.isLeave = list.get(0).get("F_IS_LEAVE");
					workerInfo.leaveDate = list.get(0).get("F_LEAVE_DATE");
					
					//读取从业人员照片
					String pfile = String.format("%s%s%s/W%s.jpg",
							                     MyFile.getSDPath(),
							                     "HDVehicleScrap/photo/",
							                     workerId.substring(13, 21),
							                     workerId);
					// The photo is attached only if its file exists; otherwise the photo field is
					// left unset.
					if(MyFile.isExistFile(pfile))
						workerInfo.photo = new String(Base64.encode(MyFile.readFile(pfile)));
					
					//生成Json文本
					ret = gson.toJson(workerInfo);
					// The whole JSON text is Base64-encoded again, so the photo is Base64 nested
					// inside Base64 text.
					ret = Base64.encode(ret);
				}
			}
			finally
			{
				// The database is closed even when the query or the photo read throws; the
				// exception then reaches upload(), which returns 9.
				db.close();
			}
		}
		
		return ret;
	}
}
