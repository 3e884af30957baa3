// Stand-in for Minecraft's FarmlandBlock: moisture, water nearby, and turning back to dirt.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

public class FarmlandBlock extends Block {
    public static final IntegerProperty MOISTURE = IntegerProperty.create("moisture", 0, 7);
    public static final int MAX_MOISTURE = 7;
    private static final int WATER_RANGE = 4;

    public FarmlandBlock(String name) {
        super(name, true, MOISTURE);
    }

    /** Water within four blocks across, level with the farmland or one above. */
    public static boolean isNearWater(Level level, BlockPos pos) {
        for (int dx = -WATER_RANGE; dx <= WATER_RANGE; dx++) {
            for (int dy = 0; dy <= 1; dy++) {
                for (int dz = -WATER_RANGE; dz <= WATER_RANGE; dz++) {
                    if (level.getBlockState(pos.offset(dx, dy, dz)).is(Blocks.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A crop or a stem above keeps the farmland from turning to dirt. */
    public static boolean shouldMaintainFarmland(Level level, BlockPos pos) {
        Block above = level.getBlockState(pos.above()).getBlock();
        return above instanceof CropBlock || above instanceof StemBlock;
    }

    public static void turnToDirt(@Nullable Entity entity, BlockState state, Level level, BlockPos pos) {
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), UPDATE_CLIENTS);
    }
}
