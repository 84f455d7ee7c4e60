/*
 * Carries out the player's verbs on the game state, reading and writing AdvMain's public fields
 * directly and returning the state number the game loop goes on with. action decides between
 * intransitive and transitive. intransitive picks the one object a lone verb fits or falls back to
 * the verb's ACTSPK message, and transitive sends each verb to a helper. Most outcomes go through
 * speak, which stores a message in SPK and returns 2011, while branches that print themselves
 * return 2012. gameSuspendResume writes or restores the saved game by reflecting over AdvMain's
 * field names.
 */
package com.lanvomex.adventure430;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * The verbs. AdvMain.doGame calls action(4000) for a verb word (K the verb), action(5000) for an
 * object word (K the object) and action(4090) for a verb kept from the last turn; each returns the
 * state doGame goes on with. The verb numbers are those of the database's vocabulary (class 2).
 */
public class Actions {
    /**
     * These numbers are compared with VERB and also index ACTSPK for each verb's default message.
     */
    private static final int TAKE = 1, DROP = 2, SAY = 3, OPEN = 4, LOCK = 6, LIGHT = 7, OFF = 8;
    private static final int WAVE = 9, GO = 11, ATTACK = 12, POUR = 13, EAT = 14, DRINK = 15;
    private static final int THROW = 17, QUIT = 18, FIND = 19, INVENT = 20, FILL = 22, BLAST = 23;
    private static final int SCORE = 24, BRIEF = 26, READ = 27, SAVE = 30, RESUME = 31, CATCH = 32;

    /** What a saved game holds besides the arrays: AdvMain's fields of these names. */
    private static final String[] SAVED_FIELDS = { "VRSION", "ABBNUM", "BLKLIN", "BONUS", "CLOCK1",
            "CLOCK2", "CLOSED", "CLOSNG", "DETAIL", "DFLAG", "DKILL", "DTOTAL", "FOOBAR", "HOLDNG",
            "IWEST", "KNFLOC", "LIMIT", "LL", "LMWARN", "LOC", "NEWLOC", "NUMDIE", "OBJ", "OLDLC2",
            "OLDLOC", "OLDOBJ", "PANIC", "SAVED", "SETUP", "SPK", "TALLY", "THRESH", "TRNDEX",
            "TRNLUZ", "TURNS", "VERB", "WD1", "WD1X", "WD2", "WZDARK", "ZZWORD", "CLSHNT", "NOVICE" };
    /**
     * Each name is looked up with getField, so it must be a public AdvMain array; a renamed field
     * makes the lookup fail and BUG(29) throw.
     */
    private static final String[] SAVED_ARRAYS = { "ABB", "ATLOC", "DLOC", "DSEEN", "FIXED", "HINTED",
            "HINTLC", "LINK", "ODLOC", "PLACE", "PROP" };

    private AdvMain mAdvMain;
    private misc mMisc;
    private funcs mFuncs;
    private score mScore;

    public Actions(AdvMain advMain, misc miscobj, funcs funcsobj, score scoreobj) {
        mAdvMain = advMain;
        mMisc = miscobj;
        mFuncs = funcsobj;
        mScore = scoreobj;
    }

    public int action(int I) {
        AdvMain m = mAdvMain;
        switch (I) {
            case 4000:
// a verb: with a second word that word is handled next, the verb kept in VERB
                m.VERB = m.K;
                // For SAY the second word is what is said rather than an object, so it does not go
                // back for another word.
                if (m.WD2 > 0 && m.VERB != SAY) return 2800;
                // A nonzero OBJ means an object word was already handled this turn, as when the
                // object came first.
                if (m.OBJ != 0 || (m.VERB == SAY && m.WD2 > 0)) return transitive();
                return intransitive();
            case 5000:
// an object: it must be at hand, unless it is looked for
                m.OBJ = m.K;
                // A missing object gives message 28 with the typed word as its %w parameter; FIND
                // and INVENT may name things that are not here.
                if (!mFuncs.HERE(m.OBJ) && !present(m.OBJ) && m.VERB != FIND && m.VERB != INVENT) {
                    mMisc.SETPRM(1, m.WD1, m.WD1X);
                    return speak(28);
                }
                if (m.WD2 > 0) return 2800;
                if (m.VERB != 0) return transitive();
                return 8000;
            case 4090:
                return transitive();
            default:
                // BUG throws, so the return value is never used.
                mMisc.BUG(24);
                return 2012;
        }
    }

