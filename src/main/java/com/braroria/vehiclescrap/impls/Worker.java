/*
 * Keeps worker records in a local SQLite database, with a T_WORKER table for workers and a T_LEAVE
 * table for leave records, and stores each worker's photo as a file under external storage. Each
 * database method opens the vehicle.db3 instance, runs one statement or a short transaction, and
 * closes it in a finally block; a failed open yields false, null or an empty string. The photo
 * directory comes from characters 13..20 of the worker id built by createWorkId, so adding,
 * editing, reading and deleting photos all derive the same path from the id. Registering and
 * undoing a leave each pair a T_LEAVE write with a T_WORKER flag change inside one transaction.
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
import com.braroria.vehiclescrap.models.LeaveInfo;
import com.braroria.vehiclescrap.models.WorkerInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 从业人员辅助类
 */
public class Worker {

	public Worker() {
	}

	/**
	 * 获取人员编号(公司编号+年月日+设备编号+四位流水号)
	 * 
	 * @param context
	 * @return
	 */
	public String createWorkId(Context context) {
		// 流水号循环(预取写入法)
		SharedPreferences spPersonId = context.getSharedPreferences("personid", Context.MODE_PRIVATE);
		// The counter is incremented and committed before the id is built, so a number is used up
		// even if the caller never saves the worker. It is not reset per day; it runs on across
		// days and wraps at 10000.
		SharedPreferences.Editor editPersonId = spPersonId.edit();
		int orderId = spPersonId.getInt("id", 0);
		orderId++;
		// Example: stored 9999 becomes 10000 and is reset to 1, formatted as 0001; a fresh install
		// starts from the default 0, so the first id ends in 0001.
		if (orderId >= 10000)
			orderId = 1;
		editPersonId.putInt("id", orderId);
		// commit() writes synchronously, so the new counter is saved before the id is returned.
		editPersonId.commit();

		// The id joins the company id, the getNowShort(false) text, the device number and the
		// zero-padded counter; for example, counter 7 gives the suffix 0007.
		String workerId = String.format("%s%s%s%04d", Settings.getCompanyId(context), MyDateTime.getNowShort(false),
				Settings.getDeviceNum(context), orderId);

		return workerId;
	}

	/**
	 * 判断是否存在人员(未注销的人员)
	 * 
	 * @param cardId
	 *            身份证号码
	 */
	public boolean isExistPersonNoLogout(String cardId) {
		boolean isExist = false;
		// A null or blank card id returns false without touching the database.
		if (cardId == null || cardId.trim().length() <= 0)
			return isExist;

		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (db.open()) {
			try {
				// A worker counts only when a row has this card id and F_IS_LEAVE "0"; rows for
				// workers who have left are ignored.
				isExist = db.isExist("T_WORKER", "F_WORKER_ID", "F_CARD_ID=? AND F_IS_LEAVE=?",
						new String[] { cardId, "0" });
			} catch (Exception ex) {
				MyLog.e("Worker->isExistPersonNoLogout()" + ex.getMessage());
			} finally {
				db.close();
			}
		}
		return isExist;
	}

	/**
	 * 判断是否存在人员(注销记录)
	 * 
	 * @param cardId
	 *            身份证号码
	 */
	public boolean isExistPersonLogout(String cardId) {
		boolean isExist = false;
		if (cardId == null || cardId.trim().length() <= 0)
			return isExist;

		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (db.open()) {
			try {
				// Any T_LEAVE row with this card id counts. There is no catch here, so an
				// exception from isExist reaches the caller after the finally block closes the
				// database.
				isExist = db.isExist("T_LEAVE", "F_CARD_ID", "F_CARD_ID=?", new String[] { cardId });
			} finally {
				db.close();
			}
		}
		return isExist;
	}

	/**
	 * 检查是否存在已上传且未注销的人员(通过身份证)
	 * 
	 * @param cardId
	 *            身份证号码
	 */
	public boolean isExistPersonUploadNoLogout(String cardId) {
		boolean isExist = false;
		if (cardId == null || cardId.trim().length() <= 0)
			return isExist;

		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (db.open()) {
			try {
				// Both flags must match: uploaded ("1") and not left ("0").
				isExist = db.isExist("T_WORKER", "F_WORKER_ID", "F_CARD_ID=? AND F_IS_UPLOAD=? AND F_IS_LEAVE=?",
						new String[] { cardId, "1", "0" });
			} finally {
				db.close();
			}
		}
		return isExist;
	}

