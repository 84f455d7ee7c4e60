package com.lanvomex.adventure430;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.scijava.util.MersenneTwisterFast;

/**
 * Test helper: a new game on the engine alone, reading the database file as Adventure reads it
 * and collecting what it speaks.
 */
class Game {
    final AdvMain game;
    private final StringBuilder mSpoken = new StringBuilder();
    private BufferedReader mDb;

    Game() {
        // Every Game resets and reuses the one AdvMain.instance, so two Games never run side by
        // side.
        AdvMain.instance.NewGame();
        game = AdvMain.instance;
        game.setOnOpenDatabaseListener(() -> {
            try {
                mDb = new BufferedReader(new FileReader("src/main/res/raw/adventuredb"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        game.setOnReadDatabaseListener(() -> {
            try {
                String line = mDb.readLine();
                // An empty line or the end of the file gives null, which ends the reading.
                return line == null || line.isEmpty() ? null : line;
            } catch (IOException e) {
                return null;
            }
        });
        // Each spoken text gets one newline, and blankLine is ignored.
        game.setOnSpeakToUserListener((text, blankLine) -> mSpoken.append(text).append('\n'));
        game.beginGame();
        // A null result starts the game and asks the opening question.
        game.mGameResult = game.doGame(null);
    }

    /** The game from its first place with the instructions declined, and a fixed random seed. */
    static Game started(long seed) {
        Game g = new Game();
        // The seed is set after the opening question and before the first command.
        g.game.mTwister = new MersenneTwisterFast(seed);
        g.say("no");
        return g;
    }

    /** Plays one command; returns what the game said. */
    String say(String command) {
        // Anything said earlier is dropped so that only this command's answer is returned.
        spoken();
        game.mSentence = command;
        game.mGameResult = game.doGame(game.mGameResult);
        return spoken();
    }

    String play(String... commands) {
        String answer = "";
        for (String command : commands) answer = say(command);
        return answer;
    }

    String spoken() {
        String text = mSpoken.toString();
        mSpoken.setLength(0);
        return text;
    }

    /** Puts the player at loc, with the dwarves and the pirate gone. */
    void at(int loc) {
        game.LOC = game.NEWLOC = game.OLDLOC = game.OLDLC2 = loc;
        // A DFLAG of 2 and an empty DLOC keep the dwarves and the pirate away.
        game.DFLAG = 2;
        java.util.Arrays.fill(game.DLOC, 0);
    }

    /** Puts the player at loc as at(), carrying the lit lamp. */
    void litAt(int loc) {
        at(loc);
        carry(game.LAMP);
        game.PROP[game.LAMP] = 1;
    }

    void carry(int... objects) {
        for (int obj : objects) game.getMisc().CARRY(obj, game.PLACE[obj]);
    }
}
