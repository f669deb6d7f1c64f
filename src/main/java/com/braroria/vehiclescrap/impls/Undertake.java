/*
 * Keeps vehicle intake records in a local SQLite database, along with the photos that belong to
 * them on external storage. A record is keyed by a registration id from createCarId and spans up
 * to four tables: T_CAR and T_EXCHANGE are written for every record, while T_ACCIDENT and
 * T_SUSPECT are written only when the car's accident or suspect flag is "1". addUndertake,
 * modifyUndertake and deleteUndertake change those tables inside one transaction and touch photo
 * files only after it commits, and the detail getters read each table back separately. Photos sit
 * in a folder chosen by getSavePhotoPath from characters 13 to 20 of the registration id, with a
 * C, O or A prefix before the id in the file name.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehiclescrap.models.AccidentInfo;
import com.braroria.vehiclescrap.models.CarInfo;
import com.braroria.vehiclescrap.models.ExchangeInfo;
import com.braroria.vehiclescrap.models.SuspectInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 车辆承接
 */
public class Undertake {

	/**
	 * 产生登记流水号
	 */
	public String createCarId(Context context) {
		// The counter lives in a private preferences file and survives restarts. It is not tied to
		// the date, so the three-digit suffix keeps counting across days.
		SharedPreferences spCarId = context.getSharedPreferences("carid",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = spCarId.edit();

		// A missing key reads as 0, so the first id ever produced ends in 001.
		int num = spCarId.getInt("id", 0);
		num++;

		// The counter cycles through 1 to 999. A stored 999 becomes 1000 here and is reset to 1,
		// so the suffix 000 is never produced.
		if (num >= 1000)
			num = 1;

		editor.putInt("id", num);
		// commit writes synchronously before the id is built, so the next call sees the
		// incremented value even if the app stops right after this one.
		editor.commit();

		// The id is company id, short current date, device number and the counter padded to three
		// digits; for example, counter 7 gives suffix 007. Its total length depends on what
		// Settings and MyDateTime return. Later code reads characters 13 to 20 of it, and
		// deletePhoto and getPhoto ignore ids shorter than 24 characters.
		return String.format("%s%s%s%03d",
				Settings.getCompanyId(context), MyDateTime.getNowShort(false),
				Settings.getDeviceNum(context), num);
	}

	/**
	 * 判断登记序号是否已经存在
	 * 
	 * @param carId
	 */
	public boolean isExistCar(String carId) {
		boolean result = false;
		// A null or blank id, a database that fails to open and any query exception all yield
		// false. So false does not prove the id is unused.
		if (carId != null && carId.trim().length() > 0) {
			MySqlite sqlite = MySqlite
					.getInstance("HDVehicleScrap/database/vehicle.db3");
			if (sqlite.open()) {
				try {
					String tabName = "T_CAR";
					String fieldName = "F_REG_ID";
					String whereClause = fieldName + "=?";
					String[] whereArgs = { carId };
					result = sqlite.isExist(tabName, fieldName, whereClause,
							whereArgs);
				} catch (Exception e) {
					MyLog.e("Undertake->isExistCar()" + e.getMessage());
				} finally {
					sqlite.close();
				}
			}
		}
		return result;
	}

	/**
	 * 追加车品牌信息
	 * 
	 * @param brand
	 */
	public void addBrand(String brand) {
		// Blank names are ignored. A name already present in T_Brand is not inserted again, so
		// repeated calls with the same brand leave the table unchanged.
		if (brand != null && brand.trim().length() > 0) {
			MySqlite sqlite = MySqlite
					.getInstance("HDVehicleScrap/database/dic.db3");
			if (sqlite.open()) {
				try {
					String tabName = "T_Brand";
					String fieldName = "F_NAME";
					String whereClause = fieldName + "=?";
					String[] whereArgs = { brand };
					if (!sqlite.isExist(tabName, fieldName, whereClause,
							whereArgs)) {
						String[] columns = { "F_NAME" };
						String selection = null;
						String[] selectionArgs = null;
						String orderBy = "F_ID ASC";
						String limit = null;
						// Every stored name is read only to count the rows. The count becomes the
						// new row's F_ID; for example, with five stored brands the new one gets
						// F_ID 5.
						List<Map<String, String>> list = sqlite.query(tabName,
								columns, selection, selectionArgs,
								orderBy, limit);

						int num = 0;
						if (list != null)
							num = list.size();

						sqlite.clearValues();
						sqlite.setValue("F_NAME", brand);
						sqlite.setValue("F_ID", Integer.toString(num));
						sqlite.insert("T_Brand");
					}
				} catch (Exception e) {
					MyLog.e("Undertake->addBrand()" + e.getMessage());
				} finally {
					sqlite.close();
				}
			}
		}
	}

	/**
	 * 获取行政区域地址
	 * 
	 * @param regionId
	 */
	public String getAddress(String regionId) {
		String address = null;
		// Only six-character ids are looked up. Null or any other length returns an empty string,
		// while a database that cannot be opened returns null.
		if (regionId != null && regionId.trim().length() == 6) {
			MySqlite sqlite = MySqlite
					.getInstance("HDVehicleScrap/database/region.db3");
			if (sqlite.open()) {
				// Set to empty once the database is open, so a lookup that finds nothing or throws
				// returns "" rather than null.
				address = "";
				try {
					String[] columns = { "F_NAME" };
					String selection;
					String[] selectionArgs;
					String orderBy = null;
					String limit = null;
					List<Map<String, String>> list;
					
					selection = "F_ID=?";
					selectionArgs = new String[]{regionId};
					list = sqlite.query("T_Region", columns, selection,
							selectionArgs, orderBy, limit);
					// A return inside try still runs the finally block, so the database is closed
					// on every return path.
					if(list != null && list.size() > 0){
						address = list.get(0).get("F_Name");
						return address;
					}
					
					// Falls back to coarser region codes by zeroing trailing digits. For 110105
					// the ids tried are 110105, then 110100, then 110000, and the first match
					// wins.
					selection = "F_ID=?";
					selectionArgs = new String[]{regionId.substring(0, 4) + "00"};
					list = sqlite.query("T_Region", columns, selection,
							selectionArgs, orderBy, limit);
					if(list != null && list.size() > 0){
						address = list.get(0).get("F_Name");
						return address;
					}
					
					selection = "F_ID=?";
					selectionArgs = new String[]{regionId.substring(0, 2) + "0000"};
					list = sqlite.query("T_Region", columns, selection,
							selectionArgs, orderBy, limit);
					if(list != null && list.size() > 0){
						address = list.get(0).get("F_Name");
						return address;
					}
				} catch (Exception e) {
					MyLog.e("Undertake->getAddress()" + e.getMessage());
				} finally {
					sqlite.close();
				}
			}
		} else {
			address = "";
		}
		return address;
	}

	/**
	 * 新增车辆承接信息
	 * 
	 * @param car
	 * @param exchange
	 * @param accident
	 * @param suspect
	 */
	public boolean addUndertake(CarInfo car, ExchangeInfo exchange,
			AccidentInfo accident, SuspectInfo suspect) {
		boolean result = false;
		// car and exchange are required. accident and suspect are dereferenced only inside
		// branches taken when the matching car flag is "1", so they may be null otherwise.
		// car.accident, car.suspect and exchange.sendType are expected to be non-null because
		// equals is called on them.
		if (car == null || exchange == null)
			return false;

		String sdpath = MyFile.getSDPath();
		// This instance is closed in finally. addBrand then opens the dictionary database through
		// its own instance.
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!sqlite.open())
			return false;
		try {
			result = false;

			// 事务开始
			sqlite.beginTransaction();

			{
				// Each insert below runs only if every earlier step returned true. The first
				// failure therefore skips the remaining inserts and the commit, and endTransaction
				// in finally closes the transaction uncommitted.
				String tabName = "T_CAR";
				sqlite.clearValues();
				sqlite.setValue("F_REG_ID", car.regId);// 登记序号
				sqlite.setValue("F_OWNER", car.owner);//车主信息
				sqlite.setValue("F_CAR_ID", car.carId);// 车牌号码
				sqlite.setValue("F_VIN", car.vin);// 车架号
				sqlite.setValue("F_ENGINE_ID", car.engineId);// 发动机号
				sqlite.setValue("F_TYPE", car.type);// 车辆类型
				sqlite.setValue("F_BRAND", car.brand);// 车辆品牌
				sqlite.setValue("F_COLOR", car.color);// 车身颜色
				sqlite.setValue("F_ACCIDENT", car.accident);// 动用意外保险
				sqlite.setValue("F_SUSPECT", car.suspect);// 后续工作车辆
				sqlite.setValue("F_IS_TAKE", car.isTake);
				sqlite.setValue("F_TAKE_TIME", car.takeTime);
				sqlite.setValue("F_IS_UPLOAD", car.isUpload);// 是否上传
				sqlite.setValue("F_UPLOAD_TIME", car.uploadTime);// 上传时间
				result = sqlite.insert(tabName);
			}

			if (result) {
				String tabName = "T_EXCHANGE";
				sqlite.clearValues();
				sqlite.setValue("F_REG_ID", exchange.regId);// 登记序号
				sqlite.setValue("F_SEND_CARD_TYPE", exchange.sendCardType);// 证件类型
				sqlite.setValue("F_SEND_CARD_ID", exchange.sendCardId);// 证件号码
				sqlite.setValue("F_SEND_SEX", exchange.sendSex);// 性别
				sqlite.setValue("F_SEND_TIME", exchange.sendTime);// 交车时间
				sqlite.setValue("F_SEND_OPERATOR", exchange.sendOperator);// 交车人
				sqlite.setValue("F_SEND_TYPE", exchange.sendType);//国籍信息
				sqlite.setValue("F_SEND_NATIONALITY", exchange.sendNationality);//真实国籍
				sqlite.setValue("F_SEND_TEL", exchange.sendTel);// 联系电话
				sqlite.setValue("F_SEND_RECEIVE_ORG", exchange.sendReceiveOrg);// 签发机关
				sqlite.setValue("F_SEND_BIRTHDAY", exchange.sendBirthday);// 出生日期
				// sendType "0" stores the local name, region and address. "1" stores the joined
				// English surname and name plus the visa and entry fields. Any other value stores
				// neither group and leaves F_SEND_NAME unset.
				if(exchange.sendType.equals("0")){
					sqlite.setValue("F_SEND_NAME", exchange.sendName);//名字
					sqlite.setValue("F_SEND_REGION", exchange.sendRegion);// 所属行政区域
					sqlite.setValue("F_SEND_ADDRESS", exchange.sendAddress);// 详细地址
				}else if(exchange.sendType.equals("1")){
					// Surname and given name are joined with no separator; for example, surname
					// "AB" and name "CD" are stored as "ABCD".
					sqlite.setValue("F_SEND_NAME", exchange.sendEnSurname + exchange.sendEnName);//名字
					sqlite.setValue("F_SEND_EN_SURNAME", exchange.sendEnSurname);//外国名字
					sqlite.setValue("F_SEND_EN_NAME", exchange.sendEnName);//外国名字
					sqlite.setValue("F_SEND_VISETYPE", exchange.sendViseType);//签证种类
					sqlite.setValue("F_SEND_VISENUM", exchange.sendVisenNum);//签证号码
					sqlite.setValue("F_SEND_STAYDATE", exchange.sendStayDate);//停留时间
					sqlite.setValue("F_SEND_ENTRYDATE", exchange.sendEntryDate);//入境时间
					sqlite.setValue("F_SEND_ENTRYPORT", exchange.sendEntryPort);//入境口岸
					sqlite.setValue("F_SEND_STAYWHY", exchange.sendStayWhy);//停留事由
				}
				result = sqlite.insert(tabName);
			}

			// Accident and suspect rows are written only when the car flag is exactly "1".
			// deleteUndertake clears both tables whatever the flags are.
			if (result && car.accident.equals("1")) {
				String tabName = "T_ACCIDENT";
				sqlite.clearValues();
				sqlite.setValue("F_REG_ID", accident.regId);// 登记序号
				sqlite.setValue("F_ACCIDENT_ID", accident.accidentId);// 保险编号
				sqlite.setValue("F_MANAGE_UNIT", accident.manageUnit);// 管理单位
				sqlite.setValue("F_PART", accident.part);// 部位
				sqlite.setValue("F_REPORTER", accident.reporter);// 上报人
				sqlite.setValue("F_REPORT_TIME", accident.reportTime);// 上报时间
				sqlite.setValue("F_UPLOAD_TIME", accident.uploadTime);// 上传时间
				sqlite.setValue("F_COMMENT", accident.comment);// 备注
				result = sqlite.insert(tabName);
			}
			
			if (result && car.suspect.equals("1")) {
				String tabName = "T_SUSPECT";
				sqlite.clearValues();
				sqlite.setValue("F_REG_ID", suspect.regId);// 登记序号
				sqlite.setValue("F_TYPE", suspect.type);// 后续事宜
				sqlite.setValue("F_REPORTER", suspect.reporter);// 上报人
				sqlite.setValue("F_REPORT_TIME", suspect.reportTime);// 上报时间
				sqlite.setValue("F_UPLOAD_TIME", suspect.uploadTime);// 上传时间
				sqlite.setValue("F_COMMENT", suspect.comment);// 备注
				result = sqlite.insert(tabName);
			}

			// The commit happens only after all inserts succeed, and its return value becomes the
			// method result.
			if (result) {
				result = sqlite.commitTransaction();
			}

			// Photo files are moved only after the rows are committed, so a failed save leaves the
			// captured images at their source paths.
			if (result) {
				// 保存现场照片
				if (car.photo != null && car.photo.length() > 0) {
					// This is the same folder getSavePhotoPath builds for non-history records: SD
					// root, HDVehicleScrap/photo/, characters 13 to 20 of the registration id,
					// then a separator. An id shorter than 21 characters makes subSequence throw,
					// which the catch below logs.
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", car.regId.subSequence(13,
									21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(car.photo)) {
						// The prefixes C, O and A tell the three photos of one record apart.
						// deletePhoto and getPhoto build file names with the same prefixes.
						String file = String.format("%s%s.jpg", path, "C" + car.regId);
						MyFile.moveFile(car.photo, file);
					}
				}

				// 保存托运人证件照片
				if (exchange.sendPhoto != null && exchange.sendPhoto.length() > 0) {
					// The folder and file name come from exchange.regId rather than car.regId, so
					// both are expected to hold the same registration id.
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", exchange.regId
									.subSequence(13, 21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(exchange.sendPhoto)) {
						String file = String.format("%s%s.jpg", path, "O" + exchange.regId);
						MyFile.moveFile(exchange.sendPhoto, file);
					}
				}

				// 保存保险证明照片
				if (car.accident.equals("1") && accident.photo != null
						&& accident.photo.length() > 0) {
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", accident.regId
									.subSequence(13, 21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(accident.photo)) {
						String file = String.format("%s%s.jpg", path, "A" + accident.regId);
						MyFile.moveFile(accident.photo, file);
					}
				}

				MyLog.v("车辆承接登记成功,登记序号:" + car.regId + ",车牌号码:" + car.carId);
			} else{
				MyLog.v("车辆承接登记失败,登记序号:" + car.regId + ",车牌号码:" + car.carId);
			}
		} catch (Exception e) {
			MyLog.e("Undertake->addUndertake()" + e.getMessage());
		} finally {
			// endTransaction and close run on success, failure and exception alike. addBrand then
			// runs whatever the outcome.
			sqlite.endTransaction();
			sqlite.close();

			// 追加车品牌信息
			addBrand(car.brand);
		}

