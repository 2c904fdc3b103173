/*
 * SAX handler that collects the text of every Address element into a list and keeps the TTL
 * element's value as a number. Text is buffered per element: startElement clears the buffer,
 * characters appends to it, and endElement reads it.
 */
package com.lenovo.lps.reaper.sdk.task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class DnsResponseParser
  extends DefaultHandler
{
  private List addresses;
  private long ttl;
  private StringBuilder textBuffer;
  
  public final List getAddresses()
  {
    // Null until a document starts parsing; each new document replaces the list with a fresh one.
    return this.addresses;
  }
  
  public final long getTtl()
  {
    return this.ttl;
  }
  
  @Override
  public final void characters(char[] ch, int start, int length)
    throws SAXException
  {
    super.characters(ch, start, length);
    this.textBuffer.append(ch, start, length);
  }
  
  @Override
  public final void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    super.endElement(uri, localName, qName);
    if (localName.equalsIgnoreCase("Address"))
    {
      this.addresses.add(this.textBuffer.toString().trim());
      return;
    }
    if (localName.equalsIgnoreCase("TTL"))
    {
      // A TTL that is not a plain integer throws NumberFormatException out of the parse. A later
      // TTL element overwrites an earlier one.
      this.ttl = Long.parseLong(this.textBuffer.toString().trim());
    }
  }
  
  @Override
  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
    this.addresses = new ArrayList(1);
    this.textBuffer = new StringBuilder();
  }
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    this.textBuffer.setLength(0);
  }
}
