package com.ad.blockkeepsticking.simulation;

import com.ad.blockkeepsticking.ADBlockKeepsTicking;
import com.ad.blockkeepsticking.Config;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

/**
 * Runs the registered handlers over a chunk's elapsed window — the generic core that does not
 * know about any specific block, block entity or entity.
 *
 * <p>The block scan is split so it can be spread across server ticks by
 * {@link ChunkSimScheduler} without losing accuracy: chunk sections that hold no handler block
 * are skipped up front via {@link LevelChunkSection#maybeHas(Predicate)}, and a
 * {@link ScanCursor} resumes the scan across calls.</p>
 */
public final class WorldSimulator {

    /** Section edge length in blocks. */
    private static final int SECTION_SIZE = 16;
    /** Blocks in one chunk section. */
    private static final int CELLS_PER_SECTION = SECTION_SIZE * SECTION_SIZE * SECTION_SIZE;

    /** Matches any block that has a registered handler (used to cull whole sections). */
    private static final Predicate<BlockState> HAS_HANDLER = state -> SimulationRegistry.hasHandler(state.getBlock());

    private WorldSimulator() {}

    /**
     * Resumable scan position over a chunk's handler-bearing sections.
     *
     * <p>{@code sections} is fixed at creation; it lists only the chunk's sections that may
     * contain a handler block, highest section first. The cursor walks section → x → y → z.</p>
     */
    public static final class ScanCursor {
        /** Chunk section indices to scan, highest section first. */
        private final int[] sections;
        /**
         * Index into sections, not a chunk section index.
         */
        private int sectionIndex;
        /** Position within the current section (y counts down). */
        private int x;
        /**
         * The scan starts at the top of each section and moves down.
         */
        private int y = SECTION_SIZE - 1;
        private int z;
        /** Cells visited so far, used to spread the block work across server ticks. */
        private int cellsVisited;
        /**
         * Covers only the listed sections, so pacing ignores sections culled at creation.
         */
        private final int totalCells;
        private boolean done;
        /** Blocks changed so far, for debug logging. */
        int changes;

        private ScanCursor(int[] sections) {
            this.sections = sections;
            this.totalCells = sections.length * CELLS_PER_SECTION;
            // No candidate sections means nothing to scan, so the cursor starts finished.
            this.done = sections.length == 0;
        }

        public boolean done() {
            return done;
        }

        public int remainingCells() {
            return Math.max(0, totalCells - cellsVisited);
        }

        public int changes() {
            return changes;
        }
    }

    /**
     * Builds a cursor covering the chunk's non-empty sections that may hold a handler block,
     * as reported by {@link LevelChunkSection#maybeHas(Predicate)}.
     */
    public static ScanCursor createCursor(LevelChunk chunk) {
        // Section 0 is the lowest. The y computed during the scan assumes this.
        int sectionCount = chunk.getSections().length;
        int[] scratch = new int[sectionCount];
        int found = 0;
        // Highest section first.
        for (int section = sectionCount - 1; section >= 0; section--) {
            LevelChunkSection sec = chunk.getSection(section);
            if (sec == null || sec.hasOnlyAir()) {
                continue;
            }
            // A section rejected here is never scanned by this cursor, even if a handler block is
            // placed there later.
            if (sec.maybeHas(HAS_HANDLER)) {
                scratch[found++] = section;
            }
        }
        int[] sections = new int[found];
        // Trims the scratch array to the sections actually found.
        System.arraycopy(scratch, 0, sections, 0, found);
        return new ScanCursor(sections);
    }

    /**
     * Scans up to {@code maxCells} block positions from the cursor, dispatching the block
     * handlers at each non-air handler block and advancing the cursor. A call resumes where the
     * previous one stopped, so a job can be sliced across server ticks.
     */
    public static void simulateBlockSlice(LevelChunk chunk, long ticks, ScanCursor cursor, int maxCells) {
        if (cursor.done || maxCells <= 0) {
            return;
        }
        // Marking the cursor done lets the scheduler finish the job instead of retrying it.
        if (!(chunk.getLevel() instanceof ServerLevel level)) {
            cursor.done = true;
            return;
        }
        ChunkPos chunkPos = chunk.getPos();
        int originX = chunkPos.getMinBlockX();
        int originZ = chunkPos.getMinBlockZ();
        int bottomY = chunk.getMinY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int visited = 0;
        while (!cursor.done && visited < maxCells) {
            int sectionY = cursor.sections[cursor.sectionIndex];
            LevelChunkSection section = chunk.getSection(sectionY);
            // An emptied section is skipped whole, and advanceSection credits its cells to
            // progress.
            if (section == null || section.hasOnlyAir()) {
                // Section emptied since the cursor was built.
                advanceSection(cursor);
                continue;
            }

            BlockState state = section.getBlockState(cursor.x, cursor.y, cursor.z);
            // Every cell counts toward the quota, including air and non-handler blocks.
            cursor.cellsVisited++;
            visited++;
            if (!state.isAir()) {
                TickingObject<?> handler = SimulationRegistry.forBlock(state.getBlock());
                // Config is checked per cell, so toggling a handler takes effect mid-job.
                if (handler != SimulationRegistry.NO_MATCH && Config.isEnabled(handler.name())) {
                    // Example: bottomY -64, section 4, local y 15 gives -64 + 64 + 15 = 15.
                    pos.set(originX + cursor.x, bottomY + sectionY * SECTION_SIZE + cursor.y, originZ + cursor.z);
                    // pos is reused for every cell, so the handler gets an immutable copy it may
                    // keep.
                    if (run(handler, state.getBlock(), ticks, level, state, pos.immutable())) {
                        cursor.changes++;
                    }
                }
            }
            advanceCell(cursor);
        }
    }

