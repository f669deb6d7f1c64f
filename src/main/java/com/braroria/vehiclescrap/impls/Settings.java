/*
 * Stores the app's settings as key-value pairs in the private SharedPreferences file named config,
 * and reads them back through typed public setters and getters built on four private helpers.
 * Every read and write first checks that the config file exists. If it doesn't, setters return
 * false without writing, and getters fall back to an empty string or 0. Setters return the result
 * of a synchronous commit, and most of them log the new value or the failure. Values written as
 * int must be read back with the int getter, because SharedPreferences keeps each key's type.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyText;

//系统参数设置工具类
public class Settings {

	//判断系统是否激活
	public static boolean isActivated(Context mContext) {
		// Activation depends only on the stored company id: it counts as activated when that id is
		// neither empty nor "-1". A missing config file or an unset key yields "" here, so both
		// read as not activated.
		String companyId = getValueStr(mContext,"company_id");
		return (!companyId.equals(null) && 
				!companyId.equals("") && 
				!companyId.equals("-1")) 
				? true : false;
	}

	//设置企业ID
	public static boolean setCompanyId(Context mContext, String companyId) {
		// Like every setter here, this returns false and stores nothing while the config file is
		// absent. This one and the other company and device setters log nothing either way.
		return setValue(mContext,"company_id", companyId);
	}

	//设置客户端唯一码
	public static boolean setDeviceNum(Context mContext, String deviceNum) {
		return setValue(mContext,"device_num", deviceNum);
	}

	//设置企业名称
	public static boolean setCompanyName(Context mContext, String companyName) {
		return setValue(mContext,"company_name", companyName);
	} 

	//设置企业类型
	public static boolean setCompanyType(Context mContext, String companyType) {
		return setValue(mContext,"company_type", companyType);
	}

	//设置系统登录密码
	public static boolean setPassword(Context mContext, String password) {
		// Only success or failure is logged here, not the password itself, unlike the later
		// setters, which put the new value in the log.
		boolean ret = setValue(mContext,"user_pwd", password);
		if(ret) {
			MyLog.v("系统登录密码设置成功");
		} else {
			MyLog.v("系统登录密码设置失败");
		}
		return ret;
	}
	
	//设置服务器IP地址
	public static boolean setServerIP(Context mContext, String serverIP) {
		boolean ret = setValue(mContext, "server_ip", serverIP);
		if(ret) {			
			MyLog.v("设置服务器IP为:" + serverIP);
		} else {
			MyLog.v("设置服务器IP失败");
		}
		return ret;
	}
	
	//设置服务器端口号
	public static boolean setServerPort(Context mContext, String serverPort) {
		boolean ret = setValue(mContext, "server_port", serverPort);
		if(ret) {
			MyLog.v("设置服务器端口为:" + serverPort);
		} else {
			MyLog.v("设置服务器端口失败");
		}
		return ret;
	}
	
	//设置网络超时时间
	public static boolean setNetTimeout(Context mContext, int serverTimeout) {
		// Stored with putInt, so it must be read through getNetTimeout as an int. The log treats
		// the value as seconds, e.g. 30 is logged as 30 seconds.
		boolean ret = setValue(mContext, "server_timeout", serverTimeout);
		if(ret) {
			MyLog.v("设置网络连接超时时间为:" + serverTimeout + "秒");
		} else {
			MyLog.v("设置网络连接超时时间失败");
		}
		return ret;
	}
	
	//设置日志保存条数
	public static boolean setMaxLogNum(Context mContext, int maxLogNum) {
		boolean ret = setValue(mContext, "log_max_num", maxLogNum);
		if(ret) {
			MyLog.v("设置日志保存条数为:" + maxLogNum + "条");
		} else {
			MyLog.v("设置日志保存条数失败");
		}
		return ret;
	}
	
	//设置批量上传条数
	public static boolean setBatchUploadRowNum(Context mContext,int rowNum) {
		boolean ret = setValue(mContext, "upload_max_num", rowNum);
		if(ret) {			
			MyLog.v("设置批量上传条数为:" + rowNum + "条");
		} else {
			MyLog.v("设置批量上传条数失败");
		}
		return ret;
	}
	
	//设置身份证号验证级别
	public static boolean setCardIdCheckLevel(Context mContext,int checkLevel) {
		// The level is stored as given. Only 3, 2 and 1 get a label in the log (high, medium and
		// low), so any other value is still saved but logged with an empty label.
		boolean ret = setValue(mContext, "cardId_check_level", checkLevel);
		if(ret) {
			String level = "";
			if(checkLevel == 3) level = "高";
			if(checkLevel == 2) level = "中";
			if(checkLevel == 1) level = "低";
			MyLog.v("设置身份证号验证级别为:" + level);
		} else {
			MyLog.v("设置身份证号验证级别失败");
		}
		return ret;
	}

	//设置车牌号前缀
	public static boolean setCarIdPrefix(Context mContext,String prefixRegion, String prefixLetter) {
		// The two keys are written by separate commits, and the second runs even if the first
		// fails. Success is reported only when both succeed, so a false result can still leave one
		// part stored.
		boolean retRegion = setValue(mContext, "prefix_region", prefixRegion);
		boolean retLetter = setValue(mContext, "prefix_letter", prefixLetter);
		if(retRegion && retLetter) {
			MyLog.v("设置常用车牌号前缀为:" + prefixRegion + prefixLetter);
		} else {
			MyLog.v("设置常用车牌号前缀失败");
		}
		return (retRegion && retLetter);
	}
	
	//设置默认操作人
	public static boolean setOperator(Context mContext, String operator) {
		boolean ret = setValue(mContext, "operator", operator);
		if(ret) {
			MyLog.v("设置操作人为:" + operator);
		} else {
			MyLog.v("设置操作人失败");
		}
		return ret;
	}
	
	//设置默认国籍
	public static boolean setNationality(Context mContext, String nationality) {
		boolean ret =  setValue(mContext, "nationality", nationality);
		if(ret) {
			// The full nationality string is stored, but only the text that MyText.getAfterStr
			// returns after a space goes into the log.
			MyLog.v("设置默认国籍为:" + MyText.getAfterStr(nationality, " "));
		} else {
			MyLog.v("设置默认国籍失败");			
		}
		return ret;					
	}
	
	//设置默认入境口岸
	public static boolean setEntryPort(Context mContext, String entryPort) {
		boolean ret = setValue(mContext, "entry_port", entryPort);
		if(ret) {
			// Same split as setNationality: the whole value is stored and only the part after a
			// space is logged.
			MyLog.v("设置默认入境口岸为:" + MyText.getAfterStr(entryPort, " "));
		} else {
			MyLog.v("设置默认入境口岸失败");
		}
		return ret;
	}
	
	
	//获取企业ID
	public static String getCompanyId(Context mContext) {
		return getValueStr(mContext,"company_id");
	}
	
	//获取客户端唯一码
	public static String getDeviceNum(Context mContext) {
		return getValueStr(mContext,"device_num");
	}
	
	//获取激活手机号码
	public static String getActivePhone(Context mContext) {
		return getValueStr(mContext,"active_phone");
	}
	
	//设置激活手机号码
	public static boolean setActivePhone(Context mContext, String value) {
		return setValue(mContext, "active_phone", value);
	}
	
	//获取企业名称
	public static String getCompanyName(Context mContext) {
		return getValueStr(mContext,"company_name");
	}
	
	//获取企业类型
	public static String getCompanyType(Context mContext)	{
		return getValueStr(mContext,"company_type");
	}

	//获取系统登录密码
	public static String getPassword(Context mContext) {
		return getValueStr(mContext,"user_pwd");
	}
	
	//获取服务器访问地址
	public static String getServerUrl(Context mContext) {
		return String.format("%s:%s", getServerIP(mContext), getServerPort(mContext));
	}
	
	//获取服务器IP地址
	public static String getServerIP(Context mContext) {
		return getValueStr(mContext,"server_ip");
	}
	
	//获取服务器端口号
	public static String getServerPort(Context mContext) {	
		return getValueStr(mContext,"server_port");		
	}

	//获取连接网络超时时间
	public static int getNetTimeout(Context mContext) {
		// Returns 0 both when the timeout was never set and when the config file is missing, so a
		// stored 0 looks the same as unset.
		return getValueInt(mContext,"server_timeout");
	}
	
	//获取日志保存条数
	public static int getMaxLogNum(Context mContext) {
		return getValueInt(mContext, "log_max_num");
	}
	
	//获取批量上传条数
	public static int getBatchUploadRowNum(Context mContext) {
		return getValueInt(mContext, "upload_max_num");
	}
	
	//获取身份证号验证级别
	public static int getCardIdCheckLevel(Context mContext) {
		// Gives 0 when unset. The setter's log names 1 to 3 as low to high.
		return getValueInt(mContext, "cardId_check_level");
	}
	
	//获取车牌号开头汉字部分
	public static String getCarIdRegion(Context mContext) {
		return getValueStr(mContext, "prefix_region");
	}
	
	//获取车牌号开头字母部分
	public static String getCarIdLetter(Context mContext) {
		return getValueStr(mContext, "prefix_letter");
	}
	
	//获取操作人
	public static String getOperator(Context mContext) {
		return getValueStr(mContext, "operator");
	}
	
	//获取默认国籍
	public static String getNationality(Context mContext) {
		return getValueStr(mContext, "nationality");
	}
	
	//获取默认入境口岸
	public static String getEntryPort(Context mContext) {
		return getValueStr(mContext, "entry_port");
	}
	
	//判断配置文件是否存在
	private static boolean isExistConfig(Context mContext) {
		// MyFile.isExistConfig decides whether the file named config exists. Every helper below
		// gates on this result, so no preference is read or written until it reports true.
		return MyFile.isExistConfig(mContext, "config");
	}
	
	//指定Key的值是String型
	private static boolean setValue(Context mContext, String key, String value) {
		boolean result = false;
		// A missing config file short-circuits to false, so setters never write until the file
		// exists.
		if(isExistConfig(mContext)) {
			SharedPreferences	spConfig = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putString(key, value);
			// commit writes synchronously and returns whether the write succeeded, and each setter
			// passes that up as its own result.
			result = editConfig.commit();
		}
		return result;
	}
	
	//指定Key的值是Int型
	private static boolean setValue(Context mContext, String key, int value) {
		boolean result = false;
		if(isExistConfig(mContext)) {
			SharedPreferences	spConfig = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putInt(key, value);
			result = editConfig.commit();
		}
		return result;
	}
	
	//根据Key获取String型的值
	private static String getValueStr(Context mContext,String key) {
		// A missing file and an absent key both give "", so callers cannot tell them apart.
		return !isExistConfig(mContext) ? 
				"" 
				: mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key,"");
	}
	
	//根据Key获取Int型的值
	private static int getValueInt(Context mContext,String key) {
		int value = 0;
		if(isExistConfig(mContext)) {
			SharedPreferences	spConfig = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			// getInt throws ClassCastException for a key stored as a String, so each key must keep
			// a single type. An absent key gives 0.
			value = spConfig.getInt(key,0);
		}
		return value;
	}
	
}
