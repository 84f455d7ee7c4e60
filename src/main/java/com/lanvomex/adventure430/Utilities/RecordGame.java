/*
 * Writes a game transcript as XML through one shared writer: a Game element holding Turn elements,
 * each with an escaped Input followed by Response elements that carry a blankLine attribute. Every
 * record method returns at once unless mRecording is true, and recordBegin sets it to false, so
 * with the shown code nothing is written.
 */
package com.lanvomex.adventure430.Utilities;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class RecordGame {
    private static final String RECORDED_GAME = "testrecordedgame.xml";

    private boolean mRecording = false;

    private OutputStreamWriter fWriter;

    public static RecordGame instance = new RecordGame();

    private RecordGame() {

    }

    public void initNewRecording() {

    }

    public void recordBegin() {
        // Recording stays disabled
        mRecording = false;
    }

    /**
     * Closes the Game element and the writer, then clears the flag so that later calls do nothing.
     */
    public void recordEnd() {
        if (!mRecording)
            return;

        // Write close game tag
        try {
            fWriter.write("</Game>");
            fWriter.flush();
            fWriter.close();
            mRecording = false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a Turn and writes the input, and recordEndTurn closes it, so the two must be paired
     * with any responses recorded in between.
     */
    public void recordBeginTurn(String pInput) {
        if (!mRecording)
            return;

        try {
            fWriter.write("<Turn><Input>");
            fWriter.write(Utilities.xmlProof(pInput));
            fWriter.write("</Input>");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void recordEndTurn() {
        if (!mRecording)
            return;

        try {
            fWriter.write("</Turn>");
            fWriter.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is written into the attribute as the literal text "true" or "false".
     */
    public void recordResponse(String pResponse, boolean pRequestedBlankLine) {
        if (!mRecording)
            return;

        try {
            fWriter.write("<Response blankLine=\"" + pRequestedBlankLine + "\">");
            fWriter.write(Utilities.xmlProof(pResponse));
            fWriter.write("</Response>");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
