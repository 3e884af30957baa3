package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates a furnace finishing the item it is cooking.
 *
 * <p>Only an item already cooking in a lit furnace is advanced: when enough ticks have elapsed, its
 * {@code cookingTimer} is set to one tick short of done and the fuel burns for the same advance, always
 * keeping one tick of it, leaving the block entity's own tick to finish the item through its normal
 * logic.</p>
 */
public final class FurnaceHandler implements TickingObject<AbstractFurnaceBlockEntity> {

    @Override
    public Class<AbstractFurnaceBlockEntity> type() {
        return AbstractFurnaceBlockEntity.class;
    }

    @Override
    public String name() {
        return "furnaces";
    }

    @Override
    public boolean simulate(AbstractFurnaceBlockEntity furnace, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        if (furnace.litTimeRemaining <= 0 || furnace.cookingTimer <= 0) {
            return false;
        }
        int remaining = furnace.cookingTotalTime - furnace.cookingTimer;
        if (remaining <= 1 || elapsedTicks < remaining) {
            return false;
        }
        int advance = remaining - 1;
        furnace.cookingTimer += advance;
        furnace.litTimeRemaining = Math.max(1, furnace.litTimeRemaining - advance);
        furnace.setChanged();
        return true;
    }
}
