/*
 * Converts between java.util.Date and XML Schema dateTime text in UTC. formatUTC writes an instant
 * with a zero zone offset, and parseUTC reads such text back into a Date, so formatting and then
 * parsing returns the same instant.
 */
package com.lenovo.lps.userservice.utils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class UTCDateTool {
	public static String formatUTC(Date date) throws Exception {
		if (date == null)
			return null;
		// take the calendar fields in UTC, then mark it as UTC
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gc.setTimeInMillis(date.getTime());
		XMLGregorianCalendar xmlDT = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar(gc);
		xmlDT.setTimezone(0);
		return xmlDT.toXMLFormat();
	}

	public static Date parseUTC(String date) throws Exception {
		if (date == null)
			return null;
		// If the text has no zone offset, toGregorianCalendar reads the fields in the JVM default
		// zone. Text that is not valid dateTime throws IllegalArgumentException.
		XMLGregorianCalendar xmlDT = DatatypeFactory.newInstance()
				.newXMLGregorianCalendar(date);
		Date d = new Date();
		d.setTime(xmlDT.toGregorianCalendar().getTimeInMillis());
		return d;
	}

	public static void main(String[] args) {
		try {
			Date now = new Date();
			System.out.println(now.toLocaleString());
			System.out.println(now.toGMTString());
			String gmt = formatUTC(now);
			System.out.println(gmt);
			Date x = parseUTC(gmt);
			System.out.println(x.toGMTString());
			System.out.println(x.toLocaleString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
