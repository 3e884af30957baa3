// Stand-in for Minecraft's DimensionType: whether the dimension's time is fixed, as in the Nether.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasFixedTime) {
}
