/*
 * Uploads locally stored scrap-vehicle intake records to a web service one registration id at a
 * time, then marks each one uploaded in the local SQLite database and moves its photos into a
 * history folder. run drives the batch: it connects through CallWebservice, calls upload for each
 * id, and reports progress, a final tally or an abort through the wrapper's runMessage,
 * stateChanged and stopMessage. upload gets its payload from getJson, which reads the T_CAR row
 * and the related T_EXCHANGE, T_ACCIDENT and T_SUSPECT rows into an UploadInfo, embeds photos as
 * Base64, and Base64-encodes the Gson JSON. getJson closes its database handle before upload opens
 * another one for the updates.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.models.UploadInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 上传承接车辆信息
 */
public class UploadCar implements Runnable {

	/**
	 * Context
	 */
	private Context context = null;
	/**
	 * Webservice封装
	 */
	private CallWebservice ws = null;
	/**
	 * 上传列表
	 */
	private List<String> uploadList = null;

	/**
	 * 上传承接车辆信息
	 * 
	 * @param context
	 *            Context
	 * @param handler
	 *            Handler
	 * @param uploadList
	 *            上传列表
	 */
	public UploadCar(Context context, Handler handler, List<String> uploadList) {
		this.context = context;
		this.uploadList = uploadList;
		// The handler is used only to build the CallWebservice wrapper, and run sends every
		// progress and state report through that wrapper.
		this.ws = new CallWebservice(context, handler);
	}

