package com.fenlaro.extend;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

// noi thuc hien cac cong viec co lien quan den file
public class RCFileServices {

	// xac dinh xem co phai la asset file
	// <-- filePath
	public static boolean isAssetsFile(String filePath) {
		if (filePath == null) {
			return false;
		}

		// Only paths under "/bundle/assets/lua" count as assets, e.g. "/bundle/assets/lua/a.ogg".
		// "/bundle/assets/img.png" does not.
		return (filePath.startsWith(VIRTUAL_ASSETS_PATH + "lua"));
	}

	// normalnize asset path
	// <-- asset Path
	public static String normalnizeAssetsPath(String assetPath) {
		String output = null;
		if (isAssetsFile(assetPath)) {
			// "/bundle/assets/lua/a.ogg" becomes "lua/a.ogg", the path relative to the APK assets
			// root. Any other path is treated as relative to the lua folder and gets "lua/" in
			// front.
			output = assetPath.substring(VIRTUAL_ASSETS_PATH.length());
		} else {
			output = "lua/" + assetPath;
		}
		return output;
	}

	// mo file descriptor for path name from assets
	// <-- context , pathname
	public static AssetFileDescriptor openAssetFileDescriptorFor(
			Context context, String pathName) {
		AssetFileDescriptor descriptor = null;

		AssetManager fileAssetMgr = context.getAssets();

		try {
			// Returns null when the asset cannot be opened, so callers must check before use.
			descriptor = fileAssetMgr.openFd(pathName);
		} catch (Exception e) {

		}

		return descriptor;
	}

	// xac dinh file ton tai trong asset
	// <--app context , file name
	// ret --> boolean
	public static boolean doesAssetFileExist(Context appContext, String fileName) {
		boolean isExist = false;

		if (isAssetsFile(fileName)) {
			try {
				AssetManager fileAssetMgr = appContext.getAssets();
				// Opening and closing a stream is the existence test: any IOException means the
				// asset is absent.
				InputStream stream = fileAssetMgr.open(normalnizeAssetsPath(fileName));
				isExist = true;
				stream.close();
			} catch (IOException e) {
				// ignore this error
			}

		} else {
			try {
				AssetManager fileAssetMgr = appContext.getAssets();
				InputStream stream = fileAssetMgr.open("lua/" + fileName);
				isExist = true;
				stream.close();
			} catch (IOException e) {
				isExist = false;
			}
		}
		return isExist;
	}

	public static final String VIRTUAL_PATH_NAME = "bundle";
	private static final String VIRTUAL_ASSETS_PATH = "/" + VIRTUAL_PATH_NAME
			+ "/assets/";
	public static final String ROOT_ASSETS_PATH = "bundle/assets/lua";
}
