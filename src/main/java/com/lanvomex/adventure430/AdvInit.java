package com.lanvomex.adventure430;

import java.lang.reflect.Field;

/**
 * Reads the game database (res/raw/adventuredb) through AdvMain's open, read and close listeners
 * and sets up a new game.
 *
 * The database is plain text, one entry a line, each line under 256 characters; a blank line ends
 * it. Fields are separated by single spaces and the text, where there is one, runs to the end of
 * the line. A line that starts with # is a comment. The first letter says what a line holds:
 *   L loc text        a place's long description; more L lines for the same place add lines
 *   S loc text        a place's short description
 *   B loc bit ...     a place's condition bits (COND): 0 lit, 1 oil (with 2), 2 liquid, 3 no
 *                     dwarves or pirate, 4 no way back, 10+h hint h
 *   G loc dest verb ...   travel from loc to dest, which is condition*1000+place (conditions and
 *                     places as in AdvMain.newLocation: over 500 speaks message dest-500); the G
 *                     lines of a place follow each other and are tried in order
 *   R n text          message n (RSPEAK); more R lines for the same n add lines
 *   P obj text        an object's texts, in order: its inventory name, then one for each PROP
 *                     from 0 on, then any written text (OBJTXT); an empty text speaks nothing
 *   O obj plac fixd objtxt    where an object starts (PLAC), its second place (FIXD: -1 when it
 *                     cannot be moved) and the text state READ speaks (0: none)
 *   V word value [FIELD]  a vocabulary word (five letters count) and its class*1000+value:
 *                     class 0 motion, 1 object, 2 verb (Actions' numbers), 3 message; FIELD names
 *                     the AdvMain field that gets the value. The word * is the entry RNDVOC fills.
 *   A verb msg        the verb's default message (ACTSPK)
 *   C score text      a rank for scores up to score (CVAL, CTEXT), lowest first
 *   N value text      a turn threshold: points lost*100000 + turns (TRNVAL, TTEXT)
 *   H n turns cost question hint     hint n: turns lingered, points, and its two messages (HINTS)
 *   X FIELD value ... an AdvMain number, or the entries of an AdvMain array from 1 on
 * In texts %d prints the next number parameter and %w a word from the next two (misc.SETPRM).
 */
public class AdvInit {
    private AdvMain mAdvMain;
    private misc mMisc;
    /**
     * The letter and number of the last text line, so that a line with the same key continues that
     * text.
     */
    private String mLastText = "";

    public AdvInit(AdvMain advMain, misc miscobj, funcs funcsobj) {
        mAdvMain = advMain;
        mMisc = miscobj;
    }

