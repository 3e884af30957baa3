// Stand-in for Minecraft's CropBlock: a crop's age, and vanilla's growth speed from the farmland below it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    public static final int MAX_AGE = 7;

    public CropBlock(String name) {
        super(name, false, AGE);
    }

    public int getMaxAge() {
        return MAX_AGE;
    }

    public int getAge(BlockState state) {
        return state.getValue(AGE);
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, age);
    }

    /** One, plus what the nine farmland blocks below give: 1 dry, 3 moist, a quarter of that off centre. */
    public static float getGrowthSpeed(BlockState state, Level level, BlockPos pos) {
        float speed = 1.0F;
        BlockPos below = pos.below(1);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockState soil = level.getBlockState(below.offset(dx, 0, dz));
                float bonus = 0.0F;
                if (soil.getBlock() instanceof FarmlandBlock) {
                    bonus = soil.getValue(FarmlandBlock.MOISTURE) > 0 ? 3.0F : 1.0F;
                }
                speed += dx != 0 || dz != 0 ? bonus / 4.0F : bonus;
            }
        }
        return speed;
    }
}
