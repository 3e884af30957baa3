package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates a brewing stand finishing.
 *
 * <p>Only a brew that is already underway is advanced: when enough ticks have elapsed, its
 * {@code brewTime} is set to one tick short of done, leaving the block entity's own tick to
 * finish the brew through its normal logic.</p>
 */
public final class BrewingStandHandler implements TickingObject<BrewingStandBlockEntity> {

    @Override
    public Class<BrewingStandBlockEntity> type() {
        return BrewingStandBlockEntity.class;
    }

    @Override
    public String name() {
        return "brewing_stands";
    }

    @Override
    public boolean simulate(BrewingStandBlockEntity stand, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        int remaining = stand.brewTime;
        // Skips an idle stand and one already at its last tick. A brew with more ticks left than
        // have elapsed is not advanced partway.
        if (remaining <= 1 || elapsedTicks < remaining) {
            return false;
        }
        // Set to 1 rather than 0, so the stand's next own tick is the one that completes the brew.
        stand.brewTime = 1;
        stand.setChanged();
        return true;
    }
}
