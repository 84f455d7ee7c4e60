/*
 * Restores a saved game by copying values from an XML document straight into the shared AdvMain
 * fields as SAX reports each start tag. Scalar elements carry a "value" attribute that is parsed
 * into the matching field. Array elements such as PLACE or PROP switch the handler into array
 * mode, in which each child "item" element writes one slot, given by its "idx" attribute, of the
 * array named by the open element, until that element's end tag clears the mode. A VRSION value
 * that differs from AdvMain.VRSION aborts the parse. Any failure leaves a code in mReturnCode and
 * ends the parse with a SAXException.
 */
package com.lanvomex.adventure430;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State kept between callbacks is limited to the array mode, the open array's name, the version
 * read and the failure code; all game data goes directly into mAdvMain.
 */
public class xmlRestoreGameHandler extends DefaultHandler {

    /**
     * True only between the start and end tags of one of the eleven array elements; while set,
     * "item" children are routed to the array named by mCurrVar, and an "item" seen while it is
     * false falls through every branch and is ignored.
     */
    private boolean mInArray = false;
    /**
     * Holds the element name as spelled in the document, so it is always compared with
     * equalsIgnoreCase; it is not cleared on the end tag, only mInArray is.
     */
    private String mCurrVar;
    /**
     * Stays 0 if the document has no VRSION element.
     */
    private int mVersion;
    /**
     * 0 while parsing succeeds; 269 after a SAXException such as the version mismatch, 270 after
     * any other exception.
     */
    private int mReturnCode;
    private AdvMain mAdvMain;

    /**
     * Every value read is written directly into this AdvMain, so a document that fails halfway
     * leaves the fields parsed so far already overwritten.
     */
    public xmlRestoreGameHandler(AdvMain theAdvMain) {
        mAdvMain = theAdvMain;
    }