    /** Dispatches the registered block-entity handlers over the chunk's block entities. */
    public static int simulateBlockEntities(LevelChunk chunk, long ticks) {
        if (!(chunk.getLevel() instanceof ServerLevel level)) {
            return 0;
        }
        int changes = 0;
        // Handlers form the outer loop, so every producer finishes across the whole chunk before
        // any mover runs.
        for (TickingObject<?> handler : SimulationRegistry.blockEntityHandlers()) {
            if (!Config.isEnabled(handler.name())) {
                continue;
            }
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity != null && handler.type().isInstance(blockEntity)
                        && run(handler, blockEntity, ticks, level, blockEntity.getBlockState(), blockEntity.getBlockPos())) {
                    changes++;
                }
            }
        }
        return changes;
    }

    /** Dispatches the registered entity handlers over the entities in the chunk's column. */
    public static int simulateEntities(LevelChunk chunk, long ticks) {
        if (!SimulationRegistry.hasEntityHandlers() || !(chunk.getLevel() instanceof ServerLevel level)) {
            return 0;
        }
        int changes = 0;
        ChunkPos chunkPos = chunk.getPos();
        // Spans the full world height of the column. Maximum bounds get +1 so the last block row
        // is inside the box.
        AABB box = new AABB(
                chunkPos.getMinBlockX(), level.getMinY(), chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX() + 1, level.getMaxY() + 1, chunkPos.getMaxBlockZ() + 1);
        for (TickingObject<?> handler : SimulationRegistry.entityHandlers()) {
            if (!Config.isEnabled(handler.name())) {
                continue;
            }
            // Valid because register routes only Entity subclasses into this list.
            @SuppressWarnings("unchecked")
            Class<? extends Entity> entityType = (Class<? extends Entity>) handler.type();
            // The box also catches entities overlapping from neighbouring chunks, so only entities
            // whose own chunk is this one are kept.
            for (Entity entity : level.getEntitiesOfClass(entityType, box, found -> chunkPos.equals(found.chunkPosition()))) {
                // Entity targets get null state and pos, as TickingObject#simulate allows.
                if (run(handler, entity, ticks, level, null, null)) {
                    changes++;
                }
            }
        }
        return changes;
    }

    /**
     * Runs one handler, isolating it so a single broken handler can't abort the catch-up.
     * Block, block-entity and entity matches guarantee the types, so the wildcard cast in
     * {@link SimulationRegistry#dispatch} is safe.
     */
    private static boolean run(TickingObject<?> handler, Object target, long ticks, ServerLevel level,
            BlockState state, BlockPos pos) {
        try {
            return SimulationRegistry.dispatch(handler, target, ticks, level, state, pos);
        } catch (RuntimeException e) {
            ADBlockKeepsTicking.LOGGER.error("Handler '{}' failed at {}", handler.name(), pos, e);
            return false;
        }
    }

    /** Steps the cursor to the next cell, crossing into the next section when one is exhausted. */
    private static void advanceCell(ScanCursor cursor) {
        // z changes fastest, then y downward, then x.
        cursor.z++;
        if (cursor.z < SECTION_SIZE) {
            return;
        }
        cursor.z = 0;
        cursor.y--;
        if (cursor.y >= 0) {
            return;
        }
        cursor.y = SECTION_SIZE - 1;
        cursor.x++;
        if (cursor.x < SECTION_SIZE) {
            return;
        }
        cursor.x = 0;
        advanceSection(cursor);
    }

    /** Moves to the next section, crediting skipped cells to the progress counter and finishing past the last. */
    private static void advanceSection(ScanCursor cursor) {
        // Skipped sections count toward progress so pacing reflects the whole chunk.
        int consumed = cursor.sectionIndex * CELLS_PER_SECTION;
        // max keeps cells already counted in a partly scanned section from counting twice. Leaving
        // index 1 at 5096 visited raises it to 8192.
        cursor.cellsVisited = Math.max(cursor.cellsVisited, consumed + CELLS_PER_SECTION);
        cursor.sectionIndex++;
        cursor.x = 0;
        cursor.y = SECTION_SIZE - 1;
        cursor.z = 0;
        if (cursor.sectionIndex >= cursor.sections.length) {
            cursor.done = true;
        }
    }
}
