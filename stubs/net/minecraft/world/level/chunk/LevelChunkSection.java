// Stand-in for Minecraft's LevelChunkSection: the 16x16x16 block states of one section of a chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    private int nonAirBlocks;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public boolean hasOnlyAir() {
        return nonAirBlocks == 0;
    }

    /**
     * Scans each stored state exactly, whereas the game asks the section's palette, which may say
     * true for a state no longer placed.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        return Arrays.stream(states).anyMatch(predicate);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState previous = states[index(x, y, z)];
        states[index(x, y, z)] = state;
        nonAirBlocks += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
        return previous;
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }
}
