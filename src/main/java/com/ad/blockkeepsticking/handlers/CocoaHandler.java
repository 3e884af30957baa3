/*
 * Advances cocoa pods through AgePropertyHandler's shared flow, supplying CocoaBlock.AGE as the
 * age property and CocoaBlock.MAX_AGE as the ceiling. The raw step count comes from TickMath with
 * one-in-five odds.
 */
package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickMath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates cocoa pod growth up to age 2, with a one-in-five chance per growth step.
 */
public final class CocoaHandler extends AgePropertyHandler<CocoaBlock> {

    /** Cocoa grows on one chance in five. */
    private static final int CHANCE_IN_FIVE = 5;

    @Override
    public Class<CocoaBlock> type() {
        return CocoaBlock.class;
    }

    @Override
    public String name() {
        return "cocoa";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return CocoaBlock.AGE;
    }

    @Override
    protected int maxAge() {
        // Once a pod's age reaches this value, simulate returns false before rawSteps is ever
        // called.
        return CocoaBlock.MAX_AGE;
    }

    @Override
    protected int rawSteps(long elapsedTicks, ServerLevel level, BlockState state, BlockPos pos) {
        // Any count returned here is capped in simulate by Math.min, so a large value cannot push
        // a pod past maxAge.
        return TickMath.growthStepsOneIn(elapsedTicks, level, CHANCE_IN_FIVE);
    }
}
