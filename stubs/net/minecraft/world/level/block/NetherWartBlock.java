// Stand-in for Minecraft's NetherWartBlock: a nether wart, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    public static final int MAX_AGE = 3;

    public NetherWartBlock(String name) {
        super(name, false, AGE);
    }
}
