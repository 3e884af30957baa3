// Stand-in for Minecraft's GameRules: the random tick speed, at its default.
package net.minecraft.world.level.gamerules;

public final class GameRules {
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);

    public <T> T get(GameRule<T> rule) {
        return rule.defaultValue();
    }
}
