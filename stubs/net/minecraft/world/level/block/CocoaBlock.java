// Stand-in for Minecraft's CocoaBlock: a cocoa pod, grown through its age property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CocoaBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 2);
    public static final int MAX_AGE = 2;

    public CocoaBlock(String name) {
        super(name, false, AGE);
    }
}
