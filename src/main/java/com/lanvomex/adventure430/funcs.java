package com.lanvomex.adventure430;

public class funcs {
    private AdvMain mAdvMain;
    private misc mMisc;

    public funcs(AdvMain advMain, misc miscobj) {
        mAdvMain = advMain;
        mMisc = miscobj;
    }

    // Determine if item is being carried
    public boolean TOTING(int i) {
        // Place -1 marks an object as carried.
        return mAdvMain.PLACE[i] == -1;
    }

    // Determine if item is present
    public boolean AT(int i) {
        // Fixed objects count as present at their second, fixed location as well.
        return (mAdvMain.PLACE[i] == mAdvMain.LOC || mAdvMain.FIXED[i] == mAdvMain.LOC);
    }

    // Determine if we have item available
    public boolean HERE(int i) {
        return (AT(i) || TOTING(i));
    }

    // Liquid type for a given property value
    public int LIQ2(int propval) {
        // Property 0 gives WATER, 2 gives OIL, 1 gives 0 (no liquid).
        return (1 - propval) * mAdvMain.WATER + propval / 2 * (mAdvMain.WATER + mAdvMain.OIL);
    }

    // Return the liquid in the bottle
    public int LIQ(int i) {
        // Negative bottle properties encode p as -1-p, so -1 reads as 0; the argument is unused.
        return LIQ2((mAdvMain.PROP[mAdvMain.BOTTLE] < 0 ? -1 - mAdvMain.PROP[mAdvMain.BOTTLE] : mAdvMain.PROP[mAdvMain.BOTTLE]));
    }

    // Return the liquid at selected location
    public int LIQLOC(int i) {
        // Derives a 0, 1 or 2 property from the location's condition bits and maps it to a liquid.
        return LIQ2((mMisc.MOD(mAdvMain.COND[i] / 2 * 2, 8) - 5) * mMisc.MOD(mAdvMain.COND[i] / 4, 2) + 1);
    }

    // Determine if conditions are right (1st arg is location, bit to test)
    public boolean CNDBIT(int lval, int bnum) {
        return mMisc.TSTBIT(mAdvMain.COND[lval], bnum);
    }

    // Determine if the location forces a move
    public boolean FORCED(int i) {
        // Condition exactly 2 marks a forced-move location; negative locations are never forced.
        return i >= 0 && mAdvMain.COND[i] == 2;
    }

    // Determine if we're in a dark place
    public boolean DARK(int i) {
        // Lit only by the location's bit 0 or a lit lamp at hand; the argument is unused.
        return !CNDBIT(mAdvMain.LOC, 0) && !(mAdvMain.PROP[mAdvMain.LAMP] != 0 && HERE(mAdvMain.LAMP));
    }

    // Probabilistic test
    public boolean PCT(int n) {
        // True with n percent chance; n of 100 or more is always true, 0 or less never.
        return mAdvMain.mTwister.nextInt(100) < n;
    }

    // Test if object is one of the gemstones (Emerald, Ruby, Amber, Sapphire)
    public boolean GSTONE(int i) {
        return (i == mAdvMain.EMRALD || i == mAdvMain.RUBY || i == mAdvMain.AMBER || i == mAdvMain.SAPPH);
    }


    // Convert word to int
    public int VOCWRD(int whatWord, int defType) {
        return mMisc.VOCAB(mMisc.MAKEWD(whatWord), defType);
    }

    // Returns if we're outside the cave
    public boolean OUTSID(int loc) {
        // Locations up to 8, the forest range, the sapphire's location, 180 and 182 count as
        // outside.
        return loc <= 8 || FOREST(loc) || loc == mAdvMain.PLAC[mAdvMain.SAPPH] || loc == 180 || loc == 182;
    }

    // Returns if we're in the deep (but not outdoors)
    public boolean INDEEP(int loc) {
        return loc >= 15 && !OUTSID(loc) && loc != 179;
    }

    // Returns if we're in the forest, as defined by the rooms returned
    public boolean FOREST(int loc) {
        return (loc >= 145 && loc <= 166);
    }
}
