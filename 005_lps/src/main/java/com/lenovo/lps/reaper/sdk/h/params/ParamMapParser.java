/*
 * Decodes a record's parameter block as five key/value string pairs read back to back, stored
 * under positions 1 to 5.
 */
package com.lenovo.lps.reaper.sdk.h.params;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;

import java.nio.ByteBuffer;

public final class ParamMapParser extends FileEventDaoImpl {
	@Override
	protected ParamMap readParams(ByteBuffer recordBuffer) {
		ParamMap params = new ParamMap();

		for (int i = 1; i <= 5; ++i) {
			String key = readString(recordBuffer);
			String value = readString(recordBuffer);
			// A skipped pair has still consumed its bytes, so later pairs stay aligned.
			if (key != null && value != null) {
				params.put(i, key, value);
			}
		}

		return params;
	}
}
