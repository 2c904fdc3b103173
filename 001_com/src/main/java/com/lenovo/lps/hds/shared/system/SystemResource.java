package com.lenovo.lps.hds.shared.system;

/**
 * 系统核心资源统计信息，包括CPU和MEM的使用情况，
 * 这里只取极重要的信息进行统计。
 * 
 * CPU、MEM指数取自sigar API。
 * 
 */
public class SystemResource {
    /**
     * Defaults to one so that dividing the summed CPU rate by the core count never divides by zero
     * before a provider sets it.
     */
    private int cpuCount = 1;
    private double cpuUserUseRate = 0;
    private double cpuSysUseRate = 0;
    /**
     * Holds the sum of per-core fractions, so its range is zero to the core count rather than zero
     * to one.
     */
    private double cpuCombinedRate = 0;
    private long memTotal = 0;
    private long memUsed = 0;
    private long menFree = 0;
    /**
     * NaN marks a percentage that was never filled in; it stays NaN if the provider failed before
     * reading memory, and formats as "NaN" in the text form.
     */
    private double memUsedPercent = Double.NaN;
    private double memFreePercent = Double.NaN;

    /**
     * <pre>
     * @Description  获取CPU核数
     * </pre>
     *
     * @return the cpuCount
     */
    public int getCpuCount() {
        return cpuCount;
    }

    /**
     * <pre>
     * @Description  设置CPU核数
     * </pre>
     *
     * @param cpuCount the cpuCount to set
     */
    public void setCpuCount(int cpuCount) {
        // A value of zero here makes the average in the text form divide by zero, giving NaN or
        // Infinity instead of an exception.
        this.cpuCount = cpuCount;
    }

    /**
     * <pre>
     * @Description  获取用户使用占用率
     * </pre>
     *
     * @return the cpuUserUseRate
     */
    public double getCpuUserUseRate() {
        return cpuUserUseRate;
    }

    /**
     * <pre>
     * @Description  设置用户使用占用率
     * </pre>
     *
     * @param cpuUserUseRate the cpuUserUseRate to set
     */
    public void setCpuUserUseRate(double cpuUserUseRate) {
        this.cpuUserUseRate = cpuUserUseRate;
    }

    /**
     * <pre>
     * @Description  获取系统占用率
     * </pre>
     *
     * @return the cpuSysUseRate
     */
    public double getCpuSysUseRate() {
        return cpuSysUseRate;
    }

    /**
     * <pre>
     * @Description  设置系统占用率
     * </pre>
     *
     * @param cpuSysUseRate the cpuSysUseRate to set
     */
    public void setCpuSysUseRate(double cpuSysUseRate) {
        this.cpuSysUseRate = cpuSysUseRate;
    }

    /**
     * <pre>
     * @Description  获取CPU总占用率
     * </pre>
     *
     * @return the cpuCombinedRate
     */
    public double getCpuCombinedRate() {
        return cpuCombinedRate;
    }

    /**
     * <pre>
     * @Description  设置CPU总占用率
     * </pre>
     *
     * @param cpuCombinedRate the cpuCombinedRate to set
     */
    public void setCpuCombinedRate(double cpuCombinedRate) {
        this.cpuCombinedRate = cpuCombinedRate;
    }

    /**
     * <pre>
     * @Description  获取内存总大小
     * </pre>
     *
     * @return the memTotal
     */
    public long getMemTotal() {
        return memTotal;
    }

    /**
     * <pre>
     * @Description  设置内存总大小
     * </pre>
     *
     * @param memTotal the memTotal to set
     */
    public void setMemTotal(long memTotal) {
        this.memTotal = memTotal;
    }

    /**
     * <pre>
     * @Description  获取已使用内存大小
     * </pre>
     *
     * @return the memUsed
     */
    public long getMemUsed() {
        return memUsed;
    }

    /**
     * <pre>
     * @Description  设置已使用内存大小
     * </pre>
     *
     * @param memUsed the memUsed to set
     */
    public void setMemUsed(long memUsed) {
        this.memUsed = memUsed;
    }

    /**
     * <pre>
     * @Description  获取空闲内存大小
     * </pre>
     *
     * @return the menFree
     */
    public long getMenFree() {
        return menFree;
    }

    /**
     * <pre>
     * @Description  设置空闲内存大小
     * </pre>
     *
     * @param menFree the menFree to set
     */
    public void setMenFree(long menFree) {
        this.menFree = menFree;
    }

    /**
     * <pre>
     * @Description  获取已使用内存大小占比
     * </pre>
     *
     * @return the memUsedPercent
     */
    public double getMemUsedPercent() {
        return memUsedPercent;
    }

    /**
     * <pre>
     * @Description  设置已使用内存大小占比
     * </pre>
     *
     * @param memUsedPercent the memUsedPercent to set
     */
    public void setMemUsedPercent(double memUsedPercent) {
        this.memUsedPercent = memUsedPercent;
    }

    /**
     * <pre>
     * @Description  获取空闲内存大小占比
     * </pre>
     *
     * @return the memFreePercent
     */
    public double getMemFreePercent() {
        return memFreePercent;
    }

    /**
     * <pre>
     * @Description  设置空闲内存大小占比
     * </pre>
     *
     * @param memFreePercent the memFreePercent to set
     */
    public void setMemFreePercent(double memFreePercent) {
        this.memFreePercent = memFreePercent;
    }

    /**
     * CPU use is shown as the per-core average: a combined sum of 1.5 over 2 cores prints as
     * 75.00%. Memory use is printed as stored, already a percentage.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Cpu: ").append(getCpuCount()).append(" ")
                .append("Cpu Use: ").append(format(cpuCombinedRate / getCpuCount() * 100)).append("%").append(" ")
                .append("Mem Use: ").append(format(memUsedPercent)).append("%");
        return buff.toString();
    }

    private String format(double value) {
        // Uses the default locale, so the decimal separator may be a comma on some systems.
        return String.format("%.2f", value);
    }
}
