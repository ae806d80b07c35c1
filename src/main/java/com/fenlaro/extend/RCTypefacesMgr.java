package com.fenlaro.extend;

import android.content.Context;

import com.mirolia.moai.MoaiLog;

import java.io.IOException;
import java.util.ArrayList;

// the fonts that the game ships in its assets' lua folder
public class RCTypefacesMgr {

	private static final String FONT_FOLDER = "lua";

	/**
	 * The names without extension of the .ttf and .otf files, e.g. "Title.ttf" gives "Title".
	 */
	public static String[] getFontNames() {
		ArrayList<String> names = new ArrayList<String>();
		Context context = RCMoaiRuntime.getContext();
		// Without a context the result is an empty array, never null.
		if (context != null) {
			try {
				for (String file : context.getAssets().list(FONT_FOLDER)) {
					String lower = file.toLowerCase();
					if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
						// Cuts at the last dot, so "A.b.ttf" gives "A.b".
						names.add(file.substring(0, file.lastIndexOf('.')));
					}
				}
			} catch (IOException e) {
				// A folder that cannot be listed also gives an empty array.
				MoaiLog.i("RCTypefacesMgr : cannot list " + FONT_FOLDER);
			}
		}
		return names.toArray(new String[0]);
	}
}
