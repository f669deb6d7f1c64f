/*
 * Copies the three SQLite files and the two photo folders between the HDVehicleScrap tree under
 * the SD path and a caller-supplied backup root, in either direction, and lists the entries of the
 * BACKUP folder. Every path is built by appending a relative path to a root, so both the SD path
 * and backupPath must end with a separator. The methods are independent: callers choose which
 * parts to back up or recover and combine the boolean results themselves.
 */
package com.braroria.vehiclescrap.impls;

import com.braroria.utils.MyFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//数据恢复-备份
public class Backup {

	/**
	 * 备份车数据到指定路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean backupVehicle(String backupPath) {
		boolean result = false; 
		String sdPath = MyFile.getSDPath();
		// Example: if getSDPath gives "/sdcard/" and backupPath is
		// "/sdcard/HDVehicleScrap/BACKUP/x/", the copy goes to
		// "/sdcard/HDVehicleScrap/BACKUP/x/HDVehicleScrap/database/vehicle.db3".
		String vehiclePath = sdPath + "HDVehicleScrap/database/vehicle.db3";
		
		// A missing source file returns false without copying, so false means either nothing to
		// back up or a failed copy.
		if (MyFile.isExistFile(vehiclePath)) {
			result = MyFile.copyFile(vehiclePath, backupPath + "HDVehicleScrap/database/vehicle.db3");
		}
		 
		return result;
	}
	
	/**
	 * 备份日志数据到指定路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean backupLog(String backupPath) {
		boolean result = false;
		String sdPath = MyFile.getSDPath();
		String logPath = sdPath + "HDVehicleScrap/database/log.db3";
		if (MyFile.isExistFile(logPath)) {
			result = MyFile.copyFile(logPath, backupPath + "HDVehicleScrap/database/log.db3");
		}
		
		return result;
	}
	
	/**
	 * 备份字典数据到指定路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean backupDic(String backupPath) {
		boolean result = false; 
		String sdPath = MyFile.getSDPath();
		String dicPath = sdPath + "HDVehicleScrap/database/dic.db3";
		if (MyFile.isExistFile(dicPath)) {
			result = MyFile.copyFile(dicPath, backupPath + "HDVehicleScrap/database/dic.db3");
		}
		
		return result;
	}
	
	/**
	 * 备份照片到指定目录
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean backupPhoto(String backupPath) {
		// Both flags start true so that a missing folder counts as success; only a failed copy of
		// an existing folder makes the result false.
		boolean rnpResult = true; 
		boolean rhpResult = true;
		String sdPath = MyFile.getSDPath();
		String nowPhotoPath = sdPath + "HDVehicleScrap/photo/";
		if (MyFile.isExistPath(nowPhotoPath)) {
			rnpResult = MyFile.copyFolder(nowPhotoPath, backupPath + "HDVehicleScrap/photo/");
		}
		
		String historyPhotoPath = sdPath + "HDVehicleScrap/history/";
		if (MyFile.isExistPath(historyPhotoPath)) {
			rhpResult = MyFile.copyFolder(historyPhotoPath, backupPath + "HDVehicleScrap/history/");
		}
		return (rnpResult && rhpResult);
	}
	
	/**
	 * 恢复车辆数据从指定备份路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean recoverVehicle(String backupPath) {
		boolean result = false;
		String sdPath = MyFile.getSDPath();
		// Only the backup root is checked for existence; whether vehicle.db3 under it was copied
		// is decided by MyFile.copyFile's return value.
		if (MyFile.isExistFile(backupPath)) {
			result = MyFile.copyFile(backupPath + "HDVehicleScrap/database/vehicle.db3", sdPath + "HDVehicleScrap/database/vehicle.db3");
		}
		return result;
	}
	
	/**
	 * 恢复日志数据从指定备份路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean recoverLog(String backupPath) {
		boolean result = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(backupPath)) {
			result = MyFile.copyFile(backupPath + "HDVehicleScrap/database/log.db3", sdPath + "HDVehicleScrap/database/log.db3");
		}
		return result;
	}
	
	/**
	 * 恢复字典数据从指定备份路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean recoverDic(String backupPath){
		boolean result = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(backupPath)) {
			result = MyFile.copyFile(backupPath + "HDVehicleScrap/database/dic.db3", sdPath + "HDVehicleScrap/database/dic.db3");
		}
		return result;
	}
	
	/**
	 * 恢复照片从指定备份路径
	 * @param backupPath 备份路径
	 * @return 成功
	 */
	public boolean recoverPhoto(String backupPath) {
		boolean rnpResult = true; 
		boolean rhpResult = true;
		String sdPath = MyFile.getSDPath();
		// A folder that is present in the backup replaces the local one: the local folder is
		// deleted first, so files that exist only locally are lost. A folder absent from the
		// backup leaves the local one untouched.
		String nowPhotoPath = backupPath + "HDVehicleScrap/photo/";
		if (MyFile.isExistPath(nowPhotoPath)) {
			// The delete result is ignored; only the copy result feeds the return value.
			MyFile.deleteFolder(sdPath + "HDVehicleScrap/photo/");
			rnpResult = MyFile.copyFolder(nowPhotoPath, sdPath + "HDVehicleScrap/photo/");
		}
		
		String historyPhotoPath = backupPath + "HDVehicleScrap/history/";
		if (MyFile.isExistPath(historyPhotoPath)) {
			MyFile.deleteFolder(sdPath + "HDVehicleScrap/history/");
			rhpResult = MyFile.copyFolder(historyPhotoPath, sdPath + "HDVehicleScrap/history/");
		}
		return (rnpResult && rhpResult);
	}
	
	/**
	 * 获取备份文件列表
	 * @return 文件列表
	 */
	public List<String> getBackupFiles() {
		List<String> result = new ArrayList<String>();
		
		String sdPath = MyFile.getSDPath();
		String backupPath = sdPath + "HDVehicleScrap/BACKUP/";
		// If there is no BACKUP folder, this returns an empty ArrayList rather than null.
		if (MyFile.isExistPath(backupPath) == false) {
			return result; 
		}
		
		File f = new File(backupPath);
		
		// The filter accepts every name, so both files and subfolders are listed, in the
		// unspecified order that File.list gives.
		String[] files = f.list(new FilenameFilter(){

			public boolean accept(File dir, String filename) {
				return true;
			}
			
		});
		if (files != null) {
			// Arrays.asList gives a fixed-size list, so add or remove on this result throws
			// UnsupportedOperationException, unlike the empty ArrayList returned above.
			result = Arrays.asList(files);
		}
		
		return result;
	}
}