	// 照片按人员编号第14~21位分目录保存
	private String getSavePhotoPath(String workerId, boolean isHistory) {
		// subSequence(13, 21) takes the eight characters at indices 13..20, so the id must be at
		// least 21 characters long or an index exception is thrown. isHistory selects the history
		// root instead of the photo root.
		return String.format("%s%s%s%s", MyFile.getSDPath(),
				(isHistory ? "HDVehicleScrap/history/" : "HDVehicleScrap/photo/"), workerId.subSequence(13, 21),
				File.separator);
	}

	/**
	 * 获取区域名称
	 * 
	 * @param regionId
	 *            区域编号
	 */
	public String getRegionName(String regionId) {
		String regionName = "";
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/region.db3");
		// Because && short-circuits, the database is opened, and later closed, only when the id is
		// exactly six characters after trimming.
		if (regionId != null && regionId.trim().length() == 6 && db.open()) {
			try {
				List<Map<String, String>> list = db.query("T_Region", new String[] { "F_NAME" }, "F_ID=?",
						new String[] { regionId }, null, null);
				// Only the first matching row is used; no match leaves the empty string.
				if (list != null && list.size() > 0) {
					regionName = list.get(0).get("F_Name");
				}
			} catch (Exception ex) {
				MyLog.e("Worker->getRegionName()" + ex.getMessage());
			} finally {
				db.close();
			}
		}

		return regionName;
	}

	/**
	 * 添加人员
	 * 
	 * @param worker
	 *            人员信息对象
	 */
	public boolean addWorker(WorkerInfo worker) {
		boolean isSuccess = false;
		// A null worker returns false before the database is opened.
		if (worker == null)
			return isSuccess;

		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!sqlite.open())
			return isSuccess;

		try {
			// Clears any values set earlier on this instance so they don't end up in this insert.
			sqlite.clearValues();
			sqlite.setValue("F_WORKER_ID", worker.workerId);
			sqlite.setValue("F_CARD_ID", worker.cardId);
			sqlite.setValue("F_NAME", worker.name);
			sqlite.setValue("F_SEX", worker.sex);
			sqlite.setValue("F_NATION", worker.nation);
			sqlite.setValue("F_BIRTHDAY", worker.birthday);
			sqlite.setValue("F_REGION", worker.region);
			sqlite.setValue("F_ADDRESS", worker.address);
			sqlite.setValue("F_NOW_REGION", worker.nowRegion);// 家庭住址
			sqlite.setValue("F_NOW_ADDRESS", worker.nowAddress);
			sqlite.setValue("F_CULTURE", worker.culture);
			sqlite.setValue("F_MARRIAGE", worker.marriage);
			sqlite.setValue("F_STATURE", worker.stature);
			sqlite.setValue("F_BLOOD_TYPE", worker.bloodType);

			sqlite.setValue("F_RANK", worker.rank);
			sqlite.setValue("F_LINK_TEL", worker.linkTel);
			sqlite.setValue("F_QQ", worker.qq);
			sqlite.setValue("F_IN_DATE", worker.inDate);
			// The photo step below runs only when this insert succeeded.
			isSuccess = sqlite.insert("T_WORKER");
			// 保存照片(若保存照片失败,怎么处理?)
			if (isSuccess && worker.photo != null && worker.photo.length() > 0) {
				String dirPath = getSavePhotoPath(worker.workerId, false);
				if (!MyFile.isExistPath(dirPath))
					MyFile.createDirectory(dirPath);
				String oldPath = worker.photo;
				if (MyFile.isExistFile(oldPath)) {
					// If the id is shorter than 21 characters, getSavePhotoPath throws and the
					// catch logs it. isSuccess stays true because the insert has already happened.
					String filePath = String.format("%s%s.jpg", dirPath, "W" + worker.workerId);
					MyFile.moveFile(oldPath, filePath);
				}
			}

			if (isSuccess) {
				MyLog.v("从业人员登记成功,人员编号:" + worker.workerId);
			} else {
				MyLog.v("从业人员登记失败,人员编号:" + worker.workerId);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->addWorker()" + ex.getMessage());
		} finally {
			sqlite.close();
		}

		return isSuccess;
	}

	/**
	 * 修改人员信息
	 * 
	 * @param worker
	 */
	public boolean editWorker(WorkerInfo worker) {
		// worker is not null-checked; a null worker throws at the first field read inside the try,
		// which is logged, and false is returned.
		boolean isSuccess = false;

		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!sqlite.open())
			return isSuccess;

