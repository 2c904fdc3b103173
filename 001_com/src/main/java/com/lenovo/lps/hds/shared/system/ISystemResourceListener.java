package com.lenovo.lps.hds.shared.system;

/**
 * 系统资源变化监听器。
 * 
 */
public interface ISystemResourceListener {
    /**
     * 当系统资源发生改变时会调用此方法，注意此函数必须快速返回，
     * 如果函数内部逻辑执行时间过长，需启动新的线程处理业务逻辑，以免阻塞整个线程。
     * 
     * @param current 当前系统资源使用率情况。
     */
    void update(SystemResource current);
}
