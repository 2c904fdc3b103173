/*
 * Reads five key/value string pairs from the buffer into a ParamMap, storing each under its slot
 * number 1 to 5.
 */
package com.lenovo.lps.reaper.sdk.f.parser;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.storage.AbstractRecordParser;

import java.nio.ByteBuffer;

public final class ParamMapParser extends AbstractRecordParser {

	@Override
	protected final ParamMap parseParamMap(ByteBuffer paramBuffer) {
		ParamMap cParams = new ParamMap();
		final int PARAM_COUNT = 5;
		String key = null;
		String value = null;
		for(int i = 1; i <= PARAM_COUNT; i++){
			key = readString(paramBuffer);
			value = readString(paramBuffer);
			// A pair is kept only when both strings are non-null; its slot stays empty while the
			// buffer still moves past both reads.
			if(key != null && value != null){
				cParams.put(i, key, value);
			}
		}

		return cParams;
	}
}
