package com.ad.blockkeepsticking;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The data the tracker keeps on chunks and levels. Each attachment is serialized, so a chunk's stamps and a
 * level's banked skip survive the chunk unloading and the server restarting.
 */
public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, ADBlockKeepsTicking.MODID);

    /** Game time a chunk was last seen active. */
    public static final Supplier<AttachmentType<Long>> LAST_ACTIVE_GAME_TIME = longAttachment("last_active_game_time");
    /** Wall-clock time, in milliseconds, a chunk was last seen active. */
    public static final Supplier<AttachmentType<Long>> LAST_ACTIVE_REAL_TIME = longAttachment("last_active_real_time");
    /** The level's banked skip as it stood when a chunk was last stamped. */
    public static final Supplier<AttachmentType<Long>> LAST_SEEN_SKIPPED_TICKS = longAttachment("last_seen_skipped_ticks");
    /** All the ticks a level's clock has jumped forward, banked on the level. */
    public static final Supplier<AttachmentType<Long>> TOTAL_SKIPPED_TICKS = longAttachment("total_skipped_ticks");

    private ModAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    private static Supplier<AttachmentType<Long>> longAttachment(String name) {
        return ATTACHMENT_TYPES.register(name, () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());
    }
}
