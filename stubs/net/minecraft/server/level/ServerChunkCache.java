// Stand-in for Minecraft's ServerChunkCache: chunk tickets and ticket levels, chunks unloaded into storage when
// they drop out of range, and loaded again a couple of server ticks after a ticket brings them back.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkTicketLevelUpdatedEvent;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache {
    /** The level of a chunk that no ticket holds. */
    private static final int NO_TICKET_LEVEL = 66;
    /** Server ticks a chunk takes to load, as the game loads chunks off the main thread. */
    private static final int LOAD_DELAY_TICKS = 2;

    private final ServerLevel level;
    private final Map<Long, ChunkHolder> holders = new HashMap<>();
    private final Map<Long, LevelChunk> storage = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void addTicket(ChunkPos pos, int ticketLevel) {
        ChunkHolder holder = holders.computeIfAbsent(pos.pack(), key -> new ChunkHolder(pos, NO_TICKET_LEVEL));
        holder.tickets.add(ticketLevel);
        updateTicketLevel(holder);
    }

    public void removeTicket(ChunkPos pos, int ticketLevel) {
        ChunkHolder holder = holders.get(pos.pack());
        if (holder != null && holder.tickets.remove((Integer) ticketLevel)) {
            updateTicketLevel(holder);
        }
    }

    public @Nullable LevelChunk getChunkNow(int x, int z) {
        ChunkHolder holder = holders.get(ChunkPos.pack(x, z));
        return holder == null ? null : holder.chunk;
    }

    private void updateTicketLevel(ChunkHolder holder) {
        int newLevel = holder.tickets.stream().mapToInt(Integer::intValue).min().orElse(NO_TICKET_LEVEL);
        int oldLevel = holder.ticketLevel;
        if (newLevel == oldLevel) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ChunkTicketLevelUpdatedEvent(level, holder.pos.pack(), oldLevel, newLevel, holder));
        holder.ticketLevel = newLevel;
        if (!ChunkLevel.isLoaded(newLevel)) {
            holder.loadDelay = 0;
            if (holder.chunk != null) {
                holder.chunk.reloadAttachments();
                storage.put(holder.pos.pack(), holder.chunk);
                holder.chunk = null;
            }
        } else if (holder.chunk == null && holder.loadDelay == 0) {
            holder.loadDelay = LOAD_DELAY_TICKS;
        }
    }

    /** Finishes the loads that are due, and counts inhabited time in the chunks in ticking range. */
    void tick() {
        for (ChunkHolder holder : holders.values()) {
            if (holder.loadDelay > 0 && --holder.loadDelay == 0) {
                LevelChunk stored = storage.remove(holder.pos.pack());
                holder.chunk = stored != null ? stored : new LevelChunk(level, holder.pos);
            }
            if (holder.getTickingChunk() != null) {
                holder.chunk.incrementInhabitedTime(1);
            }
        }
    }
}
