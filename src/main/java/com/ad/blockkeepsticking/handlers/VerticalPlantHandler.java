package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.GrowthGate;
import com.ad.blockkeepsticking.simulation.TickMath;
import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/**
 * Growth of a column of the same block, such as sugar cane and cactus, from its top.
 *
 * <p>Each random tick adds one to the top's age; at 16 a new block grows above it and the age starts again
 * from 0, until the column is three blocks tall. The block scan runs top-down, so the blocks grown here are
 * not visited again.</p>
 *
 * @param <T> the block type
 */
public abstract class VerticalPlantHandler<T extends Block> implements TickingObject<T> {

    /** The tallest a column grows by itself. */
    private static final int MAX_HEIGHT = 3;
    /** Random ticks the top takes to grow a new block. */
    private static final int TICKS_PER_BLOCK = 16;

    /** The property that counts the top's random ticks. */
    protected abstract IntegerProperty ageProperty();

    @Override
    public boolean simulate(T block, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        if (state == null || pos == null || !state.hasProperty(ageProperty())
                || !level.getBlockState(pos.above()).isAir()) {
            return false;
        }
        int height = 1;
        while (level.getBlockState(pos.below(height)).is(block)) {
            height++;
        }
        int room = MAX_HEIGHT - height;
        if (room <= 0) {
            return false;
        }

        GrowthGate.Decision d = GrowthGate.apply(level, pos, state,
                TickMath.growthSteps(elapsedTicks, level, 1.0));
        if (d.destroy()) {
            GrowthGate.destroy(level, pos);
            return true;
        }
        if (d.blocked()) {
            return false;
        }
        long age = (long) state.getValue(ageProperty()) + d.steps();
        BlockPos top = pos;
        int grown = 0;
        while (grown < room && age >= TICKS_PER_BLOCK && level.getBlockState(top.above()).isAir()) {
            level.setBlock(top, state.setValue(ageProperty(), 0), Block.UPDATE_CLIENTS);
            top = top.above();
            level.setBlock(top, block.defaultBlockState(), Block.UPDATE_CLIENTS);
            age -= TICKS_PER_BLOCK;
            grown++;
        }
        int leftover = grown == room ? 0 : (int) Math.min(age, TICKS_PER_BLOCK - 1);
        level.setBlock(top, level.getBlockState(top).setValue(ageProperty(), leftover), Block.UPDATE_CLIENTS);
        GrowthGate.afterGrowth(level, pos, state);
        return true;
    }
}