		try {
			sqlite.clearValues();
			sqlite.setValue("F_NAME", worker.name);
			sqlite.setValue("F_SEX", worker.sex);
			sqlite.setValue("F_NATION", worker.nation);
			sqlite.setValue("F_BIRTHDAY", worker.birthday);
			sqlite.setValue("F_REGION", worker.region);
			sqlite.setValue("F_ADDRESS", worker.address);
			sqlite.setValue("F_NOW_REGION", worker.nowRegion);// 家庭住址
			sqlite.setValue("F_NOW_ADDRESS", worker.nowAddress);
			sqlite.setValue("F_CULTURE", worker.culture);
			sqlite.setValue("F_MARRIAGE", worker.marriage);
			sqlite.setValue("F_STATURE", worker.stature);
			sqlite.setValue("F_BLOOD_TYPE", worker.bloodType);

			sqlite.setValue("F_RANK", worker.rank);
			sqlite.setValue("F_LINK_TEL", worker.linkTel);
			sqlite.setValue("F_QQ", worker.qq);
			sqlite.setValue("F_IN_DATE", worker.inDate);
			// Rows are matched by worker id, and the card id and worker id are not rewritten.
			// isSuccess is true only when at least one row changed.
			isSuccess = sqlite.update("T_WORKER", "F_WORKER_ID=?", new String[] { worker.workerId }) > 0;
			// 保存照片(若保存照片失败,怎么处理?)
			if (worker.photo != null && worker.photo.length() > 0) {
				String dirPath = getSavePhotoPath(worker.workerId, false);
				if (!MyFile.isExistPath(dirPath))
					MyFile.createDirectory(dirPath);
				String oldPath = worker.photo;
				if (MyFile.isExistFile(oldPath)) {
					String filePath = String.format("%s%s.jpg", dirPath, "W" + worker.workerId);
					// Any existing photo at the target path is deleted first, so the move writes
					// to a free path.
					MyFile.deleteFile(filePath);
					MyFile.moveFile(oldPath, filePath);
				}
			}

			if (isSuccess) {
				MyLog.v("从业人员信息修改成功,人员编号:" + worker.workerId);
			} else {
				MyLog.v("从业人员信息修改失败,人员编号:" + worker.workerId);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->editWorker()" + ex.getMessage());
		} finally {
			sqlite.close();
		}

		return isSuccess;
	}

	/**
	 * 删除人员
	 * 
	 * @param workerId
	 *            人员编号
	 */
	public boolean deleteWorker(String workerId, boolean isHistory) {
		boolean isSuccess = false;

		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!sqlite.open())
			return isSuccess;

		try {
			// The photo is removed only when a row was actually deleted; isHistory picks which
			// directory's photo is removed.
			isSuccess = sqlite.delete("T_WORKER", "F_WORKER_ID=?", new String[] { workerId }) > 0;
			if (isSuccess) {
				deletePhoto(workerId, isHistory);
				MyLog.v("从业人员信息删除成功,人员编号:" + workerId);
			} else {
				MyLog.v("从业人员信息删除失败,人员编号:" + workerId);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->deleteWorker()" + ex.getMessage());
		} finally {
			sqlite.close();
		}

		return isSuccess;
	}

