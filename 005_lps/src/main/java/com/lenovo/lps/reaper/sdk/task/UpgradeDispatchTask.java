/*
 * Uploads event data left in older file formats in the app's files directory and deletes each file
 * once it is fully reported. run lists the directory through DbFileFilter and hands each file to
 * processFile, which picks a reader by file-name prefix. db13 and db11 files go through the
 * dispatcher path for LV0 then LV1, and db6 and db3 files go through the batch path. Both paths
 * attach a SessionRecord parsed from the file name and report success only when nothing remains,
 * so partly sent files stay for a later run.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.api.Dispatcher;
import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.h.dao.FileEventDaoImplV3;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventBatch;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.h.params.ParamMapParser;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler2;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;

public final class UpgradeDispatchTask implements Runnable {

    private Context context;


    public UpgradeDispatchTask(Context ctx) {
        context = ctx;
    }

    @Override
    public void run() {
        //遍历可能存在的历史版本
        File[] files;
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getDataDirectory().getAbsolutePath());
        // The path is built by hand as the data directory plus /data/<package>/files/, for example
        // /data/data/<package>/files/.
        pathBuilder.append("/data/").append(context.getPackageName()).append("/files/");
        File dbFileDir = new File(pathBuilder.toString());
        if (dbFileDir == null || !dbFileDir.exists())//文件不存在
            return;
        files = listDbFiles(dbFileDir);
        // listFiles returns null when the directory cannot be read, which skips the loop.
        if (files != null) {
            //依次读取不同版本的数据进行提交
            for (File file : files) {
                processFile(file);
            }
        }
    }

    private void processFile(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        //默认false
        boolean result = false;
        //不处理目录
        if (!file.exists() || file.isDirectory()) {
            return;
        }
        // Names that match no prefix are left untouched. A reader exception also counts as
        // failure, so the file is kept.
        if (name.startsWith("lenovo_reaper.db13") || name.startsWith("lenovo_game.db13")) {
            result = uploadLegacyDb(path, new FileEventDaoImpl());
        } else if (name.startsWith("lenovo_reaper.db11")) {
            result = uploadLegacyDb(path, new ParamMapParser());
        } else if (name.startsWith("lenovo_reaper.db6")) {
            result = uploadLegacyEvents(path, new EventDaoBase());
        } else if (name.startsWith("lenovo_reaper.db3")) {
            result = uploadLegacyEvents(path, new FileEventDaoImplV3());
        }
        if (result) {
            file.delete();//删除数据文件
        }
    }

    // 处理3、11和13文件
    private boolean uploadLegacyDb(String path, Dispatcher dao) {
        boolean done;
        try {
            FileStorage fs = new FileStorage(path);
            StorageIndex si = new StorageIndex();
            // The file storage and index are registered before start, so both are in place when
            // dispatching begins.
            dao.addRequestListener(fs);
            dao.addResponseListener(si);
            //开始调度
            dao.start();
            EventReportHandler2 handler = new EventReportHandler2();
            //分等级提交事件
            SessionRecord sessionRecord = parseFileInfo(path);
            // LV0 is posted before LV1, and each posted count is fed back through isTaskReady
            // before the remaining tasks are counted.
            int count1 = handler.postEvents(dao.queryTasks(Level.LV0), sessionRecord);
            dao.isTaskReady(count1, Level.LV0);
            Logger2.debug("UpgradeDispatchTask", "report data of lv0: " + count1);
            int count2 = handler.postEvents(dao.queryTasks(Level.LV1), sessionRecord);
            dao.isTaskReady(count2, Level.LV1);
            Logger2.debug("UpgradeDispatchTask", "report data of lv1: " + count2);
            //如果都调度了，就算完成
            done = dao.countTasks(Level.LV0) + dao.countTasks(Level.LV1) <= 0;
        } catch (Exception e) {
            done = false;
            Logger2.logException("UpgradeDispatchTask", "", e);
        }
        return done;
    }

    //处理6文件
    private boolean uploadLegacyEvents(String path, EventDaoBase dao) {
        boolean done;
        try {
            FileStorage fs = new FileStorage(path);
            // Batch and storage are set before load is called.
            dao.setBatch(new EventBatch(1000));
            dao.setStorage(fs);
            dao.load();
            Logger2.debug("UpgradeDispatchTask", "events num: " + dao.countRemaining());
            EventReportHandler2 handler = new EventReportHandler2();
            SessionRecord sessionRecord = parseFileInfo(path);
            int count = handler.postEvents(dao.getEvents(), sessionRecord);
            Logger2.debug("UpgradeDispatchTask", "report events num: " + count);
            // markReported receives the count the handler posted, and the file counts as done only
            // when countRemaining reaches 0.
            dao.markReported(count);
            done = dao.countRemaining() <= 0;
        } catch (Exception e) {
            done = false;
            Logger2.logException("UpgradeDispatchTask", e.getMessage(), e);
        }
        return done;
    }

    /**
     * 解析文件命名信息获取SessionRecord。
     */
    private SessionRecord parseFileInfo(String fileName) {
        // The whole path is split on "__" into at most 9 parts, exactly 9 are required, and the
        // last part keeps any further "__". Example:
        // ".../lenovo_reaper.db13__x__src__lbl__h__k__5__2048__true" gives extra x, source src,
        // label lbl, host h, kind k, count 5, size 2048 and enabled true.
        String[] values = fileName.split("__", 9);
        if (values.length != 9) {
            Logger2.warn("UpgradeDispatchTask", "invalid file name: " + fileName);
            return null;
        }
        int count = -1;
        int size = -1;
        try {
            // Parts 6 and 7 must be integers. A parse failure returns null just like a wrong part
            // count, and that null record is then passed on to postEvents.
            count = Integer.parseInt(values[6]);
            size = Integer.parseInt(values[7]);
        } catch (Exception e) {
            Logger2.warn("UpgradeDispatchTask", "invalid file name: " + fileName);
            return null;
        }
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.setLabel(values[3]);
        sessionRecord.setSource(values[2]);
        sessionRecord.setKind(values[5]);
        sessionRecord.setCount(count);
        sessionRecord.setSize(size);
        sessionRecord.setHost(values[4]);
        sessionRecord.setExtra(values[1]);
        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false.
        sessionRecord.setEnabled(Boolean.valueOf(values[8]));
        Logger2.debug("UpgradeDispatchTask", "otherAppInfo: " + sessionRecord.toString());
        return sessionRecord;
    }

    //遍历存在的数据文件
    private File[] listDbFiles(File root) {
        File[] files = root.listFiles(new DbFileFilter(this));
        return files;
    }


}
