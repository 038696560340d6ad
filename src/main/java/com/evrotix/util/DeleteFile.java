/*
 * Deletes a file, or a directory tree depth-first, ignoring whether each individual delete
 * succeeds.
 */
package com.evrotix.util;

import java.io.File;

public class DeleteFile {

	/**
	 * Returns true only after processing a non-empty directory. It returns false for a missing
	 * path, a plain file, or an empty directory, even when those deletes succeed.
	 */
	public static boolean DeleteFile(File file) {
		boolean b = false;
		if (!file.exists()) {// 判断是否待删除目录是否存在
			return b;
		}

		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return b;
			}
			for (File f : childFile) {
				DeleteFile(f);// 递归调用删除目录里的内容
			}
			file.delete();// 删除空目录
			b = true;
		}
		return b;
	}
}