    // The dwarf and the liquids are at hand without being placed objects
    private boolean present(int obj) {
        AdvMain m = mAdvMain;
        // ATDWRF gives -1 before the dwarves are about and 0 when none is here, so only a dwarf's
        // index counts.
        if (obj == m.DWARF) return mMisc.ATDWRF(m.LOC) > 0;
        if (obj != m.WATER && obj != m.OIL) return false;
        // A liquid is at hand if the place has it or a bottle here holds it.
        return mFuncs.LIQLOC(m.LOC) == obj || (mFuncs.HERE(m.BOTTLE) && mFuncs.LIQ(0) == obj);
    }

    private int speak(int msg) {
        mAdvMain.SPK = msg;
        return 2011;
    }

    // A verb alone acts on the one thing here it fits; with none, it asks what or gives its default
    private int intransitive() {
        AdvMain m = mAdvMain;
        int obj = 0;
        switch (m.VERB) {
            case TAKE:
                int first = m.ATLOC[m.LOC];
                // This applies only when exactly one thing lies here (its LINK is 0) and no dwarf
                // is present. List entries over 100 are second ends of two-place objects, so 103
                // becomes object 3.
                if (first != 0 && m.LINK[first] == 0 && mMisc.ATDWRF(m.LOC) <= 0) obj = first > 100 ? first - 100 : first;
                break;
            case OPEN: case LOCK:
                if (mFuncs.HERE(m.DOOR)) obj = m.DOOR;
                // Checked after the door, so the grate wins when both are here.
                if (mFuncs.HERE(m.GRATE)) obj = m.GRATE;
                break;
            case LIGHT: case OFF:
                if (mFuncs.HERE(m.LAMP)) obj = m.LAMP;
                break;
            case EAT:
                if (mFuncs.HERE(m.FOOD)) obj = m.FOOD;
                break;
            case DRINK:
                if (present(m.WATER)) obj = m.WATER;
                break;
            case FILL: case POUR:
                if (mFuncs.HERE(m.BOTTLE)) obj = m.BOTTLE;
                break;
            case READ:
                // The highest-numbered readable object here wins.
                for (int o = 1; o <= 100; o++) {
                    if (m.OBJTXT[o] != 0 && mFuncs.HERE(o)) obj = o;
                }
                break;
            case ATTACK:
                if (mFuncs.HERE(m.DRAGON) && m.PROP[m.DRAGON] == 0) obj = m.DRAGON;
                // A dwarf here takes the place of the dragon as target.
                if (present(m.DWARF)) obj = m.DWARF;
                break;
            case CATCH:
                if (mFuncs.HERE(m.BIRD)) obj = m.BIRD;
                break;
            case WAVE:
                if (mFuncs.TOTING(m.ROD)) obj = m.ROD;
                break;
            // These verbs need no object and go on with OBJ as it is.
            case GO: case INVENT: case QUIT: case SCORE: case BRIEF: case BLAST: case SAVE: case RESUME:
                return transitive();
        }
        if (obj != 0) {
            m.OBJ = obj;
            return transitive();
        }
        // These five verbs never fall back to a default message.
        if (m.VERB == TAKE || m.VERB == DROP || m.VERB == SAY || m.VERB == FIND || m.VERB == THROW) return 8000;
        m.SPK = m.ACTSPK[m.VERB];
        return 2011;
    }

