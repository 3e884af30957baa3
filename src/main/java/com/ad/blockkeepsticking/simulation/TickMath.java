package com.ad.blockkeepsticking.simulation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/** Converts elapsed ticks into the number of random-tick events a block has received. */
public final class TickMath {

    /** Number of blocks in a 16³ chunk section. */
    private static final int SECTION_VOLUME = 4096;

    private TickMath() {}

    /**
     * Expected random-tick events for a window of {@code ticks} server ticks, using the
     * current {@code randomTickSpeed} gamerule.
     *
     * <p>For full 16³ sections a window of N ticks contains {@code N * speed / 4096}
     * expected events, independent of how the window is split.</p>
     */
    public static double randomTicks(long ticks, ServerLevel level) {
        int speed = level.getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        // A zero or negative randomTickSpeed means no random ticks, so no growth.
        if (speed <= 0) {
            return 0;
        }
        // Example: at the default speed 3, 24000 ticks give 24000 * 3 / 4096 ≈ 17.58 expected
        // events per block.
        return (double) ticks * speed / SECTION_VOLUME;
    }

    /**
     * Number of growth steps a block should take after {@code ticks} catch-up ticks, where
     * growth happens with probability {@code chance} on each random-tick event.
     *
     * <p>The fractional remainder is resolved with a random roll so long-run averages stay
     * exactly correct.</p>
     */
    public static int growthSteps(long ticks, ServerLevel level, double chance) {
        if (chance <= 0) return 0;
        double expected = randomTicks(ticks, level) * chance;
        // Clamps before the int cast and skips the rounding roll for windows too long to count.
        if (expected >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Example: 2.3 expected steps gives 2, then a 30% roll may raise it to 3.
        int whole = (int) expected;
        double fraction = expected - whole;
        if (fraction > 0 && level.getRandom().nextDouble() < fraction) {
            whole++;
        }
        return whole;
    }

    /** Convenience for "1 in N chance per random tick" patterns. */
    public static int growthStepsOneIn(long ticks, ServerLevel level, int oneIn) {
        if (oneIn <= 0) return 0;
        return growthSteps(ticks, level, 1.0d / oneIn);
    }

    /**
     * Number of growth steps for a crop block. Each random-tick event grows with a chance that
     * depends on the crop growth-speed multiplier (farmland hydration, neighbouring crops), so
     * soil bonuses are respected instead of assuming plain dry farmland.
     */
    public static int cropGrowthSteps(long ticks, ServerLevel level, BlockState state, BlockPos pos) {
        float speed = CropBlock.getGrowthSpeed(state, level, pos);
        if (speed <= 0) {
            return 0;
        }
        // One step per (25/speed) + 1 events on average, matching vanilla's roll.
        int bound = (int) (25.0F / speed) + 1;
        return growthStepsOneIn(ticks, level, bound);
    }

    /**
     * True when the block at {@code pos} has at least 9 raw light (sky light not darkened by
     * time of day), the threshold for crop growth.
     */
    public static boolean hasGrowthLight(ServerLevel level, BlockPos pos) {
        return level.getRawBrightness(pos, 0) >= 9;
    }

    /** True when the block at {@code pos} is still of the expected type (not broken). */
    public static boolean stillPresent(ServerLevel level, BlockPos pos, Block expected) {
        return level.getBlockState(pos).is(expected);
    }
}