		return result;
	}

	/**
	 * 删除车辆承接信息
	 * 
	 * @param regId
	 * @param isHistory
	 */
	public boolean deleteUndertake(String regId, boolean isHistory) {
		// regId is not validated here. deletePhoto ignores ids shorter than 24 characters.
		boolean result = false;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				result = false;

				sqlite.beginTransaction();
				{
					String tableName = "T_CAR";
					String whereClause = "F_REG_ID=?";
					String[] whereArgs = { regId };
					// A count of zero still counts as success, so a record with no accident or
					// suspect row, or no row at all, deletes without error. Only a negative return
					// from delete stops the chain.
					int ret = sqlite.delete(tableName, whereClause, whereArgs);
					if (ret >= 0)
						result = true;
					else
						result = false;
				}

				if (result) {
					String tableName = "T_EXCHANGE";
					String whereClause = "F_REG_ID=?";
					String[] whereArgs = { regId };
					int ret = sqlite.delete(tableName, whereClause, whereArgs);
					if (ret >= 0)
						result = true;
					else
						result = false;
				}
				
				if (result) {
					String tableName = "T_ACCIDENT";
					String whereClause = "F_REG_ID=?";
					String[] whereArgs = { regId };
					int ret = sqlite.delete(tableName, whereClause, whereArgs);
					if (ret >= 0)
						result = true;
					else
						result = false;
				}
				
				if (result) {
					String tableName = "T_SUSPECT";
					String whereClause = "F_REG_ID=?";
					String[] whereArgs = { regId };
					int ret = sqlite.delete(tableName, whereClause, whereArgs);
					if (ret >= 0)
						result = true;
					else
						result = false;
				}

				// Photos are removed only after the deletions commit, from the history or photo
				// folder that isHistory selects.
				if (result) {
					result = sqlite.commitTransaction();
				}

				if (result) {
					deletePhoto(regId, isHistory);
					MyLog.v("车辆承接信息删除成功,登记序号:" + regId);
				}else{
					MyLog.v("车辆承接信息删除失败,登记序号:" + regId);
				}
			} catch (Exception e) {
				MyLog.e("Undertake->deleteUndertake()" + e.getMessage());
			} finally {
				sqlite.endTransaction();
				sqlite.close();
			}
		}

		return result;
	}

	/**
	 * 删除照片
	 * 
	 * @param regId
	 * @param isHistory
	 */
	public void deletePhoto(String regId, boolean isHistory) {
		// Ids shorter than 24 characters after trimming are ignored. The C, O and A file names are
		// each passed to deleteFile without first checking whether the file exists.
		if (regId != null && regId.trim().length() >= 24) {
			String file = String.format("%s%s.jpg",
					getSavePhotoPath(regId, isHistory), "C" + regId);
			MyFile.deleteFile(file);
			file = String.format("%s%s.jpg",
					getSavePhotoPath(regId, isHistory), "O" + regId);
			MyFile.deleteFile(file);
			file = String.format("%s%s.jpg",
					getSavePhotoPath(regId, isHistory), "A" + regId);
			MyFile.deleteFile(file);
		}
	}

	/**
	 * 返回记录列表
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @param starRowIndex
	 * @param endRowIndex
	 */
	public List<Map<String, String>> getUndertakeList(String selection,
			String[] selectionArgs, int starRowIndex, int endRowIndex) {
		// Stays null when the database cannot be opened or the query throws.
		List<Map<String, String>> list = null;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				String[] columns = { "F_REG_ID", "F_CAR_ID", "F_OWNER",
						"F_BRAND", "F_TYPE", "F_ACCIDENT", "F_SUSPECT" };
				String orderBy = "F_REG_ID DESC";
				// SQLite reads a limit written as a,b as offset a and count b, so endRowIndex acts
				// as a row count. For example, 20 and 10 return rows 21 to 30 of the descending
				// order.
				String limit = String.valueOf(starRowIndex) + "," + endRowIndex;
				list = sqlite.query("T_CAR", columns, selection, selectionArgs,
						orderBy, limit);
			} catch (Exception e) {
				MyLog.e("Undertake->getUndertakeList()" + e.getMessage());
			} finally {
				sqlite.close();
			}
		}
		return list;
	}

	/**
	 * 获取车辆历史承接详细信息
	 * 
	 * @param carId
	 */
	public CarInfo getHistoryDetails(String carId) {
		CarInfo car = null;
		if (carId != null && carId.trim().length() > 0) {
			MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
			if (sqlite.open()) {
				try {
					String table = "T_CAR";
					String[] columns = null;
					// Looks the car up by plate number rather than registration id. When several
					// records share the plate, only the first row returned is used, and no
					// ordering is applied.
					String selection = "F_CAR_ID=?";
					String[] selectionArgs = { carId };
					String orderBy = null;
					String limit = null;
					List<Map<String, String>> list = sqlite.query(table,
							columns, selection, selectionArgs,
							orderBy, limit);
					if (list != null && list.size() > 0) {
						car = new CarInfo();
						car.regId = list.get(0).get("F_REG_ID");
						car.owner = list.get(0).get("F_OWNER");
						car.carId = list.get(0).get("F_CAR_ID");
						car.vin = list.get(0).get("F_VIN");
						car.engineId = list.get(0).get("F_ENGINE_ID");
						car.type = list.get(0).get("F_TYPE");
						car.brand = list.get(0).get("F_BRAND");
						car.color = list.get(0).get("F_COLOR");
						car.accident = list.get(0).get("F_ACCIDENT");
						car.suspect = list.get(0).get("F_SUSPECT");
						car.isTake = list.get(0).get("F_IS_TAKE");
						car.takeTime = list.get(0).get("F_TAKE_TIME");
						car.isUpload = list.get(0).get("F_IS_UPLOAD");
						car.uploadTime = list.get(0).get("F_UPLOAD_TIME");
						
						// Any isUpload other than "0" points to the history folder; for example,
						// "1" gives SD root plus HDVehicleScrap/history/. Only the C photo path is
						// filled in, and the file may not exist. A null isUpload throws here, and
						// the catch returns car without a photo path.
						String path = getSavePhotoPath(car.regId, !car.isUpload.equals("0"));
						car.photo = String.format("%s%s.jpg", path, "C" + car.regId);
					}
				} catch (Exception e) {
					MyLog.e("Undertake->getHistoryDetails()" + e.getMessage());
				} finally {
					sqlite.close();
				}
			}
		}
		return car;
	}

	/**
	 * 获取车辆信息
	 * 
	 * @param regId
	 */
	public CarInfo getUndertakeCarDetail(String regId) {
		// Unlike getHistoryDetails, this leaves car.photo unset, and regId goes to the query
		// unchecked.
		CarInfo car = null;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				String table = "T_CAR";
				String[] columns = null;
				String selection = "F_REG_ID=?";
				String[] selectionArgs = { regId };
				String orderBy = null;
				String limit = null;
				List<Map<String, String>> list = sqlite.query(table, columns,
						selection, selectionArgs, orderBy, limit);
				if (list != null && list.size() > 0) {
					car = new CarInfo();
					car.regId = list.get(0).get("F_REG_ID");
					car.owner = list.get(0).get("F_OWNER");
					car.carId = list.get(0).get("F_CAR_ID");
					car.vin = list.get(0).get("F_VIN");
					car.engineId = list.get(0).get("F_ENGINE_ID");
					car.type = list.get(0).get("F_TYPE");
					car.brand = list.get(0).get("F_BRAND");
					car.color = list.get(0).get("F_COLOR");
					car.accident = list.get(0).get("F_ACCIDENT");
					car.suspect = list.get(0).get("F_SUSPECT");
					car.isTake = list.get(0).get("F_IS_TAKE");
					car.takeTime = list.get(0).get("F_TAKE_TIME");
					car.isUpload = list.get(0).get("F_IS_UPLOAD");
					car.uploadTime = list.get(0).get("F_UPLOAD_TIME");
				}
			} catch (Exception e) {
				MyLog.e("Undertake->getUndertakeCarDetail()" + e.getMessage());
			} finally {
				sqlite.close();
			}
		}
		return car;
	}

	/**
	 * 获取车辆承接交车人详细信息
	 * 
	 * @param regId
	 */
	public ExchangeInfo getUndertakeExchangeDetail(String regId) {
		ExchangeInfo exchange = null;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				String table = "T_EXCHANGE";
				String[] columns = null;
				String selection = "F_REG_ID=?";
				String[] selectionArgs = { regId };
				String orderBy = null;
				String limit = null;
				List<Map<String, String>> list = sqlite.query(table, columns,
						selection, selectionArgs, orderBy, limit);
				if (list != null && list.size() > 0) {
					exchange = new ExchangeInfo();
					// Any F_SEND_TYPE other than "0", not only "1", reads the foreign-name and
					// visa columns. F_SEND_NAME is read only for "0", so foreign records come back
					// with sendName unset.
					if (list.get(0).get("F_SEND_TYPE").equals("0")) {
						exchange.sendName = list.get(0).get("F_SEND_NAME");
						exchange.sendRegion = list.get(0)
								.get("F_SEND_REGION");
						exchange.sendAddress = list.get(0)
								.get("F_SEND_ADDRESS");
					}else{
						exchange.sendEnSurname = list.get(0).get("F_SEND_EN_SURNAME");
						exchange.sendEnName = list.get(0).get("F_SEND_EN_NAME");
						exchange.sendViseType = list.get(0).get("F_SEND_VISETYPE");
						exchange.sendVisenNum = list.get(0).get("F_SEND_VISENUM");
						exchange.sendStayDate = list.get(0).get("F_SEND_STAYDATE");
						exchange.sendEntryDate = list.get(0).get("F_SEND_ENTRYDATE");
						exchange.sendEntryPort = list.get(0).get("F_SEND_ENTRYPORT");
						exchange.sendStayWhy = list.get(0).get("F_SEND_STAYWHY");
					}
					// These columns are read for every sender type. sendPhoto is never filled from
					// the database.
					exchange.sendBirthday = list.get(0).get("F_SEND_BIRTHDAY");
					exchange.sendNationality = list.get(0).get("F_SEND_NATIONALITY");
					exchange.regId = list.get(0).get("F_REG_ID");
					exchange.sendCardType = list.get(0).get("F_SEND_CARD_TYPE");
					exchange.sendCardId = list.get(0).get("F_SEND_CARD_ID");
					exchange.sendSex = list.get(0).get("F_SEND_SEX");
					exchange.sendType = list.get(0).get("F_SEND_TYPE");
					exchange.sendTel = list.get(0).get("F_SEND_TEL");
					exchange.sendTime = list.get(0).get("F_SEND_TIME");
					exchange.sendOperator = list.get(0).get("F_SEND_OPERATOR");
				}
			} catch (Exception e) {
				MyLog.e("Undertake->getUndertakeExchangeDetail()"
						+ e.getMessage());
			} finally {
				sqlite.close();
			}
		}
		return exchange;
	}

	/**
	 * 获取车辆意外保险详细信息
	 * 
	 * @param regId
	 */
	public AccidentInfo getUndertakeAccidentDetail(String regId) {
		AccidentInfo accident = null;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				String table = "T_ACCIDENT";
				String[] columns = null;
				String selection = "F_REG_ID=?";
				String[] selectionArgs = { regId };
				String orderBy = null;
				String limit = null;
				List<Map<String, String>> list = sqlite.query(table, columns,
						selection, selectionArgs, orderBy, limit);
				// Returns null when no T_ACCIDENT row exists, which is expected when the car's
				// accident flag is not "1". The photo field is not set.
				if (list != null && list.size() > 0) {
					accident = new AccidentInfo();
					accident.regId = list.get(0).get("F_REG_ID");
					accident.accidentId = list.get(0)
							.get("F_ACCIDENT_ID");
					accident.manageUnit = list.get(0)
							.get("F_MANAGE_UNIT");
					accident.part = list.get(0).get("F_PART");
					accident.reporter = list.get(0).get("F_REPORTER");
					accident.reportTime = list.get(0)
							.get("F_REPORT_TIME");
					accident.uploadTime = list.get(0)
							.get("F_UPLOAD_TIME");
					accident.comment = list.get(0).get("F_COMMENT");
				}
			} catch (Exception e) {
				MyLog.e("Undertake->getUndertakeAccidentDetail()"
						+ e.getMessage());
			} finally {
				sqlite.close();
			}
		}
		return accident;
	}
	
	/**
	 * 获取车辆后续工作详细信息
	 * 
	 * @param regId
	 */
	public SuspectInfo getUndertakeSuspectDetail(String regId) {
		SuspectInfo suspect = null;
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (sqlite.open()) {
			try {
				String table = "T_SUSPECT";
				String[] columns = null;
				String selection = "F_REG_ID=?";
				String[] selectionArgs = { regId };
				String orderBy = null;
				String limit = null;
				List<Map<String, String>> list = sqlite.query(table, columns,
						selection, selectionArgs, orderBy, limit);
				// Returns null when no T_SUSPECT row exists, for example when the suspect flag was
				// never "1".
				if (list != null && list.size() > 0) {
					suspect = new SuspectInfo();
					suspect.regId = list.get(0).get("F_REG_ID");
					suspect.type = list.get(0).get("F_TYPE");
					suspect.reporter = list.get(0).get("F_REPORTER");
					suspect.reportTime = list.get(0)
							.get("F_REPORT_TIME");
					suspect.uploadTime = list.get(0)
							.get("F_UPLOAD_TIME");
					suspect.comment = list.get(0).get("F_COMMENT");
				}
			} catch (Exception e) {
				MyLog.e("Undertake->getUndertakeSuspectDetail()"
						+ e.getMessage());
			} finally {
				sqlite.close();
			}
		}
		return suspect;
	}

	/**
	 * 保存车辆承接修改信息
	 * 
	 * @param car
	 * @param exchange
	 * @param accident
	 * @param suspect
	 */
	public boolean modifyUndertake(CarInfo car, ExchangeInfo exchange,
			AccidentInfo accident, SuspectInfo suspect) {
		// Same preconditions as addUndertake. The registration id is never changed; it only
		// selects the rows to update.
		boolean result = false;
		if (car == null || exchange == null)
			return false;

		String sdpath = MyFile.getSDPath();
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!sqlite.open())
			return false;
		try {
			result = false;

			sqlite.beginTransaction();

			{
				// Only the descriptive columns are updated. F_IS_TAKE, F_TAKE_TIME, F_IS_UPLOAD
				// and F_UPLOAD_TIME keep their stored values.
				String tabName = "T_CAR";
				sqlite.clearValues();
				sqlite.setValue("F_OWNER", car.owner);//车主信息
				sqlite.setValue("F_CAR_ID", car.carId);// 车牌号码
				sqlite.setValue("F_VIN", car.vin);// 车架号
				sqlite.setValue("F_ENGINE_ID", car.engineId);
				sqlite.setValue("F_TYPE", car.type);// 车辆类型
				sqlite.setValue("F_BRAND", car.brand);// 车辆品牌
				sqlite.setValue("F_COLOR", car.color);// 车身颜色
				sqlite.setValue("F_ACCIDENT", car.accident);// 动用意外保险
				sqlite.setValue("F_SUSPECT", car.suspect);// 后续工作车辆
				String whereClause = "F_REG_ID=?";
				String[] whereArgs = { car.regId };
				int ret = sqlite.update(tabName, whereClause, whereArgs);
				// An update that matches zero rows still counts as success, so a missing T_CAR row
				// does not stop the chain.
				if (ret >= 0) {
					result = true;
				} else {
					result = false;
				}
			}

			if (result) {
				String tabName = "T_EXCHANGE";
				sqlite.clearValues();
				// Unlike the insert, both the local and the foreign field groups are written
				// whatever sendType is, so the other group is overwritten with whatever the
				// exchange object holds. F_SEND_TIME, F_SEND_OPERATOR and F_SEND_RECEIVE_ORG are
				// not written and keep their stored values.
				sqlite.setValue("F_SEND_CARD_TYPE", exchange.sendCardType);
				sqlite.setValue("F_SEND_CARD_ID", exchange.sendCardId);
				sqlite.setValue("F_SEND_SEX", exchange.sendSex);
				sqlite.setValue("F_SEND_TYPE", exchange.sendType);//国籍信息
				sqlite.setValue("F_SEND_NATIONALITY", exchange.sendNationality);//真实国籍
				sqlite.setValue("F_SEND_TEL", exchange.sendTel);
				sqlite.setValue("F_SEND_BIRTHDAY", exchange.sendBirthday);// 出生日期
				sqlite.setValue("F_SEND_REGION", exchange.sendRegion);// 所属行政区域
				sqlite.setValue("F_SEND_ADDRESS", exchange.sendAddress);// 详细地址
				
				sqlite.setValue("F_SEND_EN_SURNAME", exchange.sendEnSurname);//外国名字
				sqlite.setValue("F_SEND_EN_NAME", exchange.sendEnName);//外国名字
				sqlite.setValue("F_SEND_VISETYPE", exchange.sendViseType);//签证种类
				sqlite.setValue("F_SEND_VISENUM", exchange.sendVisenNum);//签证号码
				sqlite.setValue("F_SEND_STAYDATE", exchange.sendStayDate);//停留时间
				sqlite.setValue("F_SEND_ENTRYDATE", exchange.sendEntryDate);//入境时间
				sqlite.setValue("F_SEND_ENTRYPORT", exchange.sendEntryPort);//入境口岸
				sqlite.setValue("F_SEND_STAYWHY", exchange.sendStayWhy);//停留事由
				
				if(exchange.sendType.equals("0")){
					sqlite.setValue("F_SEND_NAME", exchange.sendName);//名字
				}else if(exchange.sendType.equals("1")){
					sqlite.setValue("F_SEND_NAME", exchange.sendEnSurname + exchange.sendEnName);//名字
				}
				String whereClause = "F_REG_ID=?";
				String[] whereArgs = { car.regId };
				int ret = sqlite.update(tabName, whereClause, whereArgs);
				if (ret >= 0) {
					result = true;
				} else {
					result = false;
				}
			}

			// Insert or update. An existing row gets only the number, unit, part and comment
			// changed, keeping its reporter and times. A missing row is created with reporter,
			// times and id taken from accident as well.
			if (result && car.accident.equals("1")) {
				String tabName = "T_ACCIDENT";
				sqlite.clearValues();
				sqlite.setValue("F_ACCIDENT_ID", accident.accidentId);// 保险编号
				sqlite.setValue("F_MANAGE_UNIT", accident.manageUnit);// 管理单位
				sqlite.setValue("F_PART", accident.part);// 部位
				sqlite.setValue("F_COMMENT", accident.comment);// 备注

				String whereClause2 = "F_REG_ID=?";
				String[] whereArgs2 = { car.regId };
				if (!sqlite.isExist(tabName, "F_REG_ID", whereClause2,
						whereArgs2)) {
					sqlite.setValue("F_REG_ID", accident.regId);// 登记序号
					sqlite.setValue("F_REPORTER", accident.reporter);// 上报人
					sqlite.setValue("F_REPORT_TIME", accident.reportTime);// 上报时间
					sqlite.setValue("F_UPLOAD_TIME", accident.uploadTime);// 上传时间
					result = sqlite.insert(tabName);
				} else {
					String whereClause = "F_REG_ID=?";
					String[] whereArgs = { car.regId };
					int ret = sqlite.update(tabName, whereClause, whereArgs);
					if (ret >= 0) {
						result = true;
					} else {
						result = false;
					}
				}
			} else if (result) {
				// When the accident flag is not "1", any existing accident row is deleted. Its "A"
				// photo is deleted once the change is committed.
				String tabName = "T_ACCIDENT";
				String whereClause = "F_REG_ID=?";
				String[] whereArgs = { car.regId };
				if (sqlite.isExist(tabName, "F_REG_ID", whereClause, whereArgs)) {
					int ret = sqlite.delete(tabName, whereClause, whereArgs);
					if (ret >= 0) {
						result = true;
					} else {
						result = false;
					}
				}
			}
			
			// Same insert-or-update pattern as the accident block, keyed on car.regId. An update
			// changes only type and comment.
			if (result && car.suspect.equals("1")) {
				String tabName = "T_SUSPECT";
				sqlite.clearValues();
				sqlite.setValue("F_TYPE", suspect.type);
				sqlite.setValue("F_COMMENT", suspect.comment);// 备注

				String whereClause = "F_REG_ID=?";
				String[] whereArgs = { car.regId };
				if (sqlite.isExist(tabName, "F_REG_ID", whereClause,
						whereArgs)) {
					int ret = sqlite.update(tabName, whereClause, whereArgs);
					if (ret >= 0) {
						result = true;
					} else {
						result = false;
					}
				} else {
					sqlite.setValue("F_REG_ID", suspect.regId);// 登记序号
					sqlite.setValue("F_REPORTER", suspect.reporter);// 上报人
					sqlite.setValue("F_REPORT_TIME", suspect.reportTime);// 上报时间
					sqlite.setValue("F_UPLOAD_TIME", suspect.uploadTime);// 上传时间
					result = sqlite.insert(tabName);
				}
			} else if (result) {
				// When the suspect flag is not "1", an existing suspect row is removed. No suspect
				// photo is handled in the file steps below.
				String tabName = "T_SUSPECT";
				String whereClause = "F_REG_ID=?";
				String[] whereArgs = { car.regId };
				if (sqlite.isExist(tabName, "F_REG_ID", whereClause, whereArgs)) {
					int ret = sqlite.delete(tabName, whereClause, whereArgs);
					if (ret >= 0) {
						result = true;
					} else {
						result = false;
					}
				}
			}
			
			if(result){
				result = sqlite.commitTransaction();
			}
			
			// The photo steps match addUndertake, except that the insurance proof is copied rather
			// than moved, which leaves its source file in place.
			if (result) {
				// 保存现场照片
				if (car.photo != null && car.photo.length() > 0) {
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", car.regId.subSequence(13,
									21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(car.photo)) {
						String file = String.format("%s%s.jpg", path, "C" + car.regId);
						MyFile.moveFile(car.photo, file);
					}
				}

				// 保存托运人证件照片
				if (exchange.sendPhoto != null && exchange.sendPhoto.length() > 0) {
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", exchange.regId
									.subSequence(13, 21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(exchange.sendPhoto)) {
						String file = String.format("%s%s.jpg", path, "O" + exchange.regId);
						MyFile.moveFile(exchange.sendPhoto, file);
					}
				}

				// 保存保险证明照片
				if (car.accident.equals("1") && accident.photo != null
						&& accident.photo.length() > 0) {
					String path = String.format("%s%s%s%s", sdpath,
							"HDVehicleScrap/photo/", accident.regId
									.subSequence(13, 21), File.separator);
					if (!MyFile.isExistPath(path)) {
						MyFile.createDirectory(path);
					}
					if (MyFile.isExistFile(accident.photo)) {
						String file = String.format("%s%s.jpg", path, "A" + accident.regId);
						MyFile.copyFile(accident.photo, file);
					}
				} else if (!car.accident.equals("1")) {
					MyFile.deleteFile(String.format("%s%s.jpg",
							getSavePhotoPath(car.regId, false), "A" + car.regId));
				}

				MyLog.v("车辆承接信息修改成功,登记序号:" + car.regId + ",车牌号码:" + car.carId);
			} else{
				MyLog.v("车辆承接信息修改失败,登记序号:" + car.regId + ",车牌号码:" + car.carId);
			}
		} catch (Exception e) {
			MyLog.e("Undertake->modifyUndertake()" + e.getMessage());
		} finally {
			sqlite.endTransaction();
			sqlite.close();

			// 追加车品牌信息
			addBrand(car.brand);
		}

		return result;
	}

	/**
	 * 获取照片
	 * 
	 * @param regId
	 * @param isHistory
	 * @param head
	 */
	public Bitmap getPhoto(String regId, boolean isHistory, String head) {
		// head is the file-name prefix, such as C, O or A as used by the save paths. Ids shorter
		// than 24 characters return null, and so does a missing file or one BitmapFactory cannot
		// decode.
		if (regId == null || regId.length() < 24)
			return null;
		Bitmap photo = null;
		try {
			String path = getSavePhotoPath(regId, isHistory);
			String file = String.format("%s%s.jpg", path, head + regId);
			if (MyFile.isExistFile(file)) {
				photo = BitmapFactory.decodeFile(file);
			}
		} catch (Exception e) {
			MyLog.e("Undertake->getPhoto()" + e.getMessage());
		}
		return photo;
	}

	/**
	 * 获取照片的本地完整存放路径
	 * 
	 * @param regId
	 * @param isHistory
	 */
	public String getSavePhotoPath(String regId, boolean isHistory) {
		// isHistory chooses between the history and photo folders. Both use characters 13 to 20 of
		// regId as the subfolder; for example, isHistory false gives SD root,
		// HDVehicleScrap/photo/, those eight characters and a separator. regId must be at least 21
		// characters long or subSequence throws, and this method has no try block, so callers
		// receive the exception.
		String folder = "HDVehicleScrap/photo/";
		if (isHistory) {
			folder = "HDVehicleScrap/history/";
		}
		String path = String.format("%s%s%s%s", MyFile.getSDPath(), folder,
				regId.subSequence(13, 21), File.separator);
		return path;
	}

}
