// Stand-in for Minecraft's SweetBerryBushBlock: a sweet berry bush, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    public static final int MAX_AGE = 3;

    public SweetBerryBushBlock(String name) {
        super(name, false, AGE);
    }
}
