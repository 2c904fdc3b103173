/*
 * Collects every table element of a local HTML file or a fetched URL into an ordered map of each
 * table's inner HTML.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParseUtil {
	private static Log logger = LogFactory.getLog(HtmlParseUtil.class);

	public static enum HTMLType {
		local, remote
	}

	/**
	 * Keys are the tag name plus a 1-based count, so the second table is stored under table2, and
	 * LinkedHashMap keeps document order. On an IOException the error is logged and an empty map
	 * is returned.
	 */
	public static Map<String, String> getTableList(String uri, HTMLType type) {
		Map<String, String> tableList = new LinkedHashMap<String, String>();

		try {
			Document doc = null;
			if (type == HTMLType.local) {
				doc = Jsoup.parse(new File(uri), "UTF-8", "");
			} else {
				doc = Jsoup.connect(uri).get();
			}

			Elements el = doc.select("TABLE");
			Iterator<Element> iter = el.iterator();

			int count = 0;
			while (iter.hasNext()) {
				count += 1;

				Element table = iter.next();
				tableList.put(table.tagName() + count, table.html());
			}

		} catch (IOException e) {
			logger.error(String.format(
					"Can't parse the local html file! File:%s", uri), e);
		}

		return tableList;
	}

}
