package com.lanvomex.adventure430;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: the app's main screen as a player uses it, the agreement accepted through its
 * dialog.
 */
class Screen {
    final ActivityController<Adventure> controller;
    final Adventure activity;
    private int mSeen = 0;

    Screen() {
        // Runs the app's AsyncTasks on the calling thread, so work they start has finished before
        // the next step checks it.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // the app's singletons outlive a test here, as they would not outlive its process
        AdvPreferences.INSTANCE.setVoiceAvailable(false);
        AdvPreferences.INSTANCE.initTTSLocales(WrapTTS.instance);
        WrapTTS.instance.setTTSActive(false);
        controller = Robolectric.buildActivity(Adventure.class).setup();
        activity = controller.get();
        // setup() leaves the agreement dialog showing, and nothing can be typed until its positive
        // button is pressed.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(eula);
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that whatever accepting posts has run before the constructor
        // returns.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game has answered since the last call. */
    String answers() {
        StringBuilder text = new StringBuilder();
        // A count below what was already read means the answer list was cleared, as a new game
        // does, so reading starts again at 0.
        if (ResponseList.instance.getCount() < mSeen) mSeen = 0;
        for (; mSeen < ResponseList.instance.getCount(); mSeen++) text.append(ResponseList.instance.getResponse(mSeen));
        return text.toString();
    }

    /** Types a command and presses Enter; returns the answer. */
    String type(String command) {
        // Marks earlier answers as read, so the return holds only this command's answer.
        answers();
        EditText input = (EditText) activity.findViewById(R.id.inputText);
        input.setText(command);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        return answers();
    }

    /** Types each command in turn; returns the last answer. */
    String play(String... commands) {
        String answer = "";
        for (String command : commands) answer = type(command);
        return answer;
    }

    AdvMain game() {
        return AdvMain.instance;
    }

    /** The screen the app started last, started in turn. */
    <T extends Activity> ActivityController<T> opened(Class<T> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return screen;
    }

    /** Hands a finished screen's result back to the game. */
    void closed(ActivityController<? extends Activity> screen) {
        Activity finished = screen.get();
        // Delivers the result to the main screen with the intent it was started with, as the
        // platform would.
        shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The showing dialog's button with this label, pressed. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }
}
