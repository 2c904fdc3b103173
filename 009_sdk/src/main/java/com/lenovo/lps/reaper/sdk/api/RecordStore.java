/*
 * Declares storage of analytics event records: open and close, saving, level updates by id,
 * deletion and queries by Level, plus a FileStorage listener and a StorageIndex.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.util.Level;

/**
 * <p>
 * 该接口定义了对记录的存取操作。
 * </p>
 */
public interface RecordStore {

	// 打开
	void open();

	// 关闭
	void close();

	// 保存一条记录
	void saveRecord(AnalyticsEvent event);

	// 更改记录的属性
	boolean updateRecord(int id, Level level);

	// 删除记录
	int deleteRecords(Level level);

	// 获取记录
	AnalyticsEvent[] queryRecords(Level level);

	// 设置文件操作监听器
	void setListener(FileStorage listener);

	void setStorageMeta(StorageIndex storageMeta);

}
