// Stand-in for Minecraft's Biome: its temperature decides whether it is warm enough to rain.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private static final float RAIN_TEMPERATURE = 0.15F;
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public boolean warmEnoughToRain(BlockPos pos, int seaLevel) {
        return temperature >= RAIN_TEMPERATURE;
    }
}
