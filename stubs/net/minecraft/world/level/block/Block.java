// Stand-in for Minecraft's Block: a named block type, whether it occludes light, and its default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class Block {
    public static final int UPDATE_CLIENTS = 2;

    private final String name;
    private final boolean occludes;
    private final Holder<Block> holder = new Holder<>(this);
    private final BlockState defaultState;

    public Block(String name, boolean occludes, IntegerProperty... properties) {
        this.name = name;
        this.occludes = occludes;
        Map<IntegerProperty, Integer> values = new LinkedHashMap<>();
        for (IntegerProperty property : properties) {
            values.put(property, 0);
        }
        this.defaultState = new BlockState(this, values);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean canOcclude() {
        return occludes;
    }

    public Holder<Block> builtInRegistryHolder() {
        return holder;
    }

    /**
     * Gives minecraft: plus the given name, with the namespace fixed, unlike the game's Block,
     * which prints Block{id} from its registry key.
     */
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