	/**
	 * 获取照片
	 * 
	 * @param workerId
	 *            人员编号
	 * @param isHistory
	 *            是否查看历史
	 */
	public Bitmap getPhoto(String workerId, boolean isHistory) {
		Bitmap bmp = null;
		// Ids of 20 characters or fewer return null; this keeps the substring in getSavePhotoPath
		// within range.
		if (workerId == null || workerId.length() <= 20)
			return bmp;

		try {
			String dirPath = getSavePhotoPath(workerId, isHistory);
			String filePath = String.format("%s%s.jpg", dirPath, "W" + workerId);
			if (MyFile.isExistFile(filePath)) {
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, so null
				// means either no file or an unreadable image.
				bmp = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->getPhoto()" + ex.getMessage());
		}

		return bmp;
	}

	/**
	 * 获取人员详情
	 * 
	 * @param workerId
	 *            人员编号
	 */
	public WorkerInfo getWorkerDetail(String workerId) {
		MySqlite sqlite = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		// Returns null when the database won't open, when no row matches, or when an exception is
		// logged mid-read, in which case worker may be partly filled.
		if (!sqlite.open())
			return null;

		WorkerInfo worker = null;
		try {
			List<Map<String, String>> list = sqlite.query("T_WORKER", null, "F_WORKER_ID=?",
					new String[] { workerId }, null, null);
			if (list != null && list.size() > 0) {
				worker = new WorkerInfo();
				Map<String, String> map = list.get(0);
				worker.workerId = map.get("F_WORKER_ID");
				worker.cardId = map.get("F_CARD_ID");
				worker.name = map.get("F_NAME");
				worker.sex = map.get("F_SEX");
				worker.nation = map.get("F_NATION");
				worker.birthday = map.get("F_BIRTHDAY");
				worker.region = map.get("F_REGION");
				worker.address = map.get("F_ADDRESS");
				worker.nowRegion = map.get("F_NOW_REGION");// 家庭住址
				worker.nowAddress = map.get("F_NOW_ADDRESS");
				worker.culture = map.get("F_CULTURE");
				worker.marriage = map.get("F_MARRIAGE");
				worker.stature = map.get("F_STATURE");
				worker.bloodType = map.get("F_BLOOD_TYPE");

				worker.rank = map.get("F_RANK");
				worker.linkTel = map.get("F_LINK_TEL");
				worker.qq = map.get("F_QQ");
				// Date columns are stored as text and converted with MyDateTime.toLong.
				worker.inDate = MyDateTime.toLong(map.get("F_IN_DATE"));
				worker.isLeave = map.get("F_IS_LEAVE");
				worker.leaveDate = MyDateTime.toLong(map.get("F_LEAVE_DATE"));
				worker.isUpload = map.get("F_IS_UPLOAD");
				worker.uploadTime = MyDateTime.toLong(map.get("F_UPLOAD_TIME"));
			}
		} catch (Exception ex) {
			MyLog.e("Worker->getWorkerDetail()" + ex.getMessage());
		} finally {
			sqlite.close();
		}
		return worker;
	}

	/**
	 * 获取待上传人员列表(未注销)
	 * 
	 * @param selection
	 *            条件表达式
	 * @param selectionArgs
	 *            条件值数组
	 * @param starRowIndex
	 *            开始行序
	 * @param endRowIndex
	 *            结束行序
	 */
	public List<Map<String, String>> getNoUploadWorkerList(String selection, String[] selectionArgs, int starRowIndex,
			int endRowIndex) {
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!db.open())
			return null;

		List<Map<String, String>> list = null;
		try {
			// Only the upload flag and the caller's selection filter the rows; leave status is
			// returned in F_IS_LEAVE, not filtered. A null selection becomes 1=1 so the AND stays
			// valid. The last argument is built as "start,end"; for example, 20 and 10 give
			// "20,10". Rows are sorted by F_IN_DATE, newest first.
			list = db.query("T_WORKER", new String[] { "F_WORKER_ID", "F_CARD_ID", "F_NAME", "F_SEX", "F_IN_DATE",
					"F_IS_LEAVE" }, "F_IS_UPLOAD='0' AND " + (selection == null ? "1=1" : selection), selectionArgs,
					"F_IN_DATE DESC", starRowIndex + "," + endRowIndex);
		} catch (Exception ex) {
			MyLog.e("Worker->getNoUploadWorkerList()" + ex.getMessage());
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 获取已上传人员列表(未注销)
	 * 
	 * @param selection
	 *            条件表达式
	 * @param selectionArgs
	 *            条件值数组
	 * @param starRowIndex
	 *            开始行序
	 * @param endRowIndex
	 *            结束行序
	 */
	public List<Map<String, String>> getUploadWorkerList(String selection, String[] selectionArgs, int starRowIndex,
			int endRowIndex) {
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!db.open())
			return null;

		List<Map<String, String>> list = null;
		try {
			// Same query as getNoUploadWorkerList, but for rows with F_IS_UPLOAD '1'.
			list = db.query("T_WORKER", new String[] { "F_WORKER_ID", "F_CARD_ID", "F_NAME", "F_SEX", "F_IN_DATE",
					"F_IS_LEAVE" }, "F_IS_UPLOAD='1' AND " + (selection == null ? "1=1" : selection), selectionArgs,
					"F_IN_DATE DESC", starRowIndex + "," + endRowIndex);
		} catch (Exception ex) {
			MyLog.e("Worker->getUploadWorkerList()" + ex.getMessage());
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 删除人员照片
	 * 
	 * @param workerId
	 *            人员编号
	 * @param isHistory
	 *            是否查看历史
	 */
	private void deletePhoto(String workerId, boolean isHistory) {
		// This requires at least 24 characters after trimming, which is stricter than getPhoto's
		// 21.
		if (workerId == null || workerId.trim().length() < 24)
			return;

		String dirPath = getSavePhotoPath(workerId, isHistory);
		String filePath = String.format("%s%s.jpg", dirPath, "W" + workerId);
		MyFile.deleteFile(filePath);
	}

	/**
	 * 添加人员注销信息(登记)
	 * 
	 * @param leaveInfo
	 *            注销信息
	 */
	public boolean addWorkerLogout(LeaveInfo leaveInfo) {
		boolean isSuccess = false;
		if (leaveInfo == null)
			return isSuccess;

		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!db.open())
			return isSuccess;

		try {
			// The T_LEAVE insert and the T_WORKER flag update share one transaction.
			// commitTransaction is reached only when both succeed, and endTransaction in finally
			// ends the transaction on every path, including after an exception.
			db.beginTransaction();

			db.clearValues();
			db.setValue("F_CARD_ID", leaveInfo.cardId);
			db.setValue("F_NAME", leaveInfo.name);
			db.setValue("F_DATE", leaveInfo.date);
			isSuccess = db.insert("T_LEAVE");
			if (isSuccess) {
				db.clearValues();
				db.setValue("F_IS_LEAVE", "1");
				db.setValue("F_LEAVE_DATE", leaveInfo.date);
				// 条件(未离职的人员)
				isSuccess = db.update("T_WORKER", "F_IS_LEAVE=? AND F_CARD_ID=?",
						new String[] { "0", leaveInfo.cardId }) >= 0;
			}

			if (isSuccess)
				isSuccess = db.commitTransaction();

			if (isSuccess) {
				MyLog.v("离职信息登记成功,身份证号:" + leaveInfo.cardId);
			} else {
				MyLog.v("离职信息登记失败,身份证号:" + leaveInfo.cardId);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->addWorkerLogout()" + ex.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}

		return isSuccess;
	}

	/**
	 * 删除人员注销信息(未上传离职信息)
	 * 
	 * @param cardId
	 *            身份证号码
	 */
	public boolean deleteWorkerLogout(String cardId) {
		boolean isSuccess = false;

		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!db.open())
			return isSuccess;

		try {
			db.beginTransaction();
			// The check is >= 0, so deleting zero rows still continues to the reset. T_LEAVE rows
			// for this card are deleted whatever their upload state.
			isSuccess = db.delete("T_LEAVE", "F_CARD_ID=?", new String[] { cardId }) >= 0;
			if (isSuccess) {
				db.clearValues();
				db.setValue("F_IS_LEAVE", "0");
				db.setValue("F_LEAVE_DATE", "");
				// 条件(未上传离职信息的才能修改离职信息)
				isSuccess = db.update("T_WORKER", "F_LEAVE_UPLOAD=? AND F_IS_LEAVE=? AND F_CARD_ID=?",
						new String[] { "0", "1", cardId }) >= 0;
			}

			if (isSuccess)
				isSuccess = db.commitTransaction();

			if (isSuccess) {
				MyLog.v("离职信息删除成功,身份证号码:" + cardId);
			} else {
				MyLog.v("离职信息删除失败,身份证号码:" + cardId);
			}
		} catch (Exception ex) {
			MyLog.e("Worker->deleteWorkerLogout()" + ex.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}

		return isSuccess;
	}

	/**
	 * 获取离职人员列表
	 * 
	 * @param selection
	 *            条件表达式
	 * @param selectionArgs
	 *            条件值数组
	 * @param starRowIndex
	 *            开始行序
	 * @param endRowIndex
	 *            结束行序
	 */
	public List<Map<String, String>> getLogoutWorkerList(String selection, String[] selectionArgs, int starRowIndex,
			int endRowIndex) {
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if (!db.open())
			return null;

		List<Map<String, String>> list = null;
		try {
			// A null selection returns every leave record, sorted by F_DATE with the newest first.
			// The range string follows the same "start,end" form as the worker lists.
			list = db.query("T_LEAVE", new String[] { "F_CARD_ID", "F_NAME", "F_DATE" }, selection, selectionArgs,
					"F_DATE DESC", starRowIndex + "," + endRowIndex);
		} catch (Exception ex) {
			MyLog.e("Worker->getLogoutWorkerList()" + ex.getMessage());
		} finally {
			db.close();
		}

		return list;
	}
}
