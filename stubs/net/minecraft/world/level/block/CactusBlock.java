// Stand-in for Minecraft's CactusBlock: a cactus, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CactusBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 15);

    public CactusBlock(String name) {
        super(name, false, AGE);
    }
}
