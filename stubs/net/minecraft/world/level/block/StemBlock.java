// Stand-in for Minecraft's StemBlock: a pumpkin or melon stem, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StemBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    public static final int MAX_AGE = 7;

    public StemBlock(String name) {
        super(name, false, AGE);
    }
}
