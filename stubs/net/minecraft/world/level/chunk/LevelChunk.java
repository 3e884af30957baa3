// Stand-in for Minecraft's LevelChunk: a column of sections from the level's min Y, its block entities,
// its inhabited time and its data attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class LevelChunk extends AttachmentHolder {
    private final ServerLevel level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long inhabitedTime;

    public LevelChunk(ServerLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[(level.getMaxY() + 1 - level.getMinY()) >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinY() {
        return level.getMinY();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public BlockState getBlockState(BlockPos pos) {
        int section = (pos.getY() - getMinY()) >> 4;
        if (section < 0 || section >= sections.length) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[section].getBlockState(pos.getX() & 15, (pos.getY() - getMinY()) & 15, pos.getZ() & 15);
    }

    /** Sets the state; a block entity of another block that stood there is removed. */
    public void setBlockState(BlockPos pos, BlockState state) {
        // Only stores the state and drops a block entity of another block; it returns nothing and
        // makes no new block entity, unlike the game's setBlockState, which returns the old state
        // and creates a block entity for an entity block.
        int section = (pos.getY() - getMinY()) >> 4;
        BlockState previous = sections[section].setBlockState(pos.getX() & 15, (pos.getY() - getMinY()) & 15, pos.getZ() & 15, state);
        if (!previous.is(state.getBlock())) {
            blockEntities.remove(pos);
        }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void incrementInhabitedTime(long ticks) {
        inhabitedTime += ticks;
    }
}