    // The verb in VERB on the object in OBJ; SPK starts as the verb's default message
    private int transitive() {
        AdvMain m = mAdvMain;
        int obj = m.OBJ;
        // Set first, so every branch that returns 2011 without calling speak prints the verb's
        // default message.
        m.SPK = m.ACTSPK[m.VERB];
        switch (m.VERB) {
            case TAKE: return take(obj);
            case DROP: return drop(obj);
            case SAY:
                if (m.WD2 > 0) {
                    // With SAY, a second word such as the one in "say foo" is echoed, and message
                    // 88 prints it through %w.
                    m.WD1 = m.WD2;
                    m.WD1X = m.WD2X;
                }
                mMisc.SETPRM(1, m.WD1, m.WD1X);
                return speak(88);
            case OPEN: case LOCK:
                return openOrLock(obj);
            case LIGHT:
                if (obj != m.LAMP) return 2011;
                if (m.LIMIT < 0) return speak(38);
                m.PROP[m.LAMP] = 1;
                mMisc.RSPEAK(36);
                // the place can be seen now
                return m.WZDARK ? 2000 : 2012;
            case OFF:
                if (obj != m.LAMP) return 2011;
                m.PROP[m.LAMP] = 0;
                mMisc.RSPEAK(37);
                // Message 16 follows only if turning the lamp off leaves this place dark.
                if (mFuncs.DARK(0)) mMisc.RSPEAK(16);
                return 2012;
            case WAVE:
                if (obj != m.ROD || !mFuncs.TOTING(m.ROD) || !mFuncs.HERE(m.FISSUR) || m.CLOSNG) return 2011;
                // PROP toggles between 0 and 1, and the message is 40 when it becomes 1 and 41
                // when it becomes 0.
                m.PROP[m.FISSUR] = 1 - m.PROP[m.FISSUR];
                return speak(41 - m.PROP[m.FISSUR]);
            case ATTACK:
                if (obj == m.DRAGON && m.PROP[m.DRAGON] == 0) {
                    mMisc.RSPEAK(68);
                    // The negative state hands the rest of the attack to the game loop.
                    return -2000;
                }
                if (obj == m.DWARF && present(m.DWARF)) {
                    if (!mFuncs.TOTING(m.AXE)) return speak(29);
                    return throwAxe();
                }
                return 2011;
            case POUR: return pour(obj);
            case EAT:
                if (obj != m.FOOD) return 2011;
                mMisc.DSTROY(m.FOOD);
                return speak(66);
            case DRINK:
                if (obj != m.WATER) return 2011;
                // Drinking when the place has no water empties the bottle: fill sets PROP 0 for
                // water and 2 for oil, and pour sets 1 for empty.
                if (mFuncs.LIQLOC(m.LOC) != m.WATER) m.PROP[m.BOTTLE] = 1;
                return speak(64);
            case THROW:
                if (obj == m.AXE && mFuncs.TOTING(m.AXE) && present(m.DWARF)) return throwAxe();
                return drop(obj);
            case QUIT: return -2200;
            case FIND:
                if (mFuncs.TOTING(obj)) return speak(24);
                if (mFuncs.AT(obj) || present(obj)) return speak(77);
                return 2011;
            case INVENT: return inventory();
            case FILL: return fill(obj);
            case BLAST:
                // once the cave is closed: the farther the charge, the better the ending
                if (!m.CLOSED || m.PLACE[m.ROD2] == 0) return 2011;
                // The later checks override the earlier ones: 133 by default, 134 at place 115,
                // and 135 if ROD2 is here.
                m.BONUS = 133;
                if (m.LOC == 115) m.BONUS = 134;
                if (mFuncs.HERE(m.ROD2)) m.BONUS = 135;
                m.SPK = m.BONUS;
                return 18999;
            case SCORE:
                // calcScore fills SCORE, and SETPRM makes SCORE and MXSCOR the first and second %d
                // of message 92.
                mScore.calcScore(-1);
                mMisc.SETPRM(1, m.SCORE, m.MXSCOR);
                return speak(92);
            case BRIEF:
                m.ABBNUM = 10000;
                m.DETAIL = 3;
                return speak(90);
            case READ:
                // The negative state hands this case to the loop instead of printing the text.
                if (obj == m.OYSTER && m.CLOSED && !m.CLSHNT) return -2100;
                if (obj == 0 || m.OBJTXT[obj] == 0) return 2011;
                // PSPEAK speaks text PTEXT+1+state, so OBJTXT selects the written text after the
                // PROP texts.
                mMisc.PSPEAK(obj, m.OBJTXT[obj]);
                return 2012;
            case SAVE: return -2300;
            case RESUME: return -2400;
            case CATCH: return catchBird(obj);
        }
        return 2011;
    }

