/*
 * Plain JUnit tests of the game's verbs, with no Android runner. Each test starts a Game with
 * Game.started, moves the player with at or litAt, gives objects with carry, and checks the exact
 * answer text say returns. Fields of the game are read, and sometimes set directly (LIMIT, HOLDNG,
 * TALLY, CLOCK1, CLOCK2, DLOC), to reach a state at once instead of playing toward it. In the
 * PLACE checks, -1 is a carried object, a location number is an object lying there, and 0 is an
 * object that is gone.
 */
package com.lanvomex.adventure430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The verbs of Actions, each rule and branch once. */
public class VerbsTest {

    /**
     * Location 3 holds several objects, so a bare "take" asks which, and the next lone word "keys"
     * completes it. At 12 the magazine is the only object, so a bare "take" takes it.
     */
    @Test
    public void takeAloneTakesTheOneThingHereOrAsksWhichAndTheNextWordCompletesIt() {
        Game g = Game.started(1);
        g.say("east");
        assertEquals("take what?\n", g.say("take"));
        assertEquals("OK.\n", g.say("keys"));
        assertEquals(-1, g.game.PLACE[g.game.KEYS]);
        g.litAt(12);
        assertEquals("OK.\n", g.say("take"));
        assertEquals(-1, g.game.PLACE[g.game.MAGZIN]);
        assertEquals("You are already carrying it!\n", g.say("take magazine"));
        assertEquals("I see no rod here.\n", g.say("take rod"));
        g.at(8);
        assertEquals("You can't be serious!\n", g.say("take sign"));
    }

    @Test
    public void dropInventoryAndFind() {
        // find answers differently for an object elsewhere, here and carried. Dropped keys stay at
        // 3, where they were dropped.
        Game g = Game.started(1);
        assertEquals("You're not carrying anything.\n", g.say("inventory"));
        assertEquals("I can only tell you what you see as you move about. I can't say where things are.\n", g.say("find keys"));
        g.say("east");
        assertEquals("I believe what you want is right here with you.\n", g.say("find keys"));
        g.say("take keys");
        assertEquals("You are already carrying it!\n", g.say("find keys"));
        assertEquals("You are carrying:\nSet of keys\n", g.say("inventory"));
        assertEquals("OK.\n", g.say("drop keys"));
        assertEquals("You aren't carrying it!\n", g.say("drop keys"));
        assertEquals(3, g.game.PLACE[g.game.KEYS]);
        // Setting HOLDNG to 7 reaches the carry limit without taking seven objects.
        g.game.HOLDNG = 7;
        assertEquals("You can't carry anything more. You'll have to drop something first.\n", g.say("take keys"));
    }

    /**
     * With LIMIT at 31 the next turn warns that the lamp is dim. At 1 the next turn runs it out,
     * and lighting it then fails.
     */
    @Test
    public void theLampLightsTheDarkGoesOffAndRunsOut() {
        Game g = Game.started(1);
        g.at(11);
        g.carry(g.game.LAMP);
        assertTrue(g.say("look").contains("It is pitch dark."));
        String answer = g.say("light lamp");
        assertTrue(answer.startsWith("Your lamp is now on.\nYou are in a dusty room"));
        assertTrue(answer.contains("A thin black rod"));
        assertEquals("Your lamp is now off.\nIt is pitch dark. If you move, you may well fall into a pit.\n", g.say("off"));
        g.say("light");
        g.game.LIMIT = 31;
        assertTrue(g.say("wait").contains("Your lamp is getting dim, and there are no spare batteries anywhere."));
        g.game.LIMIT = 1;
        assertTrue(g.say("wait").contains("Your lamp has run out of power."));
        assertEquals("Your lamp has no power left.\n", g.say("light lamp"));
    }

    /**
     * Without keys nothing happens at the grate. With them, lock and unlock report the current
     * state, and a bare "open" acts on the grate.
     */
    @Test
    public void theGrateOpensAndLocksOnlyWithTheKeys() {
        Game g = Game.started(1);
        g.at(8);
        assertEquals("You have no keys!\n", g.say("open grate"));
        g.carry(g.game.KEYS);
        assertEquals("It was already locked.\n", g.say("lock grate"));
        assertEquals("The grate is now unlocked.\n", g.say("open"));
        assertEquals("It was already unlocked.\n", g.say("unlock grate"));
        assertEquals("The grate is now locked.\n", g.say("close grate"));
        assertEquals("I don't know how to lock or unlock such a thing.\n", g.say("open keys"));
    }

