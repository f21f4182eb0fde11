/*
 * Collects element text during SAX parsing and keeps the trimmed text of the last Location
 * element. getUrl returns null when none was seen.
 */
package io.rong.imlib.filetransfer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the Location of a CompleteMultipartUploadResult. */
public class SliceEndUploadResultParser extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private String url;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start tag keeps only the text since the latest element began, so " abc
        // " inside Location yields "abc".
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("Location".equals(qName)) {
            url = text.toString().trim();
        }
    }

    public String getUrl() {
        return url;
    }
}
