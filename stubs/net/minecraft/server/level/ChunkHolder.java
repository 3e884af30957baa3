// Stand-in for Minecraft's ChunkHolder: a chunk position's tickets, ticket level and loaded chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ChunkHolder {
    final ChunkPos pos;
    final List<Integer> tickets = new ArrayList<>();
    int ticketLevel;
    int loadDelay;
    @Nullable LevelChunk chunk;

    ChunkHolder(ChunkPos pos, int ticketLevel) {
        this.pos = pos;
        this.ticketLevel = ticketLevel;
    }

    public @Nullable LevelChunk getTickingChunk() {
        return ChunkLevel.isBlockTicking(ticketLevel) ? chunk : null;
    }
}
