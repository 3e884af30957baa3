// Stand-in for Minecraft's Registry: only the type that registry keys, tags and deferred registers name.
package net.minecraft.core;

public interface Registry<T> {
}
