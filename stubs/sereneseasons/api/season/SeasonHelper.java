// Stand-in for Serene Seasons' SeasonHelper: the season from the overworld clock, 24 days a season (its default).
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

public final class SeasonHelper {
    private static final long SEASON_TICKS = 24L * 24000L;

    private SeasonHelper() {
    }

    public static ISeasonState getSeasonState(Level level) {
        Season season = Season.values()[(int) (level.getOverworldClockTime() / SEASON_TICKS % Season.values().length)];
        return () -> season;
    }
}
