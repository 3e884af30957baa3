/*
 * Tests the catch-up a chunk gets when it comes back into range after missing time: wheat ages and
 * furnace timers jump, under game-time or real-time counting, with the configured cap, tax,
 * disabled names, inhabited-time minimum and debug log applied. Each test restores the config,
 * builds fresh chunks and blocks through TestHost, takes chunks out of range and back or sends
 * them away for a day, ticks, then reads ages and cooking timers. The furnace numbers follow
 * FurnaceHandler: a furnace moves only when the elapsed ticks cover all its remaining cook time,
 * and then it stops one tick short.
 */
package com.ad.blockkeepsticking;

import static com.ad.blockkeepsticking.TestHost.CATCH_UP;
import static com.ad.blockkeepsticking.TestHost.DAY;
import static com.ad.blockkeepsticking.TestHost.LEVEL;
import static com.ad.blockkeepsticking.TestHost.age;
import static com.ad.blockkeepsticking.TestHost.at;
import static com.ad.blockkeepsticking.TestHost.awayFor;
import static com.ad.blockkeepsticking.TestHost.enter;
import static com.ad.blockkeepsticking.TestHost.furnace;
import static com.ad.blockkeepsticking.TestHost.leave;
import static com.ad.blockkeepsticking.TestHost.newChunk;
import static com.ad.blockkeepsticking.TestHost.tick;
import static com.ad.blockkeepsticking.TestHost.wheat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatchUpTest {

    @BeforeEach
    void restoreConfig() {
        // Runs before each test, so config values set by one test do not carry into the next.
        TestHost.restoreConfig();
    }

    /** The chunk loads two ticks after its ticket, so this also runs the tracker's retry. */
    @Test
    void chunkBackInRangeCatchesUpTheGameTimeItMissed() {
        ChunkPos chunk = newChunk(LEVEL);
        BlockPos wheat = wheat(LEVEL, chunk, 1, 1);
        tick(100);
        awayFor(LEVEL, chunk, DAY);
        assertTrue(age(wheat) > 0);
    }

    @Test
    void realTimeModeCountsWallClockTime() throws InterruptedException {
        Config.TIME_MODE.set(Config.TimeMode.REAL_TIME);
        ChunkPos chunk = newChunk(LEVEL);
        // 30 ticks left: more than the game ticks its reload takes, less than the 2 s away.
        AbstractFurnaceBlockEntity furnace = furnace(LEVEL, at(chunk, 1, 65, 1), 1, 31);
        leave(LEVEL, chunk);
        tick(1);
        // Real wall-clock time passes here while only one game tick ran, so only real-time mode
        // sees enough elapsed time to finish the item.
        Thread.sleep(2000);
        enter(LEVEL, chunk);
        tick(CATCH_UP);
        assertEquals(30, furnace.cookingTimer);
    }

    @Test
    void configLimitsCapThenTaxDisableAndLog() {
        // A day away is cut to 100 ticks, and the 50 percent tax leaves 50 elapsed ticks for the
        // handlers.
        Config.MAX_CATCH_UP_TICKS.set(100L);
        Config.LAZY_TAX_PERCENT.set(50);
        Config.DISABLED_SIMULATIONS.set(List.of("crops"));
        Config.DEBUG_LOGGING.set(true);
        ChunkPos chunk = newChunk(LEVEL);
        // Timer 1 of 50 leaves 49 ticks, which the 50 fit, so it advances by 48 to 49.
        AbstractFurnaceBlockEntity within = furnace(LEVEL, at(chunk, 1, 65, 1), 1, 50);
        // Timer 1 of 61 leaves 60 ticks, more than the 50, so it stays at 1; with the wheat
        // disabled, the one change counted in the log is the first furnace.
        AbstractFurnaceBlockEntity beyond = furnace(LEVEL, at(chunk, 3, 65, 1), 1, 61);
        BlockPos wheat = wheat(LEVEL, chunk, 5, 5);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The debug log is read from standard error, so it is captured into a buffer; the finally
        // block puts the real stream back even if the catch-up throws.
        System.setErr(new PrintStream(log, true));
        try {
            awayFor(LEVEL, chunk, DAY);
        } finally {
            System.setErr(err);
        }
        assertEquals(49, within.cookingTimer, "a day capped to 100 ticks, half of it taxed");
        assertEquals(1, beyond.cookingTimer);
        assertEquals(0, age(wheat));
        assertTrue(log.toString().contains("inactive for"), log.toString());
        assertTrue(log.toString().contains("changed 1 blocks/entities"), log.toString());
    }

    @Test
    void disabledNamesMatchInAnyCaseAndFollowAReplacedList() {
        // The spaces and capital letter show names are trimmed and compared without regard to
        // case; setting a new list shows each check reads the current list.
        Config.DISABLED_SIMULATIONS.set(List.of(" Cocoa "));
        assertFalse(Config.isEnabled("cocoa"));
        assertTrue(Config.isEnabled("crops"));
        Config.DISABLED_SIMULATIONS.set(List.of("crops"));
        assertTrue(Config.isEnabled("cocoa"));
        assertFalse(Config.isEnabled("crops"));
    }

    @Test
    void youngOrNeverStampedChunksAreNotCaughtUp() {
        // The chunk has not been inhabited for the required 1000 ticks, so its wheat gets no
        // catch-up.
        Config.MIN_INHABITED_TICKS.set(1000);
        ChunkPos young = newChunk(LEVEL);
        BlockPos youngWheat = wheat(LEVEL, young, 1, 1);
        awayFor(LEVEL, young, DAY);
        assertEquals(0, age(youngWheat));

        Config.MIN_INHABITED_TICKS.set(0);
        // A chunk that was loaded but never ticking has no stamp to measure from, so its first
        // entry catches up nothing even after a full day.
        ChunkPos neverTicked = newChunk(LEVEL, TestHost.LOADED_NOT_TICKING);
        BlockPos firstSeenWheat = wheat(LEVEL, neverTicked, 1, 1);
        tick(DAY);
        enter(LEVEL, neverTicked);
        tick(CATCH_UP);
        assertEquals(0, age(firstSeenWheat));
    }

    @Test
    void serverRestartDropsQueuedAndPendingCatchUpsButNotChunksLoadedWhileStarting() {
        ChunkPos queued = newChunk(LEVEL);
        AbstractFurnaceBlockEntity queuedFurnace = furnace(LEVEL, at(queued, 1, 65, 1), 1, 101);
        wheat(LEVEL, queued, 5, 5);
        ChunkPos pending = newChunk(LEVEL);
        AbstractFurnaceBlockEntity pendingFurnace = furnace(LEVEL, at(pending, 1, 65, 1), 1, 101);
        ChunkPos forced = newChunk(LEVEL);
        BlockPos forcedWheat = wheat(LEVEL, forced, 1, 1);
        leave(LEVEL, queued);
        leave(LEVEL, pending);
        leave(LEVEL, forced);
        tick(DAY);
        enter(LEVEL, queued);
        // The two chunks enter at different times before the restart, fourteen ticks apart, so the
        // restart meets their catch-ups at different stages.
        tick(14);
        enter(LEVEL, pending);
        tick(1);
        // A chunk entered from the server-starting event loads while the server starts, and its
        // catch-up must survive the restart.
        Consumer<ServerStartingEvent> forceLoad = event -> enter(LEVEL, forced);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, forceLoad);
        try {
            TestHost.restartServer();
        } finally {
            // Unregistered in finally so later restarts in other tests do not enter this chunk
            // again.
            NeoForge.EVENT_BUS.unregister(forceLoad);
        }
        tick(CATCH_UP);
        // Both furnaces had 100 ticks left and still read 1, showing the catch-ups dropped by the
        // restart never ran.
        assertEquals(1, queuedFurnace.cookingTimer);
        assertEquals(1, pendingFurnace.cookingTimer);
        assertTrue(age(forcedWheat) > 0, "force-loaded while the server started");
    }
}
