package com.lanvomex.adventure430;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Words, texts and the placing of objects, for every other part of the engine.
 */
public class misc {
    private AdvMain mAdvMain;

    /**
     * The texts SPEAK prints, by number; AdvInit fills it from the database. Text 0 is none.
     */
    public ArrayList<String> LINES = new ArrayList<String>();

    public misc(AdvMain advMain) {
        mAdvMain = advMain;
        // Entry 0 is taken so that text numbers start at 1 and 0 can mean no text.
        LINES.add("");
    }

    // Speak message i (0 speaks nothing)
    public void RSPEAK(int i) {
        if (i != 0) SPEAK(mAdvMain.RTEXT[i]);
    }

    // Speak text n. %d prints the next parameter as a number, %w the next two as one word.
    public void SPEAK(int n) {
        // A number outside LINES speaks nothing.
        String text = n > 0 && n < LINES.size() ? LINES.get(n) : "";
        if (text.length() == 0) return;
        StringBuilder out = new StringBuilder();
        // Parameters start at 1 and are used left to right; %w uses two of them.
        int parm = 1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 1 < text.length() && text.charAt(i + 1) == 'd') {
                out.append(mAdvMain.PARMS[parm++]);
                i++;
            } else if (c == '%' && i + 1 < text.length() && text.charAt(i + 1) == 'w') {
                out.append(wordText(mAdvMain.PARMS[parm])).append(wordText(mAdvMain.PARMS[parm + 1]));
                parm += 2;
                i++;
            } else {
                out.append(c);
            }
        }
        mAdvMain.speakToUser(out.toString());
    }

    // Speak an object's text: state -1 is its inventory name, 0 and up follow its PROP
    public void PSPEAK(int obj, int state) {
        if (mAdvMain.PTEXT[obj] != 0) SPEAK(mAdvMain.PTEXT[obj] + 1 + state);
    }

    public void SETPRM(int first, int p1, int p2) {
        mAdvMain.PARMS[first] = p1;
        mAdvMain.PARMS[first + 1] = p2;
    }

    /**
     * Makes up a new five-letter word whose second letter is letter ch (3 is C), or takes force if
     * it is not 0, and enters it at the vocabulary entry that the database reserves for it.
     */
    public int RNDVOC(int ch, int force) {
        int word = force;
        if (word == 0) {
            // Five letters of five bits each; the second is ch, the others random from 1 to 26.
            for (int i = 1; i <= 5; i++) word = word * 32 + (i == 2 ? ch : RAN(26) + 1);
        }
        for (int i = 1; i <= mAdvMain.TABSIZ; i++) {
            // Every entry still at -1 gets the word, so after the first call later calls leave
            // ATAB as it is.
            if (mAdvMain.ATAB[i] == -1) mAdvMain.ATAB[i] = word;
        }
        return word;
    }

    public void yesQuestion(int m) {
        RSPEAK(m);
    }

    // Yes speaks y and gives 1, no speaks n and gives 0; anything else asks again and gives -1
    public int yesAnswer(int y, int n) {
        GETIN(mAdvMain.WD1, mAdvMain.WD1X, mAdvMain.WD2, mAdvMain.WD2X);
        if (mAdvMain.WD1 == MAKEWD(250519) || mAdvMain.WD1 == MAKEWD(25)) {
            RSPEAK(y);
            return 1;
        }
        if (mAdvMain.WD1 == MAKEWD(1415) || mAdvMain.WD1 == MAKEWD(14)) {
            RSPEAK(n);
            return 0;
        }
        RSPEAK(99);
        return -1;
    }

    public int MOD(int a, int b) {
        return a % b;
    }

    public int IABS(int a) {
        return Math.abs(a);
    }

    /**
     * Reads the words of mSentence into WD1/WD1X and WD2/WD2X (letters 1-5 and 6-10 of each; Java
     * cannot hand back the arguments, so AdvMain's fields are set). False if it holds no word.
     */
    public boolean GETIN(int wd1, int wd1x, int wd2, int wd2x) {
        String sentence = mAdvMain.mSentence == null ? "" : mAdvMain.mSentence;
        int[] words = new int[4];
        int n = 0;
        // Lower-cased and split on non-letters; only the first two words are kept, each as letters
        // 1-5 and 6-10.
        for (String word : sentence.toLowerCase(Locale.US).split("[^a-z]+")) {
            if (word.length() == 0 || n > 2) continue;
            words[n++] = packWord(word, 0);
            words[n++] = packWord(word, 5);
        }
        mAdvMain.WD1 = words[0];
        mAdvMain.WD1X = words[1];
        mAdvMain.WD2 = words[2];
        mAdvMain.WD2X = words[3];
        return n > 0;
    }

    // Letters from..from+4 of a lower case word, packed as MAKEWD packs them
    public int packWord(String word, int from) {
        int packed = 0;
        // Letters past from+4 are dropped: "ab" packs to 1*32+2 = 34.
        for (int i = from; i < from + 5 && i < word.length(); i++) packed = packed * 32 + word.charAt(i) - 'a' + 1;
        return packed;
    }

    private String wordText(int word) {
        String text = "";
        // The reverse of packWord: 34 gives "ab".
        for (; word > 0; word /= 32) text = (char) ('a' + word % 32 - 1) + text;
        return text;
    }

    /**
     * With init -1 the vocabulary value (class*1000+value) of the word, or -1 if it has none; with
     * init a class, the value the word has in that class.
     */
    public int VOCAB(int id, int init) {
        // The search stops at the first empty entry, and the first match wins.
        for (int i = 1; i <= mAdvMain.TABSIZ && mAdvMain.ATAB[i] != 0; i++) {
            if (mAdvMain.ATAB[i] != id) continue;
            if (init < 0) return mAdvMain.KTAB[i];
            if (mAdvMain.KTAB[i] / 1000 == init) return mAdvMain.KTAB[i] % 1000;
        }
        // A word missing from a class that was asked for is fatal.
        if (init >= 0) BUG(5);
        return -1;
    }

    // Packs a word given as two decimal digits a letter (A=01 ... Z=26) five bits a letter
    public int MAKEWD(int letters) {
        int word = 0;
        // The last digit pair goes into the lowest bits: 102 gives 2 + (1 << 5) = 34, the same as
        // packWord("ab").
        for (int shift = 0; letters > 0; letters /= 100, shift += 5) word += (letters % 100) << shift;
        return word;
    }

    // Start toting an object, removing it from the list of things at its former location
    public void CARRY(int obj, int where) {
        // PLACE -1 means carried; a second end (over 100) is only unlinked.
        if (obj <= 100) {
            if (mAdvMain.PLACE[obj] == -1) return;
            mAdvMain.PLACE[obj] = -1;
            mAdvMain.HOLDNG++;
        }
        // ATLOC heads each place's list and LINK chains it; obj is unlinked wherever it stands.
        if (mAdvMain.ATLOC[where] == obj) {
            mAdvMain.ATLOC[where] = mAdvMain.LINK[obj];
            return;
        }
        int temp = mAdvMain.ATLOC[where];
        while (temp != 0 && mAdvMain.LINK[temp] != obj) temp = mAdvMain.LINK[temp];
        if (temp != 0) mAdvMain.LINK[temp] = mAdvMain.LINK[obj];
    }

    // Place an object (or, as obj+100, a two-place object's second end) at the head of where's list
    public void DROP(int obj, int where) {
        if (obj > 100) {
            mAdvMain.FIXED[obj - 100] = where;
        } else {
            if (mAdvMain.PLACE[obj] == -1) mAdvMain.HOLDNG--;
            mAdvMain.PLACE[obj] = where;
        }
        // A carried or destroyed object (where 0 or less) is in no list.
        if (where <= 0) return;
        mAdvMain.LINK[obj] = mAdvMain.ATLOC[where];
        mAdvMain.ATLOC[where] = obj;
    }

    public void MOVE(int obj, int where) {
        int from = obj > 100 ? mAdvMain.FIXED[obj - 100] : mAdvMain.PLACE[obj];
        // Only places 1 to 300 have a list to take it from.
        if (from > 0 && from <= 300) CARRY(obj, from);
        DROP(obj, where);
    }

    // Move and give -1-pval, the PROP of an object not yet seen there
    public int PUT(int obj, int where, int pval) {
        MOVE(obj, where);
        // pval 0 gives -1, pval 1 gives -2.
        return -1 - pval;
    }

    // Re-place both ends so that the object lists first at each
    public void JUGGLE(int obj) {
        int i = mAdvMain.PLACE[obj];
        int j = mAdvMain.FIXED[obj];
        // MOVE drops each end again at the head of its place's list.
        MOVE(obj, i);
        MOVE(obj + 100, j);
    }

    public void DSTROY(int obj) {
        MOVE(obj, 0);
    }

    // 0 to n-1
    public int RAN(int n) {
        // n must be positive.
        return mAdvMain.mTwister.nextInt(n);
    }

    // The dwarf (1-5) at loc, 0 if none, -1 while the dwarves are not yet about
    public int ATDWRF(int loc) {
        // DFLAG under 2 means the dwarves are not yet about.
        if (mAdvMain.DFLAG < 2) return -1;
        for (int i = 1; i <= 5; i++) {
            if (mAdvMain.DLOC[i] == loc) return i;
        }
        return 0;
    }

    public void BUG(int n) {
        // Throws, so code after a BUG call does not run.
        throw new RuntimeException("Fatal error " + n + ": the game cannot go on.");
    }

    public boolean TSTBIT(int mask, int bit) {
        // Mask 5, bit 2 gives true.
        return ((mask >> bit) & 1) != 0;
    }
}
