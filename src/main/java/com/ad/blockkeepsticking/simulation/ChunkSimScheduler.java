package com.ad.blockkeepsticking.simulation;

import com.ad.blockkeepsticking.ADBlockKeepsTicking;
import com.ad.blockkeepsticking.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Smoothed catch-up scheduler.
 *
 * <p>The whole elapsed window is handed to the handlers at once, so results are computed
 * for the full duration. Only the <em>scan</em> that finds affected blocks is spread over
 * a short window, so a catch-up does not scan and mutate every block of a chunk in a single
 * server tick. Block-entity and entity handling run once the block scan has finished.</p>
 */
public final class ChunkSimScheduler {

    /** Ticks the block scan is spread across. */
    private static final int SPREAD_TICKS = 20;
    /** Ticks a fresh job waits before it starts scanning. */
    private static final int START_DELAY_TICKS = 1;

    /**
     * One job per dimension and chunk. ConcurrentHashMap lets enqueue run while tick is iterating,
     * without a ConcurrentModificationException.
     */
    private static final Map<Long, Job> JOBS = new ConcurrentHashMap<>();

    private ChunkSimScheduler() {}

    /** Queues (or extends) a catch-up job for a chunk. */
    public static void enqueue(ServerLevel level, LevelChunk chunk, long ticks) {
        if (ticks <= 0) {
            return;
        }
        long key = key(level, chunk);
        JOBS.compute(key, (k, existing) -> {
            if (existing == null) {
                return new Job(chunk, ticks);
            }
            // A repeat request keeps the longer window rather than adding them: requests for 100
            // and 300 ticks give 300, not 400.
            existing.ticks = Math.max(existing.ticks, ticks);
            existing.chunk = chunk; // keep the most recent chunk reference
            return existing;
        });
    }

    /** Advances all pending jobs by one server tick. */
    public static void tick() {
        if (JOBS.isEmpty()) {
            return;
        }
        List<Long> finished = null;
        for (Map.Entry<Long, Job> entry : JOBS.entrySet()) {
            Job job = entry.getValue();
            boolean complete;
            try {
                complete = advance(job);
            } catch (RuntimeException e) {
                ADBlockKeepsTicking.LOGGER.error("Chunk catch-up job failed at {}", job.chunk.getPos(), e);
                complete = true;
            }
            if (complete) {
                if (finished == null) {
                    finished = new ArrayList<>();
                }
                finished.add(entry.getKey());
            }
        }
        if (finished != null) {
            finished.forEach(JOBS::remove);
        }
    }

    /** Drops all queued jobs. */
    public static void clear() {
        JOBS.clear();
    }

    /** Number of chunks currently catching up (for diagnostics). */
    public static int pendingJobs() {
        return JOBS.size();
    }

    /** Runs one tick of a job. Returns {@code true} once the job is finished. */
    private static boolean advance(Job job) {
        LevelChunk chunk = job.chunk;
        if (chunk.getLevel() == null) {
            // Chunk has no level any more; its catch-up can't be applied, so drop it.
            return true;
        }

        // A fresh job's first tick only spends the start delay; the cursor is built on the next
        // tick.
        if (job.startDelay > 0) {
            job.startDelay--;
            return false;
        }

        if (job.cursor == null) {
            job.cursor = WorldSimulator.createCursor(chunk);
        }

        // Each scanning tick takes an even share of the cells left. With 3 candidate sections
        // (12288 cells), the first tick leaves spreadRemaining at 19 and scans ceil(12288 / 20) =
        // 615 cells.
        job.spreadRemaining--;
        // On the 20th scanning tick the quota is unbounded, so a job lasts at most
        // START_DELAY_TICKS + SPREAD_TICKS = 21 ticks.
        boolean lastTick = job.spreadRemaining <= 0;

        // A cursor with no candidate sections starts done, so block-entity and entity handling run
        // on the first scanning tick.
        if (!job.cursor.done()) {
            int quota = lastTick
                    ? Integer.MAX_VALUE
                    : Math.max(1, ceilDiv(job.cursor.remainingCells(), job.spreadRemaining + 1));
            WorldSimulator.simulateBlockSlice(chunk, job.ticks, job.cursor, quota);
        }

        // Block-entity and entity handling once the block scan is done.
        if (job.cursor.done() && !job.postScanDone) {
            job.otherChanges += WorldSimulator.simulateBlockEntities(chunk, job.ticks);
            job.otherChanges += WorldSimulator.simulateEntities(chunk, job.ticks);
            job.postScanDone = true;
        }

        if (job.cursor.done() && job.postScanDone) {
            report(job);
            return true;
        }
        // Safety net: never let a job linger past its final tick.
        if (lastTick) {
            WorldSimulator.simulateBlockSlice(chunk, job.ticks, job.cursor, Integer.MAX_VALUE);
            if (!job.postScanDone) {
                job.otherChanges += WorldSimulator.simulateBlockEntities(chunk, job.ticks);
                job.otherChanges += WorldSimulator.simulateEntities(chunk, job.ticks);
            }
            report(job);
            return true;
        }
        return false;
    }

    private static void report(Job job) {
        if (!Config.DEBUG_LOGGING.get()) {
            return;
        }
        // Counts handler calls that reported a change, not distinct blocks.
        int total = job.cursor.changes() + job.otherChanges;
        if (total > 0) {
            ADBlockKeepsTicking.LOGGER.info(
                    "[catch-up] {} changed {} blocks/entities over {}t",
                    job.chunk.getPos(), total, job.ticks);
        }
    }

    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    private static long key(ServerLevel level, LevelChunk chunk) {
        // The dimension hash fills the upper half, so a repeat enqueue for the same chunk in the
        // same dimension merges into the existing job.
        return ((long) level.dimension().identifier().hashCode() << 32) ^ chunk.getPos().pack();
    }

    private static final class Job {
        private LevelChunk chunk;
        private long ticks;
        private int startDelay = START_DELAY_TICKS;
        private int spreadRemaining = SPREAD_TICKS;
        private WorldSimulator.ScanCursor cursor;
        private boolean postScanDone;
        private int otherChanges;

        private Job(LevelChunk chunk, long ticks) {
            this.chunk = chunk;
            this.ticks = ticks;
        }
    }
}
