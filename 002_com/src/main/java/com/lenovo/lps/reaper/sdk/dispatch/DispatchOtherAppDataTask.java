/*
 * Gathers analytics data files that other installed apps left behind, then uploads them and
 * deletes them once sent. run first builds a queue of SessionRecords, from the config in move mode
 * or from a scan of external storage in copy mode. dispatchApp then checks each record against the
 * installed packages. It moves or copies that app's file with the greatest name into a new
 * timestamped folder under the local data path, and packs the record's fields into the file name.
 * run then walks every subfolder of that path, and reportFile picks an uploader by the file-name
 * prefix. parseAppInfo reads the record back out of the path, and each file is deleted once no
 * events remain in it.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.api.Dispatcher;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.session.SessionRecord;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler2;
import com.lenovo.lps.reaper.sdk.protocol.FileEventDaoImpl;
import com.lenovo.lps.reaper.sdk.protocol.StorageIndex;
import com.lenovo.lps.reaper.sdk.protocol.FileStorage;
import com.lenovo.lps.reaper.sdk.h.params.ParamMapParser;
import com.lenovo.lps.reaper.sdk.storage.fileevent.FileEventDaoV3;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventBatch;
import com.lenovo.lps.reaper.sdk.protocol.legacy.EventDaoBase;
import com.lenovo.lps.reaper.sdk.util.Utils;
import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DispatchOtherAppDataTask implements Runnable {
    /**
     * True means the queue comes from external storage and files are copied. False means the queue
     * comes from the config and files are renamed into place.
     */
    private boolean copyMode;
    private Context context;

    public DispatchOtherAppDataTask(Context context,boolean copyMode) {
    	this.copyMode = copyMode;
        this.context = context;
        
    }

    public final void run() {
        // The data path has to be set because buildNewDataPath appends to it as a string prefix.
        if (!NetworkState.isNetworkAvailable() || com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getDataFilePath() == null) {
            Logger2.error("DispatchOtherAppDataTask", "network not ready or local file path not ready");
            return;
        }
        try {
        	ConcurrentLinkedQueue<SessionRecord> otherAppInfoList;
            if(copyMode){
            	otherAppInfoList = loadStandAloneQueue();
            }else{
            	otherAppInfoList = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getOtherAppInfos();
            }
            // loadStandAloneQueue returns null when external storage is not mounted, or when the
            // reaper folder is missing or empty.
            if (otherAppInfoList == null) {
                return;
            }
            // Both queue sources yield the same SessionRecord shape, so the move or copy step does
            // not depend on where the list came from.
            Iterator<SessionRecord> otherAppInfoListIter = otherAppInfoList.iterator();
            while (otherAppInfoListIter.hasNext()) {
                dispatchApp(otherAppInfoListIter.next());
            }
            
            // This scan runs after the dispatch loop, so files moved in above are reported in this
            // same run. Plain files at the top level of the data path are skipped; only subfolders
            // are searched.
            File[] files = new File(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getDataFilePath()).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] dataFile = file.listFiles();
                    // dataFile is listed before any file inside is deleted, so a folder emptied in
                    // this pass is only removed on a later run.
                    if ((dataFile == null || dataFile.length == 0) && !file.delete()) {
                        Logger2.warn("DispatchOtherAppDataTask", "delete dir fail: " + file.getAbsolutePath());
                    }
                    if (dataFile != null) {
                        for (File dFile : dataFile) {
                            // A file is deleted only when its reporter found nothing left to send.
                            // Files with events still pending, or with an unknown prefix, stay for
                            // the next run.
                            if (reportFile(dFile) && !dFile.delete()) {
                                Logger2.warn("DispatchOtherAppDataTask", "delete file fail: " + dFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception ends the whole run, so the records and files not yet handled wait for
            // the next run.
            Logger2.exception("DispatchOtherAppDataTask", exception.getMessage(), exception);
        }
    }

    /**
     * The record is updated by matchInstalledApp before buildNewDataPath reads it. Because of that
     * order, the new file name carries the installed versionName and versionCode, and in move mode
     * the path is the app's files folder.
     */
    private void dispatchApp(SessionRecord otherAppInfo) {
        if (matchInstalledApp(otherAppInfo)) {
            File appDataDir = new File(otherAppInfo.getPath());
            Logger2.debug("DispatchOtherAppDataTask", "other app dir: " + appDataDir.getAbsolutePath());
            File[] listDataFiles = listDataFiles(appDataDir);
            if (listDataFiles == null || listDataFiles.length == 0) {
                Logger2.warn("DispatchOtherAppDataTask", "no data file.");
                return;
            }
            // "Newest" means the greatest name in string order, not the latest change time.
            File findNewestFile = findNewestFile(listDataFiles);
            // Write access is checked as well, because the source is then deleted, cleared or
            // renamed.
            if (findNewestFile == null || !findNewestFile.canRead() || !findNewestFile.canWrite()) {
                Logger2.warn("DispatchOtherAppDataTask", "dataFile can't read or write. ");
                return;
            }
            // This call also creates the timestamped folder, and it returns null if that folder
            // cannot be made.
            String buildNewDataPath = buildNewDataPath(findNewestFile, otherAppInfo);
            Logger2.debug("DispatchOtherAppDataTask", "app data file path: " + findNewestFile.getAbsolutePath().toString());
            Logger2.debug("DispatchOtherAppDataTask", "new data file path: " + buildNewDataPath);
            if (buildNewDataPath == null) {
                return;
            }
            
            if(copyMode){
            	if(Utils.copyFile(findNewestFile.getAbsolutePath(),buildNewDataPath)){
            		// A file named exactly lenovo_reaper.db is kept and has its rows cleared
            		// through DbManager. Any other copied file is deleted.
            		if("lenovo_reaper.db".equals(findNewestFile.getName())){
            			DbManager db = new DbManager(context,findNewestFile.getAbsolutePath());
            			db.open();
            			db.clearAll();
            		}else{
            			if(!findNewestFile.delete()){
            				Logger2.warn("DispatchOtherAppDataTask", "delete data file fail.");
            			}
            		}
            	}else{
            		Logger2.warn("DispatchOtherAppDataTask", "copy data file fail.");
            	}
            }else{
            	File file = new File(buildNewDataPath);
            	// If the rename fails, the source stays in place and the new folder is left empty.
            	// run's cleanup removes that empty folder on a later pass.
            	if(!findNewestFile.renameTo(file)){
            		Logger2.warn("DispatchOtherAppDataTask", "move data file fail.");
            	}
            }
            
        } else {
            Logger2.debug("DispatchOtherAppDataTask", "not find this app: " + otherAppInfo.toString());
        }

    }
    
    /**
     * Each child of <external storage>/reaper whose name splits on "__" into exactly 4 parts
     * becomes a record of extra, source, label and host. For example, "x__com.example.app__lbl__h"
     * gives source "com.example.app". With the limit of 4, the last part may itself contain "__",
     * while names with fewer parts are skipped. An empty kind and a count of -1 make
     * matchInstalledApp accept any version, and the path is the child folder itself.
     */
    private ConcurrentLinkedQueue<SessionRecord> loadStandAloneQueue(){
		String state = Environment.getExternalStorageState();
	    if(!Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	Logger2.debug("DispatchOtherAppDataTask", "external storage is not mounted: " + state);
	    	return null;
	    }
	    
	    ConcurrentLinkedQueue<SessionRecord> queue = new ConcurrentLinkedQueue<SessionRecord>();
	    
	    try {
	    	File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+"reaper");
	    	Logger2.debug("DispatchOtherAppDataTask", "stand alone app data file path: " + sdDir.getAbsolutePath());
	    	if(!sdDir.exists()){
	    		Logger2.debug("DispatchOtherAppDataTask", "stand alone app data file not exist.");
	    		return null;
	    	}
	    	
	    	File[] leafDirs = sdDir.listFiles();
	    	if(leafDirs == null || leafDirs.length == 0)
	    	{
	    		Logger2.debug("DispatchOtherAppDataTask", "not found stand alone app data file.");
	    		return null;
	    	}
	    	for(File leafDir : leafDirs){
	    		String leafDirName = leafDir.getName();
	    		String[] names = leafDirName.split("__", 4);
	    		if (names == null || names.length != 4) {
                    Logger2.error("DispatchOtherAppDataTask", "directory name is invalid: " + leafDirName);
                    continue;
                }
	    		
	    		SessionRecord record = new SessionRecord();
	    		record.setExtra(names[0]);
	    		record.setSource(names[1]);
	    		record.setLabel(names[2]);
	    		record.setHost(names[3]);
	    		record.setKind("");
	    		record.setCount(-1);
	    		record.setSize(10);
	    		record.setPath(leafDir.getAbsolutePath());
	    		record.setEnabled(true);
	    		queue.add(record);
	    	}
	    } catch (Exception e) {
	    	// An exception partway through the loop still returns the records queued up to that
	    	// point.
	    	Logger2.exception("DispatchOtherAppDataTask","",e);
		}
	    
	    return queue;
	}

    
    /**
     * The names are compared as strings. For example, "lenovo_reaper.db6" beats
     * "lenovo_reaper.db14" because '6' > '1', and "lenovo_reaper.db3" beats "lenovo_reaper.db"
     * because the longer name wins when one is a prefix of the other.
     */
    private File findNewestFile(File[] fileList) {
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        File latestFile = fileList[0];
        if (fileList.length == 1) {
            return latestFile;
        }
        for (int i = 1; i < fileList.length; i++) {
            if (fileList[i].getName().compareTo(latestFile.getName()) > 0) {
                latestFile = fileList[i];
            }
        }
        return latestFile;
    }

    private File[] listDataFiles(File appDataDir) {
        return appDataDir.listFiles(new OtherAppFileFilter(this));
    }

    /**
     * kind limits the match to a versionName and count limits it to a versionCode. An empty kind
     * or a count of -1 means that field is not checked. For example, kind "" with count 5 matches
     * only versionCode 5. On a match, the installed version values are written back into the
     * record. Outside copy mode, the path is also replaced by the app's private files folder.
     */
    private boolean matchInstalledApp(SessionRecord otherAppInfo) {
        boolean flag;
        for (PackageInfo app : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (app.packageName.equals(otherAppInfo.getSource())) {
                if (otherAppInfo.getKind().length() == 0 && otherAppInfo.getCount() == -1) {
                    flag = true;
                } else if (otherAppInfo.getKind().length() > 0 && otherAppInfo.getCount() == -1) {
                    flag = otherAppInfo.getKind().equals(app.versionName);
                } else if (otherAppInfo.getKind().length() == 0 && otherAppInfo.getCount() != -1) {
                    flag = otherAppInfo.getCount() == app.versionCode;
                } else {
                    flag = otherAppInfo.getKind().equals(app.versionName) && otherAppInfo.getCount() == app.versionCode;
                }
                if (flag) {
                	if(!copyMode)
                		otherAppInfo.setPath(app.applicationInfo.dataDir + "/files/");
                	otherAppInfo.setKind(app.versionName);
                	otherAppInfo.setCount(app.versionCode);
                	return true;
                }
            }
        }
        return false;
    }

    /**
     * The millisecond time is appended to the data path with no separator, so the folder is a
     * child only if that path ends in one. mkdir fails if the folder already exists, for example
     * with two apps in the same millisecond, and the app is then skipped. The result looks like
     * "/d/<millis>/lenovo_reaper.db14__extra__com.a__label__host__1.0__3__10__true". A null extra
     * or host becomes an empty string.
     */
    private String buildNewDataPath(File dataFile, SessionRecord otherAppInfo) {
        StringBuilder sb = new StringBuilder(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getDataFilePath());
        sb.append(System.currentTimeMillis());
        File dir = new File(sb.toString());
        if (!dir.mkdir()) {
            Logger2.warn("DispatchOtherAppDataTask", "mkdir local dir fail.");
            return null;
        }
        sb.append(File.separator);
        sb.append(dataFile.getName());
        sb.append("__");
        sb.append(otherAppInfo.getExtra() == null ? "" : otherAppInfo.getExtra());
        sb.append("__");
        sb.append(otherAppInfo.getSource());
        sb.append("__");
        sb.append(otherAppInfo.getLabel());
        sb.append("__");
        sb.append(otherAppInfo.getHost() == null ? "" : otherAppInfo.getHost());
        sb.append("__");
        sb.append(otherAppInfo.getKind());
        sb.append("__");
        sb.append(otherAppInfo.getCount());
        sb.append("__");
        sb.append(otherAppInfo.getSize());
        sb.append("__");
        sb.append(otherAppInfo.isEnabled());
        return sb.toString();
    }

    /**
     * The encoded file name still begins with the original name, so prefixes still apply. Every
     * format starts with "lenovo_reaper.db", so the bare prefix has to be tested last or it would
     * catch all of them. Unknown names return false, which keeps the file.
     */
    private boolean reportFile(File file) {
        String filePath = file.getAbsolutePath();
        String fileName = file.getName();
        Logger2.debug("DispatchOtherAppDataTask", "start to report data of this file: " + filePath);
        if (fileName.startsWith("lenovo_reaper.db14") || fileName.startsWith("lenovo_game.db14")) {
            return reportData(filePath, new FileEventDaoImpl());
        }
        if (fileName.startsWith("lenovo_reaper.db11")) {
            return reportData(filePath, new ParamMapParser());
        }
        if (fileName.startsWith("lenovo_reaper.db6")) {
            return reportEventFile(filePath, new EventDaoBase());
        }
        if (fileName.startsWith("lenovo_reaper.db3")) {
            return reportEventFile(filePath, new FileEventDaoV3());
        }
        if (fileName.startsWith("lenovo_reaper.db")) {
            return reportLegacyFile(filePath);
        }
        return false;
    }

    /**
     * FileStorage is the request listener and StorageIndex the response listener. Level LV0 is
     * sent before LV1, and each sent count goes back through isTaskReady. The method returns true
     * only when both levels count zero or fewer tasks left. The record from parseAppInfo may be
     * null and is passed on as it is.
     */
    private boolean reportData(String filePath, Dispatcher sdkCallback) {
        boolean flag;
        try {
            FileStorage storage = new FileStorage(filePath);
            sdkCallback.addRequestListener(storage);
            sdkCallback.addResponseListener(new StorageIndex());
            sdkCallback.start();
            EventReportHandler2 sender = new EventReportHandler2();
            SessionRecord otherAppInfo = parseAppInfo(filePath);
            int lowNum = sender.postEvents(sdkCallback.queryTasks(Level.LV0), otherAppInfo);
            sdkCallback.isTaskReady(lowNum, Level.LV0);
            Logger2.debug("DispatchOtherAppDataTask", "report data of lv0: " + lowNum);
            int highNum = sender.postEvents(sdkCallback.queryTasks(Level.LV1), otherAppInfo);
            sdkCallback.isTaskReady(highNum, Level.LV1);
            Logger2.debug("DispatchOtherAppDataTask", "report data of lv1: " + highNum);
            if (sdkCallback.countTasks(Level.LV0) + sdkCallback.countTasks(Level.LV1) <= 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Exception e) {
            Logger2.exception("DispatchOtherAppDataTask", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Events are loaded into a batch, the reporter's count is marked as reported, and the result
     * is true only when countRemaining is zero or less afterwards.
     */
    private boolean reportEventFile(String filePath, EventDaoBase db6Format) {
        boolean flag;
        try {
            FileStorage storage = new FileStorage(filePath);
            db6Format.setBatch(new EventBatch(1000));
            db6Format.setStorage(storage);
            db6Format.load();
            Logger2.debug("DispatchOtherAppDataTask", "events num: " + db6Format.countRemaining());
            EventReportHandler2 sender = new EventReportHandler2();
            SessionRecord otherAppInfo = parseAppInfo(filePath);
            int reportEventNum = sender.postEvents(db6Format.getEvents(), otherAppInfo);
            Logger2.debug("DispatchOtherAppDataTask", "report events num: " + reportEventNum);
            db6Format.markReported(reportEventNum);
            if (db6Format.countRemaining() <= 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Exception e) {
            Logger2.exception("DispatchOtherAppDataTask", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Events are deleted only when postEvents returned a non-zero count. The file counts as done
     * only when the store then holds no events.
     */
    private boolean reportLegacyFile(String filePath) {
        boolean flag;
        try {
            DbManager store = new DbManager(this.context, filePath);
            store.open();
            Logger2.debug("DispatchOtherAppDataTask", "events num: " + store.countEvents());
            EventReportHandler sender = new EventReportHandler();
            SessionRecord otherAppInfo = parseAppInfo(filePath);
            Event[] events = store.queryEvents();
            int reportEventNum = sender.postEvents(events, otherAppInfo);
            Logger2.debug("DispatchOtherAppDataTask", "report events num: " + reportEventNum);
            if (reportEventNum == 0) {
                Logger2.info("DispatchOtherAppDataTask", "send file error!");
            } else {
                store.deleteEvents(events);
            }
            if (store.countEvents() <= 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Exception e) {
            Logger2.exception("DispatchOtherAppDataTask", e.getMessage(), e);
            return false;
        }
    }

    /**
     * The whole path is split, so tmpStr[0] holds the folders plus the original file name. Fields
     * 1 to 8 mirror buildNewDataPath's order: extra, source, label, host, kind, count, size,
     * enabled. For example, ".../lenovo_reaper.db14__e__com.a__L__h__1.0__3__10__true" gives
     * versionCode 3 and size 10. The limit of 9 keeps any later "__" inside the last field. A
     * missing field or a non-numeric count or size returns null.
     */
    private SessionRecord parseAppInfo(String filePath) {
        String[] tmpStr = filePath.split("__", 9);
        if (tmpStr.length != 9) {
            Logger2.warn("DispatchOtherAppDataTask", "invalid file name: " + filePath);
            return null;
        }
        int versionCode;
        int appType;
        try {
            versionCode = Integer.parseInt(tmpStr[6]);
            appType = Integer.parseInt(tmpStr[7]);
        } catch (Exception e) {
            Logger2.warn("DispatchOtherAppDataTask", "invalid file name: " + filePath);
            return null;
        }
        SessionRecord otherAppInfo = new SessionRecord();
        otherAppInfo.setLabel(tmpStr[3]);
        otherAppInfo.setSource(tmpStr[2]);
        otherAppInfo.setKind(tmpStr[5]);
        otherAppInfo.setCount(versionCode);
        otherAppInfo.setSize(appType);
        otherAppInfo.setHost(tmpStr[4]);
        otherAppInfo.setExtra(tmpStr[1]);
        otherAppInfo.setEnabled(Boolean.valueOf(tmpStr[8]).booleanValue());
        Logger2.debug("DispatchOtherAppDataTask", "otherAppInfo: " + otherAppInfo.toString());
        return otherAppInfo;
    }
}
