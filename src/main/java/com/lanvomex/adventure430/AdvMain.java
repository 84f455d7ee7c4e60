/*
 * Runs one adventure game as a single shared object: every counter, flag and table is a public
 * field that the helper objects built in the constructor (misc, funcs, score, Actions, AdvInit)
 * read and write through their reference to it. A host program registers listener interfaces that
 * supply database text, show output and handle saving and restoring. It then drives play through
 * doGame, a numbered-state loop that stops only at states that wait for an answer or a command, or
 * at -3000 after scoring. The host feeds the user's reply and calls doGame again with the returned
 * state. Movement, dwarf activity, hints, lamp life and cave closing are split into private
 * methods that return the next state.
 */
package com.lanvomex.adventure430;

import java.util.ArrayList;

import org.scijava.util.MersenneTwisterFast;

/**
 * Game state stays in plain public fields rather than behind accessors, so the helper classes can
 * update it directly in place.
 */
public class AdvMain {

	/**
	 * Process-wide current game; NewGame replaces this reference, and code still holding the
	 * previous object keeps using the previous game.
	 */
	public static AdvMain instance = new AdvMain();

	/**
	 * Fields such as LAMP, WATER or BIRD are used throughout doGame as object or location numbers
	 * indexing PROP, PLACE, ATLOC and similar arrays, so they must be assigned before the first
	 * turn.
	 */
	public int ABBNUM, AMBER, ATTACK, AXE, BACK, BATTER, BEAR, BIRD, BLOOD, BONUS, BOTTLE, CAGE, CAVE, CAVITY;
	public int CHAIN, CHASM, CHEST, CHLOC, CHLOC2, CLAM, CLOCK1, CLOCK2;
	public boolean CLOSED, CLOSNG, CLSHNT;
	public int CLSSES, COINS, CONDS, DALTLC, DETAIL, DFLAG, DKILL, DOOR, DPRSSN, DRAGON, DTOTAL, DWARF;
	public int EGGS, EMRALD, ENTER, ENTRNC, FIND, FISSUR, FOOBAR, FOOD, GRATE, HINT, HNTMAX, HOLDNG;
	public int IGO, INVENT, IWEST, JADE, KEYS, KNFLOC, KNIFE, L, LAMP, LIMIT, LINUSE;
	public boolean LMWARN;
	public int LNLENG, LNPOSN, LOC, LOCK, LOOK, MAGZIN, MAXDIE, MAXTRS, MESSAG, MIRROR, MXSCOR, NEWLOC;
	public boolean NOVICE;
	public int NUGGET, NUL, NUMDIE, OGRE, OIL, OLDLC2, OLDLOC, OLDOBJ, OYSTER;
	public boolean PANIC;
	public int PEARL, PILLOW, PLANT, PLANT2, PYRAM, RESER, ROD, ROD2, RUBY, RUG, SAPPH, SAVED, SAY, SCORE;
	public int SECT, SIGN, SNAKE, STEPS, STICK, STREAM, TABNDX, TALLY, THRESH, THROW, TRIDNT, TRNDEX;
	public int TRNLUZ, TRNVLS, TROLL, TROLL2, TRVS, TURNS, URN, VASE, VEND, VOLCAN, WATER, ZZWORD;
	public int K, K2, KK, OBJ, V1, V2, WD1, WD1X, WD2, WD2X, VERB;
	public int I, J, LL, KQ, SPK;

	public int mGameResult;
	public String mSentence;
	public String mWord1;
	public String mWord2;

	/**
	 * Arrays are one element larger than their counts and used from index 1, which is why loops
	 * run 1..100 over arrays of 101 and ATLOC has 186 slots for LOCSIZ 185.
	 */
	public int[] ABB = new int[186];
	public int[] ATAB = new int[331];
	public int[] ATLOC = new int[186];
	/**
	 * Passed unchanged to the speak listener as its blankLine argument on every speakToUser call.
	 */
	public boolean BLKLIN = true;
	public int[] DLOC = new int[7];
	public int[] FIXED = new int[101];
	public int[] KTAB = new int[331];
	public int[] LINK = new int[201];
	public int[] PARMS = new int[26];
	public int[] PLACE = new int[101];
	public int[] PTEXT = new int[101];
	public int[] RTEXT = new int[278];
	/**
	 * doGame state 0 relies on initialise setting this to true; if it stays false the game speaks
	 * message 201 and throws, and state 1 clears it again.
	 */
	public boolean SETUP = false;
	public int TABSIZ = 330;
	char[] INLINE = new char[101];
	byte[] MAP1 = new byte[129];
	byte[] MAP2 = new byte[129];
	public int[] ACTSPK = new int[36];
	public int CLSMAX = 12;
	public int[] COND = new int[186];
	public int[] CTEXT = new int[13];
	public int[] CVAL = new int[13];
	public boolean[] DSEEN = new boolean[7];
	public int[] FIXD = new int[101];
	public boolean[] HINTED = new boolean[21];
	public int[] HINTLC = new int[21];
	public int[][] HINTS = new int[21][5];
	public int HNTSIZ = 20;
	public int[] KEY = new int[186];
	public int LINSIZ = 12500;
	public int LOCSIZ = 185;
	public int[] LOCSND = new int[186];
	public int[] LTEXT = new int[186];
	/**
	 * Added twice into ZZWORD in state 1; 123456789*2 = 246913578 still fits in an int.
	 */
	public int MESH = 123456789;
	public int[] OBJSND = new int[101];
	public int[] OBJTXT = new int[101];
	public int[] ODLOC = new int[7];
	public int[] PLAC = new int[101];
	public int[] PROP = new int[101];
	public int RTXSIZ = 277;
	public int[] STEXT = new int[186];
	public int[] TK = new int[21];
	/**
	 * Each entry packs condition, destination and verb as (cond*1000+dest)*1000+verb, taken as an
	 * absolute value, and a negative sign marks the last entry for a location. For example,
	 * 150003002 means verb 2, destination 3, and condition 150.
	 */
	public int[] TRAVEL = new int[886];
	public int TRNSIZ = 5;
	/**
	 * Each entry is split by 100000: the quotient is added to TRNLUZ, and the remainder plus one
	 * is the next TURNS threshold; for example, 200349 adds 2 and sets the threshold to 350.
	 */
	public int[] TRNVAL = new int[6];
	public int TRVSIZ = 885;
	public int[] TTEXT = new int[6];
	public int VRBSIZ = 35;
	public int VRSION = 25;
	public boolean WZDARK = false;

	/**
	 * Only changed through setGameOver; nothing in the state machine reads it.
	 */
	private boolean mGameOver = false;
	
	public boolean isGameOver() {
		return mGameOver;
	}

	public void setGameOver(boolean gameOver) {
		mGameOver = gameOver;
	}

