package com.lenovo.lps.hds.shared.system;

/**
 * 系统资源数据执行者。
 * 
 */
public interface ISystemResourceProvider {
    /**
     * 获取系统资源。
     * 
     * @return 返回当前系统资源使用情况
     */
    SystemResource getResource();
}
