/*
 * Robolectric tests of the Adventure activity as a player meets it, driven through the Screen
 * helper: typing commands, reading the answers shown, and checking the engine state behind them,
 * plus the agreement dialog. Each answer starts by echoing the command between newlines, then
 * gives the game's reply.
 */
package com.lanvomex.adventure430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdventureTest {

    @Test
    public void theOpeningQuestionIsTheFirstAnswerOnceTheAgreementIsAccepted() {
        Screen screen = new Screen();
        // Before any command the only answer is the opening question, framed by newlines.
        assertEquals("\nWelcome to the cave! Would you like instructions?\n", screen.answers());
        assertTrue(screen.type("no").contains("You are standing at the end of a grassy track"));
    }

    @Test
    public void playingATurnAnswersTheCommand() {
        Screen screen = new Screen();
        screen.type("no");
        String answer = screen.type("east");
        assertTrue(answer.startsWith("\neast\n"));
        assertTrue(answer.contains("You are inside the cottage."));
        assertTrue(answer.contains("There is a brass lamp here."));
        // East from the first place leads to the cottage, place 3.
        assertEquals(3, screen.game().LOC);
        assertFalse(screen.game().isGameOver());
    }

    @Test
    public void anEmptyOrBlankCommandChangesNothing() {
        Screen screen = new Screen();
        screen.type("no");
        int turns = screen.game().TURNS;
        // Empty and blank commands give no answer and leave TURNS unchanged.
        assertEquals("", screen.type(""));
        assertEquals("", screen.type("   "));
        assertEquals(turns, screen.game().TURNS);
    }

    @Test
    public void verbsAndObjectsMeetInEitherOrder() {
        Screen screen = new Screen();
        screen.play("no", "east");
        assertEquals("\ntake lamp\n\nOK.\n", screen.type("take lamp"));
        // A verb works the same whether it comes before or after its object.
        assertEquals("\nbottle take\n\nOK.\n", screen.type("bottle take"));
        assertTrue(screen.type("inventory").contains("Brass lamp\n\nSmall bottle"));
    }

    @Test
    public void refusingTheAgreementClosesTheGameAndAcceptingItIsRemembered() {
        Adventure refused = Robolectric.buildActivity(Adventure.class).setup().get();
        // Refusing the agreement finishes the activity; once a Screen has been set up, a newly
        // built activity shows no agreement dialog.
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        new Screen();
        Robolectric.buildActivity(Adventure.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
