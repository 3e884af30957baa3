package com.ad.blockkeepsticking.compat;

import com.ad.blockkeepsticking.ADBlockKeepsTicking;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * Reads Serene Seasons' own fertility configuration so simulated growth obeys the player's
 * chosen rules (seasonal crops, out-of-season behaviour and dimension whitelist).
 */
public final class SereneSeasonsCompat {

    public static final String MOD_ID = "sereneseasons";

    /**
     * Serene Seasons' {@code out_of_season_crop_behavior}: how a planted crop responds when its
     * season is not the current one.
     */
    public enum OutOfSeasonBehavior {
        /** Grows at a reduced rate. */
        GROW_SLOWLY,
        /** Cannot grow at all this season. */
        NO_GROWTH,
        /** The crop is destroyed. */
        DESTROY
    }

    /**
     * How one crop should be treated for the ticks being simulated.
     *
     * @param fertile  whether it is in season
     * @param behavior what to do if it is not ({@code GROW_SLOWLY} when {@code fertile})
     */
    public record Verdict(boolean fertile, OutOfSeasonBehavior behavior) {
        /**
         * @return the current growth speed
         */
        public double growthMultiplier() {
            // A fertile verdict always grows at full speed, whatever its behaviour field holds.
            if (fertile) {
                return 1.0;
            }
            // Out of season, GROW_SLOWLY keeps one sixth of the speed, so 60 raw steps become 10.
            // NO_GROWTH and DESTROY both give 0.
            return behavior == OutOfSeasonBehavior.GROW_SLOWLY ? SLOW_GROWTH_MULTIPLIER : 0.0;
        }
    }

    /**
     * Shared by every exempt or in-season crop. Its behaviour is never read, because fertile is
     * true.
     */
    private static final Verdict ALWAYS_FERTILE =
            new Verdict(true, OutOfSeasonBehavior.GROW_SLOWLY);

    private static final TagKey<Block> SPRING_CROPS = blockTag("spring_crops");
    private static final TagKey<Block> SUMMER_CROPS = blockTag("summer_crops");
    private static final TagKey<Block> AUTUMN_CROPS = blockTag("autumn_crops");
    private static final TagKey<Block> WINTER_CROPS = blockTag("winter_crops");
    private static final TagKey<Block> GREENHOUSE_GLASS = blockTag("greenhouse_glass");
    private static final TagKey<Block> UNBREAKABLE_INFERTILE_CROPS =
            blockTag("unbreakable_infertile_crops");

    private static final TagKey<Biome> BLACKLISTED_BIOMES = biomeTag("blacklisted_biomes");
    private static final TagKey<Biome> INFERTILE_BIOMES = biomeTag("infertile_biomes");
    private static final TagKey<Biome> TROPICAL_BIOMES = biomeTag("tropical_biomes");

    /** How many blocks above a crop are scanned for greenhouse glass. */
    private static final int GREENHOUSE_SCAN_HEIGHT = 16;
    /** Growth speed of an out-of-season crop under {@code GROW_SLOWLY}. */
    private static final double SLOW_GROWTH_MULTIPLIER = 1.0 / 6.0;

    /**
     * Boxed so that null means "not checked yet". reset() sets it back to null, so ModList is
     * asked again.
     */
    private static @Nullable Boolean loaded;
    private static @Nullable SeasonAccessor seasonAccessor;
    private static @Nullable FertilitySettings settings;

