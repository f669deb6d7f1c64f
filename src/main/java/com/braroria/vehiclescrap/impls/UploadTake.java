/*
 * Uploads a batch of locally stored vehicle registrations to a web service and marks what was sent
 * in the local SQLite database. run walks the id list and calls upload for each entry. upload
 * builds a Base64-encoded JSON payload with getJsonTake (pickup record only) or getJsonCar (car,
 * exchange, optional accident and suspect records, plus photos), sends it through CallWebservice,
 * and on a "0" reply updates the database in one transaction. Progress and the final state go out
 * through the CallWebservice built from the Handler, via runMessage, stateChanged and stopMessage.
 * Each helper opens and closes its own MySqlite handle.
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
import com.braroria.vehiclescrap.models.ExchangeInfo;
import com.braroria.vehiclescrap.models.UploadInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

public class UploadTake implements Runnable {
	/**
	 * Used by the payload builders for Settings.getCompanyId and for the package manager lookup of
	 * the terminal version.
	 */
	private Context context = null;
	private CallWebservice ws = null;
	/**
	 * Each entry is a one-character prefix followed by the registration id. "U" selects the
	 * pickup-only upload, and any other prefix selects the full car upload.
	 */
	private List<String> uploadList = null;

	/**
	 * The web service wrapper is built here from the handler, so every progress and state message
	 * of the run goes to that handler.
	 */
	public UploadTake(Context tContext, Handler tHandler,
			List<String> tTakeList) {
		context = tContext;
		uploadList = tTakeList;
		ws = new CallWebservice(context, tHandler);
	}

	@Override
	public void run() {
		// State 0 is reported before any check, so listeners see a start even when the run ends at
		// once with -1.
		ws.stateChanged(0);

		if (uploadList != null && uploadList.size() > 0) {
			// 第一步测试服务连接可用性
			ws.runMessage("正在连接网络...");
			// If the connectivity check fails, the run ends with state -1 and no entry is
			// attempted.
			if (ws.connect() == true) {
				ws.runMessage("开始上传...");
				// 第二步，发送资料
				int uploadCount = 0;
				int takeCount = uploadList.size();
				int result = 0;
				try {
					for (int i = 0; i < takeCount; i++) {
						ws.runMessage(String.format("正在上传取车信息(%d/%d)...", i + 1,
								takeCount));
						result = upload(context, uploadList.get(i));
						// Code 0 counts as a success. Codes 3, 4 and 5 come from server replies
						// "2", "3" and "4" and stop the whole batch. Any other code counts as a
						// failure and the loop moves on to the next entry.
						if (result == 0) {
							uploadCount++;
						} else if (result == 3) {
							ws.stateChanged(-1);
							ws.stopMessage("软件未注册");
							break;
						} else if (result == 4) {
							ws.stateChanged(-1);
							ws.stopMessage("软件已停用");
							break;
						} else if (result == 5) {
							ws.stateChanged(-1);
							ws.stopMessage("SIM卡未注册");
							break;
						}
					}

					// result holds the code of the last entry processed, so the summary is skipped
					// only when the loop broke on 3, 4 or 5. Example: five ids where three return
					// 0, one returns 6 and one returns 9 give a summary of 5, 3 and 2, and then
					// stateChanged(1, 3).
					if (result != 3 && result != 4 && result != 5) {
						String msg = String.format(
								"共上传 %s 条取车信息 ,成功 %s 条,失败 %s 条", takeCount,
								uploadCount, takeCount - uploadCount);
						MyLog.v(msg);
						ws.stateChanged(1, uploadCount);
						ws.stopMessage(msg);
					}
				} catch (Exception ex) {
					MyLog.e("UploadTake->run()" + ex.getMessage());
					ws.stateChanged(-1);
					ws.stopMessage(ex.getMessage());
				} finally {
					// 第三步，释放内存
					uploadList = null;
				}
			} else {
				ws.stateChanged(-1);
				ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		} else {
			ws.stateChanged(-1);
			ws.stopMessage("没有待上传的取车信息");
		}
	}

	/**
	 * Returns a result code. 0 means sent and marked locally. 1 means the payload was empty,
	 * including getJsonCar's "" when there is no exchange row. 2 means the database could not be
	 * opened. 3, 4, 5 and 6 map server replies "2", "3", "4" and "1". 9 covers any other reply, a
	 * failed local update, or an exception, whose message is also forwarded through runMessage.
	 */
	private int upload(Context context, String sRegId) {
		// 1 取数据
		int iResult = 9;
		boolean carIsUpload = sRegId.startsWith("U");
		MySqlite sqlite = null;
		try {
			// The prefix is dropped whatever its value. An empty entry throws here and ends with
			// 9.
			sRegId = sRegId.substring(1);
			String sJsonTake = null;
			if (carIsUpload) {
				sJsonTake = getJsonTake(sRegId);
			} else {
				sJsonTake = getJsonCar(sRegId);
			}
			if (sJsonTake != null && sJsonTake.trim().length() > 0) {
				// "NODB" is the marker both builders return when the database cannot be opened.
				if (sJsonTake.equals("NODB")) {
					MyLog.e("UploadTake->upload()上传失败,未能打开数据库");
					iResult = 2;
				} else {
					// 2 上传资料
					String sUploadMsg = "";
					if (carIsUpload) {
						sUploadMsg = ws.call("uploadTake", "jsonTake",
								sJsonTake);
					} else {
						sUploadMsg = ws.call("uploadCar", "jsonCar", sJsonTake);
					}
					// The database is opened again only after the web call, because both builders
					// close their handle before they return.
					sqlite = MySqlite
							.getInstance("HDVehicleScrap/database/vehicle.db3");
					boolean stepResult = true;
					// If the server replies "0" but open fails, control drops to the else branch.
					// "0" matches none of the codes there, so the result is 9 even though the
					// server accepted the data.
					if (sUploadMsg.equals("0") && sqlite.open() == true) {
						if (carIsUpload == true) {
							// Pickup-only path: only the F_TAKE_UPLOAD flag is set, and no photos
							// are moved.
							sqlite.beginTransaction();
							stepResult = sqlite
									.execSQL("UPDATE T_CAR SET F_TAKE_UPLOAD='1' WHERE F_REG_ID='"
											+ sRegId + "'");
							if (stepResult == true) {
								stepResult = sqlite.commitTransaction();
							}
						} else {
							// Full path: five updates are chained through stepResult, so the first
							// failing step skips the remaining steps and the commit. The
							// F_UPLOAD_TIME value is re-read from MyDateTime at each step.
							sqlite.beginTransaction();
							// 把登记信息 状态更改 + 已经登记
							stepResult = sqlite
									.execSQL("UPDATE T_CAR SET F_IS_UPLOAD='1',F_UPLOAD_TIME='"
											+ MyDateTime.getNowShort(true)
											+ "' WHERE F_REG_ID='" + sRegId
											+ "'");
							// 已取车的 标记取车信息已上传
							if (stepResult == true) {
								// The pickup flag is set only when the row is already marked
								// F_IS_TAKE='1'.
								stepResult = sqlite
										.execSQL("UPDATE T_CAR SET F_TAKE_UPLOAD='1' WHERE F_IS_TAKE='1' AND F_REG_ID='"
												+ sRegId + "'");
							}
							// 把取车信息 修改
							if (stepResult == true) {
								stepResult = sqlite
										.execSQL("UPDATE T_EXCHANGE SET F_UPLOAD_TIME='"
												+ MyDateTime.getNowShort(true)
												+ "' WHERE F_REG_ID='"
												+ sRegId + "'");
							}

							if (stepResult == true) {
								stepResult = sqlite
										.execSQL("UPDATE T_ACCIDENT SET F_UPLOAD_TIME='"
												+ MyDateTime.getNowShort(true)
												+ "' WHERE F_REG_ID='"
												+ sRegId + "'");
							}
							if (stepResult == true) {
								stepResult = sqlite
										.execSQL("UPDATE T_SUSPECT SET F_UPLOAD_TIME='"
												+ MyDateTime.getNowShort(true)
												+ "' WHERE F_REG_ID='"
												+ sRegId + "'");
							}
							// 提交事务
							if (stepResult == true) {
								stepResult = sqlite.commitTransaction();
							}
							// Photos move only after the commit succeeds, so a failed update
							// leaves them in the folder that getJsonCar reads from.
							if (stepResult == true) {
								// 把SD卡的照片文件 移动到历史文件夹
								String sStorageRootFileFolder = MyFile
										.getSDPath();
								// The subfolder is characters 13 through 20 of the id (substring
								// 13 to 21). This is the same slice getJsonCar uses, so an id
								// shorter than 21 characters has already thrown there.
								String sPhotoPathFileFolder = sStorageRootFileFolder
										+ "HDVehicleScrap/photo/"
										+ sRegId.substring(13, 13 + 8) + "/";
								String sHistoryPathFileFolder = sStorageRootFileFolder
										+ "HDVehicleScrap/history/";
								// The history folder is created one level at a time: the parent
								// first, then the per-id subfolder.
								if (MyFile.isExistPath(sHistoryPathFileFolder) == false) {
									MyFile.createDirectory(sHistoryPathFileFolder);
								}
								sHistoryPathFileFolder += sRegId.substring(13,
										13 + 8) + "/";
								if (MyFile.isExistPath(sHistoryPathFileFolder) == false) {
									MyFile.createDirectory(sHistoryPathFileFolder);
								}

								// The C, A and O photos that getJsonCar encoded are each moved if
								// present, and a missing file is simply skipped.
								String sFileFullName = "C" + sRegId + ".jpg";
								if (MyFile.isExistFile(sPhotoPathFileFolder
										+ sFileFullName) == true) {
									MyFile.moveFile(sPhotoPathFileFolder
											+ sFileFullName,
											sHistoryPathFileFolder
													+ sFileFullName);
								}
								sFileFullName = "A" + sRegId + ".jpg";
								if (MyFile.isExistFile(sPhotoPathFileFolder
										+ sFileFullName) == true) {
									MyFile.moveFile(sPhotoPathFileFolder
											+ sFileFullName,
											sHistoryPathFileFolder
													+ sFileFullName);
								}
								sFileFullName = "O" + sRegId + ".jpg";
								if (MyFile.isExistFile(sPhotoPathFileFolder
										+ sFileFullName) == true) {
									MyFile.moveFile(sPhotoPathFileFolder
											+ sFileFullName,
											sHistoryPathFileFolder
													+ sFileFullName);
								}
							}
						}

						if (stepResult == true) {
							iResult = 0;
							MyLog.v("取车信息上传成功,登记序号:" + sRegId);
						} else {
							iResult = 9;
							MyLog.v("取车信息上传失败,登记序号:" + sRegId);
						}
					} else {
						// Any reply that matches none of these codes, including "0" after a failed
						// open, keeps the starting value of 9.
						if (sUploadMsg.equals("2")) {
							iResult = 3;
						} else if (sUploadMsg.equals("3")) {
							iResult = 4;
						} else if (sUploadMsg.equals("4")) {
							iResult = 5;
						} else if (sUploadMsg.equals("1")) {
							iResult = 6;
							MyLog.v("取车信息格式错误,登记序号:" + sRegId);
						} else {
							MyLog.v("取车信息上传失败,登记序号:" + sRegId);
						}
					}
				}

			} else {
				MyLog.e("UploadTake->upload()上传失败,取车信息为空");
				iResult = 1;
			}

		} catch (Exception ex) {
			MyLog.e("UploadTake->upload()" + ex.getMessage());
			ws.runMessage(ex.getMessage());
		} finally {
			// The finally block runs on every exit. sqlite is non-null only once the web call has
			// returned, so a failure before that point leaves nothing here to end or close.
			if (sqlite != null) {
				sqlite.endTransaction();
				sqlite.close();
			}
		}

		return iResult;
	}

	/**
	 * Reads the first T_EXCHANGE row for the id and returns it as Base64-encoded JSON of
	 * ExchangeInfo. It returns "" for a blank id or no row, and "NODB" if open fails. Exceptions
	 * propagate to upload after the handle is closed.
	 */
	private String getJsonTake(String sRegId) throws Exception {
		String jsonTake = "";
		if (sRegId != null && sRegId.trim().length() > 0) {
			MySqlite sqlite = MySqlite
					.getInstance("HDVehicleScrap/database/vehicle.db3");

			if (sqlite.open() == false) {
				jsonTake = "NODB";
			} else {
				Gson gsonTake = new Gson();
				try {
					List<Map<String, String>> lstTake = sqlite.query(
							"T_EXCHANGE", null, "F_REG_ID=?",
							new String[] { sRegId }, null, null);
					if (lstTake != null && lstTake.size() > 0) {
						ExchangeInfo exchangeInfo = new ExchangeInfo();

						exchangeInfo.regId = lstTake.get(0).get("F_REG_ID");
						// The company id comes from Settings, not from the row.
						exchangeInfo.companyId = Settings
								.getCompanyId(context);
						// Columns read through trim() must not be null. A null one throws a
						// NullPointerException, which upload turns into code 9. Untrimmed columns
						// pass through as they are, null included.
						exchangeInfo.takeCardType = MyText.getBeforeStr(lstTake
								.get(0).get("F_TAKE_CARD_TYPE").trim(), " ");
						exchangeInfo.takeCardId = lstTake.get(0).get(
								"F_TAKE_CARD_ID");
						exchangeInfo.takeName = lstTake.get(0).get(
								"F_TAKE_NAME");
						exchangeInfo.takeEnSurname = lstTake.get(0).get(
								"F_TAKE_EN_SURNAME");
						exchangeInfo.takeEnName = lstTake.get(0).get(
								"F_TAKE_EN_NAME");
						exchangeInfo.takeSex = MyText.getBeforeStr(lstTake
								.get(0).get("F_TAKE_SEX").trim(), " ");
						exchangeInfo.takeNationality = MyText.getBeforeStr(
								lstTake.get(0).get("F_TAKE_NATIONALITY"), " ");
						exchangeInfo.takeBirthday = lstTake.get(0).get(
								"F_TAKE_BIRTHDAY");
						exchangeInfo.takeRegion = lstTake.get(0).get(
								"F_TAKE_REGION");
						exchangeInfo.takeAddress = lstTake.get(0).get(
								"F_TAKE_ADDRESS");
						exchangeInfo.takeTel = lstTake.get(0).get("F_TAKE_TEL");
						exchangeInfo.takeViseType = MyText.getBeforeStr(lstTake
								.get(0).get("F_TAKE_VISETYPE"), " ");
						exchangeInfo.takeVisenNum = lstTake.get(0).get(
								"F_TAKE_VISENUM");
						exchangeInfo.takeStayDate = lstTake.get(0).get(
								"F_TAKE_STAYDATE");
						exchangeInfo.takeEntryDate = lstTake.get(0).get(
								"F_TAKE_ENTRYDATE");
						exchangeInfo.takeEntryPort = MyText.getBeforeStr(
								lstTake.get(0).get("F_TAKE_ENTRYPORT"), " ");
						exchangeInfo.takeReceiveOrg = lstTake.get(0).get(
								"F_TAKE_RECEIVE_ORG");
						exchangeInfo.takeStayWhy = MyText.getBeforeStr(lstTake
								.get(0).get("F_TAKE_STAYWHY"), " ");
						exchangeInfo.takeTime = lstTake.get(0).get(
								"F_TAKE_TIME");
						exchangeInfo.takeOperator = lstTake.get(0).get(
								"F_TAKE_OPERATOR");
						exchangeInfo.takeType = lstTake.get(0).get(
								"F_TAKE_TYPE");

						// The whole JSON text is Base64-encoded before upload sends it as the
						// jsonTake parameter.
						jsonTake = Base64.encode(gsonTake.toJson(exchangeInfo));
					}
				} finally {
					sqlite.close();
				}
			}
		}
		return jsonTake;
	}

	/**
	 * Builds an UploadInfo from T_CAR and T_EXCHANGE, adds T_ACCIDENT and T_SUSPECT only when the
	 * car row flags them, and attaches photos found on the SD card. It returns "" when either the
	 * car row or the exchange row is missing, and "NODB" if open fails.
	 */
	private String getJsonCar(String sRegId) throws Exception {
		String jsonTake = "";
		if (sRegId != null && sRegId.trim().length() > 0) {
			MySqlite sqlite = MySqlite
					.getInstance("HDVehicleScrap/database/vehicle.db3");

			if (sqlite.open() == false) {
				jsonTake = "NODB";
			} else {
				Gson gsonTake = new Gson();
				try {
					List<Map<String, String>> lstCar = sqlite.query("T_CAR",
							null, "F_REG_ID=?", new String[] { sRegId }, null,
							null);
					if (lstCar != null && lstCar.size() > 0) {
						UploadInfo uploadInfo = new UploadInfo();

						uploadInfo.car.regId = lstCar.get(0).get("F_REG_ID");
						uploadInfo.car.companyId = Settings
								.getCompanyId(context);
						uploadInfo.car.owner = lstCar.get(0).get("F_OWNER");
						uploadInfo.car.carId = lstCar.get(0).get("F_CAR_ID");
						uploadInfo.car.vin = lstCar.get(0).get("F_VIN");
						uploadInfo.car.engineId = lstCar.get(0).get(
								"F_ENGINE_ID");
						uploadInfo.car.type = MyText.getBeforeStr(lstCar
								.get(0).get("F_TYPE").trim(), " ");
						uploadInfo.car.brand = lstCar.get(0).get("F_BRAND");
						uploadInfo.car.color = MyText.getBeforeStr(lstCar
								.get(0).get("F_COLOR").trim(), " ");
						uploadInfo.car.accident = lstCar.get(0).get(
								"F_ACCIDENT");
						uploadInfo.car.suspect = lstCar.get(0)
								.get("F_SUSPECT");
						uploadInfo.car.isTake = lstCar.get(0).get("F_IS_TAKE");
						uploadInfo.car.takeTime = lstCar.get(0).get(
								"F_TAKE_TIME");
						// The version is read from the installed package of that name.
						// getPackageInfo throws NameNotFoundException if the package is absent,
						// and upload then returns 9.
						uploadInfo.car.terminalVersion = context
								.getPackageManager().getPackageInfo(
										"com.braroria.vehicle", 0).versionName;
						// 照片
						String sPhotoPathFileFolder = String.format(
								"%s%sHDVehicleScrap/photo/", MyFile.getSDPath(),
								"");
						sPhotoPathFileFolder += sRegId.substring(13, 13 + 8)
								+ "/";
						// Photo prefixes are C for the car, O for the exchange's sendPhoto and A
						// for the accident. These are the same file names upload later moves to
						// history.
						String sFileFullName = sPhotoPathFileFolder + 'C'
								+ sRegId + ".jpg";
						if (MyFile.isExistFile(sFileFullName) == true) {
							uploadInfo.car.photo = new String(Base64
									.encode(MyFile.readFile(sFileFullName)));
						}

						// lstCar is reused for each later query, so the previous result is cleared
						// before it is replaced.
						if (lstCar != null) {
							lstCar.clear();
						}
						// 取车信息
						lstCar = sqlite.query("T_EXCHANGE", null,
								"F_REG_ID=?", new String[] { sRegId }, null,
								null);
						// Only the first matching row is used. One exchange row fills both the
						// send and take halves of uploadInfo.exchange.
						if (lstCar != null && lstCar.size() > 0) {
							uploadInfo.exchange.regId = lstCar.get(0).get(
									"F_REG_ID");
							uploadInfo.exchange.companyId = uploadInfo.car.companyId;

							uploadInfo.exchange.sendCardType = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_CARD_TYPE").trim(), " ");
							uploadInfo.exchange.sendCardId = lstCar.get(0)
									.get("F_SEND_CARD_ID");
							uploadInfo.exchange.sendName = lstCar.get(0).get(
									"F_SEND_NAME");
							uploadInfo.exchange.sendEnSurname = lstCar.get(0)
									.get("F_SEND_EN_SURNAME");
							uploadInfo.exchange.sendEnName = lstCar.get(0).get(
									"F_SEND_EN_NAME");
							uploadInfo.exchange.sendSex = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_SEX").trim(), " ");
							uploadInfo.exchange.sendNationality = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_NATIONALITY"), " ");
							uploadInfo.exchange.sendBirthday = lstCar.get(0)
									.get("F_SEND_BIRTHDAY");
							uploadInfo.exchange.sendRegion = lstCar.get(0).get(
									"F_SEND_REGION");
							uploadInfo.exchange.sendAddress = lstCar.get(0)
									.get("F_SEND_ADDRESS");
							uploadInfo.exchange.sendTel = lstCar.get(0).get(
									"F_SEND_TEL");
							uploadInfo.exchange.sendViseType = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_VISETYPE"), " ");
							uploadInfo.exchange.sendVisenNum = lstCar.get(0)
									.get("F_SEND_VISENUM");
							uploadInfo.exchange.sendStayDate = lstCar.get(0)
									.get("F_SEND_STAYDATE");
							uploadInfo.exchange.sendEntryDate = lstCar.get(0)
									.get("F_SEND_ENTRYDATE");
							uploadInfo.exchange.sendEntryPort = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_ENTRYPORT"), " ");
							uploadInfo.exchange.sendReceiveOrg = lstCar.get(0)
									.get("F_SEND_RECEIVE_ORG");
							uploadInfo.exchange.sendStayWhy = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_SEND_STAYWHY"), " ");
							uploadInfo.exchange.sendTime = lstCar.get(0).get(
									"F_SEND_TIME");
							uploadInfo.exchange.sendOperator = lstCar.get(0)
									.get("F_SEND_OPERATOR");
							uploadInfo.exchange.sendType = lstCar.get(0).get(
									"F_SEND_TYPE");

							uploadInfo.exchange.takeCardType = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_CARD_TYPE").trim(), " ");
							uploadInfo.exchange.takeCardId = lstCar.get(0).get(
									"F_TAKE_CARD_ID");
							uploadInfo.exchange.takeName = lstCar.get(0).get(
									"F_TAKE_NAME");
							uploadInfo.exchange.takeEnSurname = lstCar.get(0)
									.get("F_TAKE_EN_SURNAME");
							uploadInfo.exchange.takeEnName = lstCar.get(0).get(
									"F_TAKE_EN_NAME");
							uploadInfo.exchange.takeSex = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_SEX").trim(), " ");
							uploadInfo.exchange.takeNationality = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_NATIONALITY"), " ");
							uploadInfo.exchange.takeBirthday = lstCar.get(0)
									.get("F_TAKE_BIRTHDAY");
							uploadInfo.exchange.takeRegion = lstCar.get(0).get(
									"F_TAKE_REGION");
							uploadInfo.exchange.takeAddress = lstCar.get(0)
									.get("F_TAKE_ADDRESS");
							uploadInfo.exchange.takeTel = lstCar.get(0).get(
									"F_TAKE_TEL");
							uploadInfo.exchange.takeViseType = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_VISETYPE"), " ");
							uploadInfo.exchange.takeVisenNum = lstCar.get(0)
									.get("F_TAKE_VISENUM");
							uploadInfo.exchange.takeStayDate = lstCar.get(0)
									.get("F_TAKE_STAYDATE");
							uploadInfo.exchange.takeEntryDate = lstCar.get(0)
									.get("F_TAKE_ENTRYDATE");
							uploadInfo.exchange.takeEntryPort = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_ENTRYPORT"), " ");
							uploadInfo.exchange.takeReceiveOrg = lstCar.get(0)
									.get("F_TAKE_RECEIVE_ORG");
							uploadInfo.exchange.takeStayWhy = MyText
									.getBeforeStr(lstCar.get(0).get(
											"F_TAKE_STAYWHY"), " ");
							uploadInfo.exchange.takeTime = lstCar.get(0).get(
									"F_TAKE_TIME");
							uploadInfo.exchange.takeOperator = lstCar.get(0)
									.get("F_TAKE_OPERATOR");
							uploadInfo.exchange.takeType = lstCar.get(0).get(
									"F_TAKE_TYPE");

							// 照片
							sFileFullName = sPhotoPathFileFolder + 'O' + sRegId
									+ ".jpg";
							if (MyFile.isExistFile(sFileFullName) == true) {
								uploadInfo.exchange.sendPhoto = new String(
										Base64.encode(MyFile
												.readFile(sFileFullName)));
							}
						} else {
							// With no exchange row the method returns "" (the finally block still
							// closes the handle). upload treats that as an empty payload, code 1,
							// so such a car is never sent.
							return "";
						}

						// 事故车辆
						if (uploadInfo.car.accident.equals("1")) {
							if (lstCar != null) {
								lstCar.clear();
							}
							lstCar = sqlite.query("T_ACCIDENT", null,
									"F_REG_ID=?", new String[] { sRegId },
									null, null);
							if (lstCar != null && lstCar.size() > 0) {
								uploadInfo.accident.regId = lstCar.get(0)
										.get("F_REG_ID").trim();
								uploadInfo.accident.companyId = uploadInfo.car.companyId;
								uploadInfo.accident.accidentId = lstCar.get(0)
										.get("F_ACCIDENT_ID").trim();
								uploadInfo.accident.manageUnit = lstCar.get(0)
										.get("F_MANAGE_UNIT").trim();
								uploadInfo.accident.part = MyText.getBeforeStr(
										lstCar.get(0).get("F_PART").trim(), " ");
								uploadInfo.accident.reporter = lstCar.get(0)
										.get("F_REPORTER").trim();
								uploadInfo.accident.reportTime = lstCar.get(0)
										.get("F_REPORT_TIME").trim();
								// uploadTime and comment are copied without trim, so null values
								// pass through. The trimmed fields above need non-null columns.
								uploadInfo.accident.uploadTime = lstCar.get(0)
										.get("F_UPLOAD_TIME");
								uploadInfo.accident.comment = lstCar.get(0)
										.get("F_COMMENT");
								// 照片
								sFileFullName = sPhotoPathFileFolder + 'A'
										+ sRegId + ".jpg";
								if (MyFile.isExistFile(sFileFullName) == true) {
									uploadInfo.accident.photo = new String(
											Base64.encode(MyFile
													.readFile(sFileFullName)));
								}
							}
						}

						// 嫌疑车辆
						if (uploadInfo.car.suspect.equals("1")) {
							if (lstCar != null) {
								lstCar.clear();
							}
							lstCar = sqlite.query("T_SUSPECT", null,
									"F_REG_ID=?", new String[] { sRegId }, null,
									null);
							if (lstCar != null && lstCar.size() > 0) {
								uploadInfo.suspect.regId = lstCar.get(0)
										.get("F_REG_ID").trim();
								uploadInfo.suspect.companyId = uploadInfo.car.companyId;
								uploadInfo.suspect.type = MyText.getBeforeStr(
										lstCar.get(0).get("F_TYPE").trim(), " ");
								uploadInfo.suspect.reporter = lstCar.get(0)
										.get("F_REPORTER").trim();
								uploadInfo.suspect.reportTime = lstCar.get(0)
										.get("F_REPORT_TIME").trim();
								uploadInfo.suspect.uploadTime = lstCar.get(0)
										.get("F_UPLOAD_TIME");
								uploadInfo.suspect.comment = lstCar.get(0).get(
										"F_COMMENT");
							}
						}
						// The photos inside the object are already Base64 text, and the whole JSON
						// is encoded once more before upload sends it as jsonCar.
						jsonTake = Base64.encode(gsonTake.toJson(uploadInfo));
					}
				} finally {
					sqlite.close();
				}
			}
		}
		return jsonTake;
	}
}
