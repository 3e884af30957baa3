// Stand-in for Minecraft's ChunkLevel: which ticket levels load a chunk and which tick its blocks.
package net.minecraft.server.level;

public final class ChunkLevel {
    private static final int FULL_LEVEL = 33;
    private static final int BLOCK_TICKING_LEVEL = 32;

    private ChunkLevel() {
    }

    public static boolean isLoaded(int level) {
        return level <= FULL_LEVEL;
    }

    public static boolean isBlockTicking(int level) {
        return level <= BLOCK_TICKING_LEVEL;
    }
}
