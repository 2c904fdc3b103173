package com.lenovo.lps.hds.shared.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portability routines, mostly for figuring out the PID on UNIX, and 
 * its close relatives.
 */
public class Portability {

	/** Given a command to run, capture all the output lines of stdout
	 * in an array string.
	 *
	 *@param cmd The command line to use.
	 *@return An array string of stdout.
	 */
	public static String[] captureOutput(String cmd) {

		// Returns null on IO or interrupt errors and otherwise all stdout lines, possibly none.
		ArrayList ret = new ArrayList();

		Process p = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			p = Runtime.getRuntime().exec(cmd);

			ir = new InputStreamReader(p.getInputStream());
			br = new BufferedReader(ir);

			String readline = br.readLine();
			while(readline != null) {
				ret.add(readline);
				readline = br.readLine();
			}
			// Off Windows the process is awaited once its output is read, so it never blocks on a
			// full pipe.
			if (!isWindows()) p.waitFor();

		} catch (IOException x) {
			return null;
		} catch (InterruptedException x) {
			return null;
		} finally {
			try{ if (p != null) p.destroy();  } catch (Exception x){}
			try{ if (ir != null) ir.close();  } catch (Exception x){}
			try{ if (br != null) br.close();  } catch (Exception x){}
		}

		return (String []) ret.toArray(new String [0]);
	}


	/**
	 * Names match case-insensitively; the first line with an "=" and that name wins, split at the
	 * first "=".
	 */
	public static String getenv(String propName) {

		String command = "env";
		if (System.getProperty("os.name","Windows").indexOf("Win")>=0)
			command = "cmd /C set";

		String [] lines = captureOutput(command);
		if (lines == null) return null; // an error occurred

		for (int i=0; i<lines.length; i++) {
			int indexE = lines[i].indexOf("=");
			if (indexE<0) continue;
			String key = lines[i].substring(0, indexE);
			String val = lines[i].substring(indexE+1, lines[i].length());

			if (propName.equalsIgnoreCase(key)) return val;
		}

		return null;
	}


	/**
	 * Returns null when the command fails; lines without "=" are skipped and later duplicates
	 * overwrite earlier ones.
	 */
	public static Properties getenv() {

		String command = "env";
		if (System.getProperty("os.name","Windows").indexOf("Win")>=0)
			command = "cmd /C set";

		Properties retval = new Properties();

		String [] lines = captureOutput(command);
		if (lines == null) return null; // an error occurred

		for (int i=0; i<lines.length; i++) {
			int indexE = lines[i].indexOf("=");
			if (indexE<0) continue;
			String key = lines[i].substring(0, indexE);
			String val = lines[i].substring(indexE+1, lines[i].length());

			retval.setProperty(key, val);
		}

		return retval;
	}



	public static int getPid() {
		return getPid("");
	}


	/** Retrieve the PID of a java process.
	 *
	 * <p>Note that programming for this is pretty non-standard 
	 * across platforms.  So this function just runs "ps -fww" and 
	 * looks for a line that contains both "java" and a special text string.
	 *
	 * <p>On Windows flavors, this returns a negative number.
	 */
	public static int getPid(String presentText) {

		String command = "ps -fww";
		String [] lines = captureOutput(command);
		if (lines == null) return -1; // an error occurred

		if (System.getProperty("os.name","Windows").indexOf("Win")>=0)
			return -5;

		int retval = -2; // None found yet.
		boolean found = false;

		for (int i=0; i<lines.length; i++) {
			// Relies on fixed ps columns: pid in characters 8..14 and the command from column 48;
			// shorter lines are skipped.
			if (lines[i].length()<48) continue;

			String linePid = lines[i].substring(8, 14).trim();
			String lineCmd = lines[i].substring(48).trim();

			if (lineCmd.indexOf("java")<0) continue;
			if (presentText.length()>0 && lineCmd.indexOf(presentText)==-1) continue;

			if (found) return -3; // more than one found
			found = true;

			try {
				retval = Integer.parseInt(linePid);
			} catch (NumberFormatException x) {
				return -4; // bad parse
			}
		}

		return retval;
	}




	/**
	 * Returns the first dotted address on a line at least 40 characters long, or null; the group
	 * may be empty.
	 */
	public static String getIpAddress() {

		if (System.getProperty("os.name", "Windows").indexOf("Win") >= 0) {

			String command = "ipconfig";
			String[] lines = captureOutput(command);
			if (lines == null)
				return null; // an error occurred

			Pattern p = Pattern.compile("IP Address[\\.\\s]*\\:\\s*([\\d\\.]*)");

			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() < 40)
					continue;

				Matcher m = p.matcher(lines[i]);
				if (m.find()) {
					String retval = m.group(1);
					return retval;
				}
			}
		} else {

			String command = "ifconfig";
			String[] lines = captureOutput(command);
			if (lines == null)
				return null; // an error occurred

			Pattern p = Pattern.compile("inet addr:*([\\d\\.]*)");

			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() < 40)
					continue;

				Matcher m = p.matcher(lines[i]);
				if (m.find()) {
					String retval = m.group(1);
					return retval;
				}
			}
		}
		

		return null;
	}

	public static void killDashQuit() { killDashQuit(""); }

	public static void killDashQuit(String presentText) {

		if (isWindows()) return;

		// Always searches for the Tomcat bootstrap text; the presentText argument is not used.
		int pid = getPid("org.apache.catalina.startup.Bootstrap start");
		if (pid > 0) {
		    System.out.println("\n*** Trying to dump threads (PID="+pid+"):\n");
		    captureOutput("kill -QUIT "+pid);
		}

		return;

	}


	/**
	 * Also true for OS X, so Mac skips waitFor in captureOutput and skips killDashQuit; a Windows
	 * name starting with "indows" at index 0 never occurs.
	 */
	public static boolean isWindows() {
		String os = System.getProperty("os.name");
		return os.indexOf("indows")>0 || os.indexOf("OS X")>0;
	}



	public static void main(String [] arg)
	{
		System.out.println("Current PID:  "+getPid());
		System.out.println("IP Address:   "+getIpAddress());
		System.out.println("HOME env var: "+getenv("HOME"));
		System.out.println("All env vars:");
	}

}
