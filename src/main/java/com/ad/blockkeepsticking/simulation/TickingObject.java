package com.ad.blockkeepsticking.simulation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A single piece of simulatable logic ("this object ticks").
 *
 * <p>A handler declares <em>what</em> it acts on through {@link #type()}, which decides how the
 * simulator dispatches it:</p>
 * <ul>
 *   <li>{@link net.minecraft.world.level.block.Block Block} — a plain block found by scanning
 *       the chunk (crops, plants, ...)</li>
 *   <li>{@link net.minecraft.world.level.block.entity.BlockEntity BlockEntity} — caught up by
 *       iterating the loaded chunk's block entities (furnaces, brewing stands, ...)</li>
 *   <li>{@link net.minecraft.world.entity.Entity Entity} — caught up by querying entities of
 *       that class in the chunk (animals, ...)</li>
 * </ul>
 *
 * <p>{@link #simulate} receives the offline {@code ticks} to catch up and reports whether
 * the world changed. Handlers are {@link com.ad.blockkeepsticking.Config#isEnabled gated} by
 * {@link #name()}, so each can be toggled in the config.</p>
 *
 * @param <T> the object kind this handler reacts to
 */
public interface TickingObject<T> {

    /** The object kind this logic acts on (a Block, a BlockEntity or an Entity class). */
    Class<T> type();

    /** Stable id for config and debug logs. */
    String name();

    /**
     * Applies the effect of being absent for {@code ticks} catch-up ticks.
     *
     * @param target the block, block entity or entity to update
     * @param ticks the catch-up window
     * @param level the level the catch-up runs in
     * @param state block state at {@code pos} for block-based targets, otherwise {@code null}
     * @param pos block position for block-based targets, otherwise {@code null}
     * @return {@code true} if the world changed (used only for debug logging)
     */
    boolean simulate(T target, long ticks, ServerLevel level, @Nullable BlockState state, @Nullable BlockPos pos);

    /**
     * Declaration order is the run order of block-entity handlers. A new constant's position
     * decides when it runs.
     */
    enum Phase {
        PRODUCER,
        MOVER
    }

    /** Ordering phase; block-entity handlers run producers before movers. */
    default Phase phase() {
        // Only block-entity handlers are sorted by phase. Block and entity handlers ignore it.
        return Phase.PRODUCER;
    }
}