	public static interface OnOpenDatabaseListener {
	    public void OnOpenDatabase();
    }
    /**
     * readDB returns null when no listener of this type is registered.
     */
    public static interface OnReadDatabaseListener {
		public String OnReadDatabase();
	}
	public static interface OnCloseDatabaseListener {
		public void OnCloseDatabase();
	}
	public static interface OnSpeakToUserListener {
		public void OnSpeakToUser(String string, boolean blankLine);
	}
	
	public static interface OnPickSaveGameNameListener {
		public void OnPickSaveGameName();
	}

	public static interface OnSaveGameListener {
		public void OnSaveGame(ArrayList<String> list);
	}
	
    public static interface OnPickResumeGameNameListener {
        public void OnPickResumeGameName();
	}

	/**
	 * restoreGame returns 8 when no listener of this type is registered.
	 */
	public static interface OnRestoreGameListener {
		public int OnRestoreGame();
	}

	public MersenneTwisterFast mTwister;
	private misc mMisc;
	
	public misc getMisc() {
		return mMisc;
	}

	private funcs mFuncs;
	private score mScore;
	private Actions mActions;
	public AdvInit mInit;
	private int mActionResult;
    private int mState;
    OnOpenDatabaseListener onOpenDatabaseListener = null;
    OnReadDatabaseListener onReadDatabaseListener = null;
    OnCloseDatabaseListener onCloseDatabaseListener = null;
    OnSpeakToUserListener onSpeakToUserListener = null;
    OnPickSaveGameNameListener onPickSaveGameNameListener = null;
    OnSaveGameListener onSaveGameListener = null;
    OnPickResumeGameNameListener onPickResumeGameNameListener = null;
	OnRestoreGameListener onRestoreGameListener = null;


	/**
	 * Construction order matters: misc is built first because every other helper takes it, and
	 * funcs and score must exist before Actions receives them.
	 */
	private AdvMain() {
        mState = 0;
        mTwister = new MersenneTwisterFast();
        mMisc = new misc(this);
        mFuncs = new funcs(this, mMisc);
        mScore = new score(this,  mMisc);
        mActions = new Actions(this, mMisc, mFuncs, mScore);
        mInit = new AdvInit(this, mMisc, mFuncs);
	}

	public void setOnOpenDatabaseListener(OnOpenDatabaseListener e) {
		onOpenDatabaseListener = e;
	}
	public void setOnReadDatabaseListener(OnReadDatabaseListener e) {
		onReadDatabaseListener = e;
	}
	public void setOnCloseDatabaseListener(OnCloseDatabaseListener e) {
		onCloseDatabaseListener = e;
	}
	public void setOnSpeakToUserListener(OnSpeakToUserListener e) {
		onSpeakToUserListener = e;
	}
	public void setOnPickSaveGameNameListener(OnPickSaveGameNameListener e) {
		onPickSaveGameNameListener = e;
	}
	public void setOnSaveGameListener(OnSaveGameListener e) {
		onSaveGameListener = e;
	}
    public void setOnPickResumeGameNameListener(OnPickResumeGameNameListener e) {
        onPickResumeGameNameListener = e;
    }
    public void setOnRestoreGameListener(OnRestoreGameListener e) {
        onRestoreGameListener = e;
    }

