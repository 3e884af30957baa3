// Stand-in for Minecraft's Holder: a registered value and the tags bound to it (a data pack does that in the game).
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Holder<T> {
    private final T value;
    private Set<TagKey<T>> tags = Set.of();

    public Holder(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }

    public void bindTags(Collection<TagKey<T>> tags) {
        this.tags = Set.copyOf(tags);
    }
}
