/*
 * Robolectric tests that drive the game's main screen through Screen, which builds the activity
 * and accepts the agreement dialog in every test. The side screens (options menu, preferences,
 * voice results, what's new) are reached from the intents the main activity starts. Each is built
 * with Screen.opened and its result is handed back with Screen.closed, so the game reacts only
 * after closed runs. host and setting must run before a Screen is built so the start sees them,
 * and checkHost then lets the start's delayed service checks run. Shared singletons such as
 * MostRecentlyUsed, ResponseList and AdvMain are read directly to check state.
 */
package com.lanvomex.adventure430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvomex.adventure430.Utilities.MostRecentlyUsed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The screens around the game and the host's services. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The click must come first: opened takes the next started intent and asserts it is there, so
     * without the click opened fails.
     */
    private static ActivityController<ActivityOptionsMenu> menu(Screen screen) {
        screen.activity.findViewById(R.id.buttonMenu).performClick();
        return screen.opened(ActivityOptionsMenu.class);
    }

    /**
     * Asks the adapter for a freshly built view with no view to reuse, so the row reflects its
     * item's enabled state and click listener without the ListView being laid out.
     */
    private static View row(ActivityController<ActivityOptionsMenu> menu, int position) {
        ListView list = (ListView) menu.get().findViewById(R.id.menucontent);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The row click sets the menu's result; closed then delivers it to the main activity, which is
     * where the chosen action takes effect.
     */
    private static void choose(Screen screen, ActivityController<ActivityOptionsMenu> menu, int position) {
        row(menu, position).performClick();
        screen.closed(menu);
    }

    /**
     * Positions used across these tests are 0 new game, 1 save, 3 preferences, 4 mail, 5 what's
     * new and 6 quit.
     */
    @Test
    public void theMenuListsItsItemsAndStartsANewGame() {
        Screen screen = new Screen();
        screen.play("no", "east");
        ActivityController<ActivityOptionsMenu> menu = menu(screen);
        assertEquals(7, ((ListView) menu.get().findViewById(R.id.menucontent)).getAdapter().getCount());
        View save = row(menu, 1);
        assertEquals("Save game", ((TextView) save.findViewById(R.id.textviewTitle)).getText().toString());
        assertEquals("Keep this game to play later", ((TextView) save.findViewById(R.id.textviewDesc)).getText().toString());
        assertTrue(save.findViewById(R.id.textviewTitle).isEnabled());
        // play already drained the answers, so the next answers() holds only what the new game
        // printed, and LOC returning to 0 shows the game restarted.
        choose(screen, menu, 0);
        assertEquals("\nWelcome to the cave! Would you like instructions?\n", screen.answers());
        assertEquals(0, screen.game().LOC);

        // "quit" asks for confirmation and "yes" ends the game; once it is over, the text input is
        // disabled.
        screen.play("no", "quit", "yes");
        assertTrue(screen.game().isGameOver());
        assertFalse(screen.activity.findViewById(R.id.inputText).isEnabled());
        // A menu reopened after the game ends shows save disabled, and row 2 gets no click
        // listener, so it can't be chosen.
        menu = menu(screen);
        assertFalse(row(menu, 1).findViewById(R.id.textviewTitle).isEnabled());
        assertFalse(row(menu, 2).hasOnClickListeners());
    }

    @Test
    public void theMenuItemsSurviveABundle() {
        // Items are looked up by their id, not their position, so getItem(2) finds the quit item.
        ActivityOptionsMenu.OptionsMenuItems items = new ActivityOptionsMenu.OptionsMenuItems();
        items.add(1, R.string.menu_newGame, R.string.menu_newGame_desc, true);
        items.add(2, R.string.menu_quit, R.string.menu_quit_desc, false);
        Bundle bundle = new Bundle();
        items.saveToBundle(bundle);
        ActivityOptionsMenu.OptionsMenuItems back = new ActivityOptionsMenu.OptionsMenuItems();
        // An item added before restoring checks that buildFromBundle replaces the contents rather
        // than merging: id 9 is gone afterwards.
        back.add(9, 0, 0, true);
        back.buildFromBundle(bundle);
        assertEquals(R.string.menu_quit_desc, back.getItem(2).getDescResId());
        assertFalse(back.getItem(2).isEnabled());
        assertEquals(null, back.getItem(9));
        // A bundle with nothing saved restores to an empty list, not an error.
        back.buildFromBundle(new Bundle());
        assertTrue(back.isEmpty());
    }

    /**
     * Each compass button types its command, as typing would. From the start, east leads to
     * location 3, then west and south reach 4, and up reaches 1.
     */
    @Test
    public void theCompassTypesDirectionsAndAnswersAndItsButtonShowsAndHidesThePanel() {
        Screen screen = new Screen();
        // Drains the welcome text so the next answers() holds only the button's output, which
        // begins with the echoed "no".
        screen.answers();
        screen.activity.findViewById(R.id.buttonNo).performClick();
        Screen.idle();
        assertTrue(screen.answers().startsWith("\nno\n"));
        screen.activity.findViewById(R.id.imageButtonEast).performClick();
        Screen.idle();
        assertEquals(3, screen.game().LOC);
        screen.activity.findViewById(R.id.imageButtonWest).performClick();
        Screen.idle();
        screen.activity.findViewById(R.id.imageButtonSouth).performClick();
        Screen.idle();
        assertEquals(4, screen.game().LOC);
        screen.activity.findViewById(R.id.buttonUp).performClick();
        Screen.idle();
        assertEquals(1, screen.game().LOC);
        // The compass MRU button toggles the recent-commands panel between visible and gone,
        // starting visible.
        View panel = screen.activity.findViewById(R.id.panelMRU);
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.activity.findViewById(R.id.buttonCompassMRU).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        screen.activity.findViewById(R.id.buttonCompassMRU).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Of the six commands, only two are recorded. "no" and the directions are not kept, and "Take
     * Lamp " counts as the same command as "take lamp" despite case and the trailing space.
     */
    @Test
    public void recentCommandsAreListedRunAgainDeletedAndKept() {
        Screen screen = new Screen();
        screen.play("no", "east", "take lamp", "inventory", "Take Lamp ", "west");
        ListView list = (ListView) screen.activity.findViewById(R.id.listviewMRU);
        // Newest first: "take lamp" is at 0 ahead of the later "inventory", so repeating a command
        // moves its entry to the top rather than adding a second one.
        assertEquals(2, MostRecentlyUsed.instance.getCount());
        assertEquals("take lamp", MostRecentlyUsed.instance.getMRUElement(0).getCommand());
        assertEquals("inventory", MostRecentlyUsed.instance.getMRUElement(1).getCommand());
        // Lays out the list's rows so getChildAt returns real children.
        shadowOf(list).populateItems();
        // the compass is the list's header, so the rows start at 1
        View inventory = list.getChildAt(2);
        assertEquals("inventory", ((TextView) inventory.findViewById(R.id.textviewCommand)).getText().toString());
        // Clicking a recent row runs it again, so the answer lists the lamp and "inventory" moves
        // to the top.
        list.performItemClick(inventory, 2, 1);
        Screen.idle();
        assertTrue(screen.answers().contains("Brass lamp"));
        assertEquals("inventory", MostRecentlyUsed.instance.getMRUElement(0).getCommand());
        // Deleting one row leaves a single command, "inventory", as the later checks show.
        list.getChildAt(2).findViewById(R.id.buttonDelete).performClick();
        assertEquals(1, MostRecentlyUsed.instance.getCount());
        // The list must reach storage by the time the activity is destroyed. "score" is posted
        // only in memory, and loadFromStorage replaces memory with the stored single entry, so it
        // is lost.
        screen.controller.pause().stop().destroy();
        MostRecentlyUsed.instance.postCommand("score");
        MostRecentlyUsed.instance.loadFromStorage();
        assertEquals(1, MostRecentlyUsed.instance.getCount());
        assertEquals("inventory", MostRecentlyUsed.instance.getMRUElement(0).getCommand());
    }

    @Test
    public void theRecentListIsCappedAndKeepsPinnedCommands() {
        MostRecentlyUsed mru = MostRecentlyUsed.instance;
        // An empty string clears the list before the checks.
        mru.deserializeFromJSON("");
        // postCommand returns false and keeps nothing for a direction, a yes/no answer (even with
        // a leading space and capitals) or an empty command.
        assertFalse(mru.postCommand("n"));
        assertFalse(mru.postCommand(" YES"));
        assertFalse(mru.postCommand(""));
        // Twenty-five commands are capped at 20. Only "say 24" down to "say 5" remain, and "say 5"
        // sits at index 19.
        for (int i = 0; i < 25; i++) mru.postCommand("say " + i);
        assertEquals(20, mru.getCount());
        assertEquals("say 24", mru.getMRUElement(0).getCommand());
        // Pinning the oldest entry keeps it at 19 when "score" is posted, so a later unpinned
        // entry is dropped instead.
        mru.pin(19);
        mru.postCommand("score");
        assertEquals("say 5", mru.getMRUElement(19).getCommand());
        // A serialize and deserialize round trip keeps the count and the pinned flag.
        mru.deserializeFromJSON(mru.serializeToJSON().toString());
        assertEquals(20, mru.getCount());
        assertTrue(mru.getMRUElement(19).isPinned());
        // An entry in this shape loads as no entries at all.
        mru.deserializeFromJSON("{\"1\":{\"command\":\"x\"}}");
        assertEquals(0, mru.getCount());
    }

    /**
     * Row 3 opens preferences. With no host services registered, the tts, voice and voice-max
     * settings start disabled.
     */
    @Test
    public void theFontSizeChangesOnReturnAndSpeechAndVoiceAreGreyedWithoutAHost() {
        Screen screen = new Screen();
        screen.type("no");
        choose(screen, menu(screen), 3);
        ActivityController<ActivityPreferences> prefs = screen.opened(ActivityPreferences.class);
        ActivityPreferences activity = prefs.get();
        assertFalse(activity.findPreference(activity.getString(R.string.pref_tts)).isEnabled());
        assertFalse(activity.findPreference(activity.getString(R.string.pref_voice)).isEnabled());
        assertFalse(activity.findPreference(activity.getString(R.string.pref_voice_max)).isEnabled());
        ((ListPreference) activity.findPreference(activity.getString(R.string.pref_screen_font_size))).setValue("24");
        prefs.pause().stop().destroy();
        screen.controller.pause().resume();
        ListView list = (ListView) screen.activity.findViewById(R.id.response_lv);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textviewResponse);
        // getTextSize is in pixels; dividing by scaledDensity converts it back to sp. A result of
        // 24 shows the new font size was applied when the main screen resumed.
        assertEquals(24f, row.getTextSize() / row.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    // The host's service for an action: an activity of another package that answers it
    private static void host(String action) {
        // Registers an activity in another package that answers the action, so the app's query for
        // that intent finds a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.services";
        info.activityInfo.name = "host.services." + action;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * commit writes synchronously, so a Screen built right after reads these values at its start.
     */
    private static void setting(int key, boolean on, String value) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(key), on).putString(context.getString(R.string.pref_voice_max), value).commit();
    }

    // Runs the start's delayed checks for the host's services
    private static void checkHost() {
        // idle() runs only tasks already due. idleFor moves the clock 200 ms so tasks posted with
        // a delay also run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /**
     * The start sends the check-data intent for a result. A passing reply makes it create a
     * TextToSpeech, and onInit with SUCCESS is what shows the notice and marks TTS available.
     */
    @Test
    public void withATtsEngineAndSpeechOnEachAnswerIsSpokenWithoutTheCommand() {
        host(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        setting(R.string.pref_tts, true, "5");
        Screen screen = new Screen();
        checkHost();
        Intent check = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(screen.activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The answers will be read aloud. You can turn this off in Preferences.", shadowOf(alert).getMessage().toString());
        assertTrue(AdvPreferences.INSTANCE.getPrefTTSAvailable());
        screen.type("no");
        // The spoken text is the room description alone; the echoed "no" line is not read aloud.
        assertEquals("\nYou are standing at the end of a grassy track, in front of a small stone cottage. A wooded valley falls away to the south.\n",
                shadowOf(tts).getLastSpokenText());
    }

    /**
     * The voice-max setting decides the path: at "1", the first match, "East", runs at once and
     * LOC becomes 3.
     */
    @Test
    public void aSpokenCommandRunsAtOnceOrIsPickedFromTheMatches() {
        host(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        setting(R.string.pref_voice, true, "1");
        Screen screen = new Screen();
        // The game is answered and the delayed checks run before the pause and resume. The
        // button's enabled state is only asserted after the activity resumes with the service
        // found.
        screen.type("no");
        checkHost();
        screen.controller.pause().resume();
        View voice = screen.activity.findViewById(R.id.buttonVoiceRecog);
        assertTrue(voice.isEnabled());
        voice.performClick();
        Intent listen = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(screen.activity).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("East", "feast"))));
        Screen.idle();
        assertEquals(3, screen.game().LOC);

        // At "5", two matches open ActivityVoiceResults instead of running one. Picking index 1,
        // "west", returns to location 1.
        setting(R.string.pref_voice, true, "5");
        screen.controller.pause().resume();
        voice.performClick();
        listen = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("North west", "west"))));
        ActivityController<ActivityVoiceResults> results = screen.opened(ActivityVoiceResults.class);
        ListView list = (ListView) results.get().findViewById(R.id.listviewVoice);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        screen.closed(results);
        assertEquals(1, screen.game().LOC);

        // Even a single match goes to the results screen at this setting. Picking "South west"
        // types the short "sw", which appears as the echoed command.
        voice.performClick();
        listen = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("South west"))));
        results = screen.opened(ActivityVoiceResults.class);
        shadowOf((ListView) results.get().findViewById(R.id.listviewVoice)).performItemClick(0);
        screen.closed(results);
        assertTrue(screen.answers().contains("\nsw\n"));
    }

    /**
     * Row 5 opens WhatsNew on its bundled page. Row 4 starts a chooser whose wrapped mail intent
     * carries the recipient checked here.
     */
    @Test
    public void whatsNewShowsItsPageAndMailOpensAChooser() {
        Screen screen = new Screen();
        screen.type("no");
        choose(screen, menu(screen), 5);
        ActivityController<WhatsNew> page = screen.opened(WhatsNew.class);
        assertEquals("file:///android_asset/help_whatsnew.html",
                shadowOf((android.webkit.WebView) page.get().findViewById(R.id.webviewWhatsNew)).getLastLoadedUrl());
        choose(screen, menu(screen), 4);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Row 6 and the back key both show the confirmation while a game runs. Here the positive
     * button keeps the activity open and the negative one finishes it.
     */
    @Test
    public void quitAndBackAskWhileAGameRunsAndConfirmingCloses() {
        Screen screen = new Screen();
        screen.type("no");
        choose(screen, menu(screen), 6);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(screen.activity.isFinishing());
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.activity.isFinishing());
    }

    /**
     * The panel hidden before recreate stays hidden, and the response list and game location carry
     * over.
     */
    @Test
    public void recreatingTheScreenKeepsTheAnswersTheGameAndThePanel() {
        Screen screen = new Screen();
        screen.play("no", "east", "take lamp");
        screen.activity.findViewById(R.id.buttonCompassMRU).performClick();
        screen.controller.recreate();
        Screen.idle();
        // screen.activity still refers to the destroyed instance, so the new one comes from the
        // controller. screen.answers() still works because ResponseList outlives the recreate.
        Activity again = screen.controller.get();
        assertEquals(View.GONE, again.findViewById(R.id.panelMRU).getVisibility());
        assertEquals(4, ((ListView) again.findViewById(R.id.response_lv)).getAdapter().getCount());
        assertEquals(3, screen.game().LOC);
        android.widget.EditText input = (android.widget.EditText) again.findViewById(R.id.inputText);
        input.setText("inventory");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Screen.idle();
        assertTrue(screen.answers().endsWith("Brass lamp\n"));
    }
}