    private int take(int obj) {
        AdvMain m = mAdvMain;
        // An object already carried gives the TAKE default message.
        if (mFuncs.TOTING(obj)) return 2011;
        if (obj == m.BIRD) return catchBird(obj);
        if (obj == m.WATER || obj == m.OIL) return fill(obj);
        if (m.FIXED[obj] != 0 || obj == m.DWARF) return speak(25);
        if (obj == m.RUG && mFuncs.HERE(m.DRAGON) && m.PROP[m.DRAGON] == 0) return speak(74);
        // At most 7 objects can be held at once.
        if (m.HOLDNG >= 7) return speak(27);
        if (obj == m.RUG) m.PROP[m.RUG] = 0;
        mMisc.CARRY(obj, m.LOC);
        // the cage takes the bird in it along
        if (obj == m.CAGE && m.PROP[m.BIRD] == 1 && m.PLACE[m.BIRD] == m.LOC) mMisc.CARRY(m.BIRD, m.LOC);
        return speak(54);
    }

    private int drop(int obj) {
        AdvMain m = mAdvMain;
        if (obj == m.WATER || obj == m.OIL) return pour(obj);
        if (!mFuncs.TOTING(obj)) return speak(26);
        mMisc.DROP(obj, m.LOC);
        // A bird held in the cage is dropped with it.
        if (obj == m.CAGE && mFuncs.TOTING(m.BIRD)) mMisc.DROP(m.BIRD, m.LOC);
        if (obj != m.BIRD) return speak(54);
        // Dropping the bird itself sets PROP 0 and gives message 47.
        m.PROP[m.BIRD] = 0;
        return speak(47);
    }

    private int catchBird(int obj) {
        AdvMain m = mAdvMain;
        if (obj != m.BIRD) return 2011;
        // A bird already in the cage is taken by taking the cage.
        if (m.PROP[m.BIRD] == 1) return take(m.CAGE);
        if (!mFuncs.TOTING(m.CAGE)) return speak(46);
        if (mFuncs.TOTING(m.ROD)) return speak(45);
        // PROP 1 marks the bird as in the cage, the state take and drop test.
        m.PROP[m.BIRD] = 1;
        mMisc.CARRY(m.BIRD, m.LOC);
        return speak(44);
    }

    private int openOrLock(int obj) {
        AdvMain m = mAdvMain;
        // The door answers only OPEN: 54 when it has PROP 1, which oil sets, and 95 otherwise.
        if (obj == m.DOOR && m.VERB == OPEN) return speak(m.PROP[m.DOOR] == 1 ? 54 : 95);
        if (obj != m.GRATE) return 2011;
        if (!mFuncs.HERE(m.KEYS)) return speak(32);
        int open = m.VERB == OPEN ? 1 : 0;
        // For a grate already in the asked state, opening gives 33 and locking gives 34.
        if (m.PROP[m.GRATE] == open) return speak(34 - open);
        m.PROP[m.GRATE] = open;
        // Changing the state gives 30 for opening and 31 for locking.
        return speak(31 - open);
    }

    private int fill(int obj) {
        AdvMain m = mAdvMain;
        if (obj != m.BOTTLE && obj != m.WATER && obj != m.OIL) return 2011;
        if (!mFuncs.HERE(m.BOTTLE)) return speak(46);
        // A bottle that is not empty cannot be filled.
        if (mFuncs.LIQ(0) != 0) return speak(50);
        int liquid = mFuncs.LIQLOC(m.LOC);
        if (liquid == 0) return speak(53);
        m.PROP[m.BOTTLE] = liquid == m.OIL ? 2 : 0;
        return speak(55);
    }

    // Water makes the plant grow and rusts the door; oil frees the door
    private int pour(int obj) {
        AdvMain m = mAdvMain;
        // Pouring the bottle means pouring whatever it holds.
        if (obj == m.BOTTLE) obj = mFuncs.LIQ(0);
        if (!mFuncs.HERE(m.BOTTLE)) return 2011;
        if (obj == 0 || mFuncs.LIQ(0) == 0) return speak(49);
        // Naming a liquid the bottle does not hold gives the default message.
        if (obj != mFuncs.LIQ(0)) return 2011;
        m.PROP[m.BOTTLE] = 1;
        if (mFuncs.AT(m.PLANT)) {
            if (obj == m.OIL) return speak(61);
            m.PROP[m.PLANT] = 1;
            return speak(60);
        }
        if (mFuncs.AT(m.DOOR)) {
            // Oil sets the door's PROP to 1, which openOrLock lets through, and water sets it back
            // to 0.
            m.PROP[m.DOOR] = obj == m.OIL ? 1 : 0;
            return speak(obj == m.OIL ? 62 : 63);
        }
        return speak(56);
    }

