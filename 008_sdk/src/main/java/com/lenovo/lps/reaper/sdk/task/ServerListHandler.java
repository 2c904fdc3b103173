package com.lenovo.lps.reaper.sdk.task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the trimmed text of every Address element into a list and parses the
 * TTL element's text as a long. Each element start clears a shared text buffer, characters appends
 * to it, and endElement takes what has accumulated.
 */
final class ServerListHandler extends DefaultHandler {
    /**
     * Created in startDocument, so it is null until parsing begins.
     */
    private List addresses;
    /**
     * Stays 0 if the document has no TTL element; with several, the last one wins.
     */
    private long ttl;
    private StringBuilder text;

    ServerListHandler() {
    }

    public final List getAddresses() {
        return this.addresses;
    }

    public final long getTtl() {
        return this.ttl;
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Appended because a parser may deliver one element's text in several chunks.
        this.text.append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Element names are compared case-insensitively, so "address" also matches.
        if (localName.equalsIgnoreCase("Address")) {
            this.addresses.add(this.text.toString().trim());
        } else if (localName.equalsIgnoreCase("TTL")) {
            // Non-numeric TTL text throws NumberFormatException out of the parse.
            this.ttl = Long.parseLong(this.text.toString().trim());
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
        // Buffer and list are recreated per document, so reusing the handler doesn't mix results.
        this.addresses = new ArrayList(1);
        this.text = new StringBuilder();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing at each element start keeps earlier siblings' text out of the next element's
        // value.
        this.text.setLength(0);
    }
}
