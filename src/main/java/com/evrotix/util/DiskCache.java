/*
 * Keeps a single disk cache whose files are named by Util.hashUrl of a URL or key. It stores and
 * reads raw streams, serialized objects and PNG bitmaps. The instance is built when the class
 * loads; if the cache directories cannot be resolved, isEnabled turns false and the operations
 * become no-ops or return null. On construction, smartFree trims the directory by deleting the
 * oldest files once the directory is large or the SD card is nearly full.
 */
package com.evrotix.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache implements ICache {
	/** 大于此大小的文件才留到下次使用 */
	private static final int MIN_FILE_SIZE_IN_BYTES = 100;

	File mStorageDirectory;
	File mDownDirectory;
	/**
	 * Cleared only by an IOException in the constructor; every cache operation checks it first.
	 */
	boolean isEnabled = true;
	/**
	 * Created eagerly at class load, so the constructor's directory lookup and cleanup run on
	 * first use of DiskCache.
	 */
	static DiskCache diskCache = new DiskCache();

	private DiskCache() {
		try {
			mStorageDirectory = (new File(Util.getCacheDir()));
			mDownDirectory=(new File(Util.getDownDir()));
			Log.d(toString(), "Path:" + mStorageDirectory.getAbsolutePath());
			smartFree();
		} catch (IOException e) {
			Log.d(toString(), "No Disk or disk error");
			isEnabled = false;
		}
	}

	public static DiskCache getInstance() {
		return diskCache;
	}

	@Override
	public boolean exists(String url) {
		return isEnabled && getFile(url).exists();
	}

	@Override
	public File getFile(String url) {
		if (!isEnabled) {
			return null;
		}
		// Hashing means the same URL or key always maps to the same file, so a store overwrites
		// any earlier entry.
		String md5 = Util.hashUrl(url);
		File f = new File(mStorageDirectory.getAbsolutePath() + File.separator
				+ md5);
		return f;
	}
	/**
	 * Builds a path under the download directory using the same hash; unlike getFile, it does not
	 * check isEnabled.
	 */
	public String getMD5DownPath(String url){
		String md5=Util.hashUrl(url);
		return  mDownDirectory.getAbsolutePath() + File.separator
				+ md5;
	}
	@Override
	public InputStream getInputStream(String url) throws IOException {
		// Throws FileNotFoundException if nothing has been stored for the URL.
		return !isEnabled ? null : new FileInputStream(getFile(url));
	}

	@Override
	public void store(String url, InputStream is) {
		if (!isEnabled) {
			return;
		}
		InputStream bufferedIs = new BufferedInputStream(is);

		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					getFile(url)));
			byte[] buffer = new byte[2048];
			int count;
			int progress = 0;
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			while ((count = bufferedIs.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				progress += count;
			}
			os.close();
		} catch (IOException e) {
			// 读写中断的文件不完整，不能留作缓存
			invalidate(url);
		}

	}
	 /**
	  * Serializes the object with Java serialization, so it must be Serializable. Failures are
	  * logged, and a null object is ignored.
	  */
	 public void store(String key, Object object) {
	        if (isEnabled == false) {
	            return;
	        }
	        if (object == null) {
	            return;
	        }
	        ObjectOutputStream os = null;
	        try {
	            os = new ObjectOutputStream(new FileOutputStream(getFile(key)));
	            os.writeObject(object);
	        } catch (Exception e) {
	            Log.e(toString(), "缓存对象到SD卡错误", e);
	        } finally {
	            if (os != null) {
	                try {
	                    os.close();
	                } catch (Exception e) {
	                }
	            }
	        }
	    }

	    /**
	     * Any failure, including a missing file or an unreadable object, returns null instead of
	     * throwing.
	     */
	    public Object get(String key) {
	        ObjectInputStream is = null;
	        try {
	            is = new ObjectInputStream(new FileInputStream(getFile(key)));
	            return is.readObject();
	        } catch (Exception e) {
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (Exception e) {
	                }
	            }
	        }
	        return null;
	    }

	public void store(String url, Bitmap bitmap) {
		if (!isEnabled) {
			return;
		}
		File newFile;
		OutputStream os = null;
		try {
			newFile = getFile(url);
			os = new FileOutputStream(newFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
				os.flush();
				os.close();
			}
		} catch (IOException e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	@Override
	public void invalidate(String url) {
		if (isEnabled) {
			getFile(url).delete();
		}
	}

	@Override
	public void cleanup() {
		// Clean files of size <=100b
		if (!isEnabled) {
			return;
		}
		// Removes files of 100 bytes or less, which are treated as too small to be useful cache
		// entries.
		String[] children = mStorageDirectory.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(mStorageDirectory, children[i]);
				if (f.length() <= MIN_FILE_SIZE_IN_BYTES)
					f.delete();
			}
		}
	}

	@Override
	public void smartFree() {
		if (!isEnabled) {
			return;
		}
		File file = mStorageDirectory;
		int sizeLimit = 1024 * 1024 * 500;// 500M
		int minFreeSpace = 10485760;// 10M
		int deleteCount = 0;
		// 清理图片缓存文件策略：当文件数大于等于500个时，
		//计算总大小，如果总大小超过500M或sd卡有效容量小于10M则清理缓存
		File[] listFile = file.listFiles();
		// 此目录下有缓存图片文件
		if (listFile.length >= 500) {
			// 目录下的总大小
			int total = 0;
			// Sums the sizes of every file in the directory; subdirectories are counted by their
			// own length only.
			for (int i = 0; i < listFile.length; i++) {
				total += listFile[i].length();
			}

			// 当总大小超过sizeLimit 或 sd卡空间小于minFreeSpace
			if (total > sizeLimit || minFreeSpace > freeSpaceOnSd()) {
				// Deletes 40% of the files plus one, e.g. 600 files give 600 * 0.4 + 1 = 241.
				deleteCount = (int) (listFile.length * 0.4 + 1);

				// 排序
				Arrays.sort(listFile, new FileLastModifSort());
				Log.i("ImageFileCache", "清理缓存文件");
				// 删除部分最早的图片
				for (int i = 0; i < deleteCount; i++) {
					// After the ascending sort, the lowest indexes hold the least recently
					// modified files, so the oldest are removed first.
					listFile[i].delete();
				}
			}
		}
	}

	/**
	 * 计算sdcard上的剩余空间
	 * 
	 * @return
	 */
	private int freeSpaceOnSd() {
		// Free bytes are available blocks times block size on external storage, returned as an
		// int.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize());
		return (int) sdFreeMB;
	}

	/**
	 * Orders files by ascending lastModified, oldest first.
	 */
	private class FileLastModifSort implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

}
