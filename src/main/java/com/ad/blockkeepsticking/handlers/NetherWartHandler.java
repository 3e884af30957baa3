package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickMath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates nether wart growth up to age 3, with a one-in-ten chance per growth step.
 */
public final class NetherWartHandler extends AgePropertyHandler<NetherWartBlock> {

    /** Nether wart grows on one chance in ten. */
    private static final int CHANCE_IN_TEN = 10;

    @Override
    public Class<NetherWartBlock> type() {
        return NetherWartBlock.class;
    }

    @Override
    public String name() {
        return "nether_wart";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return NetherWartBlock.AGE;
    }

    @Override
    protected int maxAge() {
        return NetherWartBlock.MAX_AGE;
    }

    @Override
    protected int rawSteps(long elapsedTicks, ServerLevel level, BlockState state, BlockPos pos) {
        return TickMath.growthStepsOneIn(elapsedTicks, level, CHANCE_IN_TEN);
    }
}
