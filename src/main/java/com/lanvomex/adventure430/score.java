package com.lanvomex.adventure430;

public class score {

    private AdvMain mAdvMain;
    private misc mMisc;

    public score(AdvMain theAdvMain, misc theMisc) {
        mAdvMain = theAdvMain;
        mMisc = theMisc;
    }


    /**
     * ************************************
     * *
     * * CALCULATE THE SCORE; A NEGATIVE FLAG ONLY CALCULATES IT,
     * * OTHERWISE IT IS ALSO PRINTED WITH THE PLAYER'S RANK
     * *
     * ************************************
     */
    public void calcScore(final int flags) {
        // Apart from the negative case, only a flag of exactly 0 earns the four points for not
        // quitting. A positive flag prints the score without them.
        int J;

        // SCORE MUST BE CALCULATED EVEN IF NOT BEING USED TO PRINT THE SCORE

        mAdvMain.SCORE = 0;
        mAdvMain.MXSCOR = 0;

        //  FIRST GIVE POINTS FOR FINDING TREASURES.
        for (J = 50; J <= mAdvMain.MAXTRS; J++) {
            if (mAdvMain.PTEXT[J] == 0) {
                continue;
            }
            // K is a field of AdvMain, not a local, so every call overwrites whatever K held
            // before.
            mAdvMain.K = 12;

            if (J == mAdvMain.CHEST) {
                mAdvMain.K = 14;
            }
            // Treasures below CHEST are worth 12, CHEST itself 14 and those above it 16. For
            // example, a treasure above CHEST that has been found and lies untouched at place 3
            // earns 2 + 14 = 16 of 16.
            if (J > mAdvMain.CHEST) {
                mAdvMain.K = 16;
            }
            // 2 POINTS IF IT HAS AT LEAST BEEN FOUND.
            if (mAdvMain.PROP[J] >= 0) {
                mAdvMain.SCORE = mAdvMain.SCORE + 2;
            }
            // THE REST IF IT LIES UNTOUCHED IN THE BUILDING.
            if ((mAdvMain.PLACE[J] == 3) &&
                    (mAdvMain.PROP[J] == 0)) {

                mAdvMain.SCORE = mAdvMain.SCORE + mAdvMain.K - 2;
            }
            // Every treasure that has text counts towards the maximum, whether it was found or
            // not.
            mAdvMain.MXSCOR = mAdvMain.MXSCOR + mAdvMain.K;
        }
        // THEN POINTS FOR NOT DYING (EACH DEATH IS WORTH 10 POINTS).
        mAdvMain.SCORE =
                mAdvMain.SCORE + (mAdvMain.MAXDIE - mAdvMain.NUMDIE) * 10;
        // For example, with MAXDIE 3 and NUMDIE 1 this gives 20 of 30 points.
        mAdvMain.MXSCOR += mAdvMain.MAXDIE * 10;

        //  THEN POINTS FOR NOT QUITTING (WORTH 4).
        if (flags == 0) {
            mAdvMain.SCORE += 4;
        }
        mAdvMain.MXSCOR += 4;

        //  POINTS FOR GETTING WELL INTO THE CAVE, FOR THE CAVE CLOSING,
        //  AND FOR THE ENDING WITH VARYING DEGREES OF COMPLETENESS.
        if (mAdvMain.DFLAG != 0) {
            mAdvMain.SCORE += 25;
        }
        mAdvMain.MXSCOR += 25;

        if (mAdvMain.CLOSNG) {
            mAdvMain.SCORE += 25;
        }
        mAdvMain.MXSCOR += 25;

        if (mAdvMain.CLOSED) {
            if (mAdvMain.BONUS == 0) {
                mAdvMain.SCORE += 10;
            }
            if (mAdvMain.BONUS == 135) {
                mAdvMain.SCORE += 25;
            }
            if (mAdvMain.BONUS == 134) {
                mAdvMain.SCORE += 30;
            }
            if (mAdvMain.BONUS == 133) {
                mAdvMain.SCORE += 45;
            }
        }
        // The maximum assumes the best ending at 45. BONUS 0 gives 10, and any value other than 0,
        // 133, 134 or 135 gives nothing.
        mAdvMain.MXSCOR += 45;

        if (mAdvMain.PLACE[mAdvMain.MAGZIN] == 108) {
            mAdvMain.SCORE++;
        }
        mAdvMain.MXSCOR++;

        // THEN A FEW MORE POINTS FOR COMPLETING THE ADVENTURE, MINUS THE COST
        // OF EVERY HINT USED.
        mAdvMain.SCORE += 2;
        mAdvMain.MXSCOR += 2;

        for (J = 1; J <= mAdvMain.HNTMAX; J++) {
            if (mAdvMain.HINTED[J]) {
                mAdvMain.SCORE -= mAdvMain.HINTS[J][2];
            }
        }

        if (mAdvMain.NOVICE) {
            mAdvMain.SCORE -= 5;
        }
        if (mAdvMain.CLSHNT) {
            mAdvMain.SCORE -= 10;
        }
        //    CHECK FOR RESTORED SAVED AND TRAVEL LUZERS
        mAdvMain.SCORE -= mAdvMain.TRNLUZ + mAdvMain.SAVED;
        if (flags < 0) {
            return;
        }
        // Message 242 is spoken only when the travel deduction alone keeps the player from being
        // within one point of the maximum. For example, with MXSCOR 350, TRNLUZ 5 and SCORE 344,
        // 344 + 5 + 1 = 350, so it is spoken.
        if (mAdvMain.SCORE + mAdvMain.TRNLUZ + 1 >= mAdvMain.MXSCOR) {
            if (mAdvMain.TRNLUZ != 0) {
                mMisc.RSPEAK(242);
            }
        }
        if (mAdvMain.SCORE + mAdvMain.SAVED + 1 >= mAdvMain.MXSCOR) {
            if (mAdvMain.SAVED != 0) {
                mMisc.RSPEAK(143);
            }
        }
        mMisc.SETPRM(1, mAdvMain.SCORE, mAdvMain.MXSCOR);
        mMisc.SETPRM(3, mAdvMain.TURNS, mAdvMain.TURNS);
        mMisc.RSPEAK(262);
        // SPK starts at 265 and stays there if no CVAL reaches the score, so no rank text is
        // spoken in that case.
        for (mAdvMain.SPK = 265, J = 1; J <= mAdvMain.CLSSES; J++) {
            if (mAdvMain.CVAL[J] < mAdvMain.SCORE) {
                continue;
            }
            mMisc.SPEAK(mAdvMain.CTEXT[J]);
            mAdvMain.SPK = 264;
            if (J == mAdvMain.CLSSES) {
                break;
            }
            // POINTS NEEDED TO REACH THE NEXT RANK
            J = mAdvMain.CVAL[J] + 1 - mAdvMain.SCORE;
            mMisc.SETPRM(1, J, J);
            mAdvMain.SPK = 263;
            break;
        }
        mMisc.RSPEAK(mAdvMain.SPK);
    }
}
