/*
 * Drives the app as an interactive console session: play() builds the Adventure activity, then for
 * each input line calls act() to type, click or press, and settle() to run queued work and print
 * what changed. mScreens is a stack of activity controllers that settle() keeps in step with the
 * app, pushing explicitly started activities and popping finished ones while handing their results
 * back. Implicit requests for speech services are answered by answerAsHost(), which can read the
 * next input line itself, so input is consumed both by play() and by the recognizer. Output is
 * printed once per change, tracked by mShown, mToast, mDialog and mScreen.
 */
package com.lanvomex.adventure430;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, the host here, with the console for its screen and
 * keyboard. A typed line goes into the screen's text box followed by Enter; a showing dialog's
 * button is pressed by typing its label; ":click TEXT" clicks the view with that text or content
 * description; ":back" presses Back, ":menu" the menu key and ":rotate" recreates the screen. End
 * of input ends the run. -Dhost=tts,voice gives the host's speech engine and recognizer. Run by
 * the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class Play {
    /**
     * Controllers of open activities, newest on top; act() and settle() work on the top one.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    /**
     * How many ResponseList entries have been printed so far.
     */
    private int mShown = 0;
    /**
     * Standard input, read by play() for commands and by answerAsHost() for recognized speech.
     */
    private final BufferedReader mIn = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Last dialog printed, so a dialog is listed once however many rounds it stays up.
     */
    private Dialog mDialog = null;
    /**
     * Last toast printed, compared by identity.
     */
    private Toast mToast = null;
    /**
     * Text of the last printed non-Adventure screen; an unchanged screen is not printed again.
     */
    private String mScreen = "";

    @Test
    public void play() throws Exception {
        // AsyncTask work then runs inline as it is started, so settle() sees its results after
        // draining the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Services are registered before the activity is set up, so the app's first lookup for
        // them can find them.
        registerHost();
        mScreens.push(Robolectric.buildActivity(Adventure.class).setup());
        settle();
        // The run stops at end of input or once the last screen has closed; lines are trimmed
        // before act() sees them.
        for (String line = mIn.readLine(); line != null && !mScreens.isEmpty(); line = mIn.readLine()) {
            act(line.trim());
            settle();
        }
    }

    private void act(String line) {
        Activity top = mScreens.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing AlertDialog gets the line first: a list item with that label is clicked, else
        // a button with that label, checked positive, negative, then neutral, ignoring case; a
        // line matching neither falls through to the commands and the text box.
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            ListView items = ((AlertDialog) dialog).getListView();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (items.getItemAtPosition(i).toString().equalsIgnoreCase(line)) {
                    items.performItemClick(null, i, i);
                    return;
                }
            }
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getText().toString().equalsIgnoreCase(line)) {
                    System.out.println("(" + button.getText() + " pressed)");
                    button.performClick();
                    return;
                }
            }
        }
        // substring(7) drops the ":click " prefix.
        if (line.startsWith(":click ")) {
            View view = find(top.getWindow().getDecorView(), line.substring(7));
            if (view == null) System.out.println("(nothing shows \"" + line.substring(7) + "\")");
            else click(view);
        } else if (line.equals(":back") || line.equals(":menu")) {
            int key = line.equals(":back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
            // Key down and key up are both sent, as one press of the key.
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        } else if (line.equals(":rotate")) {
            // recreate() runs the activity through destruction and creation again, as a screen
            // rotation does.
            mScreens.peek().recreate();
        } else {
            // Any other line goes to the first visible text box and is submitted with an Enter
            // key-down; with no text box showing, the line is dropped.
            EditText edit = (EditText) find(top.getWindow().getDecorView(), null);
            if (edit == null) return;
            edit.setText(line);
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
    }

    // The visible view showing text (or, with null, the first visible text box)
    private View find(View view, String text) {
        // An invisible view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // With text null any EditText matches; otherwise a TextView whose text, or any view whose
        // content description, equals text ignoring case; the search is depth first in child
        // order, so the first match wins.
        if (text == null ? view instanceof EditText
                : (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text))
                || (view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Clicks the view, or the list row or clickable view that holds it
    private void click(View view) {
        // Walks from the view up through its parents until one can take the click.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A list row without its own listener is clicked as an item of its AdapterView, only
            // if the adapter enables that position; a disabled row ends the walk without a click.
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // Otherwise the nearest view with a click listener is clicked; if none is met up to
            // the root nothing happens.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    // Runs what is due, follows started and finished screens, and prints what is new
    private void settle() throws IOException {
        // At most 20 rounds, each handling one screen opening, closing or host request; the loop
        // stops early once a round starts nothing.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // A count below what was printed means the response list was refilled from empty, as
            // for a new game, so printing restarts at entry 0.
            if (ResponseList.instance.getCount() < mShown) mShown = 0;   // a new game
            for (; mShown < ResponseList.instance.getCount(); mShown++) System.out.print(ResponseList.instance.getResponse(mShown));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The last spoken text is printed on one line and cleared, so it is not printed again
            // next round.
            if (tts != null && shadowOf(tts).getLastSpokenText() != null) {
                System.out.println("(spoken:" + shadowOf(tts).getLastSpokenText().replace('\n', ' ') + ")");
                shadowOf(tts).clearLastSpokenText();
            }
            Activity top = mScreens.peek().get();
            // getNextStartedActivity takes the intent off the queue, so each start is handled
            // once.
            Intent started = shadowOf(top).getNextStartedActivity();
            // A finishing screen is popped, the one below resumed and given the result with the
            // finished screen's own intent as the request, and focus returns to its window; an
            // empty stack ends settle() and, through play()'s loop test, the run.
            if (top.isFinishing()) {
                mScreens.pop();
                System.out.println("(" + top.getClass().getSimpleName() + " closes)");
                if (mScreens.isEmpty()) return;
                mScreens.peek().resume();
                shadowOf(mScreens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                mScreens.peek().get().getWindow().getDecorView().requestFocus();
                continue;
            }
            // An intent naming a component opens that class on a new controller above the paused
            // current one.
            if (started != null && started.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    mScreens.peek().pause();
                    mScreens.push(Robolectric.buildActivity(cls, started).setup());
                    System.out.println("(" + cls.getSimpleName() + " opens)");
                } catch (ClassNotFoundException e) {
                    System.out.println("(cannot open " + started + ")");
                }
                continue;
            }
            // An implicit request goes to answerAsHost(); one it does not answer is printed and
            // left unanswered.
            if (started != null && !answerAsHost(top, started)) System.out.println("(the app asks the host for " + started.getAction() + ")");
            // Only a round with no started intent stops the loop; after an answered request it
            // loops again so the result is settled.
            if (started == null) break;
        }
        // Adventure's own answers come through ResponseList, so only other screens are printed as
        // their visible texts.
        if (!(mScreens.peek().get() instanceof Adventure)) printScreen();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            System.out.println("(" + ShadowToast.getTextOfLatestToast() + ")");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A newly shown AlertDialog is printed as title, message, list items, then each visible
        // button in angle brackets, the labels act() accepts.
        if (dialog != null && dialog.isShowing() && dialog != mDialog && dialog instanceof AlertDialog) {
            mDialog = dialog;
            System.out.println("[" + shadowOf((AlertDialog) dialog).getTitle() + "] " + shadowOf((AlertDialog) dialog).getMessage());
            ListView items = ((AlertDialog) dialog).getListView();
            for (int i = 0; items != null && i < items.getCount(); i++) System.out.println("  " + items.getItemAtPosition(i));
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) System.out.println("  <" + button.getText() + ">");
            }
        }
    }

    // The host's services, with -Dhost=tts,voice: a speech engine that prints what it says, and a
    // recognizer that hears the next line typed (matches separated by |)
    private void registerHost() {
        // The property is matched by substring: "tts" registers the speech-data check, "voice" the
        // recognizer; "-Dhost=tts,voice" registers both and an empty value neither.
        String host = System.getProperty("host", "");
        for (String action : new String[] { TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, RecognizerIntent.ACTION_RECOGNIZE_SPEECH }) {
            if (!host.contains(action.equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH) ? "voice" : "tts")) continue;
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "host.services";
            info.activityInfo.name = action;
            // A ResolveInfo registered for the action lets the package manager report a handler
            // for that intent.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        }
        // US English is then available to the shadow speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    private boolean answerAsHost(Activity top, Intent request) throws IOException {
        // The speech-data check passes at once, and the last speech engine created is told its
        // init succeeded.
        if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(request.getAction())) {
            shadowOf(top).receiveResult(request, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            return true;
        }
        if (!RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(request.getAction())) return false;
        System.out.println("(listening: type what you say)");
        // The next input line is the recognized speech: "north|go north" gives two matches in that
        // order; end of input gives an empty list.
        String heard = mIn.readLine();
        ArrayList<String> matches = new ArrayList<>(Arrays.asList(heard == null ? new String[0] : heard.split("\\|")));
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        return true;
    }

    private void printScreen() {
        StringBuilder texts = new StringBuilder();
        collect(mScreens.peek().get().getWindow().getDecorView(), texts);
        // Printed only when the collected text differs from the last print.
        if (!texts.toString().equals(mScreen)) System.out.print(texts);
        mScreen = texts.toString();
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty TextView gives one line indented two spaces, in depth-first order;
        // invisible subtrees are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
