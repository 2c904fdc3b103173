package com.lenovo.lps.reaper.sdk.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * CPU, memory and storage sizes of the device, read from /proc, /sys and StatFs.
 */
public final class HardwareInfo {

	public String getCpuModel() {
		String hardware = readField("/proc/cpuinfo", "Hardware");
		return hardware.length() > 0 ? hardware : readField("/proc/cpuinfo", "model name");
	}

	public int getCpuCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	public String getCpuMaxFrequency() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	public String getCpuMinFrequency() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
	}

	public String getTotalMemory() {
		return readField("/proc/meminfo", "MemTotal");
	}

	public long getRomTotal() {
		return totalBytes(Environment.getDataDirectory());
	}

	public long getSdcardSize() {
		return totalBytes(Environment.getExternalStorageDirectory());
	}

	public long getSecondSdcardSize() {
		String second = System.getenv("SECONDARY_STORAGE");
		return second == null || second.length() == 0 ? 0 : totalBytes(new File(second.split(":")[0]));
	}

	private static long totalBytes(File dir) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return fs.getBlockCountLong() * fs.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String readLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line = reader.readLine();
				return line == null ? "" : line.trim();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The value after the colon of the first "name: value" line of the file.
	 */
	private static String readField(String path, String name) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
						return line.substring(colon + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// absent on this device
		}
		return "";
	}
}
