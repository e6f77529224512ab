/*
 * Loads a JSON asset once and reads values by dot-separated paths, walking nested objects key by
 * key. An asset that is missing, empty or unparsable leaves an empty object, so every lookup then
 * comes back absent.
 */
package com.fxlib.util.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.Scanner;

// a JSON asset read by dotted paths such as "ysdkConfig.offId"
public class FAJson {
	private JSONObject mJson;

	public FAJson(Context context, String assetPath) {
		// The \A delimiter makes next() return the whole stream as one token; an empty asset makes
		// next() throw, which lands in the catch.
		try (Scanner in = new Scanner(context.getAssets().open(assetPath), "UTF-8").useDelimiter("\\A")) {
			mJson = new JSONObject(in.next());
		} catch (Exception e) {
			mJson = new JSONObject();
		}
	}

	// "" when absent
	public String optString(String path) {
		// For "ysdkConfig.offId" the parent comes from optJSONObject("ysdkConfig") and "offId" is
		// read from it; with no dot, dot is -1, so substring(0) is the whole path and the root is
		// used.
		int dot = path.lastIndexOf('.');
		JSONObject parent = dot < 0 ? mJson : optJSONObject(path.substring(0, dot));
		return parent == null ? "" : parent.optString(path.substring(dot + 1));
	}

	// null when absent
	public JSONObject optJSONObject(String path) {
		JSONObject obj = mJson;
		for (String key : path.split("\\.")) {
			obj = obj == null ? null : obj.optJSONObject(key);
		}
		return obj;
	}
}
