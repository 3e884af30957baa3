// Stand-in for Minecraft's SugarCaneBlock: a sugar cane, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SugarCaneBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 15);

    public SugarCaneBlock(String name) {
        super(name, false, AGE);
    }
}