    public void initialise() {
        AdvMain m = mAdvMain;
        int travel = 0, vocab = 0, travelLoc = 0;
        m.openDB();
        try {
            for (String line = m.readDB(); line != null; line = m.readDB()) {
                if (line.startsWith("#")) continue;
                String[] f = line.split(" ");
                // At most three parts, so the text keeps its inner spaces.
                String[] t = line.split(" ", 3);
                String text = t.length > 2 ? t[2] : "";
                // X and V lines hold a name or word in f[1], not a number.
                int n = f.length > 1 && !line.startsWith("X") && !line.startsWith("V") ? Integer.parseInt(f[1]) : 0;
                switch (line.charAt(0)) {
                    case 'L': m.LTEXT[n] = text(line, text); break;
                    case 'S': m.STEXT[n] = text(line, text); break;
                    case 'R': m.RTEXT[n] = text(line, text); break;
                    case 'P':
                        // Clearing the key makes every P line a new text; PSPEAK finds them as
                        // consecutive LINES entries after PTEXT, e.g. PTEXT 40: name 40, state 0
                        // at 41.
                        mLastText = "";
                        if (m.PTEXT[n] == 0) m.PTEXT[n] = text(line, text);
                        else text(line, text);
                        break;
                    case 'B':
                        // Bits are ORed in: "B 5 0 2" gives COND[5] 1|4 = 5.
                        for (int i = 2; i < f.length; i++) m.COND[n] |= 1 << Integer.parseInt(f[i]);
                        break;
                    case 'G':
                        if (n != travelLoc) {
                            // The last entry of a place's run is negated to mark its end; KEY
                            // points at the first entry, counting from 1.
                            if (travelLoc != 0) m.TRAVEL[travel] = -m.TRAVEL[travel];
                            m.KEY[n] = travel + 1;
                            travelLoc = n;
                        }
                        for (int i = 3; i < f.length; i++) {
                            // "G 3 1002 4 5" stores 1002004 and 1002005.
                            m.TRAVEL[++travel] = Integer.parseInt(f[2]) * 1000 + Integer.parseInt(f[i]);
                        }
                        break;
                    case 'O':
                        m.PLAC[n] = Integer.parseInt(f[2]);
                        m.FIXD[n] = Integer.parseInt(f[3]);
                        m.OBJTXT[n] = Integer.parseInt(f[4]);
                        break;
                    case 'V':
                        vocab++;
                        // A placeholder of -1 that RNDVOC replaces.
                        m.ATAB[vocab] = f[1].equals("*") ? -1 : mMisc.packWord(f[1], 0);
                        m.KTAB[vocab] = Integer.parseInt(f[2]);
                        // The named field gets the value within its class: 2024 gives 24.
                        if (f.length > 3) setField(f[3], new String[] {"", "", Integer.toString(m.KTAB[vocab] % 1000)});
                        break;
                    case 'A': m.ACTSPK[n] = Integer.parseInt(f[2]); break;
                    case 'C':
                        m.CLSSES++;
                        m.CVAL[m.CLSSES] = n;
                        m.CTEXT[m.CLSSES] = text(line, text);
                        break;
                    case 'N':
                        m.TRNVLS++;
                        m.TRNVAL[m.TRNVLS] = n;
                        m.TTEXT[m.TRNVLS] = text(line, text);
                        break;
                    case 'H':
                        for (int i = 1; i <= 4; i++) m.HINTS[n][i] = Integer.parseInt(f[i + 1]);
                        m.HNTMAX = Math.max(m.HNTMAX, n);
                        break;
                    case 'X': setField(f[1], f); break;
                    default: mMisc.BUG(1);
                }
            }
        } finally {
            m.closeDB();
        }
        // Closes the run of the last place.
        if (travelLoc != 0) m.TRAVEL[travel] = -m.TRAVEL[travel];

// the start: objects where the database puts them, two-place objects first
        for (int k = 100; k >= 1; k--) {
            if (m.FIXD[k] <= 0) continue;
            // k+100 places the second end at FIXD and sets FIXED.
            mMisc.DROP(k + 100, m.FIXD[k]);
            mMisc.DROP(k, m.PLAC[k]);
        }
        for (int k = 100; k >= 1; k--) {
            m.FIXED[k] = m.FIXD[k];
            if (m.PLAC[k] != 0 && m.FIXD[k] <= 0) mMisc.DROP(k, m.PLAC[k]);
        }
        // Treasures start unseen; TALLY counts those still to be found.
        for (int k = 50; k <= m.MAXTRS; k++) {
            m.PROP[k] = -1;
            m.TALLY++;
        }
        m.DLOC[6] = m.CHLOC;
        m.ABBNUM = 5;
        // COND values from the first hint bit up may hold hints
        m.CONDS = 1 << 11;
        m.TRNDEX = 1;
        // The turns part of the first N value, plus one: 500035 gives 36; -1 with no N lines.
        m.THRESH = m.TRNVLS > 0 ? mMisc.MOD(m.TRNVAL[1], 100000) + 1 : -1;
        m.SETUP = true;
    }

    // Adds a text, or another line to the last one when the line's key (letter and number) repeats
    private int text(String line, String text) {
        // The key is the letter and first number: "R 12 text" gives "R 12"; a line with no second
        // space is its own key.
        String key = line.substring(0, line.indexOf(' ', 2) < 0 ? line.length() : line.indexOf(' ', 2));
        int last = mMisc.LINES.size() - 1;
        if (key.equals(mLastText)) {
            // A continuation joins the same LINES entry with a newline and returns its number.
            mMisc.LINES.set(last, mMisc.LINES.get(last) + "\n" + text);
            return last;
        }
        mLastText = key;
        mMisc.LINES.add(text);
        return last + 1;
    }

    // Sets AdvMain's field name to f[2], or its array entries 1.. to f[2]..
    private void setField(String name, String[] f) {
        try {
            Field field = AdvMain.class.getField(name);
            if (field.getType() == int[].class) {
                int[] array = (int[]) field.get(mAdvMain);
                // Array entries are set from 1; entry 0 is left alone.
                for (int i = 2; i < f.length; i++) array[i - 1] = Integer.parseInt(f[i]);
            } else {
                field.setInt(mAdvMain, Integer.parseInt(f[2]));
            }
        } catch (ReflectiveOperationException e) {
            mMisc.BUG(2);
        }
    }
}
