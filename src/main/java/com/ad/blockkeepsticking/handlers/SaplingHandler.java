package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.GrowthGate;
import com.ad.blockkeepsticking.simulation.TickMath;
import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates saplings growing, with a one-in-seven chance per growth step and only with enough light above.
 *
 * <p>Each step is the sapling's own {@code advanceTree}: the first moves it to stage 1, the next tries to
 * grow the tree. A catch-up takes at most those two steps.</p>
 */
public final class SaplingHandler implements TickingObject<SaplingBlock> {

    /** Saplings advance on one chance in seven. */
    private static final int CHANCE_IN_SEVEN = 7;
    /** Stage 0 to 1, then one try at the tree. */
    private static final int MAX_STEPS = 2;

    @Override
    public Class<SaplingBlock> type() {
        return SaplingBlock.class;
    }

    @Override
    public String name() {
        return "saplings";
    }

    @Override
    public boolean simulate(SaplingBlock sapling, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        if (state == null || pos == null || !TickMath.hasGrowthLight(level, pos.above())) {
            return false;
        }
        GrowthGate.Decision d = GrowthGate.apply(level, pos, state,
                TickMath.growthStepsOneIn(elapsedTicks, level, CHANCE_IN_SEVEN));
        if (d.destroy()) {
            GrowthGate.destroy(level, pos);
            return true;
        }
        if (d.blocked()) {
            return false;
        }
        int steps = Math.min(MAX_STEPS, d.steps());
        for (int i = 0; i < steps && TickMath.stillPresent(level, pos, sapling); i++) {
            sapling.advanceTree(level, pos, level.getBlockState(pos), level.getRandom());
        }
        return true;
    }
}
