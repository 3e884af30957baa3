package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickMath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates sweet berry bush growth up to age 3, with a one-in-five chance per growth step and only with
 * enough light above the bush.
 */
public final class SweetBerryHandler extends AgePropertyHandler<SweetBerryBushBlock> {

    /** Sweet berries grow on one chance in five. */
    private static final int CHANCE_IN_FIVE = 5;

    @Override
    public Class<SweetBerryBushBlock> type() {
        return SweetBerryBushBlock.class;
    }

    @Override
    public String name() {
        return "sweet_berry_bush";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return SweetBerryBushBlock.AGE;
    }

    @Override
    protected int maxAge() {
        return SweetBerryBushBlock.MAX_AGE;
    }

    @Override
    protected int rawSteps(long elapsedTicks, ServerLevel level, BlockState state, BlockPos pos) {
        return TickMath.growthStepsOneIn(elapsedTicks, level, CHANCE_IN_FIVE);
    }

    @Override
    protected boolean canGrow(ServerLevel level, BlockPos pos, BlockState state) {
        return TickMath.hasGrowthLight(level, pos.above());
    }
}
