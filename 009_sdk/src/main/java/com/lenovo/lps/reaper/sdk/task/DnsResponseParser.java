package com.lenovo.lps.reaper.sdk.task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects every Address element's text and the last TTL value.
 */
final class DnsResponseParser
  extends DefaultHandler
{
  private List addresses;
  private long ttl;
  private StringBuilder textBuffer;
  
  public final List getAddresses()
  {
    return this.addresses;
  }
  
  public final long getTtl()
  {
    return this.ttl;
  }
  
  /**
   * Text may come in several chunks, so it is appended rather than assigned.
   */
  @Override
  public final void characters(char[] ch, int start, int length)
    throws SAXException
  {
    super.characters(ch, start, length);
    StringBuilder localStringBuilder = this.textBuffer;
    localStringBuilder.append(ch, start, length);
  }
  
  @Override
  public final void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    super.endElement(uri, localName, qName);
    boolean bool = localName.equalsIgnoreCase("Address");
    if (bool)
    {
      List localList1 = this.addresses;
      StringBuilder localStringBuilder1 = this.textBuffer;
      String str1 = localStringBuilder1.toString().trim();
      localList1.add(str1);
      return;
    }
    bool = localName.equalsIgnoreCase("TTL");
    if (bool)
    {
      StringBuilder localStringBuilder2 = this.textBuffer;
      String str2 = localStringBuilder2.toString().trim();
      // A non-numeric TTL throws NumberFormatException out of the parse.
      long l = Long.parseLong(str2);
      this.ttl = l;
    }
  }
  
  @Override
  public final void startDocument()
    throws SAXException
  {
    super.startDocument();
    // Each parse starts with fresh state, so the same handler can be reused.
    ArrayList localArrayList = new ArrayList(1);
    this.addresses = localArrayList;
    StringBuilder localStringBuilder = new StringBuilder();
    this.textBuffer = localStringBuilder;
  }
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    // Clears the buffer on each opening tag so text is not carried over between elements.
    this.textBuffer.setLength(0);
  }
}
