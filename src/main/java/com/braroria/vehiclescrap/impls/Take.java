/*
 * Records, reads, edits and clears vehicle pick-up data in a local SQLite database file. takeCar
 * and deleteTakeInfo each update the take columns of T_EXCHANGE and then the take flag and time of
 * T_CAR for the same F_REG_ID inside one transaction, and they commit only when both updates pass
 * their checks. updateTakeInfo edits T_EXCHANGE alone, without a transaction. The lookups copy the
 * first matching row of T_CAR or T_EXCHANGE into a CarInfo or ExchangeInfo, or return rows of the
 * view V_TAKE as maps, and region names come from a second database file. Every method opens the
 * handle from MySqlite.getInstance, closes it in a finally block, and logs and swallows
 * exceptions, returning false, null or an empty string instead.
 */
package com.braroria.vehiclescrap.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.models.CarInfo;
import com.braroria.vehiclescrap.models.ExchangeInfo;

import java.util.List;
import java.util.Map;

/** 
 * 车辆领取处理类
 */
public class Take {
	/**
	 * 车辆领取
	 * @param exchangeInfo 交换信息模型
	 * @return 领取结果
	 */
	public boolean takeCar(ExchangeInfo exchangeInfo)
	{
		// ret stays false when exchangeInfo is null, and that case is not logged.
		boolean ret = false;
		if(exchangeInfo!=null)
		{
			MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
			// If open fails, the method logs and returns false; no transaction was begun, so
			// endTransaction and close in the finally block are not reached on this path.
			if(!mySqlite.open())
				MyLog.v("车辆领取失败(未能打开数据库),登记序号:" + exchangeInfo.regId +",取车人:" + exchangeInfo.takeName);
			else
			{
				try
				{
					ret = false;
					// Exceptions are only logged here, so the method returns whatever value ret
					// held when the exception occurred; the outer finally still ends the
					// transaction and closes the handle.
					try
					{
						//启动事务
						mySqlite.beginTransaction();
						//更新交换表中的领取信息
						mySqlite.clearValues();
						// All 21 take columns are copied from exchangeInfo, including
						// F_TAKE_RECEIVE_ORG and F_TAKE_OPERATOR, which updateTakeInfo never
						// writes.
						mySqlite.setValue("F_TAKE_CARD_TYPE", exchangeInfo.takeCardType);
						mySqlite.setValue("F_TAKE_CARD_ID", exchangeInfo.takeCardId);
						mySqlite.setValue("F_TAKE_NAME", exchangeInfo.takeName);
						mySqlite.setValue("F_TAKE_EN_SURNAME", exchangeInfo.takeEnSurname);
						mySqlite.setValue("F_TAKE_EN_NAME", exchangeInfo.takeEnName);
						mySqlite.setValue("F_TAKE_SEX", exchangeInfo.takeSex);
						mySqlite.setValue("F_TAKE_NATIONALITY", exchangeInfo.takeNationality);
						mySqlite.setValue("F_TAKE_BIRTHDAY", exchangeInfo.takeBirthday);
						mySqlite.setValue("F_TAKE_REGION", exchangeInfo.takeRegion);
						mySqlite.setValue("F_TAKE_ADDRESS", exchangeInfo.takeAddress);
						mySqlite.setValue("F_TAKE_TEL", exchangeInfo.takeTel);
						mySqlite.setValue("F_TAKE_VISETYPE", exchangeInfo.takeViseType);
						mySqlite.setValue("F_TAKE_VISENUM", exchangeInfo.takeVisenNum);
						mySqlite.setValue("F_TAKE_STAYDATE", exchangeInfo.takeStayDate);
						mySqlite.setValue("F_TAKE_ENTRYDATE", exchangeInfo.takeEntryDate);
						mySqlite.setValue("F_TAKE_ENTRYPORT", exchangeInfo.takeEntryPort);
						mySqlite.setValue("F_TAKE_RECEIVE_ORG", exchangeInfo.takeReceiveOrg);
						mySqlite.setValue("F_TAKE_STAYWHY", exchangeInfo.takeStayWhy);
						mySqlite.setValue("F_TAKE_TIME", exchangeInfo.takeTime);
						mySqlite.setValue("F_TAKE_OPERATOR", exchangeInfo.takeOperator);
						mySqlite.setValue("F_TAKE_TYPE", exchangeInfo.takeType);
						// Only a negative result fails this check; a result of 0 passes, so the
						// T_CAR step still runs when no T_EXCHANGE row matched regId.
						if(mySqlite.update("T_EXCHANGE", "F_REG_ID=?", new String[]{exchangeInfo.regId})>=0)
							ret = true;
						else
							ret = false;
						//更新机动车表中的领取信息
						if(ret)
						{
							// Reached only when the exchange update passed; the values are cleared
							// again so that only these three car columns are staged for T_CAR.
							mySqlite.clearValues();
							// Marks the car as taken, mirrors the same takeTime written to
							// T_EXCHANGE, and resets F_TAKE_UPLOAD to "0".
							mySqlite.setValue("F_IS_TAKE", "1");
							mySqlite.setValue("F_TAKE_TIME", exchangeInfo.takeTime);
							mySqlite.setValue("F_TAKE_UPLOAD", "0");
							// Uses the same negative-only failure rule; the commit runs only if
							// both updates passed, and its result becomes the return value.
							if(mySqlite.update("T_CAR", "F_REG_ID=?", new String[]{exchangeInfo.regId})>=0)
								ret = true;
							else
								ret = false;
						}
						//提交事务
						if(ret)
							ret = mySqlite.commitTransaction();
						//显示领取结果信息
						if(ret)
							MyLog.v("车辆领取成功,登记序号:" + exchangeInfo.regId +",取车人:" + exchangeInfo.takeName);
						else
							MyLog.v("车辆领取失败,登记序号:" + exchangeInfo.regId +",取车人:" + exchangeInfo.takeName);
					}
					catch(Exception x)
					{
						MyLog.e("Take->takeCar()" + x.getMessage());
					}
				}
				finally
				{
					//结束事务(自动判断)
					mySqlite.endTransaction();
					// The handle is closed only after endTransaction, so the transaction is
					// finished, committed or not, before the handle is released.
					mySqlite.close();
				}
			}
		}
		return ret;
	}

	
	/**
	 * 查询车辆数据
	 * @param searchCardId 整车号
	 * @param searchDrivingNumber 车辆识别代码
	 * @param searchEngineNumber 发动机号
	 * @return 查询获取的车辆信息
	 */
	public CarInfo getCarInfo(String searchCardId,String searchDrivingNumber,String searchEngineNumber)
	{
		// Returns null when the database cannot be opened, no row matches, or the query throws.
		CarInfo carInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(mySqlite.open())
		{
			try
			{
				carInfo = null;
				try
				{
					//查询车辆信息
					List<Map<String,String>> list = mySqlite.query("T_CAR", null, "(F_CAR_ID=? OR F_VIN=? OR F_ENGINE_ID=?) AND F_IS_TAKE=?", new String[]{searchCardId,searchDrivingNumber,searchEngineNumber,"0"}, "F_REG_ID DESC", null);
					// The query matches rows not yet taken (F_IS_TAKE "0") where any one of the
					// three identifiers equals its column, ordered by F_REG_ID descending; only
					// the first row, the one that sorts highest, is used and any others are
					// ignored.
					if(list!=null&&list.size()>0)
					{
						// Each field is read by column name, so a column missing from the row map
						// leaves that field null.
						carInfo = new CarInfo();
						carInfo.regId = list.get(0).get("F_REG_ID");
						carInfo.owner = list.get(0).get("F_OWNER");
						carInfo.carId = list.get(0).get("F_CAR_ID");
						carInfo.vin = list.get(0).get("F_VIN");
						carInfo.engineId = list.get(0).get("F_ENGINE_ID");
						carInfo.type = list.get(0).get("F_TYPE");
						carInfo.brand = list.get(0).get("F_BRAND");
						carInfo.color = list.get(0).get("F_COLOR");
						carInfo.accident = list.get(0).get("F_ACCIDENT");
						carInfo.suspect = list.get(0).get("F_SUSPECT");
						carInfo.isTake = list.get(0).get("F_IS_TAKE");
						carInfo.takeTime = list.get(0).get("F_TAKE_TIME");
						carInfo.isUpload = list.get(0).get("F_IS_UPLOAD");
						carInfo.uploadTime = list.get(0).get("F_UPLOAD_TIME");
					}
				}
				catch(Exception x)
				{
					MyLog.e("Take->getCarInfo()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		return carInfo;
	}

	

	/**
	 * 查询车辆数据
	 * @param regId 登记ID
	 * @return 查询获取的车辆信息
	 */
	public CarInfo getCarInfo(String regId)
	{
		CarInfo carInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(mySqlite.open())
		{
			try
			{
				carInfo = null;
				try
				{
					//查询车辆信息
					List<Map<String,String>> list = mySqlite.query("T_CAR", null, "F_REG_ID=?", new String[]{regId}, null, null);
					// Unlike the three-argument overload, this query has no F_IS_TAKE filter and
					// no ordering, so taken cars are returned too, and if several rows share
					// regId, the query does not fix which one is first.
					if(list!=null&&list.size()>0)
					{
						carInfo = new CarInfo();
						carInfo.regId = list.get(0).get("F_REG_ID");
						carInfo.owner = list.get(0).get("F_OWNER");
						carInfo.carId = list.get(0).get("F_CAR_ID");
						carInfo.vin = list.get(0).get("F_VIN");
						carInfo.engineId = list.get(0).get("F_ENGINE_ID");
						carInfo.type = list.get(0).get("F_TYPE");
						carInfo.brand = list.get(0).get("F_BRAND");
						carInfo.color = list.get(0).get("F_COLOR");
						carInfo.accident = list.get(0).get("F_ACCIDENT");
						carInfo.suspect = list.get(0).get("F_SUSPECT");
						carInfo.isTake = list.get(0).get("F_IS_TAKE");
						carInfo.takeTime = list.get(0).get("F_TAKE_TIME");
						carInfo.isUpload = list.get(0).get("F_IS_UPLOAD");
						carInfo.uploadTime = list.get(0).get("F_UPLOAD_TIME");
					}
				}
				catch(Exception x)
				{
					MyLog.e("Take->getCarInfo()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		return carInfo;
	}
	
	
	
	/**
	 * 获取送车信息
	 * @param regId 登记ID
	 * @return 交换数据表中送车信息
	 */
	public ExchangeInfo getSendInfo(String regId)
	{
		ExchangeInfo exchangeInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(mySqlite.open())
		{
			try
			{
				exchangeInfo = null;
				try
				{
					//查询车辆送车信息表
					List<Map<String,String>> list = mySqlite.query("T_EXCHANGE", null, "F_REG_ID=?", new String[]{regId}, null, null);
					if(list!=null&&list.size()>0)
					{
						// Only the send columns and regId are filled; the take fields of the
						// returned object are left unset.
						exchangeInfo = new ExchangeInfo();
						exchangeInfo.regId = list.get(0).get("F_REG_ID");
						exchangeInfo.sendCardType = list.get(0).get("F_SEND_CARD_TYPE");
						exchangeInfo.sendCardId = list.get(0).get("F_SEND_CARD_ID");
						exchangeInfo.sendName = list.get(0).get("F_SEND_NAME");
						exchangeInfo.sendEnSurname = list.get(0).get("F_SEND_EN_SURNAME");
						exchangeInfo.sendEnName = list.get(0).get("F_SEND_EN_NAME");
						exchangeInfo.sendSex = list.get(0).get("F_SEND_SEX");
						exchangeInfo.sendNationality = list.get(0).get("F_SEND_NATIONALITY");
						exchangeInfo.sendBirthday = list.get(0).get("F_SEND_BIRTHDAY");
						exchangeInfo.sendRegion = list.get(0).get("F_SEND_REGION");
						exchangeInfo.sendAddress = list.get(0).get("F_SEND_ADDRESS");
						exchangeInfo.sendTel = list.get(0).get("F_SEND_TEL");
						exchangeInfo.sendViseType = list.get(0).get("F_SEND_VISETYPE");
						exchangeInfo.sendVisenNum = list.get(0).get("F_SEND_VISENUM");
						exchangeInfo.sendStayDate = list.get(0).get("F_SEND_STAYDATE");
						exchangeInfo.sendEntryDate = list.get(0).get("F_SEND_ENTRYDATE");
						exchangeInfo.sendEntryPort = list.get(0).get("F_SEND_ENTRYPORT");
						exchangeInfo.sendReceiveOrg = list.get(0).get("F_SEND_RECEIVE_ORG");
						exchangeInfo.sendStayWhy = list.get(0).get("F_SEND_STAYWHY");

						// Send time and type are read last; the query reads every column, so the
						// order of these reads does not matter.
						exchangeInfo.sendTime = list.get(0).get("F_SEND_TIME");
						exchangeInfo.sendType = list.get(0).get("F_SEND_TYPE");
					}
				}
				catch(Exception x)
				{
					MyLog.e("Take->getSendInfo()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		return exchangeInfo;
	}
	
	
	/**
	 * 获取领取信息
	 * @param regId 登记ID
	 * @return 交换数据表中领取信息
	 */
	public ExchangeInfo getTakeInfo(String regId)
	{
		ExchangeInfo exchangeInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(mySqlite.open())
		{
			try
			{
				exchangeInfo = null;
				try
				{
					//查询车辆领取信息表
					List<Map<String,String>> list = mySqlite.query("T_EXCHANGE", null, "F_REG_ID=?", new String[]{regId}, null, null);
					if(list!=null&&list.size()>0)
					{
						// Only the take columns and regId are filled; the send fields are left
						// unset.
						exchangeInfo = new ExchangeInfo();
						exchangeInfo.regId = list.get(0).get("F_REG_ID");
						exchangeInfo.takeCardType = list.get(0).get("F_TAKE_CARD_TYPE");
						exchangeInfo.takeCardId = list.get(0).get("F_TAKE_CARD_ID");
						exchangeInfo.takeName = list.get(0).get("F_TAKE_NAME");
						exchangeInfo.takeEnSurname = list.get(0).get("F_TAKE_EN_SURNAME");
						exchangeInfo.takeEnName = list.get(0).get("F_TAKE_EN_NAME");
						exchangeInfo.takeSex = list.get(0).get("F_TAKE_SEX");
						exchangeInfo.takeNationality = list.get(0).get("F_TAKE_NATIONALITY");
						exchangeInfo.takeBirthday = list.get(0).get("F_TAKE_BIRTHDAY");
						exchangeInfo.takeRegion = list.get(0).get("F_TAKE_REGION");
						exchangeInfo.takeAddress = list.get(0).get("F_TAKE_ADDRESS");
						exchangeInfo.takeTel = list.get(0).get("F_TAKE_TEL");
						exchangeInfo.takeViseType = list.get(0).get("F_TAKE_VISETYPE");
						exchangeInfo.takeVisenNum = list.get(0).get("F_TAKE_VISENUM");
						exchangeInfo.takeStayDate = list.get(0).get("F_TAKE_STAYDATE");
						exchangeInfo.takeEntryDate = list.get(0).get("F_TAKE_ENTRYDATE");
						exchangeInfo.takeEntryPort = list.get(0).get("F_TAKE_ENTRYPORT");
						exchangeInfo.takeReceiveOrg = list.get(0).get("F_TAKE_RECEIVE_ORG");
						exchangeInfo.takeStayWhy = list.get(0).get("F_TAKE_STAYWHY");

						// F_TAKE_OPERATOR, which takeCar writes, is not read back into the object.
						exchangeInfo.takeTime = list.get(0).get("F_TAKE_TIME");
						exchangeInfo.takeType = list.get(0).get("F_TAKE_TYPE");
					}
				}
				catch(Exception x)
				{
					MyLog.e("Take->getTakeInfo()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		return exchangeInfo;
	}
	
	

	/**
	 * 获取领取信息列表
	 * @param filterSql 查询条件
	 * @param filterParams 条件参数
	 * @param startRow 起始行（从0开始）
	 * @param limit 数量
	 * @return 领取信息列表
	 */
	public List<Map<String,String>> getTakeList(String filterSql, String[] filterParams, int startRow, int limit)
	{
		List<Map<String,String>> list = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(mySqlite.open())
		{
			try
			{
				list = null;
				// Reads six columns from the view V_TAKE, newest F_TAKE_TIME first; filterSql and
				// filterParams pass straight through as the where clause and its arguments, and
				// the limit string is built as "startRow,limit", so startRow 20 with limit 10
				// gives "20,10", which in SQLite limit syntax skips 20 rows and returns 10.
				try
				{
					//查询领取信息
					list = mySqlite.query("V_TAKE", new String[]{"F_REG_ID","F_CAR_ID","F_BRAND","F_TAKE_NAME","F_TAKE_TIME","F_IS_UPLOAD"}, filterSql, filterParams, "F_TAKE_TIME DESC", new StringBuilder().append(startRow).append(",").append(limit).toString());
				}
				catch(Exception x)
				{
					MyLog.e("Take->getTakeList()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		// Null means the database could not be opened or the query threw.
		return list;
	}

	
	

	/**
	 * 更新领取信息数据
	 * @param exchangeInfo 交换信息模型
	 * @return 更新结果
	 */
	public boolean updateTakeInfo(ExchangeInfo exchangeInfo)
	{
		// Unlike takeCar, exchangeInfo is dereferenced here without a null check, so callers must
		// pass a non-null object.
		boolean ret = false;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(!mySqlite.open())
			MyLog.v("车辆领取信息修改失败(未能打开数据库),登记序号:" + exchangeInfo.regId);
		else
		{
			try
			{
				ret = false;
				try
				{
					//更新交换表中的领取信息
					mySqlite.clearValues();
					mySqlite.setValue("F_TAKE_CARD_TYPE", exchangeInfo.takeCardType);
					mySqlite.setValue("F_TAKE_CARD_ID", exchangeInfo.takeCardId);
					mySqlite.setValue("F_TAKE_NAME", exchangeInfo.takeName);
					mySqlite.setValue("F_TAKE_SEX", exchangeInfo.takeSex);
					mySqlite.setValue("F_TAKE_NATIONALITY", exchangeInfo.takeNationality);
					mySqlite.setValue("F_TAKE_BIRTHDAY", exchangeInfo.takeBirthday);
					mySqlite.setValue("F_TAKE_TEL", exchangeInfo.takeTel);
					// takeType "0" selects the region and address columns; any other value selects
					// the English name, visa, stay, entry and stay-reason columns. A null takeType
					// throws here, the exception is caught below, and the method returns false.
					if(exchangeInfo.takeType.equals("0"))
					{
						mySqlite.setValue("F_TAKE_REGION", exchangeInfo.takeRegion);
						mySqlite.setValue("F_TAKE_ADDRESS", exchangeInfo.takeAddress);
					}
					else
					{
						mySqlite.setValue("F_TAKE_EN_SURNAME", exchangeInfo.takeEnSurname);
						mySqlite.setValue("F_TAKE_EN_NAME", exchangeInfo.takeEnName);
						mySqlite.setValue("F_TAKE_VISETYPE", exchangeInfo.takeViseType);
						mySqlite.setValue("F_TAKE_VISENUM", exchangeInfo.takeVisenNum);
						mySqlite.setValue("F_TAKE_STAYDATE", exchangeInfo.takeStayDate);
						mySqlite.setValue("F_TAKE_ENTRYDATE", exchangeInfo.takeEntryDate);
						mySqlite.setValue("F_TAKE_ENTRYPORT", exchangeInfo.takeEntryPort);
						mySqlite.setValue("F_TAKE_STAYWHY", exchangeInfo.takeStayWhy);
					}
					// Here a result greater than 0 is required, so when no row matches regId the
					// method returns false. F_TAKE_RECEIVE_ORG, F_TAKE_TIME, F_TAKE_OPERATOR,
					// F_TAKE_TYPE and T_CAR are not touched.
					if(mySqlite.update("T_EXCHANGE", "F_REG_ID=?", new String[]{exchangeInfo.regId})>0)
						ret = true;
					else
						ret = false;
					//显示修改结果信息
					if(ret)
						MyLog.v("车辆领取信息修改成功,登记序号:" + exchangeInfo.regId);
					else
						MyLog.v("车辆领取信息修改失败,登记序号:" + exchangeInfo.regId);
				}
				catch(Exception x)
				{
					MyLog.e("Take->updateTakeInfo()" + x.getMessage());
				}
			}
			finally
			{
				mySqlite.close();
			}
		}
		return ret;
	}

	
	/**
	 * 删除领取信息
	 * @param regId 登记ID
	 * @return 删除结果
	 */
	public boolean deleteTakeInfo(String regId)
	{
		// Undoes takeCar for one registration, using the same transaction, the same negative-only
		// update checks and the same commit-only-if-both-passed order.
		boolean ret = false;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(!mySqlite.open())
			MyLog.v("车辆领取信息删除失败(未能打开数据库),登记序号:" + regId);
		else
		{
			try
			{
				ret = false;
				try
				{
					//启动事务
					mySqlite.beginTransaction();
					//更新交换表中的领取信息
					mySqlite.clearValues();
					// Every take column is blanked to an empty string except F_TAKE_TYPE, which is
					// reset to "0".
					mySqlite.setValue("F_TAKE_CARD_TYPE", "");
					mySqlite.setValue("F_TAKE_CARD_ID", "");
					mySqlite.setValue("F_TAKE_NAME", "");
					mySqlite.setValue("F_TAKE_EN_SURNAME", "");
					mySqlite.setValue("F_TAKE_EN_NAME", "");
					mySqlite.setValue("F_TAKE_SEX", "");
					mySqlite.setValue("F_TAKE_NATIONALITY", "");
					mySqlite.setValue("F_TAKE_BIRTHDAY", "");
					mySqlite.setValue("F_TAKE_REGION", "");
					mySqlite.setValue("F_TAKE_ADDRESS", "");
					mySqlite.setValue("F_TAKE_TEL", "");
					mySqlite.setValue("F_TAKE_VISETYPE", "");
					mySqlite.setValue("F_TAKE_VISENUM", "");
					mySqlite.setValue("F_TAKE_STAYDATE", "");
					mySqlite.setValue("F_TAKE_ENTRYDATE", "");
					mySqlite.setValue("F_TAKE_ENTRYPORT", "");
					mySqlite.setValue("F_TAKE_RECEIVE_ORG", "");
					mySqlite.setValue("F_TAKE_STAYWHY", "");
					mySqlite.setValue("F_TAKE_TIME", "");
					mySqlite.setValue("F_TAKE_OPERATOR", "");
					mySqlite.setValue("F_TAKE_TYPE", "0");
					if(mySqlite.update("T_EXCHANGE", "F_REG_ID=?", new String[]{regId})>=0)
						ret = true;
					else
						ret = false;
					//更新机动车表中的领取信息
					if(ret)
					{
						mySqlite.clearValues();
						// Returns the car to the untaken state that getCarInfo's identifier search
						// filters on, clears the take time and resets F_TAKE_UPLOAD to "0".
						mySqlite.setValue("F_IS_TAKE", "0");
						mySqlite.setValue("F_TAKE_TIME", "");
						mySqlite.setValue("F_TAKE_UPLOAD", "0");
						if(mySqlite.update("T_CAR", "F_REG_ID=?", new String[]{regId})>=0)
							ret = true;
						else
							ret = false;
					}
					//提交事务
					if(ret)
						ret = mySqlite.commitTransaction();
					//显示领取结果信息
					if(ret)
						MyLog.v("车辆领取信息删除成功,登记序号:" + regId);
					else
						MyLog.v("车辆领取信息删除失败,登记序号:" + regId);
				}
				catch(Exception x)
				{
					MyLog.e("Take->deleteTakeInfo()" + x.getMessage());
				}
			}
			finally
			{
				//结束事务(自动判断)
				mySqlite.endTransaction();
				// endTransaction runs even when the commit was skipped because an update failed or
				// an exception was thrown.
				mySqlite.close();
			}
		}
		return ret;
	}

	/**
	 * 根据行政区域ID获取行政区名称
	 * @param regionId 行政区域ID
	 * @return 行政区域名称
	 */
	public String getRegionNameById(String regionId)
	{
		String regionName = "";
		// Reads from a separate region database file rather than vehicle.db3.
		MySqlite mySqlite = MySqlite.getInstance("HDVehicleScrap/database/region.db3");
		if(!mySqlite.open())
			regionName = "";
		else
		{
			try
			{
				//查询行政区域集
				List<Map<String,String>> list = mySqlite.query("T_Region", null, "F_Id=?", new String[]{regionId}, null, null);
				// Takes the trimmed F_Name of the first row whose F_Id matches; if that column is
				// absent, toString throws on null, the exception is logged, and the empty name is
				// kept.
				if(list!=null&&list.size()>0)
					regionName = list.get(0).get("F_Name").toString().trim();
			}
			catch(Exception x)
			{
				MyLog.e("Take->getRegionNameById()" + x.getMessage());
			}
			finally
			{
				mySqlite.close();
			}
		}
		// An empty string is returned for an unknown id, a failed open and an exception alike, so
		// callers cannot tell these cases apart.
		return regionName;
	}
}
