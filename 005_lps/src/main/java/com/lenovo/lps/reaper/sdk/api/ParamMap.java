/*
 * Stores up to five numbered name/value pairs plus an insertion-ordered map of extra string pairs.
 * Names and keys are cut to 128 characters and values to 8192. put validates through check and
 * trims through revise, while putExtra only trims. toString serializes to JSON with "name",
 * "value" and "extra" arrays, and buildStringtoParam parses that same layout back into a new map.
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

	public static final int PARAM_INDEX_1 = 1;
	public static final int PARAM_INDEX_2 = 2;
	public static final int PARAM_INDEX_3 = 3;
	public static final int PARAM_INDEX_4 = 4;
	public static final int PARAM_INDEX_5 = 5;

	/**
	 * Slot i holds the pair for index i+1. The constructor fills slots with "" but clear leaves
	 * them null, so the getters, copy and isEmpty treat null and "" alike.
	 */
	private String[] name = new String[5];
	private String[] value = new String[5];
	private Map extraParams = new LinkedHashMap();
        
	public ParamMap() {
		for (int i = 0; i < 5; ++i) {
			name[i] = "";
			value[i] = "";
		}
	}

	/**
	 * Skips slots whose name is empty and keeps each pair at its own 1-based index. It copies
	 * through put and putExtra, so the length limits apply again.
	 */
	public ParamMap copy() {
		ParamMap p = new ParamMap();
		for (int i = 0; i < 5; ++i) {
			if ((name[i] == null) || (name[i].length() == 0)) {
				continue;
			}
			p.put(i + 1, name[i], value[i]);
		}

		for (Iterator i = extraParams.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			p.putExtra((String) e.getKey(), (String) e.getValue());
		}

		return p;
	}

	/**
	 * Returns false for an index outside 1..5 or a null name or value. An empty name is accepted,
	 * but such a slot then counts as unset. Example: put(2, "k", "v") writes array slot 1.
	 */
	public boolean put(int index, String name, String value) {

		try {
			if (check(index, name, value)) {
				this.name[index - 1] = revise(name, 128);
				this.value[index - 1] = revise(value, 8192);
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger2.error(TAG, "ParamMap.put Exception: " + e.getMessage(), e);
			return false;
		}
		return true;
	}

	public String putExtra(String key, String value) {
		key = revise(key, 128);
		value = revise(value, 8192);
		// Returns the previous value for the key, or null. A null key or value passes through
		// revise unchanged.
		return (String) extraParams.put(key, value);
	}

	public void putExtras(Map params) {
		if (params == null) {
			return;
		}

		Map.Entry e;
		for (Iterator i = params.entrySet().iterator(); i.hasNext(); putExtra((String) e
				.getKey(), (String) e.getValue())) {
			e = (Map.Entry) i.next();
		}

	}

	/**
	 * Afterwards slots hold null rather than "", which every reader here treats as unset.
	 */
	public void clear() {
		name = new String[5];
		value = new String[5];
		extraParams.clear();
	}

	/**
	 * Looks only at the five names; a map holding only extras still reports empty.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < 5; ++i) {
			if ((name[i] != null) && (name[i].length() != 0)) {
				return false;
			}
		}

		return true;
	}

	public String getName(int index) {
		if (index < 1 || index > 5) {
			return "";
		}

		return name[index - 1] == null ? "" : name[index - 1];
	}

	public String getValue(int index) {
		if (index < 1 || index > 5) {
			return "";
		}

		return value[index - 1] == null ? "" : value[index - 1];
	}

	public Map getExtraParams() {
		return extraParams;
	}

	private boolean check(int index, String name, String value) {
		if ((index < 1) || (index > 5)) {
			Logger2.warn(TAG, String.format(
					"index of custom parameter should greater than %s and less than %s.",
					new Object[] { Integer.valueOf(0),
							Integer.valueOf(6) }));
			return false;
		}

		if (name == null) {
			Logger2.warn(TAG,
					"name of custom parameter should not be null or empty.");
			return false;
		}

		if (value == null) {
			Logger2.warn(TAG,
					"value of custom parameter should not be null or empty.");
			return false;
		}
		return true;
	}

	/**
	 * Cuts an over-limit string to its first maxLength characters; for example, a 200-character
	 * name becomes 128. A null input throws inside the try, and the exception is swallowed, so
	 * null is returned. The log text names 128 whatever the limit.
	 */
	private String revise(String in, int maxLength) {
		String out = in;
		try {
			int length = in.length();
			if (length > maxLength) {
				Logger2.info(TAG,
						"Each length of parameters value should less than 128 character, or will be CUT");
				out = in.substring(0, maxLength);
			}
		} catch (Exception localException) {
		}
		return out;
	}

	@Override
	public String toString() {
		return buildParamtoString(this);
	}

        public static final String SPECIAL_EXTRA_PARAM_TOKEN = "SPECIAL_TOKEN";

        public static final String SPECIAL_EXTRA_PARAM_CHANNEL = "SPECIAL_CHANNEL";

        public static final String SPECIAL_EXTRA_PARAM_VNAME = "SPECIAL_V_NAME";

        public static final String SPECIAL_EXTRA_PARAM_VCODE = "SPECIAL_V_CODE";

	/**
	 * Each array always gets five entries because getName and getValue never return null. Each
	 * extra becomes an object holding its key under "key" and its value under "name". A
	 * JSONException yields null.
	 */
	private String buildParamtoString(ParamMap param) {
		JSONObject jo = new JSONObject();
		JSONArray nameJson = new JSONArray();
		JSONArray valueJson = new JSONArray();
		JSONArray extraJson = new JSONArray();

		for (int i = 1; i <= 5; ++i) {
			putString(nameJson, param.getName(i));
			putString(valueJson, param.getValue(i));
		}

		try {
			jo.put("name", nameJson);
			jo.put("value", valueJson);

			jo.put("extra", extraJson);

			for (Iterator i$ = param.getExtraParams().entrySet().iterator(); i$
					.hasNext();) {
				Map.Entry e = (Map.Entry) i$.next();
				buildJSONArray(extraJson, e);
			}
		} catch (JSONException ex) {
			Logger2.error(TAG, ex.getMessage(), ex);
			return null;
		}

		return jo.toString();
	}

	private void buildJSONArray(JSONArray extraJson, Map.Entry e) throws JSONException {
		JSONObject je = new JSONObject();
		je.put("key", e.getKey());
		je.put("name", e.getValue());
		extraJson.put(je);
	}

	private void putString(JSONArray valueJson, String str) {
		if (str != null)
			valueJson.put(str);
	}

	/**
	 * Reads at most five pairs. If "value" is shorter than "name", getString throws. A missing
	 * "extra" array also throws. In either case the exception is logged and the partly filled map
	 * is returned.
	 */
	public static ParamMap buildStringtoParam(String paramStr) {
		ParamMap param = new ParamMap();
		try {

			JSONObject json = new JSONObject(paramStr);

			JSONArray nameJson = json.getJSONArray("name");
			JSONArray valueJson = json.getJSONArray("value");

			if ((nameJson != null) && (valueJson != null)) {
				int length = 5 < nameJson.length() ? 5 : nameJson.length();
				for (int i = 1; i <= length; ++i) {
					param.put(i, nameJson.getString(i - 1), valueJson
							.getString(i - 1));
				}

			}

			JSONArray extraJson = json.getJSONArray("extra");
			if (extraJson != null) {
				int len = extraJson.length();
				for (int i = 0; i < len; ++i) {
					JSONObject js = (JSONObject) extraJson.get(i);
					param.putExtra(js.getString("key"), js.getString("name"));
				}

			}

		} catch (JSONException ex) {
			Logger2.error(TAG, ex.getMessage(), ex);
		}

		return param;
	}
}
