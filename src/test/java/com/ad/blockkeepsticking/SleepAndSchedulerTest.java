/*
 * Checks the mod's catch-up on the shared TestHost server by reading wheat age and furnace cooking
 * progress after time passes. Time passes in one of two ways: through jump, which moves the
 * overworld clock without ticking, or through real ticks while a chunk has no ticket. Each test
 * then runs CATCH_UP ticks before asserting.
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
import static com.ad.blockkeepsticking.TestHost.jump;
import static com.ad.blockkeepsticking.TestHost.leave;
import static com.ad.blockkeepsticking.TestHost.newChunk;
import static com.ad.blockkeepsticking.TestHost.tick;
import static com.ad.blockkeepsticking.TestHost.wheat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SleepAndSchedulerTest {

    /**
     * TestHost and its config values are static, so this undoes whatever an earlier test set.
     */
    @BeforeEach
    void restoreConfig() {
        TestHost.restoreConfig();
    }

    @Test
    void sleepCatchesUpActiveChunksAndChargesInactiveOnesOnceOnReturn() {
        ChunkPos active = newChunk(LEVEL);
        BlockPos activeWheat = wheat(LEVEL, active, 1, 1);
        ChunkPos inactive = newChunk(LEVEL);
        BlockPos inactiveWheat = wheat(LEVEL, inactive, 1, 1);
        leave(LEVEL, inactive);
        tick(1);
        jump(DAY);
        tick(CATCH_UP);
        int grown = age(activeWheat);
        assertTrue(grown > 0);

        enter(LEVEL, inactive);
        tick(CATCH_UP);
        assertTrue(age(inactiveWheat) > 0);

        // A one-tick absence adds nothing here, because the jump was already counted for this
        // chunk.
        awayFor(LEVEL, active, 1);
        assertEquals(grown, age(activeWheat), "already caught up on the jump");
    }

    @Test
    void shortJumpsAndFixedTimeDimensionsAreIgnored() {
        ChunkPos chunk = newChunk(LEVEL);
        AbstractFurnaceBlockEntity overworld = furnace(LEVEL, at(chunk, 1, 65, 1), 1, 101);
        ServerLevel nether = TestHost.SERVER.getLevel(Level.NETHER);
        AbstractFurnaceBlockEntity inNether = furnace(nether, at(newChunk(nether), 1, 65, 1), 1, 101);
        // jump adds 199 and the next tick adds 1, so the clock moves 200 between two ticks.
        jump(199);
        tick(CATCH_UP);
        assertEquals(1, overworld.cookingTimer, "a jump of 200 ticks is ordinary time");

        jump(DAY);
        tick(CATCH_UP);
        // A furnace at 1 of 101 ticks, given a day-long jump, stops at 100, one below the total.
        assertEquals(100, overworld.cookingTimer);
        assertEquals(1, inNether.cookingTimer);
    }

    @Test
    void catchUpIsSpreadOverTicksAndExtendedByALongerOne() {
        ChunkPos chunk = newChunk(LEVEL);
        BlockPos scannedFirst = wheat(LEVEL, chunk, 0, 0);
        BlockPos scannedLast = wheat(LEVEL, chunk, 15, 15);
        AbstractFurnaceBlockEntity furnace = furnace(LEVEL, at(chunk, 8, 65, 8), 1, 30_001);
        leave(LEVEL, chunk);
        tick(DAY);
        enter(LEVEL, chunk);
        // The loop stops at the first tick where the chunk is loaded and the first wheat has aged.
        // This way the far corner is checked before later ticks reach it.
        for (int i = 0; i < CATCH_UP && (LEVEL.getChunkSource().getChunkNow(chunk.x(), chunk.z()) == null
                || age(scannedFirst) == 0); i++) {
            tick(1);
        }
        assertTrue(age(scannedFirst) > 0);
        assertEquals(0, age(scannedLast), "the rest of the chunk waits for later ticks");

        // The jump lands while that catch-up is unfinished. Reaching 30,000 takes more than the
        // starting 1 plus the 24,000 ticks spent away, so the longer jump must count.
        jump(2 * DAY);
        tick(CATCH_UP);
        assertTrue(age(scannedLast) > 0);
        assertEquals(30_000, furnace.cookingTimer, "the job now covers the longer jump");
    }
}