    /**
     * At 16 the rod bridges the fissure so west reaches 17, and waving again removes the bridge.
     * At 13 catching the bird needs the cage and fails while the rod is carried.
     */
    @Test
    public void theRodBridgesTheFissureAndTheBirdFearsIt() {
        Game g = Game.started(1);
        g.litAt(16);
        g.carry(g.game.ROD);
        assertTrue(g.say("west").startsWith("The fissure is too wide to jump."));
        assertEquals("A crystal bridge now spans the fissure.\n", g.say("wave rod"));
        assertTrue(g.say("west").contains("There is a large gold nugget here!"));
        assertEquals(17, g.game.LOC);
        assertEquals("The crystal bridge has vanished!\n", g.say("wave"));
        g.at(13);
        assertEquals("You have nothing to put it in.\n", g.say("catch bird"));
        g.carry(g.game.CAGE);
        assertEquals("The bird is frightened of the rod and flutters out of reach.\n", g.say("catch bird"));
        g.say("drop rod");
        assertEquals("You catch the bird in the cage.\n", g.say("cage bird"));
        assertEquals("The bird flies free.\n", g.say("drop bird"));
        assertEquals(0, g.game.PROP[g.game.BIRD]);
    }

    /**
     * Watering the plant at 22 empties the bottle and lets "up" reach 23. At 20 the bottle fills
     * to PROP 2, which cannot be drunk but frees the door at 21.
     */
    @Test
    public void liquidsArePouredOnThePlantAndTheDoorAndDrunkAndFilled() {
        Game g = Game.started(1);
        g.litAt(22);
        g.carry(g.game.BOTTLE);
        assertTrue(g.say("up").startsWith("The walls are too smooth to climb."));
        assertEquals("The plant drinks the water and shoots up into a tall, sturdy stalk you could climb.\n", g.say("water plant"));
        assertEquals("Your bottle is empty.\n", g.say("pour"));
        g.say("up");
        assertEquals(23, g.game.LOC);
        g.at(20);
        assertEquals("Your bottle is now full.\n", g.say("fill bottle"));
        assertEquals(2, g.game.PROP[g.game.BOTTLE]);
        assertEquals("Your bottle is already full.\n", g.say("fill bottle"));
        assertEquals("You can't drink that.\n", g.say("drink oil"));
        g.at(21);
        assertEquals("The oil frees the rusted hinges, and the door swings open.\n", g.say("oil door"));
        g.say("west");
        assertEquals(22, g.game.LOC);
        g.at(12);
        assertEquals("There is nothing here to fill the bottle with.\n", g.say("fill"));
    }

    /**
     * At 3 a bare drink uses the water there. Eaten food goes to PLACE 0. Drinking from the bottle
     * away from water leaves its PROP at 1.
     */
    @Test
    public void eatAndDrink() {
        Game g = Game.started(1);
        g.say("east");
        assertEquals("You have taken a drink. Refreshing!\n", g.say("drink"));
        assertEquals("Thank you, that was delicious!\n", g.say("eat food"));
        assertEquals(0, g.game.PLACE[g.game.FOOD]);
        assertEquals("There is nothing here to eat.\n", g.say("eat"));
        g.say("take bottle");
        g.say("west");
        assertEquals("You have taken a drink. Refreshing!\n", g.say("drink water"));
        assertEquals(1, g.game.PROP[g.game.BOTTLE]);
    }

    /**
     * A bare "read" at 8 reads the sign. At 12, "read keys" gets the nothing-to-read answer even
     * though the magazine is carried.
     */
    @Test
    public void readTheSignAndTheMagazine() {
        Game g = Game.started(1);
        g.at(8);
        assertEquals("The sign reads: \"Keys and lamps may be had in the cottage. Mind the dark.\"\n", g.say("read"));
        g.at(12);
        g.carry(g.game.MAGZIN);
        assertTrue(g.say("read magazine").startsWith("The magazine says:"));
        g.carry(g.game.KEYS);
        assertEquals("There is nothing here to read.\n", g.say("read keys"));
    }

    /**
     * The attack only asks "With your bare hands?". Any other command, such as "take rug", leaves
     * the dragon, and only "yes" right after the question fights it.
     */
    @Test
    public void theDragonIsFoughtBareHandedOnlyIfTheAnswerIsYes() {
        Game g = Game.started(1);
        g.litAt(19);
        assertTrue(g.say("look").contains("The dragon lies on a finely woven rug!"));
        assertEquals("The dragon guards the rug. You can't get near it.\n", g.say("take rug"));
        assertEquals("With your bare hands?\n", g.say("attack dragon"));
        assertEquals("The dragon guards the rug. You can't get near it.\n", g.say("take rug"));
        assertEquals("With your bare hands?\n", g.say("kill"));
        assertTrue(g.say("yes").startsWith("You wrestle the dragon"));
        assertTrue(g.say("look").contains("A finely woven rug lies here!"));
        assertEquals("OK.\n", g.say("take rug"));
        assertEquals("There is nothing here to attack.\n", g.say("attack"));
    }

