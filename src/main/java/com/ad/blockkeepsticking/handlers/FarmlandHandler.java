package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickMath;
import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates farmland moisture.
 *
 * <p>Hydrated farmland is set to full moisture. Otherwise moisture drops by one per random tick,
 * and once dry, farmland that is not being maintained turns to dirt.</p>
 */
public final class FarmlandHandler implements TickingObject<FarmlandBlock> {

    @Override
    public Class<FarmlandBlock> type() {
        return FarmlandBlock.class;
    }

    @Override
    public String name() {
        return "farmland";
    }

    @Override
    public boolean simulate(FarmlandBlock farmland, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        if (state == null || pos == null || !state.hasProperty(FarmlandBlock.MOISTURE)) {
            return false;
        }
        // A chance of 1.0 counts every random tick, since each one can change moisture.
        int randomTicks = TickMath.growthSteps(elapsedTicks, level, 1.0);
        if (randomTicks <= 0) {
            return false;
        }

        int moisture = state.getValue(FarmlandBlock.MOISTURE);
        // Rain is checked at the block above the farmland.
        boolean hydrated = FarmlandBlock.isNearWater(level, pos) || level.isRainingAt(pos.above());
        if (hydrated) {
            // Already at full moisture, so nothing is written.
            if (moisture >= FarmlandBlock.MAX_MOISTURE) {
                return false;
            }
            // Hydrated farmland goes straight to full moisture, however many ticks elapsed.
            level.setBlock(pos, state.setValue(FarmlandBlock.MOISTURE,
                    FarmlandBlock.MAX_MOISTURE), Block.UPDATE_CLIENTS);
            return true;
        }

        // Not hydrated: one moisture lost per random tick; a further tick once dry turns it to dirt.
        if (randomTicks > moisture && !FarmlandBlock.shouldMaintainFarmland(level, pos)) {
            // No entity causes this change.
            FarmlandBlock.turnToDirt(null, state, level, pos);
            return true;
        }
        // The floor of 0 applies to maintained farmland given more ticks than it has moisture.
        int newMoisture = Math.max(0, moisture - randomTicks);
        if (newMoisture == moisture) {
            return false;
        }
        level.setBlock(pos, state.setValue(FarmlandBlock.MOISTURE, newMoisture),
                Block.UPDATE_CLIENTS);
        return true;
    }
}
