/*
 * Seals FileEventDaoImpl's readParams hook, so that subclasses supply only parseParamMap, which
 * turns the buffer's parameter block into a ParamMap.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;

import java.nio.ByteBuffer;

/**
 * The file event reader (FileEventDaoImpl, a RecordStore) for files whose parameter block a
 * subclass reads in its own version's layout.
 */
public abstract class AbstractRecordParser extends FileEventDaoImpl {

	protected abstract ParamMap parseParamMap(ByteBuffer buffer);

	/**
	 * Because this method is final, a subclass cannot override readParams and bypass
	 * parseParamMap.
	 */
	@Override
	protected final ParamMap readParams(ByteBuffer buffer) {
		return parseParamMap(buffer);
	}
}
