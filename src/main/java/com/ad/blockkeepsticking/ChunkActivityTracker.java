package com.ad.blockkeepsticking;

import static com.ad.blockkeepsticking.ADBlockKeepsTicking.LOGGER;
import static com.ad.blockkeepsticking.Config.DEBUG_LOGGING;
import static com.ad.blockkeepsticking.Config.MIN_INHABITED_TICKS;
import static com.ad.blockkeepsticking.Config.SIMULATE_AFTER_SLEEPING;
import static com.ad.blockkeepsticking.Config.TIME_MODE;

import com.ad.blockkeepsticking.compat.SereneSeasonsCompat;
import com.ad.blockkeepsticking.simulation.ChunkSimScheduler;
import com.ad.blockkeepsticking.simulation.SimulationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkTicketLevelUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

@EventBusSubscriber(modid = ADBlockKeepsTicking.MODID)
public final class ChunkActivityTracker {
    /**
     * Ticket level changes are only recorded here and reconciled once per tick in {@link #reconcilePending()},
     * so only the latest state per chunk is acted on.
     */
    private static final Map<PendingKey, PendingState> PENDING = new ConcurrentHashMap<>();
    /** How often an activation may be retried while its chunk is not loaded yet, before giving up. */
    private static final int MAX_ACTIVATION_RETRIES = 3;
    /**
     * Ticks between attempts, so a chunk gets its first attempt plus three retries over a little
     * more than 30 ticks.
     */
    private static final int ACTIVATION_RETRY_INTERVAL = 10;

    /** Chunks currently considered active (in ticking range), per dimension. */
    private static final Map<ResourceKey<Level>, Set<Long>> ACTIVE_CHUNKS = new ConcurrentHashMap<>();
    /** Last observed overworld clock value per dimension, used to detect sleeping skips. */
    private static final Map<ResourceKey<Level>, Long> LAST_CLOCK = new HashMap<>();

    /** Below this, a detected clock jump is treated as ordinary time progression rather than a sleep. */
    private static final long MIN_SLEEP_SKIP_TICKS = 200L;

