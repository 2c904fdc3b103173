package com.lenovo.lps.userservice.model;

import com.lenovo.lps.log.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class BlackList {

	private static Log log = Log.getInstance(BlackList.class);
	/**
	 * Entries are shared by every caller through static methods. Lookups go through
	 * BlackObj.equals, so they match on lpsst alone.
	 */
	private static List<BlackObj> list = Collections
			.synchronizedList(new LinkedList<BlackObj>());
	static {
		Timer t = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				log.debug("start a new task to clear BlackObj...");
				// under the list's lock, so a logout adding an entry meanwhile cannot break the sweep
				// and stop the timer
				synchronized (list) {
					ListIterator<BlackObj> lit = list.listIterator();
					while (lit.hasNext()) {
						// ttl is in seconds and generationTime is in milliseconds, hence the factor of
						// 1000. For example, ttl 3600 and generationTime 1000 expire once the clock
						// passes 3601000.
						BlackObj o = lit.next();
						// drop entries whose token lifetime has already run out
						if ((o.getTtl() * 1000L + o.getGenerationTime()) < System
								.currentTimeMillis()) {
							lit.remove();
							log.debug("delete from balcklist,the st is:"
									+ o.getLpsst());
						}
					}
				}
			}
		};
		// Runs the sweep every 300000 ms (five minutes), starting five minutes after the class
		// loads, so entries that expire later are removed on a following run.
		t.schedule(task, 300000L, 300000L);
	}

	/**
	 * Hands out the live shared list, not a copy.
	 */
	public static List<BlackObj> getInstance() {
		return list;
	}

	public static boolean add(BlackObj o) {
		return list.add(o);
	}

	public static boolean remove(BlackObj o) {
		return list.remove(o);
	}

	public static boolean remove(Collection<BlackObj> c) {
		return list.removeAll(c);
	}

	public static int indexOf(BlackObj o) {
		return list.indexOf(o);
	}

	public static int size() {
		return list.size();
	}

	public static boolean contains(BlackObj o) {
		return list.contains(o);
	}

}
