/*
 * Prepares the app at login. It checks the entered password against the stored one and trims the
 * log to the configured maximum. It creates the personid, carid and config preference files with
 * default values when they are missing. It also copies the bundled .db3 databases from assets to
 * the SD card when they are absent. Existing files are never overwritten, so data already stored
 * survives later launches.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;

public class Login {

	/**
	 * 检测密码是否相同
	 * @param password 待检测的
	 */
	public static boolean checkPwd(String password,Context context){
		// The password argument must not be null, or equals throws NullPointerException; a null
		// stored password simply gives false.
		return password.equals(Settings.getPassword(context));
	}
	
	/**
	 * 清理日志
	 */
	public boolean clearLog(Context context){
		Log log = new Log();
		// clearup returns 0 when the log is within the limit and -1 only when it fails.
		return log.clearup(Settings.getMaxLogNum(context))>=0;
	}
	
	public boolean initConfig(Context context){
		// The flags start true, so a file that already exists counts as success and only an
		// attempted write that fails returns false.
		boolean ret=true,retPersonId=true,retCarId=true,retConfig=true;
		//personid
		if (!MyFile.isExistConfig(context, "personid")){
			SharedPreferences sp = context.getSharedPreferences("personid", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// Seeds the id counter with the int from MyDateTime.getIntByTime; this value is
			// written only when the file is first created.
			edit.putInt("id", MyDateTime.getIntByTime());
			retPersonId=edit.commit();
		}
		//carid
		if (!MyFile.isExistConfig(context, "carid")){
			SharedPreferences sp = context.getSharedPreferences("carid", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("id", MyDateTime.getIntByTime());
			retCarId=edit.commit();
		}
		//config
		if (!MyFile.isExistConfig(context, "config")){
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("company_id", "");		//监管企业编号
			edit.putString("device_num", "");			//设备编号
			edit.putString("company_name", "");		//监管企业名称
			edit.putString("company_type", "C01");	//监管企业类别
			edit.putString("user_pwd", "1");		//密码
			edit.putString("server_ip", "c02.server.example");				//服务器IP
			edit.putString("server_port","7026"); 	//服务器端口
			edit.putInt("server_timeout", 20);		//服务器超时
			edit.putInt("log_max_num", 5000);			//最大日志数量
			edit.putInt("upload_max_num", 10);		//一次上传日志
			edit.putInt("cardId_check_level", 3);		//证件号校验位数
			edit.putString("prefix_region", "");
			edit.putString("prefix_letter", "");
			edit.putString("operator", "");
			edit.putString("nationality", "");
			edit.putString("entry_port", "");
			// commit writes synchronously and reports whether the values were saved. Every default
			// above is written only together with a new config file, never merged into an existing
			// one.
			retConfig=edit.commit();
		}
		if (retPersonId && retCarId && retConfig) ret=true;
		else ret=false;	
		return ret;
	}
	
	public boolean initDatabase(Context context){
		boolean ret=true,retDic=true,retFPC=true,retLog=true,retRegion=true,retVehicle=true;
		// Each path below joins sdPath with a relative path and no separator, so sdPath must
		// already end with one.
		String sdPath = MyFile.getSDPath();
		try{
			//配置文件库
			if (!MyFile.isExistFile(sdPath+"HDVehicleScrap/database/dic.db3")){
				retDic=MyFile.copyAssets(context, "dic.db3",sdPath+"HDVehicleScrap/database/");
			}
			if (!MyFile.isExistFile(sdPath+"HDVehicleScrap/database/dic.db3")){
				retFPC=MyFile.copyAssets(context, "dic.db3",sdPath+"HDVehicleScrap/database/");
			}
			//日志库
			if (!MyFile.isExistFile(sdPath+"HDVehicleScrap/database/log.db3")){
				retLog=MyFile.copyAssets(context, "log.db3", sdPath+"HDVehicleScrap/database/");
			}
			//地区库
			if (!MyFile.isExistFile(sdPath+"HDVehicleScrap/database/region.db3")){
				retRegion=MyFile.copyAssets(context, "region.db3", sdPath+"HDVehicleScrap/database/");
			}
			//车辆库
			if (!MyFile.isExistFile(sdPath+"HDVehicleScrap/database/vehicle.db3")){
				// Each database is copied only when its file is absent, so data on the card is
				// kept across launches.
				retVehicle=MyFile.copyAssets(context, "vehicle.db3", sdPath+"HDVehicleScrap/database/");
			}
			if (retDic && retFPC && retLog && retRegion && retVehicle) ret=true;
			else ret=false;			
		}catch(Exception e){
			MyLog.e("Login->initDatabase()"+e.getMessage());
			// Any exception during a copy makes the whole result false, whatever the earlier flags
			// held.
			ret=false;
		}
		return ret;
	}
	
}