    private SereneSeasonsCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded(MOD_ID);
        }
        return loaded;
    }

    /** Whether {@code state} is one of Serene Seasons' seasonal crops. */
    public static boolean isSeasonalCrop(BlockState state) {
        return state.is(SPRING_CROPS)
                || state.is(SUMMER_CROPS)
                || state.is(AUTUMN_CROPS)
                || state.is(WINTER_CROPS);
    }

    /**
     * Whether an out-of-season crop may be destroyed. Crops tagged
     * {@code unbreakable_infertile_crops} are never destroyed.
     *
     * @param state the crop's current state
     * @return whether the crop may be destroyed
     */
    public static boolean isDestroyable(BlockState state) {
        return !state.is(UNBREAKABLE_INFERTILE_CROPS);
    }

    /**
     * Decides how a crop should be treated given the conditions around it.
     *
     * <p>Crops underground below the fertility cut-off, crops under greenhouse glass, crops in a
     * blacklisted biome and crops in a dimension that is not whitelisted count as always
     * fertile.</p>
     *
     * @param level the server level the crop belongs to
     * @param pos   the crop's position
     * @param state the crop's current state
     */
    public static Verdict check(ServerLevel level, BlockPos pos, BlockState state) {
        // Without Serene Seasons, or for a block outside its four season tags, growth is never
        // limited.
        if (!isLoaded() || !isSeasonalCrop(state)) {
            return ALWAYS_FERTILE;
        }

        FertilitySettings cfg = settings();
        if (!cfg.seasonalCrops()) {
            return ALWAYS_FERTILE;
        }

        // Every infertile return below carries the configured out-of-season behaviour.
        Verdict infertile = new Verdict(false, cfg.behavior());

        // The underground exemption needs both conditions: below the configured level and no view
        // of the sky. With the default 48, a crop at y=40 in a cave is exempt, but one at y=40
        // under open sky is not.
        if (pos.getY() < cfg.undergroundFertilityLevel() && !level.canSeeSky(pos)) {
            return ALWAYS_FERTILE;
        }
        // Glass is checked before any biome test, so it overrides even an infertile biome.
        if (hasGreenhouseGlassAbove(level, pos)) {
            return ALWAYS_FERTILE;
        }

        Holder<Biome> biome = level.getBiome(pos);
        // This comes before the blacklist and dimension tests, so a biome tagged infertile stays
        // infertile even when blacklisted or in a dimension off the whitelist.
        if (biome.is(INFERTILE_BIOMES)) {
            return infertile;
        }
        if (biome.is(BLACKLISTED_BIOMES) || !cfg.isDimensionWhitelisted(level)) {
            return ALWAYS_FERTILE;
        }

        // Tropical biomes ignore the calendar. Only summer crops grow there, in any season.
        if (biome.is(TROPICAL_BIOMES)) {
            return state.is(SUMMER_CROPS) ? ALWAYS_FERTILE : infertile;
        }
        // Where it is too cold to rain at this position, the calendar is ignored as well. Only
        // winter crops grow.
        if (!biome.value().warmEnoughToRain(pos, level.getSeaLevel())) {
            return state.is(WINTER_CROPS) ? ALWAYS_FERTILE : infertile;
        }

        // If the season cannot be read, growth is left unrestricted.
        String season = currentSeason(level);
        if (season == null) {
            return ALWAYS_FERTILE;
        }
        // Names arrive upper-cased from seasonName. An unrecognised name counts as in season. A
        // crop carrying several season tags is fertile in each of those seasons.
        boolean inSeason = switch (season) {
            case "SPRING" -> state.is(SPRING_CROPS);
            case "SUMMER" -> state.is(SUMMER_CROPS);
            case "AUTUMN", "FALL" -> state.is(AUTUMN_CROPS);
            case "WINTER" -> state.is(WINTER_CROPS);
            default -> true;
        };
        return inSeason ? ALWAYS_FERTILE : infertile;
    }

    /** Whether any greenhouse glass sits directly above the crop, within the scan height. */
    private static boolean hasGreenhouseGlassAbove(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Checks the 16 blocks from one above the crop upward. Blocks in between do not stop the
        // scan.
        for (int dy = 1; dy <= GREENHOUSE_SCAN_HEIGHT; dy++) {
            cursor.set(pos.getX(), pos.getY() + dy, pos.getZ());
            if (level.getBlockState(cursor).is(GREENHOUSE_GLASS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The season name ("SPRING", …) as an upper-case string, or {@code null} when it cannot be
     * read.
     */
    private static @Nullable String currentSeason(ServerLevel level) {
        SeasonAccessor accessor = accessor();
        return accessor == null ? null : accessor.seasonName(level);
    }

    private static @Nullable SeasonAccessor accessor() {
        if (seasonAccessor == null) {
            // Created once and cached even when unusable. A failed lookup is therefore not
            // retried, and its warning not repeated, until reset().
            seasonAccessor = SeasonAccessor.create();
        }
        return seasonAccessor.usable() ? seasonAccessor : null;
    }

    /** The fertility configuration, loaded from {@code config/sereneseasons/} on first use. */
    static FertilitySettings settings() {
        if (settings == null) {
            settings = FertilitySettings.load();
        }
        return settings;
    }

    /** Clears cached state so config—or the loaded flag—is re-read next time. */
    public static void reset() {
        loaded = null;
        seasonAccessor = null;
        settings = null;
    }

    private static TagKey<Block> blockTag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(MOD_ID, path));
    }

    private static TagKey<Biome> biomeTag(String path) {
        return TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath(MOD_ID, path));
    }

    /**
     * Reaches the current season through Serene Seasons' own API. Resolved reflectively so the
     * mod stays entirely optional.
     */
    private static final class SeasonAccessor {
        private final @Nullable Method getSeasonState;
        private final @Nullable Method getSeason;

        private SeasonAccessor(@Nullable Method getSeasonState, @Nullable Method getSeason) {
            this.getSeasonState = getSeasonState;
            this.getSeason = getSeason;
        }

        static SeasonAccessor create() {
            if (!isLoaded()) {
                // An accessor with no methods reports usable() as false.
                return new SeasonAccessor(null, null);
            }
            try {
                // The classes are looked up by name so this class loads without Serene Seasons.
                // LinkageError is caught as well, because a class can be found and still fail to
                // link.
                Class<?> helper = Class.forName("sereneseasons.api.season.SeasonHelper");
                Class<?> stateType = Class.forName("sereneseasons.api.season.ISeasonState");
                Method stateMethod = helper.getMethod("getSeasonState", Level.class);
                Method seasonMethod = stateType.getMethod("getSeason");
                ADBlockKeepsTicking.LOGGER
                        .info("Serene Seasons detected; catch-up will respect crop fertility");
                return new SeasonAccessor(stateMethod, seasonMethod);
            } catch (ReflectiveOperationException | LinkageError e) {
                ADBlockKeepsTicking.LOGGER.warn(
                        "Serene Seasons is installed but its season API could not be read ({}). "
                                + "Catch-up will not apply seasonal limits.",
                        e.toString());
                return new SeasonAccessor(null, null);
            }
        }

        boolean usable() {
            return getSeasonState != null && getSeason != null;
        }

        @Nullable String seasonName(ServerLevel level) {
            try {
                // getSeasonState is static, hence the null receiver. Any failure returns null, and
                // check() then treats the crop as fertile.
                Object state = getSeasonState.invoke(null, level);
                if (state == null) {
                    return null;
                }
                Object season = getSeason.invoke(state);
                // Upper-cased with Locale.ROOT so the season names in check() match on any server
                // locale.
                return season == null ? null : season.toString().toUpperCase(Locale.ROOT);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }

    /**
     * The subset of Serene Seasons' fertility config this mod cares about, read from the same
     * files the mod itself writes.
     */
    record FertilitySettings(
            boolean seasonalCrops,
            OutOfSeasonBehavior behavior,
            int undergroundFertilityLevel,
            List<String> whitelistedDimensions
    ) {
        /**
         * Used when the mod is absent, and key by key when a key is missing from its file.
         */
        private static final FertilitySettings DEFAULTS = new FertilitySettings(
                true, OutOfSeasonBehavior.GROW_SLOWLY, 48, List.of("minecraft:overworld"));

        /**
         * An <em>empty</em> dimension whitelist counts as "every dimension".
         */
        boolean isDimensionWhitelisted(ServerLevel level) {
            // Identifiers take the form "namespace:path", e.g. "minecraft:overworld", matching the
            // whitelist entries.
            String id = level.dimension().identifier().toString();
            return whitelistedDimensions.isEmpty() || whitelistedDimensions.contains(id);
        }

        static FertilitySettings load() {
            if (!isLoaded()) {
                return DEFAULTS;
            }
            Path dir = FMLPaths.CONFIGDIR.get().resolve("sereneseasons");
            // A missing or unreadable file reads as "", so every key in it falls back to its
            // default.
            String fertility = read(dir.resolve("fertility.toml"));
            String seasons = read(dir.resolve("seasons.toml"));

            boolean seasonalCrops = bool(fertility, "seasonal_crops", DEFAULTS.seasonalCrops());
            // The behaviour is stored as a number: 1 means NO_GROWTH, 2 means DESTROY, and 0, a
            // missing key or any other value means GROW_SLOWLY.
            var behavior = switch (integer(fertility, "out_of_season_crop_behavior", 0)) {
                case 1 -> OutOfSeasonBehavior.NO_GROWTH;
                case 2 -> OutOfSeasonBehavior.DESTROY;
                default -> OutOfSeasonBehavior.GROW_SLOWLY;
            };
            int underground = integer(fertility,
                    "underground_fertility_level", DEFAULTS.undergroundFertilityLevel());
            List<String> dimensions = stringList(seasons,
                    "whitelisted_dimensions", DEFAULTS.whitelistedDimensions());

            var loaded = new FertilitySettings(seasonalCrops, behavior, underground, dimensions);
            ADBlockKeepsTicking.LOGGER.info("Read Serene Seasons fertility settings: {}", loaded);
            return loaded;
        }

        private static String read(Path path) {
            try {
                return Files.exists(path) ? Files.readString(path, StandardCharsets.UTF_8) : "";
            } catch (IOException e) {
                ADBlockKeepsTicking.LOGGER.warn("Could not read {}: {}", path, e.toString());
                return "";
            }
        }

        private static boolean bool(String source, String key, boolean fallback) {
            String raw = scalar(source, key);
            // Any text other than "true" (in any case) reads as false, not as the fallback.
            return raw == null ? fallback : Boolean.parseBoolean(raw);
        }

        private static int integer(String source, String key, int fallback) {
            String raw = scalar(source, key);
            if (raw == null) {
                return fallback;
            }
            try {
                // A value that is not a plain integer falls back.
                return Integer.parseInt(raw.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static @Nullable String scalar(String source, String key) {
            // The first line anywhere in the file whose key matches wins, whatever TOML table it
            // sits under. The value is the rest of that line with every double quote removed, so
            // `seasonal_crops = true` gives "true".
            Matcher m = Pattern.compile(
                    "^\\s*" + Pattern.quote(key) + "\\s*=\\s*(.+?)\\s*$", Pattern.MULTILINE)
                    .matcher(source);
            return m.find() ? m.group(1).replace("\"", "").trim() : null;
        }

        private static List<String> stringList(String source, String key, List<String> fallback) {
            // The array may span lines and ends at the first ']'. Entries are split on commas,
            // stripped of quotes, and blanks are dropped. So `["minecraft:overworld", ]` gives one
            // entry, and `[]` gives an empty list, meaning every dimension.
            Matcher m = Pattern.compile(
                    "^\\s*" + Pattern.quote(key) + "\\s*=\\s*\\[(.*?)\\]",
                    Pattern.MULTILINE | Pattern.DOTALL).matcher(source);
            if (!m.find()) {
                return fallback;
            }
            return Pattern.compile(",")
                    .splitAsStream(m.group(1))
                    .map(s -> s.replace("\"", "").trim())
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
    }
}