	/**
	 * Builds a fresh object with null listeners and stores it in instance; the object this is
	 * called on is left unchanged, so the host must register its listeners again on the new
	 * instance.
	 */
	public void NewGame() {
		instance = new AdvMain();
	}
	/**
	 * Runs initialisation directly; doGame state 0 also runs it, but only when SETUP is still
	 * false.
	 */
	public void beginGame() {
        mInit.initialise();
    }
    public void openDB() {
		// Open the database
        if (onOpenDatabaseListener != null) {
        	onOpenDatabaseListener.OnOpenDatabase();
        }
    }
	public String readDB() {
        if (onReadDatabaseListener != null) {
        	return onReadDatabaseListener.OnReadDatabase();
        }
		return null;
	}
	public void closeDB() {
        if (onCloseDatabaseListener != null) {
        	onCloseDatabaseListener.OnCloseDatabase();
        }
	}
	/**
	 * When no listener is set, the text is dropped without error.
	 */
	public
	void speakToUser(String string) {
        if (onSpeakToUserListener != null) {
        	onSpeakToUserListener.OnSpeakToUser(string, BLKLIN);
        }
	}
	public void pickSaveGameName() {
		if (onPickSaveGameNameListener != null) {
			onPickSaveGameNameListener.OnPickSaveGameName();
		}
	}
	public void saveGame(ArrayList<String> list) {
		if (onSaveGameListener != null) {
			onSaveGameListener.OnSaveGame(list);
		}
	}
	public void pickResumeGameName() {
		if (onPickResumeGameNameListener != null) {
			onPickResumeGameNameListener.OnPickResumeGameName();
		}
	}
	public int restoreGame() {
		if (onRestoreGameListener != null) {
			return onRestoreGameListener.OnRestoreGame();
		}
		return 8;
	}


// Runs the state machine until a state that needs user input (or the end of the game) is reached.
public int doGame(Integer startState) {
    // A null start is treated as a new game from state 0.
    mState = startState == null ? 0 : startState;
    while (true) {
        switch (mState) {
        case 0:
// set up the game
        	MAP2[1] = 0;
        	if (!SETUP) mInit.initialise();
            if (SETUP) mState = 1;
            else {
                mMisc.RSPEAK(201);
                throw new RuntimeException("Not sure how this happened.");            	
            }
            break;
        case 1:
// ask whether instructions are wanted
            SETUP = false;
            ZZWORD = mMisc.RNDVOC(3,0)+MESH*2;
            // Asking and answering are split across two calls: state -100 is a waiting state, so
            // the loop returns until the host supplies the reply.
            mMisc.yesQuestion(65);
            mState = -100;
            break;
        case -100:
// answer to the instructions question; a novice gets a longer lamp life
            mState = 0;
            // A result of -1 keeps the state at -100, which makes doGame return and wait again; 0
            // and 1 pick the player type.
            switch (mMisc.yesAnswer(1, 0)) {
                case -1:
                    mState = -100;
                    break;
                case 0:
                    NOVICE = false;
                    break;
                case 1:
                    NOVICE = true;
                    break;
                default:
                    break;
            }
            if (mState == -100) break;
            // There is no break after this setup, so play falls straight into the main loop at
            // state 2 from location 1.
            NEWLOC = 1;
            LOC = 1;
            LIMIT = 330;
            if (NOVICE) LIMIT = 1000;
        case 2:
// start of main loop
            if (mFuncs.OUTSID(NEWLOC) && NEWLOC != 0) {
                if (CLOSNG) {
                    mMisc.RSPEAK(130);
                    NEWLOC = LOC;
                    if (!PANIC) CLOCK2 = 15;
                    PANIC = true;
                }
            }
            // doDwarfStuff returns 2000 to describe the location, or 99 when a dwarf's knife has
            // killed the player.
            mState = doDwarfStuff();
            break;
        case 90:
// fell in the dark
            mMisc.RSPEAK(23);
            // Saving the location before falling into state 99 makes the dropped belongings land
            // where the player fell.
            OLDLC2 = LOC;
        case 99:
// player has died
            if (CLOSNG) {
                mMisc.RSPEAK(131);
                NUMDIE++;
                mScore.calcScore(0);
                mState = -3000;
                break;
            }
            NUMDIE++;
            // The question and its follow-up message depend on the death count, so the first death
            // asks 81 and answers with 82, the second 83 and 84.
            mMisc.yesQuestion(NUMDIE*2+79);
            mState = -99;
            break;
        case -99:
// answer to the reincarnation question
            mState = 0;
            switch (mMisc.yesAnswer(NUMDIE*2+80, 54)) {
                case -1:
                    mState = -99;
                    break;
                case 0:
                    mScore.calcScore(0);
                    mState = -3000;
                    break;
                default:
                    break;
            }
            if (mState==-99 || mState==-3000) break;
            // Reincarnation is refused once NUMDIE reaches MAXDIE, even after a yes.
            if (NUMDIE==MAXDIE) {
                mScore.calcScore(0);
                mState = -3000;
                break;
            }
            PLACE[WATER] = 0;
            PLACE[OIL]   = 0;
            if (mFuncs.TOTING(LAMP)) PROP[LAMP] = 0;
            // drop everything being carried; the lamp goes back to the start
            for (J = 1; J <= 100; J++) {
                I = 101-J;
                if (mFuncs.TOTING(I)) {
                    K=OLDLC2;
                    if (I==LAMP) K=1;
                    mMisc.DROP(I, K);
                }
            }
            // The revived player restarts at location 3, and state 2000 describes it.
            LOC    = 3;
            OLDLOC = LOC;
            mState = 2000;
            break;
        case 2000:
//  describe current location; maybe end adventure
            if (LOC==0) {
                mState = 99;
                break;
            }
            KK=STEXT[LOC];
            // The short text is used except when the visit count ABB[LOC] is a multiple of ABBNUM
            // or no short text exists; with ABBNUM 5, visits 0, 5 and 10 show the long text.
            if (mMisc.MOD(ABB[LOC], ABBNUM)==0 || KK==0)
                KK=LTEXT[LOC];
            // In the dark, a player who was also in the dark on the previous turn has a 35% chance
            // of falling (state 90); otherwise the darkness message replaces the room text.
            if (!mFuncs.FORCED(LOC) && mFuncs.DARK(0)) {
                if (WZDARK && mFuncs.PCT(35)) {
                    mState = 90;
                    break;
                }
                KK = RTEXT[16];
            }
            if (mFuncs.TOTING(BEAR))
                mMisc.RSPEAK(141);
            mMisc.SPEAK(KK);
            K=1;
            // K is set to 1 before a forced move because newLocation accepts travel entries whose
            // verb is 1 for any command.
            if (mFuncs.FORCED(LOC)) {
                mState = 8;  //forced move
                break;
            }
            if (LOC==33
                && mFuncs.PCT(25)
                && !CLOSNG)
                mMisc.RSPEAK(7);
            // Dark rooms list no objects and do not count as a visit.
            if (mFuncs.DARK(0)) {
                mState = 2012;
                break;
            }
            ABB[LOC]++;
// print short description of what is at current LOC
            I=ATLOC[LOC];
            while (true) {
                if (I == 0) break;
                OBJ = I;
                if (OBJ > 100) OBJ=OBJ-100;
                // The steps are not listed while the player carries the nugget.
                if (OBJ==STEPS && mFuncs.TOTING(NUGGET)) {
                    I=LINK[I];
                    continue;
                }
                // A negative property marks an object not yet seen: the first sight gives it state
                // 0 (state 1 for the rug and chain) and lowers TALLY. After closing, such objects
                // are skipped instead.
                if (PROP[OBJ] < 0) {
                    if (CLOSED) {
                        I=LINK[I];
                        continue;
                    }
                    PROP[OBJ] = 0;
                    if (OBJ==RUG || OBJ==CHAIN) PROP[OBJ] = 1;
                    TALLY--;
                }
                KK= PROP[OBJ];
                // The steps show their other description at the location stored as their fixed
                // end.
                if (OBJ==STEPS && LOC==FIXED[STEPS]) KK=1;
                mMisc.PSPEAK(OBJ,KK);
                I=LINK[I];
            }
            mState = 2012;
            break;
        case 2012:
            VERB=0;
            // The previous object is kept in OLDOBJ because the second hint check compares it with
            // the bird.
            OLDOBJ=OBJ;
            OBJ=0;
        case 2600:
//description done to here.
            if (COND[LOC] < CONDS) {  // no hint bits here: skip the hint loop
                mState = -2603;
                break;
            }
            HINT = 1;  // is now beginning of loop
        case -2600:
//  check if hinted; advances hint #
            if (HINT>HNTMAX) {  // hints done
                mState = -2603;
                break;
            }
            if (HINTED[HINT]) {  // already gave this hint
                HINT++;
                mState = -2600;
                break;
            }
            // HINTLC counts consecutive turns at locations whose bit HINT+10 is set: when the bit
            // is off, the count becomes -1 and then 0 after the increment.
            if (!mFuncs.CNDBIT(LOC,HINT+10))
                HINTLC[HINT] = -1;
            HINTLC[HINT]++;
            // Once the count reaches the threshold in HINTS[HINT][1], doHints decides: true keeps
            // state -2601 to offer the hint, and false moves on to the next hint.
            if (HINTLC[HINT] >= HINTS[HINT][1]) {
                mState = -2601;
                if (doHints()) break;
            }
            HINT++;
            mState = -2600;
            break;
        case -2601:
//offer a hint
            HINTLC[HINT]=0;
            // Resetting the count first means a declined hint needs another full run of turns
            // before it is offered again.
            mMisc.yesQuestion(HINTS[HINT][3]);
            mState = -2602;
            break;
        case -2602:  // do you want a hint
            // No moves on to the next hint, and yes goes to the confirmation that shows
            // HINTS[HINT][2].
            switch (mMisc.yesAnswer(0, 54)) {
                case -1:
                    mState = -2602;
                    break;
                case 0:
                    HINT++;
                    mState = -2600;
                    break;
                case 1:
                    mState = -2611;
                    break;
                default:
                    break;
            }
            break;
        case -2611:
// reveal the hint
            mState = -2612;
            mMisc.SETPRM(1,HINTS[HINT][2],HINTS[HINT][2]);
            mMisc.RSPEAK(261);
            mMisc.yesQuestion(175);
            break;
        case -2612:
            switch (mMisc.yesAnswer(HINTS[HINT][4], 54)) {
                case -1:
                    mState = -2612;
                    break;
                case 0:
                    HINTED[HINT]=false;
                    HINTLC[HINT]=0;
                    HINT++;
                    mState = -2600;
                    break;
                case 1:
                    HINTED[HINT]=true;
                    // Accepting extends the lamp by HINTS[HINT][2]*30 turns while LIMIT is above
                    // 30; for example, a value of 2 with LIMIT 100 gives 160.
                    if (HINTED[HINT] && LIMIT>30) LIMIT=LIMIT+HINTS[HINT][2]*30;
                    HINTLC[HINT]=0;
                    HINT++;
                    mState = -2600;
                    break;
                default:
                    break;
            }
            break;
        case -2603:
//end of checking conditions loop
            if (CLOSED) {
                if (PROP[OYSTER]<0 && mFuncs.TOTING(OYSTER))
                    mMisc.PSPEAK(OYSTER,1);
                for (int obj=1; obj <=100 ; obj++) {
                    if (mFuncs.TOTING(obj) && PROP[obj]<0) PROP[obj]=-1-PROP[obj];
                }
            }
            // Recorded for the next turn's fall check in state 2000.
            WZDARK = mFuncs.DARK(0);
            // A knife location left behind is forgotten.
            if (KNFLOC>0 && KNFLOC!=LOC) KNFLOC=0;
            I=mMisc.RAN(1);
            mState = -1000;
            break;
        case -1000:
            // Stays in this waiting state until GETIN reports a command, then falls through to
            // turn processing.
            if (!mMisc.GETIN(WD1,WD1X,WD2,WD2X)) {
                mState = -1000;
                break;
            }
        case 2607:  // turns, time constraints etc.
            // A positive FOOBAR becomes negative, and anything else becomes 0, on each command.
            FOOBAR = (FOOBAR>0 ? -FOOBAR : 0);
            TURNS++;
            // When TURNS hits the threshold, a message is spoken and the next threshold comes from
            // the following TRNVAL entry; after the last one, THRESH is -1 so it never matches
            // again.
            if (TURNS == THRESH)
            {
                mMisc.SPEAK(TTEXT[TRNDEX]);
                TRNLUZ=TRNLUZ+(TRNVAL[TRNDEX]/100000);
                TRNDEX = TRNDEX+1;
                THRESH=-1;
                if (TRNDEX<=TRNVLS) THRESH=mMisc.MOD(TRNVAL[TRNDEX],100000)+1;
            }
        case 2608:
            // SAY with a second word is handled as an ordinary command; SAY alone runs action
            // 4090.
            if (VERB==SAY && WD2>0) VERB=0;
            if (VERB==SAY) {
                I = 4090;
                mState = -1;
                break;
            }
            // CLOCK1 counts down only after every treasure has been seen, while the player is deep
            // and not at location 33.
            if (TALLY==0 && mFuncs.INDEEP(LOC) && LOC!=33) CLOCK1--;
// cave closing stuff
            if (CLOCK1==0) {
                // beginClosingCave sets CLOCK1 to -1, after which CLOCK2 drops each turn until
                // finishClosingCave runs at zero.
                mState = beginClosingCave();
                break;
            }
            if (CLOCK1<0) CLOCK2--;
            if (CLOCK2==0) {
                mState = finishClosingCave();
                break;
            }
            checkLampStatus();
        case 19999:
            K=43;
            // K holds the reply for entering the stream: 43 normally, or 70 where the liquid here
            // is water.
            if (mFuncs.LIQLOC(LOC)==WATER) K=70;
            V1 = mMisc.VOCAB(WD1,-1);
            V2 = mMisc.VOCAB(WD2,-1);
            // Vocabulary values for objects are the object number plus 1000, so these tests
            // compare against WATER+1000 and similar.
            if (V1==ENTER) {
                if (V2==STREAM || V2==WATER+1000) {
                    SPK=K;
                    mMisc.RSPEAK(SPK);
                    mState = 2012;
                    break;
                }
            }
            // ENTER with any other second word is dropped, and the second word is run as the
            // command through state 2800.
            if (V1==ENTER && WD2>0) {
                mState = 2800;
                break;
            }
// liquid on plant or door is handled as pouring it
            if ((V1==WATER + 1000 || V1==OIL + 1000) &&
                    (V2==PLANT + 1000 || V2==DOOR + 1000)) {
                // The substitution happens only when the plant or door is at the current location.
                if (mFuncs.AT(V2-1000)) WD2 = mMisc.MAKEWD(16152118);
            }
            if (V1==CAGE+1000 && V2==BIRD+1000) {
                // The substitution applies only when both the cage and the bird are here.
                if (mFuncs.HERE(CAGE) && mFuncs.HERE(BIRD)) {
                    WD1 = mMisc.MAKEWD(301200308);
                }
            }
        case 2620:
        	// Both counters run before the word is classified, so commands re-entered from state
        	// 2800 count too.
        	entryHintWest();  // Is it time to hint about WEST?
        	entryHintGo();
        case 2630:
//handle the GET, DROP, etc commands
            I = mMisc.VOCAB(WD1,-1);
            // An unknown first word is reported using the word itself as a parameter, and the turn
            // restarts at the hint check.
            if (I==-1) {
                mMisc.SETPRM(1,WD1,WD1X);
                mMisc.RSPEAK(254);
                mState = 2600;
                break;
            }
            // The word value splits into a class and a number; for example, 2005 gives KQ 3 and K
            // 5, so the verb action 4000 runs. Class 1 runs object action 5000, class 3 speaks
            // message K, and anything from 4000 up goes to BUG(22).
            K=mMisc.MOD(I, 1000);
            KQ=I/1000+1;
            switch(KQ-1) {
                case 0:  // MOTION
                    mState = 8;
                    break;
                case 1:
                    I=5000;
                    mState = -1;
                    break;
                case 2:
                    I=4000;
                    mState = -1;
                    break;
                case 3:
                    SPK = K;
                    mMisc.RSPEAK(SPK);
                    mState = 2012;
                    break;
                default:
                    mMisc.BUG(22);
            }
            break;
        case -1:
            mActionResult = mActions.action(I);
            // Result 2009 speaks message 54, 2010 speaks message K, and 2011 speaks SPK, each then
            // falling through to 2012. Every other listed code becomes the next state, and
            // unlisted codes go to BUG.
            switch(mActionResult) {
            	case 2009:
            		K = 54;
            	case 2010:
            		SPK = K;
            	case 2011:
            		mMisc.RSPEAK(SPK);
            	case 2012:
            		mState = 2012;
            		break;
            	case 8:
            	case -3000:
            	case 8000:
            	case 2:
            	case 18999:
            	case 19000:
            	case 2000:
            	case 2600:
            	case 2607:
            	case 2630:
            	case -2400:
            	case -2300:
            	case -2200:
            	case -2100:
            	case -2000:
            	case 2800:
            		mState = mActionResult;
            		break;
            	default:
            		mMisc.BUG(mActionResult);
            }
            break;
        case -2201:
            mState = 2012;
            // Confirming quit scores with calcScore(1) and ends the game; a no returns to the
            // prompt.
            switch (mMisc.yesAnswer(54, 54)) {
                case -1:
                    mState = -2201;
                    break;
                case 0:
                    mState = 2012;
                    break;
                case 1:
                    mScore.calcScore(1);
                    mState = -3000;
                    break;
                default:
                    break;
            }
            break;
        case -2101:
            mState = 2012;
            // The answer to question 193 only sets CLSHNT; play continues at 2012 either way.
            switch (mMisc.yesAnswer(193, 54)) {
                case -1:
                    mState = -2101;
                    break;
                case 0:
                    CLSHNT = false;
                    break;
                case 1:
                    CLSHNT = true;
                    break;
                default:
                    break;
            }
            break;
        case -2301:
            mState = 2012;
            switch (mMisc.yesAnswer(54, 54)) {
                case -1:
                    mState = -2301;
                    break;
                case 0:
                    mState = 2012;
                    break;
                case 1:
                    SAVED = SAVED + 0;
                    // KK tells gameSuspendResume to suspend; state -2400 sets it to 1 for resume
                    // before the same call in -2401.
                    KK = -1;  //  suspend
                    mState = mActions.gameSuspendResume();
                    break;
                default:
                    break;
            }
            break;
        case -2401:
            mState = 2012;
            switch (mMisc.yesAnswer(54, 54)) {
                case -1:
                    mState = -2401;
                    break;
                case 0:
                    mState = 2012;
                    break;
                case 1:
                    mState = mActions.gameSuspendResume();
                    break;
                default:
                    break;
            }
            break;
        case -2000:
            // Waits for a command line like state -1000, then hands it to attackDragon for the
            // next state.
            if (!mMisc.GETIN(WD1,WD1X,WD2,WD2X)) {
                mState = -2000;
                break;
            }
        	mState = mActions.attackDragon();
            break;
        case -2200:
            mMisc.yesQuestion(22);
            mState = -2201;
            break;
        case -2300:  // give suspend prompt
            SPK = 201;
            mMisc.RSPEAK(260);
            mMisc.yesQuestion(200);
            mState = -2301;
            // The host is asked for a save name right after the yes/no question, and the answer
            // arrives later in state -2301.
            pickSaveGameName();
            break;
        case -2400:  // give resume prompt
            KK = 1;  // RESUME
            mMisc.RSPEAK(268);
            mMisc.yesQuestion(200);
            mState = -2401;
            pickResumeGameName();
            break;
        case -2100:
            mMisc.yesQuestion(192);
            mState = -2101;
            break;
        case 8:
            mState = newLocation();  // movement section
            break;
        case 2800:
// use the second word as the command
            WD1 = WD2;
            WD1X = WD2X;
            WD2 = 0;
            mState = 2620;
            break;
        case 8000:
            // The first word is passed as a parameter to message 257, and the object is cleared
            // before the hint check.
            mMisc.SETPRM(1,WD1,WD1X);
            mMisc.RSPEAK(257);
            OBJ=0;
            mState = 2600;
            break;
        case 18999:
            // 18999 speaks the pending SPK first, then both paths give message 136, score and end.
            mMisc.RSPEAK(SPK);
        case 19000:
            mMisc.RSPEAK(136);
            mScore.calcScore(0);
            mState = -3000;
            break;
        default:
            throw new RuntimeException("Error ("+mState+") - Invalid State.");
        }
/// states that wait for the user or end the game
        switch(mState) {
            case -1000: case -2000: case -3000: case -99:   case -2101:
            case -100:  case -2201: case -2301: case -2602: case -2612:
            case -2401:
                return mState;
        }
    }
}


/**
 * Runs the extra test for the hint that just reached its turn count, with HINT 1..10 mapped to
 * checks; other numbers go to BUG(27). Reaching 40010 returns true to offer the hint, and 2602
 * returns false. Several failing checks also reset HINTLC so counting starts over.
 */
private boolean doHints() {
    int back = 0;
    switch (HINT-1) {
        case 0: back = 40100; break;
        case 1: back = 40200; break;
        case 2: back = 40300; break;
        case 3: back = 40400; break;
        case 4: back = 40500; break;
        case 5: back = 40600; break;
        case 6: back = 40700; break;
        case 7: back = 40800; break;
        case 8: back = 40900; break;
        case 9: back = 41000; break;
        default:
            mMisc.BUG(27);
            return false;
    }

    while (true) {
        switch (back) {
            case 40100:
                // Offered when the grate is in state 0 and the keys are not here.
                if (PROP[GRATE]==0 && !mFuncs.HERE(KEYS))
                {
                    back=40010;
                    continue;
                }
                HINTLC[HINT] = 0;
                back = 2602;
                break;
            case 40200:
                // Offered when the bird is here, the rod is carried and the bird was the last
                // object named; a failure leaves the count unchanged.
                if (PLACE[BIRD]==LOC &&
                        mFuncs.TOTING(ROD) &&
                        OLDOBJ==BIRD) {
                    back=40010;
                    continue;
                }
                back = 2602;
                break;
            case 40300:
                if (mFuncs.HERE(SNAKE) &&
                        !mFuncs.HERE(BIRD))
                {
                    back=40010;
                    continue;
                }
                HINTLC[HINT] = 0;
                back = 2602;
                break;
            case 40400:
                // Offered only when the current location and the two before it are all empty and
                // HOLDNG is above 1.
                if ((ATLOC[LOC] !=0 ||
                        ATLOC[OLDLOC] !=0 ||
                        ATLOC[OLDLC2] !=0) || HOLDNG<=1)
                {
                    HINTLC[HINT] = 0;
                    back = 2602;
                    break;
                }
                back = 40010;
                continue;
            case 40500:
                // Offered only when the emerald's property is not -1 and the pyramid's property is
                // -1.
                if ((PROP[EMRALD]==-1) || (PROP[PYRAM]!=-1)) {
                    HINTLC[HINT] = 0;
                    back = 2602;
                    break;
                }
                back = 40010;
                continue;
            case 40600:
                // This hint has no extra condition.
                back = 40010;
                continue;
            case 40700:
                if (DFLAG!=0) {
                    HINTLC[HINT] = 0;
                    back = 2602;
                    break;
                }
                back = 40010;
                continue;
            case 40800:
                if (!(ATLOC[LOC]==0 && ATLOC[OLDLOC]==0 && ATLOC[OLDLC2]==0)) {
                    back = 2602;
                    break;
                }
                back = 40010;
                continue;
            case 40900:
                // A negative ATDWRF result resets the count; the hint is offered only when the
                // ogre is here and ATDWRF returns 0.
                I = mMisc.ATDWRF(LOC);
                if (I<0) {
                    HINTLC[HINT] = 0;
                    back = 2602;
                    break;
                }
                if (!mFuncs.HERE(OGRE)  ||  I!=0) {
                    back = 2602;
                    break;
                }
                back = 40010;
                continue;
            case 41000:
                // Offered when one treasure remains unseen and it is the jade.
                if (TALLY==1 && PROP[JADE]<0) {
                    back=40010;
                    continue;
                }
                HINTLC[HINT] = 0;
                back = 2602;
                break;
            case 40010:
                return true;
            case 2602:
                return false;
        }
    }
}

/**
 * A lit lamp (PROP 1) uses one unit of LIMIT per turn. At 30 or below with fresh batteries and the
 * lamp both here, the batteries are used and 2500 is added (25 becomes 2525). Otherwise, at zero
 * the lamp goes out once, and a single low-power warning is given.
 */
private void checkLampStatus() {
    if (PROP[LAMP]==1) LIMIT--;
    if (LIMIT<=30 && mFuncs.HERE(BATTER) && PROP[BATTER]==0 && mFuncs.HERE(LAMP)) {
        mMisc.RSPEAK(188);
        PROP[BATTER]=1;
        if (mFuncs.TOTING(BATTER)) mMisc.DROP(BATTER,LOC);
        LIMIT=LIMIT+2500;
        LMWARN=false;
    }
    else if (LIMIT==0) {
        // Setting -1 keeps this branch from running again on later turns.
        LIMIT = -1;
        PROP[LAMP]=0;
        if (mFuncs.HERE(LAMP)) mMisc.RSPEAK(184);
    }
    else if (LIMIT<=30 && !LMWARN && mFuncs.HERE(LAMP)) {
        LMWARN = true;
        // Later tests override earlier ones: 183 when the batteries are placed at 0, and 189 when
        // they are already used.
        SPK = 187;
        if (PLACE[BATTER]==0) SPK=183;
        if (PROP[BATTER]==1)  SPK=189;
        mMisc.RSPEAK(SPK);
    }
}

public void entryHintWest() {
    // Counts first words equal to this fixed word; message 17 is given only when the count is
    // exactly 10, so it happens once.
    if (WD1 == mMisc.MAKEWD(23051920)) {
        IWEST++;
        if (IWEST == 10) mMisc.RSPEAK(17);
    }
}

public void entryHintGo() {
    // Counts this first word only when a second word follows; the message is given once, at
    // exactly 10.
    if (WD1 == mMisc.MAKEWD(715) && WD2 != 0) {
        IGO++;
        if (IGO == 10) mMisc.RSPEAK(276);
    }
}


/**
 * Starts closing: the dwarves are cleared, TROLL is swapped for TROLL2, the bear is destroyed
 * unless its PROP is 3, and the chain and axe are freed. CLOCK1 = -1 starts CLOCK2's countdown.
 * The method returns 19999 so the current command is still carried out.
 */
private int beginClosingCave() {
        PROP[GRATE]=0;
        PROP[FISSUR]=0;
        for (int dwarf=1; dwarf<=6; dwarf++) {
            DSEEN[dwarf]=false;
            DLOC[dwarf]=0;
        }

        mMisc.MOVE(TROLL,0);
        mMisc.MOVE(TROLL+100,0);
        mMisc.MOVE(TROLL2,PLAC[TROLL]);
        mMisc.MOVE(TROLL2+100,FIXD[TROLL]);
        mMisc.JUGGLE(CHASM);
        if (PROP[BEAR]!=3) mMisc.DSTROY(BEAR);
        PROP[CHAIN]  = 0;
        FIXED[CHAIN] = 0;
        PROP[AXE]    = 0;
        FIXED[AXE]   = 0;

        mMisc.RSPEAK(129);
        CLOCK1 = -1;
        CLOSNG = true;
        return 19999;
}


private int finishClosingCave() {
// move the player and the props into the repository
        PROP[BOTTLE]   = mMisc.PUT(BOTTLE,115,1);
        PROP[PLANT]    = mMisc.PUT(PLANT,115,0);
        PROP[OYSTER]   = mMisc.PUT(OYSTER,115,0);  
        OBJTXT[OYSTER] = 3;
        PROP[LAMP]     = mMisc.PUT(LAMP,115,0);
        PROP[ROD]      = mMisc.PUT(ROD,115,0);
        PROP[DWARF]    = mMisc.PUT(DWARF,115,0);
        LOC = 115;
        OLDLOC = LOC;
        NEWLOC = LOC;
        I=mMisc.PUT(GRATE,116,0);
        I=mMisc.PUT(SIGN,116,0);
        // Bumping the sign's text index changes which description it shows after closing.
        OBJTXT[SIGN]=OBJTXT[SIGN]+1;
        PROP[SNAKE]  = mMisc.PUT(SNAKE,116,1);
        PROP[BIRD]   = mMisc.PUT(BIRD,116,1);
        PROP[CAGE]   = mMisc.PUT(CAGE,116,0);
        PROP[ROD2]   = mMisc.PUT(ROD2,116,0);
        PROP[PILLOW] = mMisc.PUT(PILLOW,116,0);
        PROP[MIRROR] = mMisc.PUT(MIRROR,115,0);  
        FIXED[MIRROR]= 116;

/////// destroy everything the player is carrying
        for (int obj=1;obj<=100;obj++) {
            if (!mFuncs.TOTING(obj)) continue;
            mMisc.DSTROY(obj);
        }
        mMisc.RSPEAK(132);
        CLOSED=true;
        return 2;
}

private int doDwarfStuff() {
// a dwarf seen at the new location blocks the way
    if (NEWLOC != LOC && !mFuncs.FORCED(LOC) && !mFuncs.CNDBIT(LOC,3)) {
        for (int dwarf=1; dwarf<=5; dwarf++) {
            if (ODLOC[dwarf]!=NEWLOC || !DSEEN[dwarf]) continue;
            NEWLOC = LOC;
            mMisc.RSPEAK(2);
            break;
        }
    }

    LOC = NEWLOC;
    // Dwarves do nothing when the player is at location 0, a forced location, or one with bit 3.
    if (LOC==0 || mFuncs.FORCED(LOC) || mFuncs.CNDBIT(NEWLOC,3)) return 2000;
    switch (DFLAG) {
        case 0:
            if (mFuncs.INDEEP(LOC)) DFLAG=1;
            break;
        case 1:   // first encounter with the dwarves
            // The first meeting happens only deep in the cave, on a 5% chance, or 15% where bit 4
            // is set.
            if (!(mFuncs.INDEEP(LOC) && (!mFuncs.PCT(95) || (mFuncs.CNDBIT(LOC,4) && !mFuncs.PCT(85)))))
                break;
            DFLAG=2;
            for (int n=1; n<=2; n++) {
                J=mMisc.RAN(5)+1;
                if (mFuncs.PCT(50)) DLOC[J]=0;
            }
            // A dwarf already at the player's location is moved to DALTLC so none starts in the
            // room; ODLOC starts equal to DLOC.
            for (int dwarf=1; dwarf<=5; dwarf++) {
                if (DLOC[dwarf]==LOC) DLOC[dwarf]=DALTLC;
                ODLOC[dwarf]=DLOC[dwarf];
            }
            mMisc.RSPEAK(3);
            mMisc.DROP(AXE,LOC);
            break;
        default:
            DTOTAL=0;
            ATTACK=0;
            STICK=0;
// move each dwarf; dwarf 6 is the pirate
            for (I=1;I<=6;I++) {
                if (DLOC[I]==0) continue;
                J=1;KK=DLOC[I];
                KK=KEY[KK];
                if (KK!=0) {
                    do {
                        // Candidate moves come from the dwarf's travel entries: places above 300,
                        // outside the deep area, forced, the old or current spot, a repeat of the
                        // previous candidate, entries with condition 100, and (for number 6) bit-3
                        // places are all rejected. J<20 caps the list.
                        NEWLOC=mMisc.MOD(mMisc.IABS(TRAVEL[KK])/1000,1000);
                        if ((NEWLOC <= 300) && 
                                mFuncs.INDEEP(NEWLOC) &&
                                NEWLOC!=ODLOC[I] &&
                                ((J <= 1) || (NEWLOC!=TK[J-1])) &&
                                (J < 20) &&
                                (NEWLOC!=DLOC[I]) &&
                                !mFuncs.FORCED(NEWLOC) &&
                                ((I != 6) || !mFuncs.CNDBIT(NEWLOC,3)) &&
                                ((mMisc.IABS(TRAVEL[KK])/1000000)!=100)) {
                            TK[J++]=NEWLOC;
                        }
                        KK++;
                    } while (!(TRAVEL[KK-1]<0));
                }
                // The old location is stored after the candidates; with no candidates it is the
                // only entry, so a boxed-in dwarf steps back.
                TK[J]=ODLOC[I];
                if (J >= 2) --J;
                J=mMisc.RAN(J)+1;
                ODLOC[I]=DLOC[I];
                DLOC[I]=TK[J];
                // A dwarf stays noticed while the player remains deep, or becomes noticed when it
                // is at, or has just left, the player's spot; noticed dwarves then follow the
                // player.
                DSEEN[I]=(DSEEN[I]&&mFuncs.INDEEP(LOC)) || (DLOC[I]==LOC || ODLOC[I]==LOC);
                if (!DSEEN[I]) continue;
                DLOC[I] = LOC;
                if (I==6) {
                    // Number 6 does nothing at the chest location or once PROP[CHEST] is no longer
                    // negative.
                    if (LOC==CHLOC || PROP[CHEST]>=0) continue;
                    K=0;
// look for treasures being carried (K notes one lying here)
                    boolean toting = false;
                    for (J=50; J<=MAXTRS; J++) {
                        // The pyramid is ignored at its own place or the emerald's place.
                        boolean skip = J==PYRAM && (LOC==PLAC[PYRAM] || LOC==PLAC[EMRALD]);
                        if (!skip && mFuncs.TOTING(J)) {
                            toting = true;
                            break;
                        }
                        if (mFuncs.HERE(J)) K=1;
                    }

                    if (!toting) {
                        // Without loot, number 6 shows the chest only when one treasure is left
                        // unseen, none is lying here, the chest is unplaced and a lit lamp is
                        // here; otherwise there is a 20% chance of message 127 when it moved.
                        if (TALLY!=1 || K!=0 || PLACE[CHEST]!=0 || !mFuncs.HERE(LAMP) || PROP[LAMP]!=1) {
                            if (ODLOC[6]!=DLOC[6] && mFuncs.PCT(20)) mMisc.RSPEAK(127);
                            continue;
                        }
                        mMisc.RSPEAK(186);
                        mMisc.MOVE(CHEST,CHLOC);
                        mMisc.MOVE(MESSAG,CHLOC2);
                        DLOC[6]=CHLOC;
                        ODLOC[6]=DLOC[6];
                        DSEEN[6]=false;
                        continue;
                    }
                    // The chest and message are placed on the first theft if they are not placed
                    // yet.
                    if (PLACE[CHEST]==0) {
                        mMisc.MOVE(CHEST,CHLOC);
                        mMisc.MOVE(MESSAG,CHLOC2);
                    }
                    mMisc.RSPEAK(128);
// the pirate takes the treasures to his chest
                    for (J=50; J<=MAXTRS; J++) {
                        if (J==PYRAM && (LOC==PLAC[PYRAM] || LOC==PLAC[EMRALD])) continue;
                        // Movable treasures here are picked up and then dropped at CHLOC, together
                        // with those already carried.
                        if (mFuncs.AT(J) && FIXED[J]==0) mMisc.CARRY(J,LOC);
                        if (mFuncs.TOTING(J)) mMisc.DROP(J,CHLOC);
                    }
                    DLOC[6]=CHLOC;
                    ODLOC[6]=DLOC[6];
                    DSEEN[6]=false;
                    continue;
                }
                DTOTAL++;
                // A dwarf whose old and new spots are both the player's location attacks; the hit
                // threshold is 95*(DFLAG-2), so it is 0 on the first attack turn (DFLAG 2) and 95
                // at DFLAG 3.
                if (ODLOC[I]==DLOC[I]) {
                    ATTACK++;
                    if (KNFLOC>=0) KNFLOC=LOC;
                    if (mMisc.RAN(1000) < 95*(DFLAG-2)) STICK++;
                }
            }

// end of looping through all dwarves.
            if (DTOTAL==0) break;
            mMisc.SETPRM(1,DTOTAL,0);
            // 1/DTOTAL+4 picks message 5 for one dwarf and 4 for several, with the count passed as
            // a parameter.
            mMisc.RSPEAK(1/DTOTAL+4);
            if (ATTACK==0) break;
            if (DFLAG==2) DFLAG=3;
            mMisc.SETPRM(1,ATTACK,0);
            K=6;
            if (ATTACK>1) K=250;
            mMisc.RSPEAK(K);
            mMisc.SETPRM(1,STICK,0);
            // K+1+2/(STICK+1) gives K+3 with no hits, K+2 with one and K+1 with more; for example,
            // one attacker and no hits speaks 9.
            mMisc.RSPEAK(K+1+2/(STICK+1));
            if (STICK==0) break;
            // Any hit kills the player; OLDLC2 makes belongings drop here.
            OLDLC2 = LOC;
            return 99;
    }
    return 2000;
}

private int doGoBack() {
    // The target is the previous location, or the one before it if the previous one was forced;
    // the history then shifts by one.
    K = OLDLOC;
    if (mFuncs.FORCED(K)) K=OLDLC2;
    OLDLC2 = OLDLOC;
    OLDLOC = LOC;
    boolean found = false;
    K2=0;
    // After the shift, K equal to OLDLOC means the target is the current room (message 91), and
    // bit 4 at the current location forbids going back (message 274).
    if (K==OLDLOC) K2=91;
    if (mFuncs.CNDBIT(LOC,4)) K2=274;
    if (K2!=0) {
        mMisc.RSPEAK(K2);
        return 2;
    }
    KK=KEY[LOC];
    while (true) {
        // The scan looks for an entry of the current location leading to K, and remembers in K2
        // any entry leading to a forced location whose first exit reaches K.
        LL=mMisc.MOD(mMisc.IABS(TRAVEL[KK])/1000,1000);
        if (LL==K) {
            found = true;
            break;
        }
        if (LL <= 300) {
            J=KEY[LL];
// maybe there is an alternate 'back'
            if (mFuncs.FORCED(LL) && mMisc.MOD(mMisc.IABS(TRAVEL[J])/1000,1000)==K) K2=KK;
        }
        if (TRAVEL[KK] < 0) break;
        KK++;
    }
    if (!found) {
        KK=K2;
        if (KK==0) {
            mMisc.RSPEAK(140);
            return 2;
        }
    }

    // On success K becomes that entry's verb and KK is set back to the location's first entry; 9
    // tells newLocation to rescan with that verb.
    K=mMisc.MOD(mMisc.IABS(TRAVEL[KK]),1000);
    KK=KEY[LOC];
    return 9;
}

// in this case it's still simpler to keep the return-code logic
private int newLocation() {
        // A location with no travel entries goes to BUG(26), and -1 is returned.
        int here = KEY[LOC];
        NEWLOC = LOC;
        if (here==0) {
            mMisc.BUG(26);
            return -1;
        }
        // NUL leaves the player in place.
        if (K==NUL) return 2;
        if (K!=BACK) {
            if (K!=LOOK) {
                if (K!=CAVE) {
                    OLDLC2 = OLDLOC;
                    OLDLOC = LOC;
                } else {
                    // Message 57 is given outside except at location 8, and 58 otherwise.
                    K= 58;
                    if (mFuncs.OUTSID(LOC) && LOC!=8) K=57;
                    mMisc.RSPEAK(K);
                    return 2;
                }
            }
            else {
                // The explanation is given only for the first three LOOKs; clearing WZDARK
                // prevents a fall, and ABB=0 forces the long description.
                if (DETAIL<3) mMisc.RSPEAK(15);
                DETAIL++;
                WZDARK=false;
                ABB[LOC]=0;
                return 2;
            }
        }
        else {
            int goBack = doGoBack();
            if (goBack!=9) return goBack;
            here = KK;
        }

// scan the travel table; after a failed condition every following entry is tried
        int scanAll = 0;
        int passed = 0;

        for (;; here++) {
            int entry = mMisc.IABS(TRAVEL[here]);
            int verb = entry % 1000;
            // Until a matching entry is found, entries whose verb is neither 1 nor K are skipped;
            // reaching the last entry this way falls through to the failure message.
            if (scanAll == 0 && verb != 1 && verb != K) {
                if (TRAVEL[here] >= 0) continue;
            } else {
                int dest = entry / 1000;
                int cond = dest / 1000;
                // Condition 0 or 100 always passes; 1..99 is a percent chance; 101..200 needs
                // object cond-100 carried; 201..300 needs it carried or here. Above 300 it passes
                // when PROP[cond%100] differs from cond/100-3, so 305 needs PROP[5] != 0.
                if (cond != 0 && cond != 100) {
                    if (cond < 100) {
                        if (mFuncs.PCT(cond)) passed = 1;
                    } else if (cond <= 200) {
                        if (mFuncs.TOTING(cond - 100)) passed = 1;
                    } else if (cond <= 300) {
                        if (mFuncs.TOTING(cond - 200) || mFuncs.AT(cond - 200)) passed = 1;
                    } else {
                        if (PROP[cond % 100] != cond / 100 - 3) passed = 1;
                    }
                } else passed = 1;

                if (passed == 0) {
// skip the entries sharing this destination and condition
                    do {
                        if (TRAVEL[here] < 0) {
                            mMisc.BUG(25);  //bad travel table
                            return -1;
                        }
                        here++;
                    } while (dest == mMisc.IABS(TRAVEL[here]) / 1000);
                    here--;
                    scanAll = 1;
                    continue;
                }

                NEWLOC = dest % 1000;
                // Values up to 300 are real locations, values above 500 speak message NEWLOC-500
                // and stay put, and values 301..500 run specialMotions.
                if (NEWLOC<=300) return 2;
                if (NEWLOC>500) {
                    mMisc.RSPEAK(NEWLOC-500);
                    NEWLOC = LOC;
                    return 2;
                }
                int special = specialMotions();
                // A -1 result continues the scan from the next entry as if the condition had
                // failed.
                if (special == -1) {
                    scanAll = 1;
                    passed = 0;
                    continue;
                }
                if (special == 99) return 99;
            }

// no way to go in that direction
            if (passed == 0) {
                // SPK starts at 12, and each later matching test overrides it, so K 17 ends as 80
                // regardless of earlier tests.
                SPK=12;
                if (K>= 43 && K<=50) SPK=52;
                if (K==29 || K==30)  SPK=52;
                if (K== 7 || K==36 || K==37) SPK=10;
                if (K==11 || K==19)  SPK=11;
                if (VERB==FIND || VERB==INVENT) SPK = 59;
                if (K==62 || K==65) SPK=42;
                if (K==17)       SPK=80;
                mMisc.RSPEAK(SPK);
            }
            return 2;
        }
}

private int specialMotions() {
    // The value left after subtracting 300 selects the special case; other values go to BUG(20),
    // and -1 is returned.
    NEWLOC=NEWLOC-300;
    switch (NEWLOC) {
        case 1:
            // Passage goes to 199-LOC (location 99 leads to 100) only when nothing is carried or
            // the emerald is the only item; otherwise message 117 and the player stays.
            NEWLOC=199-LOC;
            if (HOLDNG==0 || (HOLDNG==1 && mFuncs.TOTING(EMRALD))) {
                break;  
            }
            else NEWLOC=LOC;
            mMisc.RSPEAK(117);
            break;
        case 2:
            // The emerald is dropped here, and -1 makes newLocation try the next travel entry.
            mMisc.DROP(EMRALD,LOC);
            return -1;
        case 3:
// troll bridge
            if (PROP[TROLL]==1) {
                mMisc.PSPEAK(TROLL,1);
                PROP[TROLL]=0;
                mMisc.MOVE(TROLL2,0);
                mMisc.MOVE(TROLL2+100,0);
                mMisc.MOVE(TROLL,PLAC[TROLL]);
                mMisc.MOVE(TROLL+100,FIXD[TROLL]);
                mMisc.JUGGLE(CHASM);
                NEWLOC=LOC;
                return 2;
            }
            // The other side is found as the sum of the troll's two ends minus LOC; crossing sets
            // PROP[TROLL] from 0 to 1.
            NEWLOC=PLAC[TROLL]+FIXD[TROLL]-LOC;
            if (PROP[TROLL]==0) PROP[TROLL]=1;
            if (!mFuncs.TOTING(BEAR)) return 2;
// the bridge collapses under the bear
            mMisc.RSPEAK(162);
            PROP[CHASM]=1;
            PROP[TROLL]=2;
            mMisc.DROP(BEAR,NEWLOC);
            FIXED[BEAR]=-1;
            PROP[BEAR]=3;
            OLDLC2=NEWLOC;
            return 99;
        default:
            mMisc.BUG(20);
            return -1;
    }
    return 2;
}
}
