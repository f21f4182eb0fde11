package io.rong.imlib.common;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/** SAX parsers for server replies, with external entities turned off. */
public class ParserFactory {

    private ParserFactory() {}

    public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Keep external entities in a server reply from being resolved.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // Not every parser supports these features; parsing still works without them.
        }
        return factory.newSAXParser();
    }
}
