// Stand-in for NeoForge's AttachmentHolder: the data attachments of a level or a chunk.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    /** The attachment's value, or its default, which is kept from then on. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> attachment = type.get();
        return (T) attachments.computeIfAbsent(attachment, key -> attachment.defaultValueSupplier.get());
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return (T) attachments.get(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments.put(type.get(), data);
    }

    /** Keeps the attachments that have a codec, as saving the holder and loading it again does. */
    public void reloadAttachments() {
        attachments.keySet().removeIf(type -> type.codec == null);
    }
}
