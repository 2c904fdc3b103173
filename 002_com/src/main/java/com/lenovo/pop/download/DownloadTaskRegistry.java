package com.lenovo.pop.download;

import java.util.HashMap;

/**
 * 下载任务登记表
 */
public final class DownloadTaskRegistry {
	
	 /**
	  * Maps DownloadManager ids to the tasks startDownload enqueued; CompleteDownloadTask reads
	  * them back when a download finishes.
	  */
	 HashMap<Integer,DownloadTask> tasks = new HashMap<Integer,DownloadTask>();
	 private static volatile DownloadTaskRegistry instance = null;
	 
	 public synchronized static DownloadTaskRegistry getInstance(){
		if(instance == null){
			instance = new DownloadTaskRegistry();
		}
		return instance;
	}
	 
	 private DownloadTaskRegistry(){
		 
	 }
	 
	 /**
	  * Negative ids and null tasks are ignored, and a task already stored under the same id is
	  * overwritten.
	  */
	 public void addTask(int fbid, DownloadTask downloadTask){
		 if(fbid >=0 && downloadTask != null){
			 tasks.put(fbid, downloadTask);
		 }
	 }
	 
	 
	 /**
	  * Returns null when the id was never added or has been removed.
	  */
	 public DownloadTask getTask(int fbid){
		 DownloadTask downloadTask = tasks.get(fbid);	
		 if(downloadTask != null){
			 return downloadTask;
		 }
		 return null;
	 }
	 
	 
	 public void removeTask(int fbid){
		 if(fbid >=0){
			 tasks.remove(fbid);
		 }
	 }
}
