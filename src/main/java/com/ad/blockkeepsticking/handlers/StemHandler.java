package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickMath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates pumpkin and melon stem growth, at the crop growth speed and only with enough light.
 * Only the stem ages; the fruit grows by the game's own tick once the stem is ripe.
 */
public final class StemHandler extends AgePropertyHandler<StemBlock> {

    @Override
    public Class<StemBlock> type() {
        return StemBlock.class;
    }

    @Override
    public String name() {
        return "stems";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return StemBlock.AGE;
    }

    @Override
    protected int maxAge() {
        return StemBlock.MAX_AGE;
    }

    @Override
    protected int rawSteps(long elapsedTicks, ServerLevel level, BlockState state, BlockPos pos) {
        return TickMath.cropGrowthSteps(elapsedTicks, level, state, pos);
    }

    @Override
    protected boolean canGrow(ServerLevel level, BlockPos pos, BlockState state) {
        return TickMath.hasGrowthLight(level, pos);
    }
}
