/*
 * Provides file-system helpers that report success as a boolean instead of throwing. Path strings
 * go through toFile, which turns null or blank text into null, and the File-based methods return
 * false for a null argument. A copy runs ensureDir, then createFile, then writeStream, and
 * optionally deleteFile to turn the copy into a move. The delete helpers recurse through
 * deleteDir.
 */
package com.zentadex.xmgjj.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 判断是否为空字符串
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(String string) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return (null == string || 0 == string.trim().length());
	}

	/**
	 * 确保指定路径的目录存在，不存在时则创建
	 * 
	 * @param info
	 * @return
	 */
	public static boolean createDir(String info) {
		return ensureDir(toFile(info));
	}

	/**
	 * 把String型转成File型
	 * 
	 * @param path
	 * @return
	 */
	public static File toFile(final String path) {
		return isEmpty(path) ? null : new File(path);
	}

	/**
	 * 确保所指定的（文件夹）目录存在，不存在时则自动创建
	 * 
	 * @param dirFile
	 * @return
	 */
	public static boolean ensureDir(File dirFile) {
		if (null == dirFile) {
			return false;
		} else if (dirFile.exists()) {
			// An existing path succeeds only if it is a directory; a regular file at that path
			// gives false and is left as it is. mkdirs also creates missing parents.
			return dirFile.isDirectory();
		} else {
			return dirFile.mkdirs();
		}
	}

	/**
	 * 给指定文件 创建相应的目录和文件
	 * @param dir
	 * @return
	 */
	public static boolean createFile(File dir) {
		boolean canCreate = (null != dir);
		if (canCreate) {
			final boolean got = dir.exists();
			if (got) {
				canCreate = dir.isFile();
			} else {
				// A path without a parent component gives a null parent, which ensureDir rejects,
				// so no file is created.
				final File fileDir = dir.getParentFile();
				if (ensureDir(fileDir)) {
					try {
						canCreate = dir.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						canCreate = false;
					}
				} else {
					canCreate = false;
				}
			}
		}
		return canCreate;
	}

	public static boolean copyFile(String sourcepath, String destpath,
			boolean clean) {
		return copyFile(toFile(sourcepath), toFile(destpath), clean);
	}

	private static boolean copyFile(File info, File info2, boolean clean) {
		// Proceeds only when the source exists as a regular file and nothing exists at the
		// destination. An existing destination file fails the third check. An existing directory
		// passes that check but then fails in createFile, so a copy never overwrites.
		boolean can = (null != info) && (null != info2);
		final boolean got1 = can ? info.exists() : false;
		can = got1 ? info.isFile() : false;
		can = can ? (!info2.exists() || !info2.isFile()) : false;
		can = can ? ensureDir(info2.getParentFile()) : false;
		if (can) {
			try {
				can = writeStream(info2, new FileInputStream(info), false);
				// With clean set, the source is deleted only after a successful write. A failed
				// delete makes the result false even though the copy remains.
				can = can ? (clean ? deleteFile(info) : true) : false;
			} catch (FileNotFoundException e) {
				can = false;
				e.printStackTrace();
			}
		}
		return can;
	}

	/**
	 * 向文件写入流
	 * 
	 * @param dest
	 * @param source
	 * @param append
	 * @return
	 */
	public static boolean writeStream(File dest, InputStream source,
			boolean append) {
		boolean canWrite = (null != dest) && (null != source);
		if (canWrite) {
			canWrite = createFile(dest);
			if (canWrite) {
				OutputStream output = null;
				try {
					// With append false an existing destination is truncated; with true, data is
					// added after its current end. Data moves in 1024-byte chunks until read
					// returns -1. Only the output stream is closed here.
					output = new BufferedOutputStream(new FileOutputStream(
							dest, append));
					final int BUFFER_SIZE = 1024;
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = -1;
					while ((len = source.read(buffer, 0, BUFFER_SIZE)) != -1) {
						output.write(buffer, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					canWrite = false;
				} finally {
					try {
						if (null != output)
							output.close();
					} catch (IOException e2) {
						// Closing flushes the buffer, so a failure here also reports false even if
						// every chunk was written.
						canWrite = false;
						e2.printStackTrace();
					}
				}
			}
		}
		return canWrite;
	}

	/**
	 * 删除指定的目录
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir(File dir) {
		boolean canDelete = (null != dir);
		if (canDelete) {
			final boolean got = dir.exists();
			// A missing directory counts as already deleted and gives true; an existing
			// non-directory gives false.
			if (!got) {
				return canDelete;
			}
			canDelete = dir.isDirectory();
			if (canDelete) {
				final File[] files = dir.listFiles();
				boolean isEmpty = (null == files) || (0 == files.length);
				if (!isEmpty) {
					for (File file : files) {
						// Files are deleted, subdirectories are recursed into, and entries that
						// are neither count as success. The loop stops at the first failure and
						// leaves later entries and the directory in place.
						canDelete = file.isFile() ? deleteFile(file) : file
								.isDirectory() ? deleteDir(file) : true;
						if (!canDelete) {
							break;
						}
					}
				}
				canDelete = canDelete ? dir.delete() : false;
			}
		}
		return canDelete;
	}

	/**
	 * 删除指定目录下的内容，保留目录本身
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean canDeleteDir(File dir) {
		// Walks the entries the same way as deleteDir; a missing directory gives true and a
		// non-directory gives false.
		boolean canDelete = (null != dir);
		if (canDelete) {
			final boolean got = dir.exists();
			if (!got) {
				return true;
			}
			canDelete = dir.isDirectory();
			if (canDelete) {
				final File[] files = dir.listFiles();
				boolean isEmpty = (null == files) || (0 == files.length);
				if (!isEmpty) {
					for (File file : files) {
						canDelete = file.isFile() ? deleteFile(file) : file
								.isDirectory() ? deleteDir(file) : true;
						if (!canDelete) {
							break;
						}
					}
				}
				canDelete = canDelete ? true : false;
			}
		}
		return canDelete;
	}

	/**
	 * 删除指定的文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		boolean canDelete = (null != file);
		if (canDelete) {
			// A missing file gives true; an existing directory gives false and is not touched.
			canDelete = file.exists() ? (file.isFile() ? file.delete() : false)
					: true;
		}
		return canDelete;
	}
}
