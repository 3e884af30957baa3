// Stand-in for Minecraft's SaplingBlock: stage 0 to 1, then a plain tree, a short column of logs where it stood.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);
    private static final int MIN_TREE_HEIGHT = 4;

    public SaplingBlock(String name) {
        super(name, false, STAGE);
    }

    /**
     * Stage 1 always places a bare column of oak logs 4 to 6 tall over clear air, unlike the game,
     * which grows this sapling's own tree with leaves.
     */
    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.setValue(STAGE, 1), UPDATE_CLIENTS);
            return;
        }
        int height = MIN_TREE_HEIGHT + random.nextInt(3);
        for (int dy = 1; dy < height; dy++) {
            if (!level.getBlockState(pos.offset(0, dy, 0)).isAir()) {
                return;
            }
        }
        for (int dy = 0; dy < height; dy++) {
            level.setBlock(pos.offset(0, dy, 0), Blocks.OAK_LOG.defaultBlockState(), UPDATE_CLIENTS);
        }
    }
}