    // The axe at the dwarf here: two times in three it kills him
    private int throwAxe() {
        AdvMain m = mAdvMain;
        int dwarf = mMisc.ATDWRF(m.LOC);
        // The axe lands here whether or not it hits.
        mMisc.DROP(m.AXE, m.LOC);
        // RAN(3) is 0 one time in three, which is a miss.
        if (mMisc.RAN(3) == 0) return speak(72);
        m.DSEEN[dwarf] = false;
        m.DLOC[dwarf] = 0;
        m.DKILL++;
        return speak(71);
    }

    private int inventory() {
        AdvMain m = mAdvMain;
        boolean any = false;
        for (int obj = 1; obj <= 100; obj++) {
            // The bear is never listed, even while toting it.
            if (!mFuncs.TOTING(obj) || obj == m.BEAR) continue;
            // Heading 76 prints only before the first item.
            if (!any) mMisc.RSPEAK(76);
            any = true;
            mMisc.PSPEAK(obj, -1);
        }
        return any ? 2012 : speak(75);
    }

    /**
     * The answer to whether to fight the dragon bare-handed: yes kills it, any other reply is
     * acted on as a command.
     */
    public int attackDragon() {
        AdvMain m = mAdvMain;
        // These are the same two words yesAnswer treats as yes; any other reply goes to 2630.
        if (m.WD1 != mMisc.MAKEWD(250519) && m.WD1 != mMisc.MAKEWD(25)) return 2630;
        m.PROP[m.DRAGON] = 1;
        m.PROP[m.RUG] = 0;
        mMisc.RSPEAK(69);
        return 2012;
    }

    /**
     * KK -1 saves the game: the XML document xmlRestoreGameHandler reads, through AdvMain.saveGame,
     * and play goes on. Otherwise it resumes the game AdvMain.restoreGame reads: 8 goes on from
     * there, and a failure (269 another version, 270 unreadable) is spoken.
     */
    public int gameSuspendResume() {
        AdvMain m = mAdvMain;
        if (m.KK >= 0) {
            int result = m.restoreGame();
            // 8 means the restore worked, and any other result is the number of the message that
            // explains the failure.
            if (result == 8) return 8;
            mMisc.RSPEAK(result);
            return 2012;
        }
        ArrayList<String> lines = new ArrayList<String>();
        lines.add("<adventure>\n");
        try {
            for (String name : SAVED_FIELDS) {
                // Each value is written through its toString, so int and boolean fields both work.
                lines.add(element(name, AdvMain.class.getField(name).get(m)));
            }
            // These three single entries are saved on their own because OBJTXT and OBJSND are not
            // in SAVED_ARRAYS.
            lines.add(element("OYSTER", m.OBJTXT[m.OYSTER]));
            lines.add(element("SIGN", m.OBJTXT[m.SIGN]));
            lines.add(element("BIRD", m.OBJSND[m.BIRD]));
            for (String name : SAVED_ARRAYS) {
                Object array = AdvMain.class.getField(name).get(m);
                lines.add("<" + name + ">\n");
                // Array.getLength and Array.get work for any array type, and entries are written
                // from index 0.
                for (int i = 0; i < Array.getLength(array); i++) {
                    lines.add("<item idx=\"" + i + "\" value=\"" + Array.get(array, i) + "\"/>\n");
                }
                lines.add("</" + name + ">\n");
            }
        } catch (ReflectiveOperationException e) {
            // BUG throws, so the game is not saved when a lookup fails.
            mMisc.BUG(29);
        }
        lines.add("</adventure>\n");
        m.saveGame(lines);
        return 2012;
    }

    private String element(String name, Object value) {
        return "<" + name + " value=\"" + value + "\"/>\n";
    }
}
