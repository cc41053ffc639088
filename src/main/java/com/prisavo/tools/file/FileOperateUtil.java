package com.prisavo.tools.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The app's private working folder ("root"): files/talmefen in the app's data. It holds the
 * assets copied out of the APK (native/ programs, the bundled package zip) and the unpacked
 * web packages (tva_<md5>/).
 */
public class FileOperateUtil {
	private static final String TAG = "FileOperateUtil";
	private static final String ROOT_DIR_NAME = "talmefen";
	/** Asset folders of the framework itself that AssetManager lists beside the app's own. */
	private static final String[] SKIPPED_ASSET_DIRS = { "images", "webkit", "sounds", "geoid_map" };

	private static FileOperateUtil fileOperateUtil = null;

	private final Context context;
	private final String rootPath;

	private FileOperateUtil(Context context) {
		this.context = context;
		this.rootPath = new File(context.getFilesDir(), ROOT_DIR_NAME).getAbsolutePath();
	}

	/** One instance per application (a test host may make a new application per test). */
	public static synchronized FileOperateUtil getFileOperateUtil(Context context) {
		if (fileOperateUtil == null || fileOperateUtil.context != context.getApplicationContext()) {
			fileOperateUtil = new FileOperateUtil(context.getApplicationContext());
		}
		return fileOperateUtil;
	}

	/** Absolute path of the root; the folder is not created here. */
	public String getRootPath() {
		return rootPath;
	}

	public String getRootNativePath() {
		return rootPath + "/native";
	}

	/**
	 * Copies the APK's assets tree into the root, keeping the relative paths, and creates the
	 * root when it is missing.
	 * @param overwrite true to replace files already there, false to keep them
	 */
	public synchronized void moveAssetsFiles2Data(boolean overwrite) {
		File root = new File(rootPath);
		if (!root.exists()) {
			root.mkdirs();
		}
		AssetManager assets = context.getAssets();
		String[] names;
		try {
			names = assets.list("");
		} catch (IOException e) {
			Log.w(TAG, "list assets failed: " + e.getMessage());
			return;
		}
		if (names == null) {
			return;
		}
		for (String name : names) {
			if (isSkipped(name)) {
				continue;
			}
			copyAsset(assets, name, overwrite);
		}
		Log.d(TAG, "assets copied to " + rootPath);
	}

	/** name: a top-level entry of list(""), a folder or a path "folder/.../file" */
	private static boolean isSkipped(String name) {
		int slash = name.indexOf('/');
		String top = slash < 0 ? name : name.substring(0, slash);
		for (String skipped : SKIPPED_ASSET_DIRS) {
			if (skipped.equals(top)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies one asset, or a folder of them. AssetManager.list gives a folder's children
	 * (Robolectric gives all files under it as relative paths); a file lists nothing.
	 */
	private void copyAsset(AssetManager assets, String assetPath, boolean overwrite) {
		String[] children = null;
		try {
			children = assets.list(assetPath);
		} catch (IOException e) {
			// not a folder
		}
		File target = new File(rootPath, assetPath);
		if (children != null && children.length > 0) {
			target.mkdirs();
			for (String child : children) {
				copyAsset(assets, assetPath + "/" + child, overwrite);
			}
			return;
		}
		if (target.exists() && !overwrite) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetPath);
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			IOUtils.copy(in, out);
		} catch (IOException e) {
			// an empty asset folder cannot be opened as a file: nothing to copy
			Log.d(TAG, "skip asset " + assetPath + ": " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
