/*
 * Sorts the built-in handlers into block, block-entity and entity lists by the class each one's
 * type() names, then answers lookups from the scanner. A block lookup walks the block list in
 * registration order, takes the first handler whose type the block is an instance of, and caches
 * that answer, or the NO_MATCH sentinel, per block. All state is static and filled once by
 * bootstrap(), which must run before any lookup, because a miss is cached and never recomputed.
 */
package com.ad.blockkeepsticking.simulation;

import com.ad.blockkeepsticking.ADBlockKeepsTicking;
import com.ad.blockkeepsticking.handlers.AgeableMobHandler;
import com.ad.blockkeepsticking.handlers.BrewingStandHandler;
import com.ad.blockkeepsticking.handlers.CactusHandler;
import com.ad.blockkeepsticking.handlers.CocoaHandler;
import com.ad.blockkeepsticking.handlers.CropHandler;
import com.ad.blockkeepsticking.handlers.FarmlandHandler;
import com.ad.blockkeepsticking.handlers.FurnaceHandler;
import com.ad.blockkeepsticking.handlers.NetherWartHandler;
import com.ad.blockkeepsticking.handlers.SaplingHandler;
import com.ad.blockkeepsticking.handlers.StemHandler;
import com.ad.blockkeepsticking.handlers.SugarCaneHandler;
import com.ad.blockkeepsticking.handlers.SweetBerryHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Central registry of {@link TickingObject}s. It splits handlers by what they act on and
 * matches blocks to their handler quickly (cached). Bootstrapped once.
 */
public final class SimulationRegistry {

    /**
     * Filled only inside bootstrap(); the accessors below return these live lists, not copies.
     */
    private static final List<TickingObject<?>> BLOCK_HANDLERS = new ArrayList<>();
    private static final List<TickingObject<?>> BLOCK_ENTITY_HANDLERS = new ArrayList<>();
    private static final List<TickingObject<?>> ENTITY_HANDLERS = new ArrayList<>();

    /** Sentinel for blocks without a handler. */
    static final TickingObject<?> NO_MATCH = new NoMatch();
    /** Per-block cache of the matching handler; {@link #NO_MATCH} when none. */
    private static final Map<Block, TickingObject<?>> BLOCK_CACHE = new ConcurrentHashMap<>();

    /**
     * Read and written only inside the synchronized bootstrap().
     */
    private static boolean bootstrapped;

    private SimulationRegistry() {}

    /** Registers the built-in handlers. Does nothing after the first call. */
    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        // Set before registering, so a later call returns at once even if a register call threw
        // partway.
        bootstrapped = true;

        // Order matters: forBlock returns the earliest matching block handler, so when a block is
        // an instance of several registered types, the one registered first wins.
        register(new CropHandler());
        register(new StemHandler());
        register(new NetherWartHandler());
        register(new CocoaHandler());
        register(new SweetBerryHandler());
        register(new SugarCaneHandler());
        register(new CactusHandler());
        register(new SaplingHandler());
        register(new FarmlandHandler());
        register(new FurnaceHandler());
        register(new BrewingStandHandler());
        register(new AgeableMobHandler());

        // Comparing an enum uses its declaration order, so PRODUCER handlers come before MOVER
        // ones; List.sort is stable, so registration order is kept within each phase.
        BLOCK_ENTITY_HANDLERS.sort(Comparator.comparing(TickingObject::phase));
        ADBlockKeepsTicking.LOGGER.info("Registered {} block, {} block entity and {} entity handlers",
                BLOCK_HANDLERS.size(), BLOCK_ENTITY_HANDLERS.size(), ENTITY_HANDLERS.size());
    }

    /** Adds a handler, routed to the right list by its {@link TickingObject#type()}. */
    private static void register(TickingObject<?> handler) {
        Class<?> type = handler.type();
        // Block is tested first, then BlockEntity, then Entity; a type that fits none is logged
        // and left out of every list.
        if (Block.class.isAssignableFrom(type)) {
            BLOCK_HANDLERS.add(handler);
        } else if (BlockEntity.class.isAssignableFrom(type)) {
            BLOCK_ENTITY_HANDLERS.add(handler);
        } else if (Entity.class.isAssignableFrom(type)) {
            ENTITY_HANDLERS.add(handler);
        } else {
            ADBlockKeepsTicking.LOGGER.warn("Handler {} has unsupported type {}", handler.name(), type);
        }
    }

    public static List<TickingObject<?>> blockEntityHandlers() {
        return BLOCK_ENTITY_HANDLERS;
    }

    public static List<TickingObject<?>> entityHandlers() {
        return ENTITY_HANDLERS;
    }

    public static boolean hasEntityHandlers() {
        return !ENTITY_HANDLERS.isEmpty();
    }

    /** Finds the first block handler matching the block, or {@link #NO_MATCH}. */
    public static TickingObject<?> forBlock(Block block) {
        // ConcurrentHashMap holds no null values, so null here means the block was never looked
        // up.
        TickingObject<?> cached = BLOCK_CACHE.get(block);
        if (cached != null) {
            return cached;
        }
        // Stays NO_MATCH when the loop finds nothing, for example when the block list is still
        // empty.
        TickingObject<?> match = NO_MATCH;
        for (TickingObject<?> handler : BLOCK_HANDLERS) {
            if (handler.type().isInstance(block)) {
                match = handler;
                break;
            }
        }
        // Misses are stored too, so a block without a handler costs one map lookup after its first
        // scan.
        BLOCK_CACHE.put(block, match);
        return match;
    }

    public static boolean hasHandler(Block block) {
        return forBlock(block) != NO_MATCH;
    }

    /** Runs a handler against a typed target, hiding the wildcard cast. */
    @SuppressWarnings("unchecked")
    public static <T> boolean dispatch(TickingObject<T> handler, Object target,
            long ticks, ServerLevel level, @Nullable BlockState state, @Nullable BlockPos pos) {
        // The cast is erased and checks nothing; callers must pass a target of the handler's type,
        // or the mismatch only fails inside simulate.
        return handler.simulate((T) target, ticks, level, state, pos);
    }

    private static final class NoMatch implements TickingObject<Void> {
        @Override
        public Class<Void> type() {
            // No block, block entity or entity is an instance of Void, so the sentinel matches
            // nothing if it is ever tested by type.
            return Void.class;
        }

        @Override
        public String name() {
            return "";
        }

        @Override
        public boolean simulate(Void target, long ticks, ServerLevel level,
                @Nullable BlockState state, @Nullable BlockPos pos) {
            // Reports no change, so dispatching the sentinel adds nothing to change counts.
            return false;
        }
    }
}
