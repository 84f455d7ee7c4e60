package com.lanvomex.adventure430;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, the host here, with the console for its screen and
 * keyboard. A typed line goes into the screen's text box followed by Enter; a showing dialog's
 * button is pressed by typing its label; ":click TEXT" clicks the view with that text or content
 * description; ":back" presses Back, ":menu" the menu key and ":rotate" recreates the screen. End
 * of input ends the run. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class Play {
    private final ArrayDeque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    private int mShown = 0;
    private Dialog mDialog = null;
    private Toast mToast = null;
    private String mScreen = "";

    @Test
    public void play() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        mScreens.push(Robolectric.buildActivity(Adventure.class).setup());
        settle();
        for (String line = in.readLine(); line != null && !mScreens.isEmpty(); line = in.readLine()) {
            act(line.trim());
            settle();
        }
    }

    private void act(String line) {
        Activity top = mScreens.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getText().toString().equalsIgnoreCase(line)) {
                    System.out.println("(" + button.getText() + " pressed)");
                    button.performClick();
                    return;
                }
            }
        }
        if (line.startsWith(":click ")) {
            View view = find(top.getWindow().getDecorView(), line.substring(7));
            if (view == null) System.out.println("(nothing shows \"" + line.substring(7) + "\")");
            else click(view);
        } else if (line.equals(":back") || line.equals(":menu")) {
            int key = line.equals(":back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        } else if (line.equals(":rotate")) {
            mScreens.peek().recreate();
        } else {
            EditText edit = (EditText) find(top.getWindow().getDecorView(), null);
            if (edit == null) return;
            edit.setText(line);
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
    }

    // The visible view showing text (or, with null, the first visible text box)
    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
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
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }

    // Runs what is due, follows started and finished screens, and prints what is new
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (ResponseList.instance.getCount() < mShown) mShown = 0;   // a new game
            for (; mShown < ResponseList.instance.getCount(); mShown++) System.out.print(ResponseList.instance.getResponse(mShown));
            Activity top = mScreens.peek().get();
            Intent started = shadowOf(top).getNextStartedActivity();
            if (top.isFinishing()) {
                mScreens.pop();
                System.out.println("(" + top.getClass().getSimpleName() + " closes)");
                if (mScreens.isEmpty()) return;
                shadowOf(mScreens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                mScreens.peek().get().getWindow().getDecorView().requestFocus();
                continue;
            }
            if (started != null && started.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    mScreens.push(Robolectric.buildActivity(cls, started).setup());
                    System.out.println("(" + cls.getSimpleName() + " opens)");
                } catch (ClassNotFoundException e) {
                    System.out.println("(cannot open " + started + ")");
                }
                continue;
            }
            if (started != null) System.out.println("(the app asks the host for " + started.getAction() + ")");
            break;
        }
        if (!(mScreens.peek().get() instanceof Adventure)) printScreen();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            System.out.println("(" + ShadowToast.getTextOfLatestToast() + ")");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != mDialog && dialog instanceof AlertDialog) {
            mDialog = dialog;
            System.out.println("[" + shadowOf((AlertDialog) dialog).getTitle() + "] " + shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) System.out.println("  <" + button.getText() + ">");
            }
        }
    }

    private void printScreen() {
        StringBuilder texts = new StringBuilder();
        collect(mScreens.peek().get().getWindow().getDecorView(), texts);
        if (!texts.toString().equals(mScreen)) System.out.print(texts);
        mScreen = texts.toString();
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
