/*
 * Unit tests of the AdvMain engine without Android, driven through the Game helper, which reads
 * the database file, feeds one command per call and returns the spoken text. Most tests start a
 * game with a fixed seed and the instructions declined, move the player with at() or litAt(), then
 * check both the answer text and engine fields such as LOC, PLACE, PROP and DFLAG. Two tests use
 * new Game() without starting it: the database check, and the yes-or-no question that is still
 * pending there.
 */
package com.lanvomex.adventure430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The engine's rules: words, travel, objects, texts, the database and the turn. */
public class EngineTest {

    @Test
    public void typedWordsPackLikeTheCodesWordNumbersAndFindTheirClass() {
        Game g = Game.started(1);
        misc m = g.game.getMisc();
        // GETIN reads mSentence, set here by hand rather than through say(), and packs its words
        // into WD1/WD1X and WD2/WD2X; each is compared with MAKEWD of a packed word number.
        g.game.mSentence = "Pour, frobnicate  it";
        // GETIN returns true for this line; WD1X stays 0 while the second word also fills WD2X.
        assertTrue(m.GETIN(0, 0, 0, 0));
        assertEquals(m.MAKEWD(16152118), g.game.WD1);
        assertEquals(0, g.game.WD1X);
        assertEquals(m.MAKEWD(618150214), g.game.WD2);
        assertEquals(m.MAKEWD(903012005), g.game.WD2X);
        g.game.mSentence = " 42 ";
        // A line holding only a number, padded with spaces, makes GETIN return false.
        assertFalse(m.GETIN(0, 0, 0, 0));

        // With class -1, VOCAB folds the word's class into the result: a motion as its own number,
        // an object as 1000 plus its number, a verb as 2000 plus its number, a message as 3000
        // plus its number, and -1 for an unknown word.
        assertEquals(44, m.VOCAB(m.MAKEWD(23051920), -1));          // west: a motion
        assertEquals(1000 + g.game.LAMP, m.VOCAB(m.MAKEWD(12011316), -1));
        assertEquals(2001, m.VOCAB(m.MAKEWD(20011105), -1));        // take: verb 1
        // Asking for class 1 returns the bare object number, LAMP rather than 1000 + LAMP.
        assertEquals(g.game.LAMP, m.VOCAB(m.MAKEWD(12011316), 1));
        assertEquals(-1, m.VOCAB(m.MAKEWD(618150214), -1));
        // Asking for a class the word is not in, here an object word as class 2, throws a
        // RuntimeException instead of returning -1.
        try {
            m.VOCAB(m.MAKEWD(12011316), 2);
            fail("a word outside the class is a bug");
        } catch (RuntimeException expected) {
        }
        // the reserved entry holds this game's own word, a message
        int word = g.game.ZZWORD - g.game.MESH * 2;
        // The five bits from bit 15 of that word must be 3, and VOCAB finds it as message 101,
        // returned as 3101.
        assertEquals(3, (word >> 15) & 31);
        assertEquals(3101, m.VOCAB(word, -1));
    }

    @Test
    public void messagesFillInNumbersAndWords() {
        Game g = Game.started(1);
        // An unknown word is quoted back in the answer as typed.
        assertEquals("I don't know the word \"frobnicate\".\n", g.say("frobnicate"));
        // SETPRM fills numbered parameters that RSPEAK substitutes into the next message: slot 1
        // takes 12 and 182, slot 3 takes 7, giving message 262's text below.
        g.game.getMisc().SETPRM(1, 12, 182);
        g.game.getMisc().SETPRM(3, 7, 7);
        g.game.getMisc().RSPEAK(262);
        assertEquals("You scored 12 out of a possible 182, using 7 turns.\n", g.spoken());
        // Message 0 speaks nothing, not even the newline Game adds per call, so the speak listener
        // is not called.
        g.game.getMisc().RSPEAK(0);
        assertEquals("", g.spoken());
    }

