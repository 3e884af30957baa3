package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.GrowthGate;
import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * Growth driven by a block's integer age property, such as cocoa pods.
 *
 * <p>A subclass supplies its property, its maximum age, its step count and any conditions on
 * growing.</p>
 *
 * @param <T> the block type
 */
public abstract class AgePropertyHandler<T extends Block> implements TickingObject<T> {

    /** The property this block grows. */
    protected abstract IntegerProperty ageProperty();

    /** The age at which it stops growing. */
    protected abstract int maxAge();

    /**
     * The number of growth steps the elapsed ticks amount to, <em>before</em> the fertility gate
     * is applied.
     *
     * @return the raw ceiling on age increase for this pass
     */
    protected abstract int rawSteps(long elapsedTicks, ServerLevel level, BlockState state,
            BlockPos pos);

    /** Conditions other than age under which it may grow. Defaults to none. */
    protected boolean canGrow(ServerLevel level, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public boolean simulate(T block, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        // Age growth needs both the state and the position; without them nothing is simulated.
        if (state == null || pos == null) {
            return false;
        }
        IntegerProperty age = ageProperty();
        // A state without this property is skipped rather than read.
        if (!state.hasProperty(age)) {
            return false;
        }
        int current = state.getValue(age);
        int room = maxAge() - current;
        if (room <= 0 || !canGrow(level, pos, state)) {
            return false;
        }

        // Raw steps pass through the fertility gate first, which may reduce them, block growth or
        // call for destruction.
        GrowthGate.Decision d = GrowthGate.apply(level, pos, state,
                rawSteps(elapsedTicks, level, state, pos));
        if (d.destroy()) {
            GrowthGate.destroy(level, pos);
            // Destruction is a change, so it reports true.
            return true;
        }
        if (d.blocked()) {
            return false;
        }
        // Clamped to maxAge: age 1 with 5 steps and a maximum of 2 gives 2. A gate that allows
        // zero steps ends here with false.
        int newAge = Math.min(maxAge(), current + d.steps());
        if (newAge <= current) {
            return false;
        }
        level.setBlock(pos, state.setValue(age, newAge), Block.UPDATE_CLIENTS);
        // afterGrowth receives the state from before the growth.
        GrowthGate.afterGrowth(level, pos, state);
        return true;
    }
}
