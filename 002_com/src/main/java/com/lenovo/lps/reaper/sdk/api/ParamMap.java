/*
 * Holds up to five numbered name/value parameters plus an ordered map of extra key/value pairs,
 * and converts them to and from JSON text with the arrays name, value and extra. Slots are
 * addressed by index 1 to 5 and stored at index minus one. put and putExtra cut names to 128
 * characters and values to 8192. A slot whose name is null or empty counts as unset, so toString
 * can write all five slots and buildStringtoParam can read them back without marking any new slot
 * as set.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamMap {
	private static final String TAG = "ParamMap";
	public static final String SPECIAL_EXTRA_PARAM_TOKEN = "SPECIAL_TOKEN";
	public static final String SPECIAL_EXTRA_PARAM_CHANNEL = "SPECIAL_CHANNEL";
	public static final String SPECIAL_EXTRA_PARAM_VNAME = "SPECIAL_V_NAME";
	public static final String SPECIAL_EXTRA_PARAM_VCODE = "SPECIAL_V_CODE";
	public static final int PARAM_INDEX_1 = 1;
	public static final int PARAM_INDEX_2 = 2;
	public static final int PARAM_INDEX_3 = 3;
	public static final int PARAM_INDEX_4 = 4;
	public static final int PARAM_INDEX_5 = 5;
	/**
	 * The constructor fills both arrays with empty strings, but clear replaces them with
	 * null-filled arrays, so every reader must handle both cases.
	 */
	private String[] name = new String[5];
	private String[] value = new String[5];
	/**
	 * Insertion-ordered, so copy and toString keep the order in which extras were added; a
	 * repeated key keeps its first position but takes the new value.
	 */
	private Map extraParams = new LinkedHashMap();

	public ParamMap() {
		for (int i = 0; i < 5; i++) {
			this.name[i] = "";
			this.value[i] = "";
		}
	}

	/**
	 * Copies only slots whose name is set, each into the same index, then re-adds the extras in
	 * order.
	 */
	public ParamMap copy() {
		ParamMap paramMap = new ParamMap();
		for (int i = 0; i < 5; i++) {
			if ((this.name[i] != null) && (this.name[i].length() != 0)) {
				paramMap.put(i + 1, this.name[i], this.value[i]);
			}

		}

		for (Iterator iterator = this.extraParams.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			paramMap.putExtra((String) entry.getKey(), (String) entry.getValue());
		}

		return paramMap;
	}

	/**
	 * Rejects an index outside 1..5 and a null name or value, but accepts an empty name, which
	 * leaves the slot counted as unset. Returns false on rejection and on any logged exception.
	 */
	public boolean put(int index, String name, String value) {
		try {
			if (check(index, name, value)) {
				this.name[(index - 1)] = revise(name, 128);
				this.value[(index - 1)] = revise(value, 8192);
				return true;
			}
			return false;
		} catch (Exception e) {
			Logger2.error(TAG, "ParamMap.put Exception: " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns the value previously stored under the cut key, or null. A null name or value is
	 * stored as null, because revise swallows the exception and returns its input.
	 */
	public String putExtra(String name, String value) {
		name = revise(name, 128);
		value = revise(value, 8192);
		return (String) this.extraParams.put(name, value);
	}

	public void putExtras(Map paramMap) {
		if (paramMap != null)
			for (Iterator iterator = paramMap.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				putExtra((String) entry.getKey(), (String) entry.getValue());
			}
	}

	public void clear() {
		this.name = new String[5];
		this.value = new String[5];
		this.extraParams.clear();
	}

	/**
	 * Checks only the five numbered names; extras never make the map non-empty.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < 5; i++) {
			if ((this.name[i] != null) && (this.name[i].length() != 0)) {
				return false;
			}
		}

		return true;
	}

	public String getName(int index) {
		return ((index > 0) && (index <= 5)) ? (this.name[(index - 1)] == null) ? ""
				: this.name[(index - 1)]
				: "";
	}

	public String getValue(int index) {
		return ((index > 0) && (index <= 5)) ? (this.value[(index - 1)] == null) ? ""
				: this.value[(index - 1)]
				: "";
	}

	public Map getExtraParams() {
		return this.extraParams;
	}

	private boolean check(int index, String name, String value) {
		if ((index <= 0) || (index > 5)) {
			Logger2.d(
					TAG,
					String.format(
							"index of custom parameter should greater than %s and less than %s.",
							new Object[] { Integer.valueOf(0),
									Integer.valueOf(6) }));
			return false;
		}
		if (name == null) {
			Logger2.d(TAG,
					"name of custom parameter should not be null or empty.");
			return false;
		}
		if (value == null) {
			Logger2.d(TAG,
					"value of custom parameter should not be null or empty.");
			return false;
		}

		return true;
	}

	/**
	 * Keeps the first maxLength characters; for example, a 200-character name becomes its first
	 * 128. A null input throws inside the try and comes back unchanged.
	 */
	private String revise(String str, int maxLength) {
		String revised = str;
		try {
			if (revised.length() > maxLength) {
				Logger2.e(TAG,
						"Each length of parameters value should less than 128 character, or will be CUT");
				revised = str.substring(0, maxLength);
			}
		} catch (Exception e) {
		}
		return revised;
	}

	public String toString() {
		return buildParamtoString(this);
	}

	private String buildParamtoString(ParamMap params) {
		JSONObject object = new JSONObject();
		JSONArray name = new JSONArray();
		JSONArray value = new JSONArray();
		JSONArray extra = new JSONArray();
		// Always writes five entries per array, because getName and getValue turn null into an
		// empty string.
		for (int i = 1; i <= 5; i++) {
			putString(name, params.getName(i));
			putString(value, params.getValue(i));
		}
		try {
			object.put("name", name);
			object.put("value", value);
			object.put("extra", extra);
			Iterator iterator = params.getExtraParams().entrySet().iterator();
			while (iterator.hasNext()) {
				buildJSONArray(extra, (Map.Entry) iterator.next());
			}
		} catch (JSONException e) {
			Logger2.error(TAG, e.getMessage(), e);
			return null;
		}
		return object.toString();
	}

	/**
	 * Each extra's value is stored under the field name, which is the same field
	 * buildStringtoParam reads.
	 */
	private void buildJSONArray(JSONArray json, Map.Entry entry)
			throws JSONException {
		JSONObject object = new JSONObject();
		object.put("key", entry.getKey());
		object.put("name", entry.getValue());
		json.put(object);
	}

	private void putString(JSONArray json, String _str) {
		if (_str != null)
			json.put(_str);
	}

	/**
	 * Fills at most five slots, or fewer when the name array is shorter; for example, three names
	 * fill slots 1 to 3. A JSONException, such as a missing array or a short value array, stops
	 * parsing, and the partly filled map is still returned.
	 */
	public static ParamMap buildStringtoParam(String _paramstr) {
		ParamMap params = new ParamMap();
		try {
			JSONObject object = new JSONObject(_paramstr);
			JSONArray names = object.getJSONArray("name");
			JSONArray values = object.getJSONArray("value");
			if ((names != null) && (values != null)) {
				int index = 5;
				if (5 > names.length()) {
					index = names.length();
				}
				for (int i = 1; i <= index; i++) {
					params.put(i, names.getString(i - 1),
							values.getString(i - 1));
				}
			}
			JSONArray extra = object.getJSONArray("extra");
			if (extra != null) {
				int length = extra.length();
				for (int i = 0; i < length; i++) {
					JSONObject child = (JSONObject) extra.get(i);
					params.putExtra(child.getString("key"),
							child.getString("name"));
				}
			}
		} catch (JSONException e) {
			Logger2.error(TAG, e.getMessage(), e);
		}
		return params;
	}
}