    @Test
    public void theDatabaseHoldsEveryObjectMessageAndPlaceTheCodeUses() {
        // new Game() stops at the opening question, so the tables checked here are as loaded from
        // the database, before any turn.
        AdvMain game = new Game().game;
        int[] objects = { game.AMBER, game.AXE, game.BATTER, game.BEAR, game.BIRD, game.BOTTLE, game.CAGE,
                game.CHAIN, game.CHASM, game.CHEST, game.DOOR, game.DWARF, game.EMRALD, game.FISSUR, game.GRATE,
                game.JADE, game.KEYS, game.LAMP, game.MAGZIN, game.MESSAG, game.MIRROR, game.NUGGET, game.OGRE,
                game.OIL, game.OYSTER, game.PILLOW, game.PLANT, game.PYRAM, game.ROD, game.ROD2, game.RUBY,
                game.RUG, game.SAPPH, game.SIGN, game.SNAKE, game.STEPS, game.TROLL, game.TROLL2, game.WATER,
                game.FOOD, game.DRAGON, game.COINS };
        // Each named object must have a nonzero number and a description index in PTEXT.
        for (int obj : objects) {
            assertNotEquals(0, obj);
            assertNotEquals(0, game.PTEXT[obj]);
        }
        int[] messages = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 16, 17, 22, 23, 42, 43, 52, 54, 57, 58,
                59, 65, 70, 80, 81, 82, 83, 84, 85, 86, 91, 117, 127, 128, 129, 130, 131, 132, 133, 134, 135,
                136, 140, 141, 143, 162, 175, 183, 184, 186, 187, 188, 189, 192, 193, 200, 201, 242, 250, 251,
                252, 253, 254, 257, 260, 261, 262, 263, 264, 265, 268, 269, 270, 274, 276 };
        // Each listed message number must have text in RTEXT; so must every default message a verb
        // names in ACTSPK.
        for (int msg : messages) assertNotEquals("message " + msg, 0, game.RTEXT[msg]);
        for (int verb = 1; verb <= game.VRBSIZ; verb++) {
            if (game.ACTSPK[verb] != 0) assertNotEquals(0, game.RTEXT[game.ACTSPK[verb]]);
        }
        // Solves to MAXDIE = 3: 2 * 3 + 80 = 86.
        assertEquals(2 * game.MAXDIE + 80, 86);
        // Only places with a travel list (KEY nonzero) are checked: each needs a long description
        // in LTEXT, and its TRAVEL entries, scanned from KEY, must end inside TRVSIZ.
        for (int loc = 1; loc <= game.LOCSIZ; loc++) {
            if (game.KEY[loc] == 0) continue;
            assertNotEquals("place " + loc, 0, game.LTEXT[loc]);
            int k = game.KEY[loc];
            while (game.TRAVEL[k] > 0) k++;          // each place's list ends with a negative entry
            assertTrue(k < game.TRVSIZ);
        }
        assertEquals(4, game.TALLY);
        // The pirate's entry, DLOC[6], starts at the chest's place CHLOC.
        assertEquals(game.CHLOC, game.DLOC[6]);
        // THRESH is one more than the low five decimal digits of TRNVAL[1]; a TRNVAL[1] of
        // 3500035, for example, would give 36.
        assertEquals(game.THRESH, game.TRNVAL[1] % 100000 + 1);
        // a two-place object is listed at both its places
        assertEquals(game.GRATE + 100, firstAt(game, 9));
    }

    /**
     * Walks place loc's object list from ATLOC through LINK and returns the first grate entry met,
     * GRATE or its second end GRATE + 100, or 0 if neither is listed; the test expects the second
     * end first at place 9.
     */
    private static int firstAt(AdvMain game, int loc) {
        for (int i = game.ATLOC[loc]; i != 0; i = game.LINK[i]) {
            if (i == game.GRATE || i == game.GRATE + 100) return i;
        }
        return 0;
    }

    @Test
    public void objectsMoveBetweenPlacesAndTheCarriedList() {
        Game g = Game.started(1);
        AdvMain game = g.game;
        misc m = game.getMisc();
        // CARRY takes the lamp from place 3: PLACE becomes -1, HOLDNG counts 1 and the lamp leaves
        // place 3's list.
        m.CARRY(game.LAMP, 3);
        assertEquals(-1, game.PLACE[game.LAMP]);
        assertEquals(1, game.HOLDNG);
        for (int i = game.ATLOC[3]; i != 0; i = game.LINK[i]) assertNotEquals(game.LAMP, i);
        // DROP reverses that: HOLDNG falls to 0 and the lamp heads place 5's list.
        m.DROP(game.LAMP, 5);
        assertEquals(0, game.HOLDNG);
        assertEquals(game.LAMP, game.ATLOC[5]);
        // MOVE puts the keys at the head of place 5's list, ahead of the lamp; JUGGLE then relinks
        // the lamp so it heads the list again.
        m.MOVE(game.KEYS, 5);
        assertEquals(game.KEYS, game.ATLOC[5]);
        assertEquals(game.LAMP, game.LINK[game.KEYS]);
        m.JUGGLE(game.LAMP);
        assertEquals(game.LAMP, game.ATLOC[5]);
        // PUT moves the keys to place 7 and returns -2 for the value 1; the lamp, now alone at 5,
        // ends with LINK 0.
        assertEquals(-2, m.PUT(game.KEYS, 7, 1));
        assertEquals(7, game.PLACE[game.KEYS]);
        assertEquals(0, game.LINK[game.LAMP]);
        // DSTROY sends the lamp to place 0, leaving place 5's list empty.
        m.DSTROY(game.LAMP);
        assertEquals(0, game.PLACE[game.LAMP]);
        assertEquals(0, game.ATLOC[5]);
        // the second end of a two-place object moves on its own
        m.MOVE(game.GRATE + 100, 10);
        assertEquals(10, game.FIXED[game.GRATE]);
        assertEquals(8, game.PLACE[game.GRATE]);
    }

    @Test
    public void travelFollowsConditionsAndExplainsWhereThereIsNoWay() {
        Game g = Game.started(1);
        // at(8) puts the player at place 8 with dwarves and pirate gone; down is refused while the
        // grate's PROP is 0, and setting it to 1 lets down reach place 9.
        g.at(8);
        assertTrue(g.say("down").startsWith("The grate is locked.\n"));
        assertEquals(8, g.game.LOC);
        g.game.PROP[g.game.GRATE] = 1;
        g.say("down");
        assertEquals(9, g.game.LOC);
        // Each motion word with no way from here gets its own message and leaves LOC at 9.
        assertTrue(g.say("east").startsWith("There is no way to go that direction.\n"));
        assertTrue(g.say("forward").startsWith("I can't tell which way you are facing."));
        assertTrue(g.say("in").startsWith("I can't tell in from out here."));
        assertTrue(g.say("cross").startsWith("Which way?"));
        assertTrue(g.say("cottage").startsWith("I don't know how to apply that word here."));
        // back after going west returns to place 9, below the grate, through the remembered
        // previous place.
        g.say("west");
        assertTrue(g.say("back").contains("below the grate"));
        assertEquals(9, g.game.LOC);
        // cave is answered by place: a request for a direction at 9, a pointer to the cave at
        // place 1.
        assertTrue(g.say("cave").startsWith("I need a direction."));
        g.at(1);
        assertTrue(g.say("cave").startsWith("The cave lies somewhere south"));
    }

    @Test
    public void placesDescribeThemselvesInFullFirstAndBrieflyLater() {
        Game g = Game.started(1);
        // The first visit to a place gives the long text, later visits the short one; look gives
        // the long text again after its preface.
        assertTrue(g.say("east").startsWith("You are inside the cottage."));
        assertTrue(g.say("west").startsWith("You're at the end of the track"));
        assertTrue(g.say("east").startsWith("You're inside the cottage.\nThere are some keys"));
        assertTrue(g.say("look").startsWith("I can see no more than I have told you.\nYou are inside the cottage."));
    }

    @Test
    public void aQuestionAnsweredWithAnythingButYesOrNoIsAskedAgain() {
        Game g = new Game();
        // While the opening question waits, any answer but yes or no repeats it and mGameResult
        // stays -100.
        assertEquals("Please answer yes or no.\n", g.say("maybe"));
        assertEquals(-100, g.game.mGameResult);
        // A y counts as yes; accepting the instructions sets NOVICE and a LIMIT of 1000.
        assertTrue(g.say("y").startsWith("Somewhere below these hills"));
        assertTrue(g.game.NOVICE);
        assertEquals(1000, g.game.LIMIT);
    }

    @Test
    public void movingInTheDarkCanKillAndReincarnationRestartsInTheCottage() {
        // Seed 5 fixes the random draws so that walking east and west in the dark falls into a pit
        // within 100 steps; the lamp is carried but left unlit, as carry() does not light it.
        Game g = Game.started(5);
        g.at(11);
        g.carry(g.game.LAMP);
        assertTrue(g.say("west").startsWith("It is pitch dark."));
        String answer = "";
        for (int i = 0; i < 100 && !answer.contains("fell into a pit"); i++) answer = g.say(i % 2 == 0 ? "east" : "west");
        assertTrue(answer.contains("fell into a pit"));
        assertTrue(answer.contains("Shall I try?"));
        // Reincarnation puts the player in the cottage, place 3, and the carried lamp at place 1.
        assertTrue(g.say("yes").contains("back in the cottage"));
        assertEquals(3, g.game.LOC);
        assertEquals(1, g.game.PLACE[g.game.LAMP]);
        // With NUMDIE one below MAXDIE and doGame run again with 99, the next yes ends the game
        // with the final score and mGameResult -3000.
        g.game.NUMDIE = g.game.MAXDIE - 1;
        g.game.mGameResult = g.game.doGame(99);
        assertTrue(g.say("yes").contains("You scored"));
        assertEquals(-3000, g.game.mGameResult);
    }

    @Test
    public void dwarvesAppearDeepInTheCaveAndAttack() {
        // litAt(15) puts the player with a lit lamp at place 15; DFLAG is set back to 1 from
        // at()'s 2 so the first dwarf can appear, and seed 3 makes it do so within 200 steps.
        Game g = Game.started(3);
        g.litAt(15);
        g.game.DFLAG = 1;
        String answer = "";
        for (int i = 0; i < 200 && !answer.contains("hurls an axe"); i++) answer = g.say(i % 2 == 0 ? "west" : "east");
        assertTrue(answer.contains("hurls an axe"));
        // The axe lands at the player's place and DFLAG advances to 2.
        assertEquals(g.game.LOC, g.game.PLACE[g.game.AXE]);
        assertEquals(2, g.game.DFLAG);
        // Dwarf 1 is placed with the player, its old place equal so it stays, and marked seen; one
        // wait then brings the attack, with DFLAG 3.
        g.game.DLOC[1] = g.game.ODLOC[1] = g.game.LOC;
        g.game.DSEEN[1] = true;
        answer = g.say("wait");
        assertTrue(answer.contains("There is an angry little dwarf in the room with you!\nThe dwarf throws a knife at you!"));
        assertEquals(3, g.game.DFLAG);
    }

    @Test
    public void aHintIsOfferedAfterLingeringWhereItApplies() {
        Game g = Game.started(1);
        g.at(8);
        // Four turns of waiting at place 8 end with the grate hint's question.
        String answer = g.play("wait", "wait", "wait", "wait");
        assertTrue(answer.endsWith("Are you trying to get through the grate?\n"));
        // Yes states the cost, 2 points, and asks again; a second yes gives the hint, marks
        // HINTED[1] and leaves LIMIT at 330 + 60, that is 390.
        assertEquals("I can give you a hint, but it will cost you 2 points.\nDo you want the hint?\n", g.say("yes"));
        assertTrue(g.say("yes").startsWith("The grate opens with keys."));
        assertTrue(g.game.HINTED[1]);
        assertEquals(330 + 60, g.game.LIMIT);
    }

    @Test
    public void thePirateTakesCarriedTreasuresToHisChestAndTheyScoreInTheCottage() {
        Game g = Game.started(1);
        g.litAt(15);
        // The nugget is carried with PROP 0, and DLOC[6] and ODLOC[6] both at 15 put the pirate
        // with the player; one wait lets him take it.
        g.carry(g.game.NUGGET);
        g.game.PROP[g.game.NUGGET] = 0;
        g.game.DLOC[6] = g.game.ODLOC[6] = 15;
        assertTrue(g.say("wait").contains("A bearded pirate leaps out"));
        // The stolen nugget and the chest end at CHLOC, the message at CHLOC2.
        assertEquals(g.game.CHLOC, g.game.PLACE[g.game.NUGGET]);
        assertEquals(g.game.CHLOC, g.game.PLACE[g.game.CHEST]);
        assertEquals(g.game.CHLOC2, g.game.PLACE[g.game.MESSAG]);
        g.at(3);
        assertTrue(g.say("score").contains("score 59 out"));       // 2 for finding it
        g.game.getMisc().MOVE(g.game.NUGGET, 3);
        // 69 is 10 more than 59, the difference the nugget makes once it lies at place 3.
        assertTrue(g.say("score").contains("score 69 out"));       // all 12 in the cottage
        g.litAt(15);
        g.carry(g.game.MAGZIN);
        // nw from place 15, then dropping the magazine, adds 1 point to the score.
        g.play("nw", "drop magazine");
        assertTrue(g.say("score").contains("score 70 out"));       // the magazine at place 108
    }
}
