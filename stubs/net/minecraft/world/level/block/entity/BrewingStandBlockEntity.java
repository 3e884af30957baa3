// Stand-in for Minecraft's BrewingStandBlockEntity: the ticks left on the brew underway (public by the access transformer).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BlockEntity {
    public int brewTime;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
