/*
 * Runs a periodic sweep of the "/trash" tree on the namenode. It deletes each file whose
 * modification time plus a configured period has passed, and deletes empty directories that are
 * old enough in the same way. The constructor schedules a TestTimerTask on the timer it is given
 * right away. The first run happens at the next occurrence of a configured time of day, and later
 * runs follow at a configured interval. Each run walks the tree through repeat and counts
 * deletions in fileCounts. It then sends the count and the run time in milliseconds to namenode
 * metrics and resets the count.
 */
package org.apache.hadoop.hdfs.server.namenode.diskgc;

import com.lenovo.lps.hds.shared.util.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.server.namenode.FSNamesystem;
import org.apache.hadoop.hdfs.server.namenode.NameNode;
import org.apache.hadoop.hdfs.server.namenode.NameNodeAccess;

public class TrashDelete {
	public final Log LOG = LogFactory.getLog(TrashDelete.class);
	public FSNamesystem namesystem;
	private Timer timer = null;
	private Configuration conf = null;
	private long start = 0;
	private long end = 0;
	private static final String TRASH = "/trash";
	private static long nowtime = 0;
	private long fileCounts = 0;
	private static final long pastinterval = 1000 * 60 * 60 * 24;// 24 hours
	private static final int oneday = 1;
	
	/** Schedule interval, millisecond */
	private static final long taskinterval = 1000 * 60 * 60;// 1 hours
	/** First launch start point 24 hour */
	private static final String startpoint = "23:00:00";
	

	public TrashDelete(FSNamesystem namesystem, Configuration conf, Timer timer) {
		this.namesystem = namesystem;
		this.conf = conf;
		this.timer = timer;
		start();
	}

	/**
	 * Traversal trash,
	 * delete the files older than the recycle time
	 * @param path  directory to traverse
	 * @param spaceTime
	 *            trash file recycle time
	 */
	public void repeat(String path, long spaceTime) {
		// The time is read again on every recursive call. The field is static, so all instances
		// share it.
		nowtime = System.currentTimeMillis();
		boolean flag = false;

		try {
			FileStatus[] files = namesystem.getListing(path);	
			if (files == null) {
				return;
			}
			if (files.length != 0) {			
				for (FileStatus stat : files) {
					flag = false;
					String pathone = stat.getPath().toUri().getPath();
					// Example: a file modified at time T with the default period of 86,400,000 ms
					// can be deleted once the current time is at least T + 86,400,000.
					long filetime = stat.getModificationTime() + spaceTime;
					if (nowtime >= filetime) {
						flag = true;
					}
					
					// Directories are always walked, whatever their age. In this loop, only plain
					// files are deleted by age.
					if (stat.isDir()) {	
						repeat(pathone, spaceTime);
					}		
					
					
					else if (!stat.isDir()&&flag) {
						namesystem.delete(pathone, true);						
						fileCounts++;
					}
				}
				
				
			}				
			else {
				// A directory with no entries is deleted as a whole once it is old enough. A
				// directory emptied during this run is only seen as empty on a later run.
				FileStatus nullfolder = NameNodeAccess.getFileInfo(namesystem, path);		
				long filetime = nullfolder.getModificationTime() + spaceTime;						
				// The trash root itself is never deleted, even when it is empty.
				if (nowtime >= filetime && !path.equals(TRASH)) {										
					namesystem.delete(path, true);
					fileCounts++;			
				}
			}
			
		} 
		catch (IOException e) {
			// An IOException ends the walk of this directory level and is only logged. Each
			// recursive call catches its own errors.
			LOG.error("trashTask failed!!" + e);
		}
		
	}
	

	public Date getTime() {

		Date date = new Date();
		// Example: with the default "23:00:00", the time is joined to today's date. If 23:00 today
		// has already passed, the next day is used, so the result is never in the past.
		String timeStr = conf.get("trash.schedule.startpoint", startpoint);
		timeStr = DateUtil.getCurrentDate() + " " + timeStr;

		date = DateUtil.switchStringToDate(timeStr);
		if (date.getTime() < System.currentTimeMillis()) {
			date = DateUtil.addDay2Date(oneday, date);
		}

		return date;
	}


	public class TestTimerTask extends TimerTask {
		public void run() {
			LOG.info("trash task is starting!!!");
			start = System.currentTimeMillis();
			long  space = conf.getLong("trash.past.period",pastinterval);
			repeat(TRASH, space);
			// The counter is cast to int before it is stored in the metric. It is reset after each
			// run, so each run reports only its own deletions.
			NameNodeAccess.gettrashFileCounts(NameNode.getNameNodeMetrics()).set((int) fileCounts);
			fileCounts = 0;
			end = System.currentTimeMillis();
			NameNodeAccess.gettrashFileTime(NameNode.getNameNodeMetrics()).set((int) (end - start));
		}
	}

	private void start() {
		// The timer uses fixed-delay scheduling. The default interval between runs is one hour.
		timer.schedule(new TestTimerTask(), getTime(), conf.getLong("trash.schedule.interval", taskinterval));
	}
	
	public void stop()
	{
		// This cancels the whole timer passed in, including any other tasks scheduled on it.
		timer.cancel();
	}
	
}
