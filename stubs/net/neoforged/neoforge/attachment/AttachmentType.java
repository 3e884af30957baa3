// Stand-in for NeoForge's AttachmentType: the default value of a data attachment, and its codec when it is saved.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<T> {
    final Supplier<T> defaultValueSupplier;
    final @Nullable Codec<T> codec;

    private AttachmentType(Supplier<T> defaultValueSupplier, @Nullable Codec<T> codec) {
        this.defaultValueSupplier = defaultValueSupplier;
        this.codec = codec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier);
    }

    /**
     * Sets only a codec; NeoForge's builder also has other options, such as copyOnDeath.
     */
    public static final class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private @Nullable Codec<T> codec;

        private Builder(Supplier<T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValueSupplier, codec);
        }
    }
}