    private ChunkActivityTracker() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        SimulationRegistry.bootstrap();
        SereneSeasonsCompat.reset();
        // The static state is not tied to a world, so anything left from a previous server is
        // dropped before the next one starts.
        clearAll();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearAll();
    }

    /**
     * Records the new ticking state of the chunk for {@link #reconcilePending()}, which only acts on a change
     * from the state in effect.
     */
    @SubscribeEvent
    public static void onChunkTicketLevelUpdated(ChunkTicketLevelUpdatedEvent event) {
        ServerLevel level = event.getLevel();
        long packedPos = event.getChunkPos();
        boolean isTicking = ChunkLevel.isBlockTicking(event.getNewTicketLevel());
        // Overwrites any pending retry for this chunk, resetting its attempts and cooldown.
        PENDING.put(new PendingKey(level, packedPos), new PendingState(isTicking, 0, 0));

        // A chunk leaving ticking range is stamped right away, while it can still be resolved, instead of
        // going through the batch.
        if (!isTicking && ChunkLevel.isBlockTicking(event.getOldTicketLevel())) {
            // The stamp taken here is the start of the inactive interval measured on the next
            // activation.
            LevelChunk chunk = resolveChunk(event.getChunkHolder(), level, packedPos);
            if (chunk != null) {
                stamp(chunk, level);
            }
        }
    }

    /**
     * Reconciles the batched ticket events against the active chunks once per tick. Deactivation only drops
     * the active marker; activation stamps the chunk and queues its catch-up.
     */
    private static void reconcilePending() {
        if (PENDING.isEmpty()) {
            return;
        }
        // Copying and clearing first means entries re-queued during the loop are only seen on the
        // next tick. Events arriving meanwhile land in the emptied map.
        Map<PendingKey, PendingState> batch = new HashMap<>(PENDING);
        PENDING.clear();

        for (var entry : batch.entrySet()) {
            PendingKey key = entry.getKey();
            ServerLevel level = key.level();
            long packedPos = key.packedChunkPos();
            PendingState pending = entry.getValue();

            if (pending.cooldown() > 0) {
                // A retry waiting for its cooldown. An event re-arming the chunk meanwhile takes precedence.
                PENDING.putIfAbsent(key, new PendingState(pending.active(), pending.attempts(), pending.cooldown() - 1));
                continue;
            }

            Set<Long> active = active(level);
            boolean wasActive = active.contains(packedPos);
            // Duplicate events, or a chunk that left and re-entered ticking range within one tick,
            // need no work.
            if (pending.active() == wasActive) {
                continue;
            }
            if (!pending.active()) {
                // The stamp for a departing chunk was already written when its ticket level
                // changed.
                active.remove(packedPos);
                continue;
            }
            LevelChunk chunk = chunkAt(level, packedPos);
            if (chunk == null) {
                // The chunk is not loaded yet. An event re-arming the chunk meanwhile takes precedence, so
                // this never overwrites it.
                if (pending.attempts() < MAX_ACTIVATION_RETRIES) {
                    PENDING.putIfAbsent(key, new PendingState(true, pending.attempts() + 1, ACTIVATION_RETRY_INTERVAL));
                } else {
                    LOGGER.warn("[catch-up] gave up waiting for {} to load after {} tries; its elapsed time is lost",
                            ChunkPos.unpack(packedPos), MAX_ACTIVATION_RETRIES);
                }
                continue;
            }
            active.add(packedPos);
            onChunkBecameActive(level, chunk);
        }
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        // Activations run before the skip check so chunks activated this tick are in the active
        // set. The scheduler runs last, after both have queued work.
        reconcilePending();
        for (ServerLevel level : event.getServer().getAllLevels()) {
            detectTimeSkip(level);
        }
        ChunkSimScheduler.tick();
    }

    /**
     * Sleeping advances the world clock directly instead of ticking, so no chunk activation event fires.
     * Any forward jump of the clock is detected here instead.
     */
    private static void detectTimeSkip(ServerLevel level) {
        // Fixed-time dimensions have no clock progression to catch up on.
        if (!SIMULATE_AFTER_SLEEPING.get() || level.dimensionType().hasFixedTime()) {
            return;
        }
        long clock = level.getOverworldClockTime();
        // The first reading per dimension only sets a baseline. A clock that went backwards is
        // ignored but still becomes the new baseline.
        Long previous = LAST_CLOCK.put(level.dimension(), clock);
        if (previous == null || clock <= previous) {
            return;
        }
        long skipped = clock - previous;
        // 200 ticks is 10 seconds of play.
        if (skipped <= MIN_SLEEP_SKIP_TICKS) {
            return;
        }

        // Bank the raw jump per level, then hand it to every chunk active now. Those chunks are stamped as
        // having seen it, so they are not charged for it again; chunks inactive now pick it up on their own
        // activation later.
        long bankedBefore = level.getData(ModAttachments.TOTAL_SKIPPED_TICKS);
        // The raw jump is banked, not the limited one, so each later activation applies the limits
        // to its own total.
        level.setData(ModAttachments.TOTAL_SKIPPED_TICKS, bankedBefore + skipped);

        long ticks = Config.applyLimits(skipped);
        if (ticks <= 0) {
            return;
        }
        int queued = 0;
        Set<Long> activeChunks = active(level);
        // Chunks that are no longer loaded are dropped from the active set here.
        activeChunks.removeIf(packed -> chunkAt(level, packed) == null);
        for (long packedPos : activeChunks) {
            LevelChunk chunk = chunkAt(level, packedPos);
            // Chunks below the threshold stay unstamped, so this jump remains unclaimed and counts
            // toward their next activation.
            if (chunk != null && meetsInhabitedThreshold(chunk)) {
                stamp(chunk, level);
                ChunkSimScheduler.enqueue(level, chunk, ticks);
                queued++;
            }
        }
        if (DEBUG_LOGGING.get() && queued > 0) {
            LOGGER.info("[catch-up] time skip of {}t in {}: queued {} loaded chunks", skipped, level.dimension().identifier(), queued);
        }
    }

    private static void onChunkBecameActive(ServerLevel level, LevelChunk chunk) {
        long elapsed = computeElapsedTicks(level, chunk);
        // The stamp comes before every early return, so a chunk skipped for any reason starts a
        // fresh interval and never carries the old one over.
        stamp(chunk, level);
        if (elapsed <= 0) {
            return;
        }
        if (!meetsInhabitedThreshold(chunk)) {
            if (DEBUG_LOGGING.get()) {
                LOGGER.info("[catch-up] skipped {} in {}: inhabited {}t < {}t",
                        chunk.getPos(), level.dimension().identifier(), chunk.getInhabitedTime(), MIN_INHABITED_TICKS.getAsInt());
            }
            return;
        }
        long ticks = Config.applyLimits(elapsed);
        if (ticks <= 0) {
            return;
        }
        if (DEBUG_LOGGING.get()) {
            LOGGER.info("[catch-up] {} in {} inactive for {} ({} ticks -> {})",
                    chunk.getPos(), level.dimension().identifier(), describe(ticks), elapsed, ticks);
        }
        ChunkSimScheduler.enqueue(level, chunk, ticks);
    }

    /** Chunks that barely accumulated inhabited time have nothing worth simulating and are skipped entirely. */
    private static boolean meetsInhabitedThreshold(LevelChunk chunk) {
        int minimum = MIN_INHABITED_TICKS.getAsInt();
        // A minimum of 0 turns the check off.
        return minimum <= 0 || chunk.getInhabitedTime() >= minimum;
    }

    private static long computeElapsedTicks(ServerLevel level, LevelChunk chunk) {
        long base;
        if (TIME_MODE.get() == Config.TimeMode.REAL_TIME) {
            Long lastMs = chunk.getExistingDataOrNull(ModAttachments.LAST_ACTIVE_REAL_TIME);
            if (lastMs == null) {
                // First contact with this chunk, or a freshly generated one. Nothing to catch up on, later
                // activations stamp the time and accumulate elapsed time from there.
                return 0L;
            }
            // One tick is 50 ms, so 60000 ms offline gives 1200 ticks. The floor at 0 covers a
            // wall clock set backwards.
            base = Math.max(0L, (System.currentTimeMillis() - lastMs) / 50L);
        } else {
            Long lastGameTime = chunk.getExistingDataOrNull(ModAttachments.LAST_ACTIVE_GAME_TIME);
            if (lastGameTime == null) {
                return 0L;
            }
            // The floor at 0 covers a stored game time ahead of the current one.
            base = Math.max(0L, level.getGameTime() - lastGameTime);
        }
        // Sleep jumps missed while inactive are added on top of the measured interval.
        return base + unclaimedSkippedTicks(level, chunk);
    }

    /** Sleep skipped while this chunk was inactive, which its stamps would otherwise make invisible. */
    private static long unclaimedSkippedTicks(ServerLevel level, LevelChunk chunk) {
        if (!SIMULATE_AFTER_SLEEPING.get()) {
            return 0L;
        }
        Long lastSeen = chunk.getExistingDataOrNull(ModAttachments.LAST_SEEN_SKIPPED_TICKS);
        if (lastSeen == null) {
            // New to us as well, so nothing was missed.
            return 0L;
        }
        // For example, a bank of 5000 with 3000 recorded at the last stamp gives 2000 unclaimed
        // ticks.
        return Math.max(0L, level.getData(ModAttachments.TOTAL_SKIPPED_TICKS) - lastSeen);
    }

    private static void stamp(LevelChunk chunk, ServerLevel level) {
        chunk.setData(ModAttachments.LAST_ACTIVE_GAME_TIME, level.getGameTime());
        chunk.setData(ModAttachments.LAST_ACTIVE_REAL_TIME, System.currentTimeMillis());
        // Recording the current bank means only jumps after this point are charged to the chunk.
        chunk.setData(ModAttachments.LAST_SEEN_SKIPPED_TICKS, level.getData(ModAttachments.TOTAL_SKIPPED_TICKS));
    }

    private static Set<Long> active(ServerLevel level) {
        // A concurrent set, matching the map that holds it.
        return ACTIVE_CHUNKS.computeIfAbsent(level.dimension(), dimension -> ConcurrentHashMap.newKeySet());
    }

    /** Returns the chunk only if it is already loaded, without loading it. */
    private static @Nullable LevelChunk chunkAt(ServerLevel level, long packedPos) {
        ChunkPos pos = ChunkPos.unpack(packedPos);
        return level.getChunkSource().getChunkNow(pos.x(), pos.z());
    }

    private static @Nullable LevelChunk resolveChunk(@Nullable ChunkHolder holder, ServerLevel level, long packedPos) {
        if (holder != null) {
            LevelChunk chunk = holder.getTickingChunk();
            if (chunk != null) {
                return chunk;
            }
        }
        return chunkAt(level, packedPos);
    }

    private static void clearAll() {
        PENDING.clear();
        ACTIVE_CHUNKS.clear();
        LAST_CLOCK.clear();
        ChunkSimScheduler.clear();
    }

    private static String describe(long ticks) {
        // 20 ticks per second, so 75000 ticks is 3750 s and is shown as "1h 2m".
        long seconds = ticks / 20;
        if (seconds < 60) {
            return seconds + "s";
        }
        if (seconds < 3600) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        }
        return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
    }

    /** A chunk identified by level and packed position. */
    private record PendingKey(ServerLevel level, long packedChunkPos) {
    }

    /**
     * @param active the latest known ticking state; only a change from the state in effect triggers work
     * @param cooldown ticks left before an activation is (re)attempted, waiting for a chunk to finish loading
     */
    private record PendingState(boolean active, int attempts, int cooldown) {
    }
}
