// Stand-in for Minecraft's IntegerProperty: a block state property with a range of whole values.
package net.minecraft.world.level.block.state.properties;

public final class IntegerProperty {
    private final String name;
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    public boolean isValid(int value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return name;
    }
}
