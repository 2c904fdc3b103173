/*
 * Reads per-CPU usage and physical memory figures from Sigar and packs them into a SystemResource
 * snapshot. The static block loads the native library when the class initializes, before any
 * instance's Sigar field is used.
 */
package com.lenovo.lps.hds.shared.system;

import com.lenovo.lps.hds.shared.util.SigarLoaderHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

/**
 * 系统资源数据提供者，主要使用sigar获取系统资源数据到系统资源数据类。
 * 
 */
public class SigarResourcProvider implements ISystemResourceProvider {
    private Log logger = LogFactory.getLog(SigarResourcProvider.class);
    private Sigar sigar = new Sigar();

    static {
        SigarLoaderHelper.loadSigar();
    }

    /* (non-Javadoc)
     * @see com.lenovo.lps.hds.shared.system.ISystemResourceProvider#getResource()
     */
    public SystemResource getResource() {
        SystemResource res = new SystemResource();
        try {
            // 系统内核及CPU统计
            CpuPerc[] cpuPercs = sigar.getCpuPercList();
            res.setCpuCount(cpuPercs.length);
            for (int i = 0; i < cpuPercs.length; i++) {
                CpuPerc perc = cpuPercs[i];
                // CPU rates are summed over all cores, not averaged: with two cores at 0.30 and
                // 0.50 combined, cpuCombinedRate becomes 0.80, which SystemResource.toString
                // divides by cpuCount to print 40.00%.
                res.setCpuUserUseRate(res.getCpuUserUseRate() + perc.getUser());
                res.setCpuSysUseRate(res.getCpuSysUseRate() + perc.getSys());
                res.setCpuCombinedRate(res.getCpuCombinedRate() + perc.getCombined());
            }

            // 物理内存统计
            Mem mem = sigar.getMem();
            res.setMemTotal(mem.getTotal());
            res.setMemUsed(mem.getUsed());
            res.setMenFree(mem.getFree());
            res.setMemFreePercent(mem.getFreePercent());
            res.setMemUsedPercent(mem.getUsedPercent());
        } catch (SigarException e) {
            // On failure the error is logged and a partly filled snapshot is still returned, so
            // any field not yet set keeps its default, such as cpuCount 1 or NaN memory
            // percentages.
            logger.error("Get system resource error!", e);
        }
        return res;
    }

}
