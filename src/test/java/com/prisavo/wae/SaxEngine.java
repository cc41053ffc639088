/*
 * Stands in for android.util.Xml's two parse entry points under Robolectric, sending both a String
 * and an InputStream with a named encoding through one namespace-aware JDK SAX reader. The private
 * reader method builds a fresh XMLReader on each call and attaches the caller's ContentHandler, so
 * parses share no parser state. A parser configuration failure surfaces as a SAXException. The
 * String form turns an IOException into an AssertionError, while the stream form lets it
 * propagate.
 */
package com.prisavo.wae;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Test host: plays the device's native SAX parser (expat) that android.util.Xml.parse uses and
 * Robolectric lacks; the JDK's parser, namespace-aware as expat is, reports the same qNames.
 */
@Implements(Xml.class)
public class SaxEngine {

	private static XMLReader reader(ContentHandler handler) throws SAXException {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			XMLReader r = f.newSAXParser().getXMLReader();
			r.setContentHandler(handler);
			return r;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			reader(contentHandler).parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			// A StringReader over an in-memory string has no real I/O to fail, so reaching this
			// branch points to a broken setup rather than bad XML.
			throw new AssertionError(e);
		}
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.toString());
		reader(contentHandler).parse(source);
	}
}
