/*
 * Runs one daemon thread, started during class initialization, that polls a resource provider and
 * pushes each snapshot to registered listeners. Listeners sit in a static copy-on-write list, so
 * other threads can add or remove them while the loop iterates. With listeners present it samples
 * about once per second; with none it rechecks every 5 seconds.
 */
package com.lenovo.lps.hds.shared.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统资源管道管理器。
 *
 */
public class SystemResourcePump extends Thread {
    private static Log logger = LogFactory.getLog(SystemResourcePump.class);

    private static Map<String, ISystemResourceProvider> providers;
    /**
     * Iteration in run walks a snapshot of this list, so adding or removing a listener during a
     * publish does not throw ConcurrentModificationException.
     */
    private static List<ISystemResourceListener> list = new CopyOnWriteArrayList<ISystemResourceListener>();
    private static final String DEFAULT_PROVIDER_KEY = "default";

    private static final String OSNAME = System.getProperty("os.name");

    private static SystemResourcePump instance;
    private SystemResource current;

    static {
        // The default provider is registered before start, so the thread finds it on its first
        // lookup.
        providers = new HashMap<String, ISystemResourceProvider>(2);
        providers.put(DEFAULT_PROVIDER_KEY, new SigarResourcProvider());
        instance = new SystemResourcePump();
        instance.start();
    }

    /**
     * 获取单例对象。
     *
     * @return 单例对象
     */
    public static SystemResourcePump getInstance() {
        return instance;
    }
    /**
     * <pre>
     * @Description 构造函数
     * </pre>
     */
    private SystemResourcePump() {
        super("SystemResourcePump");
        // Daemon, so this endless polling loop does not keep the JVM alive.
        this.setDaemon(true);
    }

    /**
     * 增加监听者。
     *
     * @param listener 监听器
     * @return 增加成功返回true, 否则返回false
     */
    public boolean addListener(ISystemResourceListener listener) {
        if (listener == null) {
            return false;
        }
        // Duplicates are rejected, so a listener gets each snapshot once and a second add returns
        // false.
        if (!list.contains(listener)) {
            return list.add(listener);
        }
        return false;
    }

    /**
     * 去除监听者。
     *
     * @param listener 监听器
     * @return 去除成功返回true，否则返回false
     */
    public boolean removeListener(ISystemResourceListener listener) {
        if (listener == null) {
            return false;
        }
        if (list.contains(listener)) {
            return list.remove(listener);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run() 
     */
    public void run() {
        for (;;) {
            try {
                if (list.size() > 0) {
                    long beginTime = System.currentTimeMillis();

                    ISystemResourceProvider platformProvider = getPlatformProvider();
                    if (platformProvider == null) {
                        logger.error("Can not get current platform " + OSNAME + " provider!");
                        // Returning ends the thread for good, and no later snapshots are
                        // published.
                        return;
                    }
                    
                    current = platformProvider.getResource();
                    
                    for (ISystemResourceListener l : list) {
                        if (l != null) {
                            try {
                                l.update(current);
                            } catch (RuntimeException e) {
                                logger.error("Publish system resource error: ", e);
                            }
                        }
                    }

                    long useTime = System.currentTimeMillis() - beginTime;
                    // Pads each cycle to one second: if sampling and publishing took 300 ms, it
                    // sleeps 700 ms; a cycle over 1000 ms starts the next at once.
                    if (useTime < 1000) {
                        sleep(1000 - useTime);
                    }
                } else {
                    sleep(5000);
                }
            } catch (Exception e) {
                // Any other exception, including an interrupted sleep, is logged and the loop
                // continues.
                logger.error("Publish system resource error: ", e);
            }
        }
    }

    private ISystemResourceProvider getPlatformProvider() {
        // An entry keyed by the exact os.name value takes precedence over the default entry.
        if (providers.containsKey(OSNAME)) {
            return providers.get(OSNAME);
        }
        return providers.get(DEFAULT_PROVIDER_KEY);
    }

    /**
     * 只是测试
     *
     * @param args
     */
    public static void main(String[] args) {
        // getInstance triggers class initialization, which starts the thread; since it is a
        // daemon, the JVM may exit when main returns.
        SystemResourcePump.getInstance();
    }
}
