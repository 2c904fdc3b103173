package com.lenovo.lps.userservice.sa_mbean;

/**
 * JMX MBean 接口
 */
public interface SAConfigMBean {
    /**
     * 从远程服务器重新加载当前realm的saconfig并应用
     */
    public void reload() throws Exception;

}
