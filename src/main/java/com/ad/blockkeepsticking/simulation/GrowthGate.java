package com.ad.blockkeepsticking.simulation;

import com.ad.blockkeepsticking.compat.SereneSeasonsCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * The single gate every plant-growth simulator passes its step count through before applying
 * it. It layers {@link CommonHooks#canCropGrow} with the Serene Seasons season check.
 * Centralising it keeps the two concerns in one place and guarantees every growing block
 * honours both.
 */
public final class GrowthGate {

    /** Result of gating a growth step count for one tick of a block. */
    public record Decision(int steps, boolean destroy) {
        /** Neither growth nor destruction should happen. */
        public boolean blocked() {
            // A destroy decision with zero steps still counts as not blocked.
            return steps <= 0 && !destroy;
        }
    }

    /**
     * Shared result for "no growth, no destruction".
     */
    private static final Decision NOTHING = new Decision(0, false);

    private GrowthGate() {}

    /**
     * Gates {@code rawSteps} growth steps of {@code state} at {@code pos}.
     *
     * @param rawSteps growth steps the simulator already computed for the catch-up window
     * @return the decision, which is blocked when nothing should grow
     */
    public static Decision apply(ServerLevel level, BlockPos pos, BlockState state, int rawSteps) {
        if (rawSteps <= 0) {
            return NOTHING;
        }
        // A mod that cancels growth for this block stops it while the chunk catches up.
        if (!CommonHooks.canCropGrow(level, pos, state, true)) {
            return NOTHING;
        }

        SereneSeasonsCompat.Verdict verdict = SereneSeasonsCompat.check(level, pos, state);
        // In season the full step count passes through unscaled.
        if (verdict.fertile()) {
            return new Decision(rawSteps, false);
        }
        // Destruction needs both the DESTROY behaviour and a destroyable block. Otherwise the
        // block falls through to scaled growth.
        if (verdict.behavior() == SereneSeasonsCompat.OutOfSeasonBehavior.DESTROY
                && SereneSeasonsCompat.isDestroyable(state)) {
            return new Decision(0, true);
        }
        // Otherwise grow at the climate-scaled rate. Stochastic rounding keeps the average
        // exact while a value below 1 still moves sometimes.
        double scaled = rawSteps * verdict.growthMultiplier();
        // Example: 3 steps at multiplier 0.5 gives 1.5, so 1 step plus a 50% chance of a second. 1
        // step at 0.2 grows with a 20% chance.
        int allowed = (int) scaled;
        double fraction = scaled - allowed;
        if (fraction > 0 && level.getRandom().nextDouble() < fraction) {
            allowed++;
        }
        return allowed > 0 ? new Decision(allowed, false) : NOTHING;
    }

    /**
     * Fires {@code CropGrowEvent.Post} after a block changed, so the offline changes stay
     * visible to mods that observe growth.
     */
    public static void afterGrowth(ServerLevel level, BlockPos pos, BlockState oldState) {
        CommonHooks.fireCropGrowPost(level, pos, oldState);
    }

    /** Applies seasonal destruction, breaking the block without drops. */
    public static void destroy(ServerLevel level, BlockPos pos) {
        level.destroyBlock(pos, false);
    }
}
