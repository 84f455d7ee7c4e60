/*
 * SAX handler that collects the text inside each Input element into mTurns, in document order:
 * startElement opens a buffer, characters adds to it only while one is open, and endElement stores
 * the text and drops the buffer, so text outside Input elements is ignored. Element names match
 * ignoring case.
 */
package com.lanvomex.adventure430;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Collects the text of each Input element of a game that RecordGame wrote, one entry a turn.
 */
public class xmlReplayHandler extends DefaultHandler {
    public ArrayList<String> mTurns = new ArrayList<String>();
    private StringBuilder mInput = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("Input")) mInput = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mInput != null && localName.equalsIgnoreCase("Input")) {
            mTurns.add(mInput.toString());
            mInput = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // One element's text can arrive over several calls, so each piece is appended to the open
        // buffer.
        if (mInput != null) mInput.append(ch, start, length);
    }
}