    /**
     * A throw may kill the dwarf or be dodged, so it is retried up to 20 times, carrying the axe
     * again each time. Either way the axe lands at 15, and after a kill DLOC[1] is 0 and DKILL is
     * 1.
     */
    @Test
    public void theAxeThrownAtADwarfCanKillHim() {
        Game g = Game.started(2);
        g.litAt(15);
        assertEquals("You have nothing to fight with.\n", dwarfHere(g, "attack dwarf"));
        String answer = "";
        for (int i = 0; i < 20 && !answer.startsWith("You killed"); i++) {
            g.carry(g.game.AXE);
            answer = dwarfHere(g, "throw axe");
            assertTrue(answer.startsWith("You killed") || answer.startsWith("You attack a little dwarf, but he dodges"));
            assertEquals(15, g.game.PLACE[g.game.AXE]);
        }
        assertEquals(0, g.game.DLOC[1]);
        assertEquals(1, g.game.DKILL);
        g.carry(g.game.AXE);
        assertEquals("OK.\n", g.say("throw axe"));
    }

    // a dwarf stands by the player (dwarves act only when the player moves)
    private static String dwarfHere(Game g, String command) {
        // Set before every command, since the throw itself may move or remove the dwarf.
        g.game.DLOC[1] = g.game.LOC;
        return g.say(command);
    }

    /**
     * The opening score is 32 of 182. A bare verb with nothing to act on asks or does nothing, and
     * an unknown word is echoed as if said.
     */
    @Test
    public void scoreBriefAndAVerbWithNothingToActOn() {
        Game g = Game.started(1);
        assertEquals("If you were to quit now, you would score 32 out of a possible 182.\n", g.say("score"));
        assertEquals("Where?\n", g.say("go"));
        assertEquals("Nothing happens.\n", g.say("wave"));
        assertEquals("say what?\n", g.say("say"));
        assertEquals("Okay, \"hello\".\n", g.say("hello"));
        assertEquals("Okay, \"hello\".\n", g.say("say hello"));
        // After "brief", going back and forth shows the short "You're at the end" form instead of
        // the full description.
        assertTrue(g.say("brief").startsWith("From now on"));
        g.say("east");
        g.say("west");
        g.say("east");
        g.say("west");
        g.say("east");
        assertTrue(g.say("west").startsWith("You're at the end"));
    }

    /**
     * "no" cancels the quit with "OK." Answering "yes" to a second quit ends the game with the
     * score, turns and rank, and sets mGameResult to -3000.
     */
    @Test
    public void quitAsksAndYesEndsTheGameWithScoreAndRank() {
        Game g = Game.started(1);
        assertEquals("Do you really want to quit now?\n", g.say("quit"));
        assertEquals("OK.\n", g.say("no"));
        g.say("quit");
        assertEquals("OK.\nYou scored 32 out of a possible 182, using 2 turns.\nYou are a beginner at this.\n"
                + "To reach the next rank you need 4 more points.\n", g.say("yes"));
        assertEquals(-3000, g.game.mGameResult);
    }

    /**
     * With TALLY at 0 and the clocks nearly out, one wait warns that the cave is closing. Two
     * moves later it closes at 115 with nothing held.
     */
    @Test
    public void theCaveClosesOnceEveryTreasureIsSeenAndBlastEndsIt() {
        Game g = Game.started(1);
        g.litAt(18);
        g.game.TALLY = 0;
        g.game.CLOCK1 = 1;
        g.game.CLOCK2 = 2;
        assertTrue(g.say("wait").contains("The cave is closing soon."));
        assertTrue(g.say("north").contains("great hall"));
        assertTrue(g.say("up").startsWith("The voice booms: \"The cave is now closed.\""));
        assertEquals(115, g.game.LOC);
        assertTrue(g.game.CLOSED);
        assertEquals(0, g.game.HOLDNG);
        // The prefix is removed so the check does not depend on whether that writing notice comes
        // first.
        assertEquals("Do you want the clue? It will cost you 10 points.\n",
                g.say("read oyster").replace("There is writing here that may help you. ", ""));
        assertTrue(g.say("yes").startsWith("The clue:"));
        assertTrue(g.say("read oyster").startsWith("The writing says:"));
        // The dynamite is moved to the far end, so "blast" ends the game with BONUS 133.
        g.play("sw", "take dynamite", "ne", "drop dynamite", "sw");
        String answer = g.say("blast");
        assertTrue(answer.startsWith("The dynamite at the far end blows a hole in the wall."));
        assertTrue(answer.contains("The game is over.\nYou scored"));
        assertEquals(133, g.game.BONUS);
        assertEquals(-3000, g.game.mGameResult);
    }
}
