/*
 * Collects analytics data files left by other installed apps and reports them. Each app's data
 * file is moved or copied into a fresh timestamped folder under the configured local path, with
 * the app's details encoded in its name. Every file found in those folders is then reported, and
 * files fully drained are deleted. Entries come from the server config or, in copy mode, from item
 * names in the external storage reaper folder. reportFile picks a reader by file-name prefix, and
 * parseFileName recovers the details that buildLocalFilePath wrote into the name.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.api.Dispatcher;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventBatch;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.h.dao.FileEventDaoImplV3;
import com.lenovo.lps.reaper.sdk.h.params.ParamMapParser;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler2;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 报告其他应用的事件记录, 分为两类: <br>
 * 1. 其他应用数据目录中的数据文件. <br>
 * 2. 外部存储reaper目录中单独安装应用的数据文件. <br>
 */
public final class DispatchOtherAppDataTask implements Runnable {

    private Context context;
    /**
     * When true, entries come from external storage and data files are copied instead of renamed.
     * The entry's own path is also kept rather than replaced by the app's data directory.
     */
    private boolean copyMode;

    public DispatchOtherAppDataTask(Context context, boolean copyMode) {
        this.context = context;
        this.copyMode = copyMode;
    }

    @Override
    public void run() {
        // Both a network and a configured local destination are needed, since the destination path
        // is read again for new file names and for the folder scan.
        if (!NetworkState.isNetworkAvailable()
                || ServerConfigStorage.getInstance()
                        .getOtherAppDataFilePath() == null) {
            Logger2.e("DispatchOtherAppDataTask",
                    "network not ready or local file path not ready");
            return;
        }

        try {
            ConcurrentLinkedQueue<SessionRecord> otherAppInfos = null;
            if (copyMode == true) {
                otherAppInfos = loadStandaloneQueue();
            } else {
                otherAppInfos = ServerConfigStorage.getInstance().getOtherAppInfos();
            }
            
            // A null queue ends the run, so the local folder is not scanned either.
            if (otherAppInfos == null) {
                return;
            }

            for (SessionRecord info : otherAppInfos) {
                dispatchOtherApp(info);
            }

            // Second phase: each subfolder of the local path is scanned, such as one created by
            // buildLocalFilePath. Plain files at the top level are skipped and empty folders are
            // removed. A file is deleted only when reportFile says nothing is left in it.
            File localPathContainer = new File(ServerConfigStorage.getInstance()
                    .getOtherAppDataFilePath());
            File[] localDatasFiles = localPathContainer.listFiles();
            if (localDatasFiles == null) {
                return;
            }
            for (File file : localDatasFiles) {
                if (file.isDirectory()) {
                    File[] dirFiles = file.listFiles();
                    if (dirFiles == null || dirFiles.length == 0) {
                        if (!file.delete()) {
                            Logger2.d("DispatchOtherAppDataTask",
                                    "delete dir fail: " + file.getAbsolutePath());
                        }
                    }
    
                    if (dirFiles != null) {
                        for (File file2 : dirFiles) {
                            if (reportFile(file2)) {
                                if (!file2.delete()) {
                                    Logger2.d("DispatchOtherAppDataTask",
                                            "delete file fail: " + file2.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole run, so the remaining files wait for a later run.
            Logger2.error("DispatchOtherAppDataTask", e.getMessage(), e);
            return;
        }
    }

    /**
     * Handles one app's newest data file. matchInstalledApp must run first because it fills in the
     * path, version name and version code that the new file name carries.
     */
    private void dispatchOtherApp(SessionRecord otherAppInfo) {
        if (!matchInstalledApp(otherAppInfo)) {
            Logger2.debug("DispatchOtherAppDataTask",
                    "not find this app: " + otherAppInfo.toString());
            return;
        }

        String otherAppDataFilePath = otherAppInfo.getPath();
        File targetDirectory = new File(otherAppDataFilePath);
        Logger2.debug("DispatchOtherAppDataTask",
                "other app dir: " + targetDirectory.getAbsolutePath());
        File[] files = listReportableFiles(targetDirectory);
        if (files == null || files.length == 0) {
            Logger2.d("DispatchOtherAppDataTask", "no data file.");
            return;
        }

        // Only one file per app is taken per run: the one with the greatest name.
        File dataFile = findNewestFile(files);
        if (dataFile == null || !dataFile.canRead() || !dataFile.canWrite()) {
            Logger2.d("DispatchOtherAppDataTask", "dataFile can't read or write. ");
            return;
        }

        String localPath = buildLocalFilePath(dataFile, otherAppInfo);
        Logger2.debug("DispatchOtherAppDataTask",
                "app data file path: " + dataFile.getAbsolutePath().toString());
        Logger2.debug("DispatchOtherAppDataTask",
                "new data file path: " + localPath);
        if (localPath == null) {
            return;
        }

        // In copy mode, a file named exactly lenovo_reaper.db is a database and is emptied in
        // place with clearAll instead of deleted; any other copied file is deleted. Outside copy
        // mode, renameTo moves the file to the new path.
        if (copyMode == true) {
            if (Utils.copyFile(dataFile.getAbsolutePath(), localPath)) {
                if ("lenovo_reaper.db".equals(dataFile.getName())) {
                    DbManager eventStore = new DbManager(context,
                            dataFile.getAbsolutePath());
                    eventStore.open();
                    eventStore.clearAll();
                } else {
                    if (!dataFile.delete()) {
                        Logger2.d("DispatchOtherAppDataTask",
                                "delete data file fail.");
                    }
                }
            } else {
                Logger2.d("DispatchOtherAppDataTask", "copy data file fail.");
            }
        } else {
            if (!dataFile.renameTo(new File(localPath))) {
                Logger2.d("DispatchOtherAppDataTask",
                        "move data file fail.");
            }
        }
    }

    /**
     * Builds entries from the names of items under the reaper folder on external storage. Empty
     * kind and count -1 let matchInstalledApp accept any installed version, and each path points
     * at the item itself. Returns null when storage is not mounted or the folder is missing or
     * empty; after an exception, the entries built so far are returned.
     */
    private ConcurrentLinkedQueue<SessionRecord> loadStandaloneQueue() {
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            Logger2.debug("DispatchOtherAppDataTask",
                    "external storage is not mounted: " + status);
            return null;
        }

        ConcurrentLinkedQueue<SessionRecord> otherAppInfos = new ConcurrentLinkedQueue<SessionRecord>();
        try {
            File localPathContainer = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/reaper");
            Logger2.debug("DispatchOtherAppDataTask",
                    "stand alone app data file path: " + localPathContainer.getAbsolutePath());
            if (!localPathContainer.exists()) {
                Logger2.debug("DispatchOtherAppDataTask", "stand alone app data file not exist.");
                return null;
            }

            File[] files = localPathContainer.listFiles();
            if (files == null || files.length == 0) {
                Logger2.debug("DispatchOtherAppDataTask", "not found stand alone app data file.");
                return null;
            }

            for (File file : files) {
                String fileName = file.getName();
                // A name must split into exactly four parts, read as extra, source, label and
                // host. The limit of 4 keeps any later "__" in the last part, e.g.
                // "e__com.example.app__l__h__x" gives source com.example.app and host "h__x".
                String[] elems = fileName.split("__", 4);
                if (elems != null && elems.length == 4) {
                    SessionRecord otherAppInfo = new SessionRecord();
                    otherAppInfo.setExtra(elems[0]);
                    otherAppInfo.setSource(elems[1]);
                    otherAppInfo.setLabel(elems[2]);
                    otherAppInfo.setHost(elems[3]);
                    otherAppInfo.setKind("");
                    otherAppInfo.setCount(-1);
                    otherAppInfo.setSize(10);
                    otherAppInfo.setPath(file.getAbsolutePath());
                    otherAppInfo.setEnabled(true);
                    otherAppInfos.add(otherAppInfo);
                } else {
                    Logger2.e("DispatchOtherAppDataTask",
                            "directory name is invalid: " + fileName);
                }
            }
        } catch (Exception e) {
            Logger2.error("DispatchOtherAppDataTask", "", e);
        }

        return otherAppInfos;
    }

    /**
     * 寻找目录下最新的数据文件
     * 
     * @return 最新的数据文件
     */
    private File findNewestFile(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File result = files[0];
        if (files.length == 1) {
            return result;
        }
        // Names are compared with String.compareTo and no timestamps are read. For example,
        // "lenovo_reaper.db6" beats "lenovo_reaper.db13" because '6' > '1'.
        for (int i = 1; i < files.length; i++) {
            if (files[i].getName().compareTo(result.getName()) > 0) {
                result = files[i];
            }
        }
        return result;
    }

    /**
     * 列出指定文件夹下所有可以上报的文件
     * 
     * @param directory 目录
     * @return 所有可以上报的文件
     */
    private File[] listReportableFiles(File directory) {
        // The filter admits only names that reportFile also has a reader for.
        return directory.listFiles(new OtherAppFileFilter(this));
    }

    /**
     * 是否已经安装其他App
     * 
     * @return true表示安装, false表示未安装
     */
    private boolean matchInstalledApp(SessionRecord otherAppInfo) {
        // Looks for an installed package whose name equals the entry's source. Empty kind with
        // count -1 matches any version. A non-empty kind with count -1 must equal versionName, and
        // an empty kind with a set count must equal versionCode. Otherwise both must match. For
        // example, kind "" with count 42 matches only versionCode 42.
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(otherAppInfo.getSource())) {
                boolean match = false;
                if (otherAppInfo.getKind().length() == 0
                        && otherAppInfo.getCount() == -1) {
                    match = true;
                } else if (otherAppInfo.getKind().length() > 0
                        && otherAppInfo.getCount() == -1
                        && otherAppInfo.getKind().equals(info.versionName)) {
                    match = true;
                } else if (otherAppInfo.getKind().length() == 0
                        && otherAppInfo.getCount() != -1
                        && otherAppInfo.getCount() == info.versionCode) {
                    match = true;
                } else if (otherAppInfo.getKind().equals(info.versionName)
                        && otherAppInfo.getCount() == info.versionCode) {
                    match = true;
                }
                // On a match the entry is changed in place. Outside copy mode its path becomes the
                // files folder in the app's data directory. Kind and count take the installed
                // version, which buildLocalFilePath then writes into the name.
                if (match == true) {
                    if (copyMode == false) {
                        otherAppInfo.setPath(info.applicationInfo.dataDir
                                + "/files/");
                    }
                    otherAppInfo.setKind(info.versionName);
                    otherAppInfo.setCount(info.versionCode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates a folder named by the current time in milliseconds, appended to the configured path
     * with no separator added, and returns a path inside it of the form
     * name__extra__source__label__host__kind__count__size__enabled. Null extra or host become
     * empty text. Returns null if mkdir fails, for example when that folder already exists. E.g.
     * file lenovo_reaper.db13 with extra x, source p, label l, host h, kind 1.0, count 5, size 10
     * and enabled true gives lenovo_reaper.db13__x__p__l__h__1.0__5__10__true.
     */
    private String buildLocalFilePath(File dataFile, SessionRecord o) {
        StringBuilder filePathBuilder = new StringBuilder(ServerConfigStorage.getInstance()
                .getOtherAppDataFilePath());
        filePathBuilder.append(System.currentTimeMillis());
        File parent = new File(filePathBuilder.toString());
        if (!parent.mkdir()) {
            Logger2.d("DispatchOtherAppDataTask", "mkdir local dir fail.");
            return null;
        }

        filePathBuilder.append(File.separator);
        filePathBuilder.append(dataFile.getName());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getExtra() == null ? "" : o.getExtra());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getSource());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getLabel());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getHost() == null ? "" : o.getHost());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getKind());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getCount());
        filePathBuilder.append("__");
        filePathBuilder.append(o.getSize());
        filePathBuilder.append("__");
        filePathBuilder.append(o.isEnabled());

        return filePathBuilder.toString();
    }

    /**
     * Picks a reader by name prefix. The longer prefixes must be tested before plain
     * lenovo_reaper.db, which every other reaper prefix also starts with. A true result means the
     * file has nothing left to send and may be deleted.
     */
    private boolean reportFile(File file) {
        String filePath = file.getAbsolutePath();
        String fileName = file.getName();
        Logger2.debug("DispatchOtherAppDataTask",
                "start to report data of this file: " + filePath);
        if (fileName.startsWith("lenovo_reaper.db13") || fileName.startsWith("lenovo_game.db13")) {
            return reportDataFile(filePath, new FileEventDaoImpl());
        } else if (fileName.startsWith("lenovo_reaper.db11")) {
            return reportDataFile(filePath, new ParamMapParser());
        } else if (fileName.startsWith("lenovo_reaper.db6")) {
            return reportLegacyFile(filePath, new EventDaoBase());
        } else if (fileName.startsWith("lenovo_reaper.db3")) {
            return reportLegacyFile(filePath, new FileEventDaoImplV3());
        } else if (fileName.startsWith("lenovo_reaper.db")) {
            return reportDatabaseFile(filePath);
        } else {
            // 未知的文件名
            return false;
        }
    }

    /**
     * 按级别报告数据文件.
     */
    private boolean reportDataFile(String filePath, Dispatcher dao) {
        // Attaches the file storage and a fresh StorageIndex to the dispatcher, starts it, and
        // posts level 0 tasks, then level 1 tasks. Each posted count is handed back through
        // isTaskReady. Succeeds only when both levels report no tasks left; any exception gives
        // false, so the file is kept.
        try {
            FileStorage storage = new FileStorage(filePath);
            StorageIndex index = new StorageIndex();
            dao.addRequestListener(storage);
            dao.addResponseListener(index);
            dao.start();

            EventReportHandler2 reportHandler = new EventReportHandler2();
            SessionRecord record = parseFileName(filePath);
            int reported = reportHandler.postEvents(dao.queryTasks(Level.LV0), record);
            dao.isTaskReady(reported, Level.LV0);
            Logger2.debug("DispatchOtherAppDataTask", "report data of lv0: " + reported);
            reported = reportHandler.postEvents(dao.queryTasks(Level.LV1), record);
            dao.isTaskReady(reported, Level.LV1);
            Logger2.debug("DispatchOtherAppDataTask", "report data of lv1: " + reported);

            int count0 = dao.countTasks(Level.LV0);
            int count1 = dao.countTasks(Level.LV1);
            if (count0 + count1 <= 0) {
                return true;
            }
        } catch (Exception e) {
            Logger2.error("DispatchOtherAppDataTask", e.getMessage(), e);
        }
        return false;
    }

    /**
     * 分批报告旧格式的数据文件.
     */
    private boolean reportLegacyFile(String filePath, EventDaoBase dao) {
        // Loads the old-format file into the dao, posts its current events and marks that many as
        // reported. Returns true only when none remain, so a partly sent file is tried again on a
        // later run.
        try {
            FileStorage storage = new FileStorage(filePath);
            dao.setBatch(new EventBatch(1000));
            dao.setStorage(storage);
            dao.load();
            Logger2.debug("DispatchOtherAppDataTask", "events num: " + dao.countRemaining());

            EventReportHandler2 reportHandler = new EventReportHandler2();
            SessionRecord record = parseFileName(filePath);
            int reported = reportHandler.postEvents(dao.getEvents(), record);
            Logger2.debug("DispatchOtherAppDataTask", "report events num: "
                    + reported);
            dao.markReported(reported);
            if (dao.countRemaining() <= 0) {
                return true;
            }
        } catch (Exception e) {
            Logger2.error("DispatchOtherAppDataTask", e.getMessage(), e);
        }
        return false;
    }

    /**
     * 报告数据库格式的数据文件.
     */
    private boolean reportDatabaseFile(String filePath) {
        // Opens the file as a database and posts all its events. Those exact events are deleted
        // only when the post count is non-zero. Returns true when the database is then empty.
        try {
            DbManager eventStore = new DbManager(context,
                    filePath);
            eventStore.open();
            Logger2.debug("DispatchOtherAppDataTask", "events num: "
                    + eventStore.countEvents());

            EventReportHandler reportHandler = new EventReportHandler();
            SessionRecord record = parseFileName(filePath);
            Event[] events = eventStore.queryEvents();
            int reported = reportHandler.postEvents(events, record);
            Logger2.debug("DispatchOtherAppDataTask", "report events num: "
                    + reported);

            if (reported == 0) {
                Logger2.info("DispatchOtherAppDataTask", "send file error!");
            } else {
                eventStore.deleteEvents(events);
            }

            if (eventStore.countEvents() <= 0) {
                return true;
            }
        } catch (Exception e) {
            Logger2.error("DispatchOtherAppDataTask", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Splits the whole path on "__" into at most nine parts, so the folder path and the original
     * file name must not contain "__". The first part runs up to the original file name, and the
     * rest follow the order written by buildLocalFilePath. Returns null if there are not nine
     * parts or if count or size is not an integer. For the example path from buildLocalFilePath,
     * parts 6 and 7 are "5" and "10".
     */
    private SessionRecord parseFileName(String filePath) {
        final String DELIMITER = "__";
        final int MAX_SPLIT = 9;
        String[] elems = filePath.split(DELIMITER, MAX_SPLIT);
        if (elems.length != MAX_SPLIT) {
            Logger2.d("DispatchOtherAppDataTask", "invalid file name: "
                    + filePath);
            return null;
        }

        // 第7个元素: 版本号
        int versionInt = -1;
        
        // 第8个元素 resumeFrom
        int resumeFrom = -1;
        try {
            versionInt = Integer.parseInt(elems[6]);
            resumeFrom = Integer.parseInt(elems[7]);
        } catch (Exception e) {
            Logger2.d("DispatchOtherAppDataTask", "invalid file name: "
                    + filePath);
            return null;
        }
        // Parts map back to the fields they were written from. The enabled part becomes true only
        // for the text "true", in any case.
        SessionRecord otherAppInfo = new SessionRecord();
        // 第4个元素: label
        otherAppInfo.setLabel(elems[3]);
        
        // 第3个元素: source
        otherAppInfo.setSource(elems[2]);
        
        // 第6个元素: 版本名
        otherAppInfo.setKind(elems[5]);
        
        // 第7个元素: 版本号
        otherAppInfo.setCount(versionInt);  
        
        // 第8个元素: resumeFrom
        otherAppInfo.setSize(resumeFrom);   
        
        // 第5个元素: host
        otherAppInfo.setHost(elems[4]); 
        
        // 第2个元素: extra
        otherAppInfo.setExtra(elems[1]);    
        
        // 第9个元素: 是否有效
        otherAppInfo.setEnabled(Boolean.valueOf(elems[8])); 
        
        Logger2.debug("DispatchOtherAppDataTask", "otherAppInfo: " + otherAppInfo.toString());
        return otherAppInfo;
    }

}
