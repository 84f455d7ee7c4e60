/*
 * Robolectric tests of saving and resuming through the game's own screens, driven by the Screen
 * helper. Typing save opens ActivitySaveGame, where a name and the add button write NAME.txt to
 * the app's files; typing resume opens ActivityResumeGame, whose list row and confirming dialog
 * load a game back. Each test checks the files, toasts, which screens finish, and the engine state
 * and answers after the screen closes.
 */
package com.lanvomex.adventure430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {

    /**
     * Leaves the save screen open for the caller, which checks it and hands it to screen.closed();
     * a refused name keeps it open.
     */
    private static ActivityController<ActivitySaveGame> saveAs(Screen screen, String name) {
        screen.type("save");
        ActivityController<ActivitySaveGame> save = screen.opened(ActivitySaveGame.class);
        ((EditText) save.get().findViewById(R.id.edittextSaveName)).setText(name);
        save.get().findViewById(R.id.buttonAdd).performClick();
        return save;
    }

    @Test
    public void aSavedGameIsResumedWithItsPlaceInventoryAndScore() {
        Screen screen = new Screen();
        screen.play("no", "east", "take lamp", "take keys");
        // A good name finishes the save screen and writes cottage.txt; LOC is still 3.
        ActivityController<ActivitySaveGame> save = saveAs(screen, "cottage");
        assertTrue(save.get().isFinishing());
        screen.closed(save);
        assertTrue(screen.activity.getFileStreamPath("cottage.txt").exists());
        assertEquals(3, screen.game().LOC);
        // The game moves on after saving, and its turn count is kept to show the resume goes back.
        screen.play("west", "drop lamp", "south");
        int turns = screen.game().TURNS;

        screen.type("resume");
        ActivityController<ActivityResumeGame> resume = screen.opened(ActivityResumeGame.class);
        ListView list = (ListView) resume.get().findViewById(R.id.listviewResume);
        assertEquals(1, list.getCount());
        // populateItems() lays out the rows, so getChildAt(0) returns the first one.
        shadowOf(list).populateItems();
        assertEquals("cottage", ((TextView) list.getChildAt(0).findViewById(R.id.textviewSRGame)).getText().toString());
        // Clicking the row asks for confirmation; the positive button loads the game.
        shadowOf(list).performItemClick(0);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        screen.closed(resume);
        // The resumed game is back at place 3 with lamp and keys carried (PLACE -1) and fewer
        // turns than before resuming.
        assertTrue(screen.answers().contains("You're inside the cottage."));
        assertEquals(3, screen.game().LOC);
        assertEquals(-1, screen.game().PLACE[screen.game().LAMP]);
        assertEquals(-1, screen.game().PLACE[screen.game().KEYS]);
        assertTrue(screen.game().TURNS < turns);
    }

    @Test
    public void theSaveScreenRefusesEmptyAndDuplicateNamesReplacesDeletesAndCancels() {
        Screen screen = new Screen();
        screen.type("no");
        screen.closed(saveAs(screen, "first"));

        // A blank name is refused with a toast.
        ActivityController<ActivitySaveGame> save = saveAs(screen, "  ");
        assertEquals("Please type a name for the game.", ShadowToast.getTextOfLatestToast());
        ((EditText) save.get().findViewById(R.id.edittextSaveName)).setText("FIRST");
        save.get().findViewById(R.id.buttonAdd).performClick();
        assertEquals("A saved game has that name already.", ShadowToast.getTextOfLatestToast());
        assertFalse(save.get().isFinishing());

        ListView list = (ListView) save.get().findViewById(R.id.listviewSave);
        shadowOf(list).populateItems();
        // Replacing the listed game, once confirmed, saves over it and closes the screen, and the
        // game answers OK.
        list.getChildAt(0).findViewById(R.id.buttonReplace).performClick();
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(save.get().isFinishing());
        screen.closed(save);
        assertTrue(screen.answers().contains("OK."));

        screen.type("save");
        save = screen.opened(ActivitySaveGame.class);
        list = (ListView) save.get().findViewById(R.id.listviewSave);
        shadowOf(list).populateItems();
        // Deleting, once confirmed, removes first.txt and its row, leaving the list empty.
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        Screen.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.activity.getFileStreamPath("first.txt").exists());
        assertEquals(0, list.getAdapter().getCount());
        // Cancel closes the screen; the game's answer then echoes n and OK., and mGameResult is
        // -1000.
        save.get().findViewById(R.id.buttonCancel).performClick();
        screen.closed(save);
        assertEquals("\nn\n\nOK.\n", screen.answers());
        assertEquals(-1000, screen.game().mGameResult);
    }

    @Test
    public void backRightAfterSavingQuitsWithoutAsking() {
        Screen screen = new Screen();
        screen.type("no");
        screen.closed(saveAs(screen, "quick"));
        // Back right after saving, once Screen.idle() has run the queued work, finishes the
        // activity at once.
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen.idle();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void aGameOfAnotherVersionOrAnUnreadableOneIsNotResumed() throws Exception {
        Screen screen = new Screen();
        screen.type("no");
        // openFileOutput with mode 0 overwrites old.txt in the app's files, where the resume list
        // finds it.
        try (FileOutputStream out = screen.activity.openFileOutput("old.txt", 0)) {
            out.write("<adventure>\n<VRSION value=\"24\"/>\n<LOC value=\"3\"/>\n</adventure>\n".getBytes());
        }
        // A VRSION of 24 is shown as version 2.4 and refused; the current place stays 1.
        assertTrue(resume(screen, "old").contains("That game was saved by version 2.4, and this is version 2.5, so I can't resume it."));
        assertEquals(1, screen.game().LOC);
        try (FileOutputStream out = screen.activity.openFileOutput("old.txt", 0)) {
            // This file has version 25 but a LOC of three and no closing tag; it is refused with
            // the could-not-read message.
            out.write("<adventure><VRSION value=\"25\"/><LOC value=\"three\"/>".getBytes());
        }
        assertTrue(resume(screen, "old").contains("Sorry, I could not read that saved game."));
    }

    /**
     * Clicks the first row of the resume list and confirms, then returns the answers shown once
     * the screen has closed.
     */
    private static String resume(Screen screen, String name) {
        screen.type("resume");
        ActivityController<ActivityResumeGame> resume = screen.opened(ActivityResumeGame.class);
        shadowOf((ListView) resume.get().findViewById(R.id.listviewResume)).performItemClick(0);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        screen.closed(resume);
        return screen.answers();
    }
}