    /**
     * Set before the version check, so after a mismatch this returns the version found in the
     * file, not the one expected.
     */
    public int getVersion() {
        return mVersion;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Runs only once the parser reaches the end of the document, leaving K holding NUL after a
        // complete restore.
        mAdvMain.K = mAdvMain.NUL;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        int idx;
        String value;
        try {
            // Names are matched on localName, ignoring case; Adventure's parser processes
            // namespaces, so SAX fills it. The "adventure" element itself carries nothing.
            if (!localName.equalsIgnoreCase("adventure")) {

                // Example: inside a PLACE element, an item element with idx "50" and value "3"
                // sets PLACE[50] to 3. A missing idx or value makes Integer.parseInt throw, and an
                // idx outside the array's bounds throws too; both end up as code 270.
                if ((mInArray) && (localName.equalsIgnoreCase("item"))) {
                    idx = Integer.parseInt(attributes.getValue("idx"));
                    value = attributes.getValue("value");
                    if (mCurrVar.equalsIgnoreCase("ABB")) {
                        mAdvMain.ABB[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("ATLOC")) {
                        mAdvMain.ATLOC[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("DLOC")) {
                        mAdvMain.DLOC[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("DSEEN")) {
                        // Boolean.parseBoolean yields true only for "true" in any case and false
                        // for anything else, including a missing attribute, so boolean slots never
                        // raise an error.
                        mAdvMain.DSEEN[idx] = Boolean.parseBoolean(value);
                    } else if (mCurrVar.equalsIgnoreCase("FIXED")) {
                        mAdvMain.FIXED[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("HINTED")) {
                        mAdvMain.HINTED[idx] = Boolean.parseBoolean(value);
                    } else if (mCurrVar.equalsIgnoreCase("HINTLC")) {
                        mAdvMain.HINTLC[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("LINK")) {
                        mAdvMain.LINK[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("ODLOC")) {
                        mAdvMain.ODLOC[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("PLACE")) {
                        mAdvMain.PLACE[idx] = Integer.parseInt(value);
                    } else if (mCurrVar.equalsIgnoreCase("PROP")) {
                        // An item under an array name not listed here is read for idx but written
                        // nowhere.
                        mAdvMain.PROP[idx] = Integer.parseInt(value);
                    }
                } else if (localName.equalsIgnoreCase("ABB")) {
                    // Opening a second array element before the first closes simply replaces
                    // mCurrVar; the end tag of either one clears the mode.
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("ATLOC")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("DLOC")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("DSEEN")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("FIXED")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("HINTED")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("HINTLC")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("LINK")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("ODLOC")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("PLACE")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("PROP")) {
                    mInArray = true;
                    mCurrVar = localName;
                } else if (localName.equalsIgnoreCase("VRSION")) {
                    // The thrown SAXException is caught below by the first catch, giving code 269;
                    // a missing or non-numeric value throws NumberFormatException instead, giving
                    // 270.
                    mVersion = Integer.parseInt(attributes.getValue("value"));
                    if (mVersion != mAdvMain.VRSION) throw new SAXException();
                } else if (localName.equalsIgnoreCase("ABBNUM")) {
                    value = attributes.getValue("value");
                    // Each integer scalar follows this pattern: a missing "value" attribute passes
                    // null to Integer.parseInt, which throws and ends the parse with code 270.
                    mAdvMain.ABBNUM = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("BLKLIN")) {
                    value = attributes.getValue("value");
                    // Boolean scalars never fail: an absent or unrecognised value sets the field
                    // to false.
                    mAdvMain.BLKLIN = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("BONUS")) {
                    value = attributes.getValue("value");
                    mAdvMain.BONUS = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("CLOCK1")) {
                    value = attributes.getValue("value");
                    mAdvMain.CLOCK1 = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("CLOCK2")) {
                    value = attributes.getValue("value");
                    mAdvMain.CLOCK2 = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("CLOSED")) {
                    value = attributes.getValue("value");
                    mAdvMain.CLOSED = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("CLOSNG")) {
                    value = attributes.getValue("value");
                    mAdvMain.CLOSNG = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("DETAIL")) {
                    value = attributes.getValue("value");
                    mAdvMain.DETAIL = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("DFLAG")) {
                    value = attributes.getValue("value");
                    mAdvMain.DFLAG = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("DKILL")) {
                    value = attributes.getValue("value");
                    mAdvMain.DKILL = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("DTOTAL")) {
                    value = attributes.getValue("value");
                    mAdvMain.DTOTAL = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("FOOBAR")) {
                    value = attributes.getValue("value");
                    mAdvMain.FOOBAR = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("HOLDNG")) {
                    value = attributes.getValue("value");
                    mAdvMain.HOLDNG = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("IWEST")) {
                    value = attributes.getValue("value");
                    mAdvMain.IWEST = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("KNFLOC")) {
                    value = attributes.getValue("value");
                    mAdvMain.KNFLOC = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("LIMIT")) {
                    value = attributes.getValue("value");
                    mAdvMain.LIMIT = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("LL")) {
                    value = attributes.getValue("value");
                    mAdvMain.LL = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("LMWARN")) {
                    value = attributes.getValue("value");
                    mAdvMain.LMWARN = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("LOC")) {
                    value = attributes.getValue("value");
                    mAdvMain.LOC = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("NEWLOC")) {
                    value = attributes.getValue("value");
                    mAdvMain.NEWLOC = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("NUMDIE")) {
                    value = attributes.getValue("value");
                    mAdvMain.NUMDIE = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("OBJ")) {
                    value = attributes.getValue("value");
                    mAdvMain.OBJ = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("OLDLC2")) {
                    value = attributes.getValue("value");
                    mAdvMain.OLDLC2 = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("OLDLOC")) {
                    value = attributes.getValue("value");
                    mAdvMain.OLDLOC = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("OLDOBJ")) {
                    value = attributes.getValue("value");
                    mAdvMain.OLDOBJ = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("PANIC")) {
                    value = attributes.getValue("value");
                    mAdvMain.PANIC = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("SAVED")) {
                    value = attributes.getValue("value");
                    mAdvMain.SAVED = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("SETUP")) {
                    value = attributes.getValue("value");
                    mAdvMain.SETUP = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("SPK")) {
                    value = attributes.getValue("value");
                    mAdvMain.SPK = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("TALLY")) {
                    value = attributes.getValue("value");
                    mAdvMain.TALLY = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("THRESH")) {
                    value = attributes.getValue("value");
                    mAdvMain.THRESH = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("TRNDEX")) {
                    value = attributes.getValue("value");
                    mAdvMain.TRNDEX = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("TRNLUZ")) {
                    value = attributes.getValue("value");
                    mAdvMain.TRNLUZ = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("TURNS")) {
                    value = attributes.getValue("value");
                    mAdvMain.TURNS = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("OYSTER")) {
                    value = attributes.getValue("value");
                    // Unlike the other scalars, OYSTER, BIRD and SIGN write into a per-object
                    // table slot indexed by the matching AdvMain constant rather than into a field
                    // of that name.
                    mAdvMain.OBJTXT[mAdvMain.OYSTER] = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("VERB")) {
                    value = attributes.getValue("value");
                    mAdvMain.VERB = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("WD1")) {
                    value = attributes.getValue("value");
                    mAdvMain.WD1 = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("WD1X")) {
                    value = attributes.getValue("value");
                    mAdvMain.WD1X = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("WD2")) {
                    value = attributes.getValue("value");
                    mAdvMain.WD2 = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("WZDARK")) {
                    value = attributes.getValue("value");
                    mAdvMain.WZDARK = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("ZZWORD")) {
                    value = attributes.getValue("value");
                    mAdvMain.ZZWORD = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("BIRD")) {
                    value = attributes.getValue("value");
                    mAdvMain.OBJSND[mAdvMain.BIRD] = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("SIGN")) {
                    value = attributes.getValue("value");
                    mAdvMain.OBJTXT[mAdvMain.SIGN] = Integer.parseInt(value);
                } else if (localName.equalsIgnoreCase("CLSHNT")) {
                    value = attributes.getValue("value");
                    mAdvMain.CLSHNT = Boolean.parseBoolean(value);
                } else if (localName.equalsIgnoreCase("NOVICE")) {
                    value = attributes.getValue("value");
                    mAdvMain.NOVICE = Boolean.parseBoolean(value);
                }
            }
        } catch (SAXException e) {
            // This catch must come before the general one so that a SAXException, including the
            // version mismatch, keeps code 269 instead of being recoded as 270.
            mReturnCode = 269;
            throw e;
        } catch (Exception e) {
            // Covers parse failures such as NumberFormatException and
            // ArrayIndexOutOfBoundsException; the original exception is replaced by a new
            // SAXException with no message.
            mReturnCode = 270;
            throw new SAXException();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Only the end tags of array elements need handling, because scalar elements and items do
        // all their work from attributes in startElement.
        if (!localName.equalsIgnoreCase("adventure")) {
            if (localName.equalsIgnoreCase("ABB")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("ATLOC")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("DLOC")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("DSEEN")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("FIXED")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("HINTED")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("HINTLC")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("LINK")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("ODLOC")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("PLACE")) {
                mInArray = false;
            } else if (localName.equalsIgnoreCase("PROP")) {
                mInArray = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Element text is not used; every restored value comes from attributes.
        super.characters(ch, start, length);
    }

}
