/*
 * Gathers each element's text during SAX parsing and keeps the trimmed text of the last UploadId
 * element. getUploadId stays null when the document has none.
 */
package io.rong.imlib.filetransfer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the UploadId of an InitiateMultipartUploadResult. */
public class SliceInitUploadResultParser extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private String uploadId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one element's text in several pieces, so pieces are appended
        // rather than assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("UploadId".equals(qName)) {
            uploadId = text.toString().trim();
        }
    }

    public String getUploadId() {
        return uploadId;
    }
}
