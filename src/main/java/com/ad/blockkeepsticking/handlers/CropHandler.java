/*
 * Catches up growth for any CropBlock. It skips crops that are fully grown or lack growth light,
 * then asks TickMath for a step count. GrowthGate turns that count into a decision to destroy,
 * block or allow growth, and the capped new age is written back before GrowthGate is told the crop
 * has grown.
 */
package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.GrowthGate;
import com.ad.blockkeepsticking.simulation.TickMath;
import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates growth of blocks extending {@link CropBlock}.
 */
public final class CropHandler implements TickingObject<CropBlock> {

    @Override
    public Class<CropBlock> type() {
        return CropBlock.class;
    }

    @Override
    public String name() {
        return "crops";
    }

    @Override
    public boolean simulate(CropBlock crop, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        if (state == null || pos == null || crop.isMaxAge(state)) {
            return false;
        }
        // Crops need enough light to grow; without it there is nothing to catch up on.
        if (!TickMath.hasGrowthLight(level, pos)) {
            return false;
        }
        int age = crop.getAge(state);
        int room = crop.getMaxAge() - age;
        if (room <= 0) {
            return false;
        }

        GrowthGate.Decision d = GrowthGate.apply(level, pos, state,
                TickMath.cropGrowthSteps(elapsedTicks, level, state, pos));
        // Destroy is tested before blocked, so a decision with both flags set removes the crop,
        // and returning true reports that the world changed.
        if (d.destroy()) {
            GrowthGate.destroy(level, pos);
            return true;
        }
        if (d.blocked()) {
            return false;
        }
        // For example, age 5 of max 7 with 4 steps gives min(7, 9) = 7, while zero steps leaves
        // newAge equal to age and returns false below.
        int newAge = Math.min(crop.getMaxAge(), age + d.steps());
        if (newAge <= age) {
            return false;
        }
        // The new state is built by getStateForAge from the age alone rather than from the old
        // state, and UPDATE_CLIENTS sends the change to clients.
        level.setBlock(pos, crop.getStateForAge(newAge), Block.UPDATE_CLIENTS);
        GrowthGate.afterGrowth(level, pos, state);
        return true;
    }
}
