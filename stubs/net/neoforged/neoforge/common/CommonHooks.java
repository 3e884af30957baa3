// Stand-in for NeoForge's CommonHooks: the crop growth events, posted on the game bus.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Whether the crop may grow: as the listeners decided, or {@code def} when none did. */
    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) {
        CropGrowEvent.Pre.Result result = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, pos, state)).getResult();
        return result == CropGrowEvent.Pre.Result.GROW || (result == CropGrowEvent.Pre.Result.DEFAULT && def);
    }

    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState state) {
        NeoForge.EVENT_BUS.post(new CropGrowEvent.Post(level, pos, state, level.getBlockState(pos)));
    }
}
