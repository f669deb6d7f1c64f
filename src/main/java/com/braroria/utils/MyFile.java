/*
 * File-system helpers for the SD card, app assets and SharedPreferences files. Most methods report
 * failure by logging through MyLog and returning false instead of throwing; copyAssets and
 * readFile throw instead. copyFile, copyAssets and copyFolder share copyStream and close, and
 * moveFile falls back to copyFile when a rename does not work.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 */
public class MyFile {

	/**
	 * 取得SD卡路径(以"/"结尾)，没有SD卡返回空串
	 */
	public static String getSDPath() {
		String path = "";
		// When storage is not mounted the result is "", so a path built by appending to it becomes
		// relative.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath() + "/";//获取跟目录
		}
		return path;
	}

	/**
	 * 文件(或目录)是否存在
	 */
	public static boolean isExistFile(String path) {
		// An empty or null path is answered without building a File, so it never resolves against
		// the working directory.
		if (path == null || path.length() <= 0) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * 目录是否存在
	 */
	public static boolean isExistPath(String path) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		return new File(path).isDirectory();
	}

	/**
	 * 创建目录(含上级目录)
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// mkdirs returns false when the directory already exists, so the isDirectory check makes
		// an existing directory a success. A plain file at that path still fails.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			MyLog.e("MyFile->createDirectory()" + "创建目录失败:" + path);
			return false;
		}
		return true;
	}

	/**
	 * 复制文件，目标已存在则覆盖
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dstFile = new File(dst);
			if (dstFile.getParentFile() != null) {
				// Missing parent folders are created first, because FileOutputStream does not
				// create them.
				dstFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			// FileOutputStream truncates an existing destination, which is how the copy overwrites
			// it.
			out = new FileOutputStream(dstFile);
			copyStream(in, out);
			return true;
		} catch (Exception x) {
			MyLog.e("MyFile->copyFile()" + x.getMessage());
			return false;
		} finally {
			// Runs on success and on failure, so neither stream stays open whichever step threw.
			close(in, out);
		}
	}

	/**
	 * 移动文件，目标已存在则覆盖
	 */
	public static boolean moveFile(String src, String dst) {
		File srcFile = new File(src);
		File dstFile = new File(dst);
		if (!srcFile.isFile()) {
			MyLog.e("MyFile->moveFile()" + "源文件不存在:" + src);
			return false;
		}
		if (dstFile.exists()) {
			// The old destination goes first, since renameTo may refuse to replace an existing
			// file.
			dstFile.delete();
		}
		if (dstFile.getParentFile() != null) {
			dstFile.getParentFile().mkdirs();
		}
		// renameTo fails across file systems; then copy and delete the source.
		if (srcFile.renameTo(dstFile) || (copyFile(src, dst) && srcFile.delete())) {
			return true;
		}
		MyLog.e("MyFile->moveFile()" + "移动文件失败:" + src);
		return false;
	}

	/**
	 * 删除文件，文件不存在时不做处理
	 */
	public static boolean deleteFile(String path) {
		// A missing file already counts as deleted, so the result is true.
		if (!isExistFile(path)) {
			return true;
		}
		return new File(path).delete();
	}

	/**
	 * 删除目录及其下所有内容
	 */
	public static boolean deleteFolder(String path) {
		File dir = new File(path);
		// listFiles returns null when the path is missing or is not a directory. The loop is then
		// skipped, and a missing path ends in true below.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Depth-first: subfolders are emptied and removed before this folder's own
					// delete. A child that cannot be deleted leaves the folder non-empty, so the
					// final delete fails and false is returned.
					deleteFolder(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		if (dir.exists() && !dir.delete()) {
			MyLog.e("MyFile->deleteFolder()" + "删除目录失败:" + path);
			return false;
		}
		return true;
	}

	/**
	 * 复制目录及其下所有内容，目标目录不存在则创建
	 */
	public static boolean copyFolder(String src, String dst) {
		File[] files = new File(src).listFiles();
		if (files == null) {
			MyLog.e("MyFile->copyFolder()" + "源目录不存在:" + src);
			return false;
		}
		new File(dst).mkdirs();
		boolean ret = true;
		for (File file : files) {
			String dstPath = new File(dst, file.getName()).getPath();
			if (file.isDirectory()) {
				// The copy call comes before && ret so that it still runs after an earlier
				// failure. The reverse order would skip every later item once ret turned false.
				ret = copyFolder(file.getPath(), dstPath) && ret;
			} else {
				ret = copyFile(file.getPath(), dstPath) && ret;
			}
		}
		return ret;
	}

	/**
	 * 复制assets下的文件到指定目录(目录以"/"结尾，不存在则创建)
	 */
	public static boolean copyAssets(Context context, String asset, String dstDir) throws IOException {
		new File(dstDir).mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(asset);
			// dstDir is concatenated with the asset name, so it must end in "/". Otherwise, for
			// dir "/a/b" and asset "x.db", the file lands at "/a/bx.db".
			out = new FileOutputStream(dstDir + asset);
			copyStream(in, out);
		} finally {
			close(in, out);
		}
		return true;
	}

	/**
	 * 配置文件(SharedPreferences)是否存在，不调用getSharedPreferences以免创建文件
	 */
	public static boolean isExistConfig(Context context, String name) {
		// Builds the standard location of a preferences file: dataDir/shared_prefs/<name>.xml.
		File file = new File(context.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
		return file.exists();
	}

	/**
	 * 读取整个文件
	 */
	public static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		// The buffer is sized from the length at open time, and readFully throws EOFException if
		// the file holds fewer bytes than that.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 at end of stream, which stops the loop. With an 8192-byte buffer it
		// never returns 0 while data remains.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	private static void close(InputStream in, OutputStream out) {
		try {
			// Each stream is closed in its own try, so a failure closing the input does not leave
			// the output open.
			if (in != null) in.close();
		} catch (IOException x) {
			MyLog.e("MyFile->close()" + x.getMessage());
		}
		try {
			if (out != null) out.close();
		} catch (IOException x) {
			MyLog.e("MyFile->close()" + x.getMessage());
		}
	}
}
