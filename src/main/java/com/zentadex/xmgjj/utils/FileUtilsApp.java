/*
 * Manages two app-private directories, photo and upload, which getDir resolves under the external
 * files area, or under internal files when that returns null. Picked files are copied into upload
 * with sequential names and listed back in name order for sending. Afterwards the upload directory
 * is emptied. The photo directory only supplies its path.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 材料照片的本地目录: 拍照目录(相机把照片写到这里)和上传目录(待上传的副本).
 * 选中的照片先 copyFiles 到上传目录, 再 listImageFiles 取出上传, 上传后 deleteAllFiles 清空上传目录.
 * 两个目录都在应用的外部文件目录下(不可用时用内部文件目录).
 */
public class FileUtilsApp {

	private static final String PHOTO_DIR = "photo";
	private static final String UPLOAD_DIR = "upload";

	private Context context;

	public FileUtilsApp(Context context) {
		this.context = context;
	}

	private File getDir(String name) {
		// getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		FileUtil.ensureDir(dir);
		return dir;
	}

	/**
	 * 拍照目录的绝对路径, 目录不存在时先创建.
	 */
	public String getPhotoDirPath() {
		return getDir(PHOTO_DIR).getAbsolutePath();
	}

	/**
	 * 把选中的照片复制到上传目录, 副本命名为 材料代码_材料名_序号.扩展名
	 * (例如 29_身份证_1.jpg); 同名文件被覆盖. 不存在的源文件跳过.
	 */
	public void copyFiles(List<File> files, String fileCode, String fileName) {
		File dir = getDir(UPLOAD_DIR);
		// index grows only for existing source files, so skipped entries leave no gaps. For
		// example, [a.png, missing, b] gives code_name_1.png and code_name_2.jpg, because b has no
		// extension. A copy that throws still uses up its number.
		int index = 0;
		for (File src : files) {
			if (src == null || !src.isFile()) {
				continue;
			}
			index++;
			String name = src.getName();
			int dot = name.lastIndexOf('.');
			String ext = dot >= 0 ? name.substring(dot) : ".jpg";
			File dest = new File(dir, fileCode + "_" + fileName + "_" + index + ext);
			InputStream in = null;
			try {
				in = new FileInputStream(src);
				FileUtil.writeStream(dest, in, false);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 上传目录里的图片文件(jpg/jpeg/png/bmp/gif), 按文件名排序.
	 */
	public List<File> listImageFiles() {
		List<File> images = new ArrayList<File>();
		File[] files = getDir(UPLOAD_DIR).listFiles();
		if (files == null) {
			return images;
		}
		// Sorting compares path strings, so name_10.jpg comes before name_2.jpg.
		Arrays.sort(files);
		for (File file : files) {
			// The extension check is case-insensitive, so IMG.JPG is included.
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif"))) {
				images.add(file);
			}
		}
		return images;
	}

	/**
	 * 清空上传目录(保留目录本身). 拍照目录里的照片不动.
	 */
	public boolean deleteAllFiles() {
		return FileUtil.canDeleteDir(getDir(UPLOAD_DIR));
	}
}