	@Override
	public void run() {
		// State 0 is reported before any check, so listeners see a start even when the list turns
		// out to be empty. The branches below then end with stateChanged(-1) or stateChanged(1,
		// count), followed by stopMessage.
		this.ws.stateChanged(0);
		if (this.uploadList != null && this.uploadList.size() > 0) {
			this.ws.runMessage("正在连接网络...");
			if (this.ws.connect()) {
				this.ws.runMessage("开始上传...");
				// wsRet keeps the code of the last processed id. Because the loop breaks only on
				// 3, 4 or 5, the check after the loop tells a break apart from a finished pass.
				int wsRet = 0;
				int uploadCount = 0;
				int carCount = this.uploadList.size();
				try {
					for (int i = 0; i < carCount; i++) {
						this.ws.runMessage(String.format("正在上传承接车辆信息(%d/%d)...",
								i + 1, carCount));
						// upload catches its own exceptions and returns a code: 0 uploaded and
						// recorded, 1 no payload, 2 database not opened, 3 to 5 server-side
						// registration states, 6 format rejected, 9 anything else. Only 0 is
						// counted. The codes 1, 2, 6 and 9 count as failures, and the loop moves
						// on to the next id.
						wsRet = upload(this.context, this.uploadList.get(i));
						if (wsRet == 0) {
							// 上传成功
							uploadCount++;
						} else if (wsRet == 3) {
							// 软件未注册
							this.ws.stateChanged(-1);
							this.ws.stopMessage("软件未注册");
							break;
						} else if (wsRet == 4) {
							// 软件已停用
							this.ws.stateChanged(-1);
							this.ws.stopMessage("软件已停用");
							break;
						} else if (wsRet == 5) {
							// SIM卡未注册
							this.ws.stateChanged(-1);
							this.ws.stopMessage("SIM卡未注册");
							break;
						}
					}
					// An abort has already sent its own stopMessage, so the summary is skipped.
					if (wsRet == 3 || wsRet == 4 || wsRet == 5) {
						return;
					}
					// Example: with 3 ids where the second returns 6, the message reads total 3,
					// success 2, failure 1, and the state is stateChanged(1, 2).
					String message = String.format("共上传 %s 条承接车辆信息 ,成功 %s 条,"
							+ "失败 %s 条", carCount, uploadCount, carCount
							- uploadCount);
					MyLog.v(message);
					this.ws.stateChanged(1, uploadCount);
					this.ws.stopMessage(message);
				} catch (Exception x) {
					MyLog.e("UploadCar->run()" + x.getMessage());
					this.ws.stateChanged(-1);
					this.ws.stopMessage(x.getMessage());
				} finally {
					// Clearing the list makes a second run of the same instance take the
					// empty-list branch instead of uploading again. This happens on abort,
					// completion and exception alike.
					this.uploadList = null;
				}
			} else {
				this.ws.stateChanged(-1);
				this.ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		} else {
			this.ws.stateChanged(-1);
			this.ws.stopMessage("没有待上传的承接车辆信息");
		}
	}

	/**
	 * 上传承接车辆信息
	 * 
	 * @param regId
	 *            登记序号
	 * @return 0:上传成功,9:上传失败
	 */
	private int upload(Context context, String regId) {
		// ret starts at 9, so any path that does not set it, including a caught exception, reports
		// a generic failure.
		int ret = 9;
		MySqlite db = null;
		try {
			String jsonCar = getJson(regId);
			// getJson returns an empty string for a blank id, a missing T_CAR row or a missing
			// T_EXCHANGE row. All three end here as code 1, without calling the server.
			if (jsonCar == null || jsonCar.trim().length() <= 0) {
				MyLog.e("UploadCar->upload()上传失败,承接车辆信息为空");
				return 1;
			} else {
				// NODB is the marker getJson returns when the database cannot be opened.
				if (jsonCar.equals("NODB")) {
					MyLog.e("UploadCar->upload()上传失败,未能打开数据库");
					return 2;
				} else {
					// A null result makes equals throw, and the catch below turns that into 9.
					String result = this.ws.call("uploadCar", "jsonCar",
							jsonCar);
					// The database is opened only after the web call. Only a result of 0 together
					// with a successful open leads to the local updates. If the server returns 0
					// but open fails, no other result branch matches and ret stays 9.
					db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
					if (result.equals("0") && db.open()) {
						// 更新本地数据库
						// 转义单引号,防止SQL注入
						String sqlRegId = regId.replace("'", "''");
						// The steps are chained on execRet, so the first false skips the rest.
						// commitTransaction is reached only when all five UPDATE statements report
						// success, and the photos move only after a successful commit.
						db.beginTransaction();
						boolean execRet = db.execSQL("UPDATE T_CAR SET "
								+ "F_IS_UPLOAD='1',F_UPLOAD_TIME='"
								+ MyDateTime.getNowShort(true)
								+ "' WHERE F_REG_ID='" + sqlRegId + "'");
						if (execRet) {
							execRet = db.execSQL("UPDATE T_CAR SET "
									+ "F_TAKE_UPLOAD='1' WHERE F_IS_TAKE='1' "
									+ "AND F_REG_ID='" + sqlRegId + "'");
						}
						if (execRet) {
							execRet = db.execSQL("UPDATE T_EXCHANGE SET "
									+ "F_UPLOAD_TIME='"
									+ MyDateTime.getNowShort(true)
									+ "' WHERE F_REG_ID='" + sqlRegId + "'");
						}
						if (execRet) {
							execRet = db.execSQL("UPDATE T_ACCIDENT SET "
									+ "F_UPLOAD_TIME='"
									+ MyDateTime.getNowShort(true)
									+ "' WHERE F_REG_ID='" + sqlRegId + "'");
						}
						if (execRet) {
							execRet = db.execSQL("UPDATE T_SUSPECT SET "
									+ "F_UPLOAD_TIME='"
									+ MyDateTime.getNowShort(true)
									+ "' WHERE F_REG_ID='" + sqlRegId + "'");
						}
						if (execRet) {
							execRet = db.commitTransaction();
						}
						if (execRet) {
							// 保存照片到历史记录中
							String sdPath = MyFile.getSDPath();
							// getJson has already applied this same slice of characters 13 to 20,
							// so any id that reaches this line is at least 21 characters long.
							String photoDir = regId.substring(13, 21);
							String srcPhotoPath = sdPath
									+ "HDVehicleScrap/photo/" + photoDir + "/";
							String destPhotoPath = sdPath
									+ "HDVehicleScrap/history/";
							// Both folder levels are created if absent before any photo is moved
							// into them.
							if (!MyFile.isExistPath(destPhotoPath)) {
								MyFile.createDirectory(destPhotoPath);
							}
							destPhotoPath += photoDir + "/";
							if (!MyFile.isExistPath(destPhotoPath)) {
								MyFile.createDirectory(destPhotoPath);
							}
							// The C, A and O prefixes match the car, accident and exchange sender
							// photos that getJson embedded. Each one is moved only if present, so
							// a missing photo does not fail the upload.
							String photoName = "C" + regId + ".jpg";
							if (MyFile.isExistFile(srcPhotoPath + photoName)) {
								MyFile.moveFile(srcPhotoPath + photoName,
										destPhotoPath + photoName);
							}
							photoName = "A" + regId + ".jpg";
							if (MyFile.isExistFile(srcPhotoPath + photoName)) {
								MyFile.moveFile(srcPhotoPath + photoName,
										destPhotoPath + photoName);
							}
							photoName = "O" + regId + ".jpg";
							if (MyFile.isExistFile(srcPhotoPath + photoName)) {
								MyFile.moveFile(srcPhotoPath + photoName,
										destPhotoPath + photoName);
							}
							ret = 0;
							MyLog.v("承接车辆信息上传成功,登记序号:" + regId);
						} else {
							MyLog.v("承接车辆信息上传失败,登记序号:" + regId);
						}
					} else {
						// Server codes are shifted to line up with run's checks: 2, 3 and 4 become
						// 3, 4 and 5, and 1 becomes 6.
						if (result.equals("2")) {
							// 软件未注册
							ret = 3;
						} else if (result.equals("3")) {
							// 软件已停用
							ret = 4;
						} else if (result.equals("4")) {
							// SIM卡未注册
							ret = 5;
						} else if (result.equals("1")) {
							// 承接车辆信息格式有错误
							ret = 6;
							MyLog.v("承接车辆信息格式错误,登记序号:" + regId);
						} else {
							MyLog.v("承接车辆信息上传失败,登记序号:" + regId);
						}
					}
				}
			}
		} catch (Exception x) {
			MyLog.e("UploadCar->upload()" + x.getMessage());
			// The exception text is also shown as progress, but the code stays 9, so run carries
			// on with the next id.
			this.ws.runMessage(x.getMessage());
		} finally {
			// endTransaction and close run whenever the handle was obtained, including when the
			// server result was not 0 or an exception occurred after the call.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return ret;
	}

	/**
	 * 取数据库中指定的承接车辆信息
	 * 
	 * @param regId
	 *            登记序号
	 * @return Json信息
	 * @throws Exception
	 */
	private String getJson(String regId) throws Exception {
		// A null or blank id returns an empty string, which upload reports as code 1.
		if (regId == null || regId.trim().length() <= 0) {
			return "";
		}
		// 取数据库Sqlite对象
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (db.open()) {
			Gson gson = new Gson();
			List<Map<String, String>> list = null;
			try {
				// T_CAR
				list = db.query("T_CAR", null, "F_REG_ID=?",
						new String[] { regId }, null, null);
				// Only the first matching row of each table is used.
				if (list != null && list.size() > 0) {
					UploadInfo uploadInfo = new UploadInfo();
					uploadInfo.car.regId = list.get(0).get("F_REG_ID");
					// The company id comes from the app settings, not from the row, and is copied
					// into each of the other sections.
					uploadInfo.car.companyId = Settings
							.getCompanyId(this.context);
					uploadInfo.car.owner = list.get(0).get("F_OWNER");
					uploadInfo.car.carId = list.get(0).get("F_CAR_ID");
					uploadInfo.car.vin = list.get(0).get("F_VIN");
					uploadInfo.car.engineId = list.get(0).get("F_ENGINE_ID");
					uploadInfo.car.type = MyText.getBeforeStr(
							list.get(0).get("F_TYPE"), " ");
					uploadInfo.car.brand = list.get(0).get("F_BRAND");
					uploadInfo.car.color = MyText.getBeforeStr(
							list.get(0).get("F_COLOR"), " ");
					uploadInfo.car.accident = list.get(0).get("F_ACCIDENT");
					uploadInfo.car.suspect = list.get(0).get("F_SUSPECT");
					uploadInfo.car.isTake = list.get(0).get("F_IS_TAKE");
					uploadInfo.car.takeTime = list.get(0).get("F_TAKE_TIME");
					uploadInfo.car.terminalVersion = MyApp
							.getVersion(this.context);
					// photoDir is built once and reused for all three photo files. substring(13,
					// 21) throws for an id shorter than 21 characters, and upload catches that as
					// code 9.
					String photoDir = String.format("%s%s%s/",
							MyFile.getSDPath(), "HDVehicleScrap/photo/",
							regId.substring(13, 21));
					String photoName = photoDir + "C" + regId + ".jpg";
					if (MyFile.isExistFile(photoName)) {
						// Photos are read whole and stored as Base64 text inside the object, so
						// they travel within the JSON.
						uploadInfo.car.photo = new String(Base64.encode(MyFile
								.readFile(photoName)));
					}
					// T_EXCHANGE
					if (list != null) {
						list.clear();
					}
					list = db.query("T_EXCHANGE", null, "F_REG_ID=?",
							new String[] { regId }, null, null);
					if (list != null && list.size() > 0) {
						uploadInfo.exchange.regId = list.get(0).get("F_REG_ID");
						uploadInfo.exchange.companyId = uploadInfo.car.companyId;
						uploadInfo.exchange.sendCardType = MyText
								.getBeforeStr(list.get(0).get("F_SEND_CARD_TYPE"),
										" ");
						uploadInfo.exchange.sendCardId = list.get(0).get(
								"F_SEND_CARD_ID");
						uploadInfo.exchange.sendName = list.get(0).get(
								"F_SEND_NAME");
						uploadInfo.exchange.sendEnSurname = list.get(0).get(
								"F_SEND_EN_SURNAME");
						uploadInfo.exchange.sendEnName = list.get(0).get(
								"F_SEND_EN_NAME");
						uploadInfo.exchange.sendSex = MyText.getBeforeStr(list
								.get(0).get("F_SEND_SEX"), " ");
						uploadInfo.exchange.sendNationality = MyText
								.getBeforeStr(list.get(0)
										.get("F_SEND_NATIONALITY"), " ");
						uploadInfo.exchange.sendBirthday = list.get(0).get(
								"F_SEND_BIRTHDAY");
						uploadInfo.exchange.sendRegion = list.get(0).get(
								"F_SEND_REGION");
						uploadInfo.exchange.sendAddress = list.get(0).get(
								"F_SEND_ADDRESS");
						uploadInfo.exchange.sendTel = list.get(0).get(
								"F_SEND_TEL");
						uploadInfo.exchange.sendViseType = MyText
								.getBeforeStr(list.get(0).get(
										"F_SEND_VISETYPE"), " ");
						uploadInfo.exchange.sendVisenNum = list.get(0).get(
								"F_SEND_VISENUM");
						uploadInfo.exchange.sendStayDate = list.get(0).get(
								"F_SEND_STAYDATE");
						uploadInfo.exchange.sendEntryDate = list.get(0).get(
								"F_SEND_ENTRYDATE");
						uploadInfo.exchange.sendEntryPort = MyText
								.getBeforeStr(
										list.get(0).get("F_SEND_ENTRYPORT"), " ");
						uploadInfo.exchange.sendReceiveOrg = list.get(0).get(
								"F_SEND_RECEIVE_ORG");
						uploadInfo.exchange.sendStayWhy = MyText
								.getBeforeStr(list.get(0).get("F_SEND_STAYWHY"),
										" ");
						uploadInfo.exchange.sendTime = list.get(0).get(
								"F_SEND_TIME");
						uploadInfo.exchange.sendOperator = list.get(0).get(
								"F_SEND_OPERATOR");
						uploadInfo.exchange.sendType = list.get(0).get(
								"F_SEND_TYPE");
						uploadInfo.exchange.takeCardType = MyText
								.getBeforeStr(list.get(0).get("F_TAKE_CARD_TYPE"),
										" ");
						uploadInfo.exchange.takeCardId = list.get(0).get(
								"F_TAKE_CARD_ID");
						uploadInfo.exchange.takeName = list.get(0).get(
								"F_TAKE_NAME");
						uploadInfo.exchange.takeEnSurname = list.get(0).get(
								"F_TAKE_EN_SURNAME");
						uploadInfo.exchange.takeEnName = list.get(0).get(
								"F_TAKE_EN_NAME");
						uploadInfo.exchange.takeSex = MyText.getBeforeStr(list
								.get(0).get("F_TAKE_SEX"), " ");
						uploadInfo.exchange.takeNationality = MyText
								.getBeforeStr(list.get(0)
										.get("F_TAKE_NATIONALITY"), " ");
						uploadInfo.exchange.takeBirthday = list.get(0).get(
								"F_TAKE_BIRTHDAY");
						uploadInfo.exchange.takeRegion = list.get(0).get(
								"F_TAKE_REGION");
						uploadInfo.exchange.takeAddress = list.get(0).get(
								"F_TAKE_ADDRESS");
						uploadInfo.exchange.takeTel = list.get(0).get(
								"F_TAKE_TEL");
						uploadInfo.exchange.takeViseType = MyText
								.getBeforeStr(list.get(0).get(
										"F_TAKE_VISETYPE"), " ");
						uploadInfo.exchange.takeVisenNum = list.get(0).get(
								"F_TAKE_VISENUM");
						uploadInfo.exchange.takeStayDate = list.get(0).get(
								"F_TAKE_STAYDATE");
						uploadInfo.exchange.takeEntryDate = list.get(0).get(
								"F_TAKE_ENTRYDATE");
						uploadInfo.exchange.takeEntryPort = MyText
								.getBeforeStr(
										list.get(0).get("F_TAKE_ENTRYPORT"), " ");
						uploadInfo.exchange.takeReceiveOrg = list.get(0).get(
								"F_TAKE_RECEIVE_ORG");
						uploadInfo.exchange.takeStayWhy = MyText
								.getBeforeStr(list.get(0).get("F_TAKE_STAYWHY"),
										" ");
						uploadInfo.exchange.takeTime = list.get(0).get(
								"F_TAKE_TIME");
						uploadInfo.exchange.takeOperator = list.get(0).get(
								"F_TAKE_OPERATOR");
						uploadInfo.exchange.takeType = list.get(0).get(
								"F_TAKE_TYPE");
						photoName = photoDir + "O" + regId + ".jpg";
						if (MyFile.isExistFile(photoName)) {
							uploadInfo.exchange.sendPhoto = new String(Base64
									.encode(MyFile.readFile(photoName)));
						}
					} else {
						// Without a T_EXCHANGE row the whole record is withheld: an empty string
						// is returned and upload gives code 1.
						return "";
					}
					// T_ACCIDENT
					if (uploadInfo.car.accident.equals("1")) {
						if (list != null) {
							list.clear();
						}
						list = db.query("T_ACCIDENT", null, "F_REG_ID=?",
								new String[] { regId }, null, null);
						if (list != null && list.size() > 0) {
							uploadInfo.accident.regId = list.get(0).get(
									"F_REG_ID");
							uploadInfo.accident.companyId = uploadInfo.car.companyId;
							uploadInfo.accident.accidentId = list.get(0).get(
									"F_ACCIDENT_ID");
							uploadInfo.accident.manageUnit = list.get(0).get(
									"F_MANAGE_UNIT");
							uploadInfo.accident.part = MyText.getBeforeStr(
									list.get(0).get("F_PART"), " ");
							uploadInfo.accident.reporter = list.get(0).get(
									"F_REPORTER");
							uploadInfo.accident.reportTime = list.get(0).get(
									"F_REPORT_TIME");
							uploadInfo.accident.uploadTime = list.get(0).get(
									"F_UPLOAD_TIME");
							uploadInfo.accident.comment = list.get(0).get(
									"F_COMMENT");
							photoName = photoDir + "A" + regId + ".jpg";
							if (MyFile.isExistFile(photoName)) {
								uploadInfo.accident.photo = new String(Base64
										.encode(MyFile.readFile(photoName)));
							}
						}
					}
					// T_SUSPECT
					if (uploadInfo.car.suspect.equals("1")) {
						if (list != null) {
							list.clear();
						}
						list = db.query("T_SUSPECT", null, "F_REG_ID=?",
								new String[] { regId }, null, null);
						if (list != null && list.size() > 0) {
							uploadInfo.suspect.regId = list.get(0).get(
									"F_REG_ID");
							uploadInfo.suspect.companyId = uploadInfo.car.companyId;
							uploadInfo.suspect.type = MyText.getBeforeStr(list
									.get(0).get("F_TYPE"), " ");
							uploadInfo.suspect.reporter = list.get(0).get(
									"F_REPORTER");
							uploadInfo.suspect.reportTime = list.get(0).get(
									"F_REPORT_TIME");
							uploadInfo.suspect.uploadTime = list.get(0).get(
									"F_UPLOAD_TIME");
							uploadInfo.suspect.comment = list.get(0).get(
									"F_COMMENT");
						}
					}
					// The whole Gson JSON is Base64-encoded, on top of the Base64 photo fields
					// already inside it.
					return Base64.encode(gson.toJson(uploadInfo));
				}
			} finally {
				db.close();
			}
		} else {
			return "NODB";
		}
		// Reached only when T_CAR has no row for the id.
		return "";
	}

}
