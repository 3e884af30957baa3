// Stand-in for Minecraft's AbstractFurnaceBlockEntity: its fuel and cooking timers (public by the access transformer).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Not abstract here, unlike Minecraft's.
 */
public class AbstractFurnaceBlockEntity extends BlockEntity {
    public int litTimeRemaining;
    public int cookingTimer;
    public int cookingTotalTime;

    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
