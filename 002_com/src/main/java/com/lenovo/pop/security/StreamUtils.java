/*
 * Copies every character from a reader to a writer in 4096-character chunks until end of stream,
 * leaving both open and letting IOException propagate.
 */
package com.lenovo.pop.security;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtils
{
	public static void copyStream(Reader reader, Writer writer) throws IOException
	{
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) >= 0)
		{
			writer.write(buffer, 0, count);
		}
	}
}
