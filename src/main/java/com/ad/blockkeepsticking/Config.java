package com.ad.blockkeepsticking;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    public enum TimeMode {
        WORLD_TIME,
        REAL_TIME
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.EnumValue<TimeMode> TIME_MODE = BUILDER
            .comment(
                    "How elapsed time is measured for catch-up simulation.",
                    "WORLD_TIME: only advances while the world is running.",
                    "REAL_TIME: advances with wall-clock time, so progress also happens while offline.")
            .defineEnum("timeMode", TimeMode.WORLD_TIME);

    public static final ModConfigSpec.IntValue MIN_INHABITED_TICKS = BUILDER
            .comment(
                    "Chunks with less inhabited time than this are never simulated.",
                    "Keeps exploring new terrain cheap. 6000 ticks = 5 minutes. 0 always simulates.")
            .defineInRange("minInhabitedTicks", 6000, 0, 24000);

    public static final ModConfigSpec.IntValue LAZY_TAX_PERCENT = BUILDER
            .comment(
                    "Percentage of elapsed ticks discarded before simulating, for balance.",
                    "0 = full catch-up, 99 = almost none.")
            .defineInRange("lazyTaxPercent", 0, 0, 99);

    public static final ModConfigSpec.LongValue MAX_CATCH_UP_TICKS = BUILDER
            .comment(
                    "Upper bound on the elapsed time a single chunk may catch up on, in ticks.",
                    "Mainly useful with REAL_TIME, where returning to a world after months would",
                    "otherwise simulate an enormous span. 0 disables the cap.",
                    "1728000 ticks = 24 hours.")
            .defineInRange("maxCatchUpTicks", 0L, 0L, Long.MAX_VALUE);

    public static final ModConfigSpec.BooleanValue SIMULATE_AFTER_SLEEPING = BUILDER
            .comment("Also catch up loaded chunks when the world clock jumps forward, e.g. sleeping.")
            .define("simulateAfterSleeping", true);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_SIMULATIONS = BUILDER
            .comment(
                    "Simulations to switch off, by name. Anything not listed stays enabled.",
                    "Valid names: crops, stems, nether_wart, cocoa, sweet_berry_bush, sugar_cane,",
                    "cactus, saplings, farmland, furnaces, brewing_stands, animal_growth")
            .defineListAllowEmpty("disabledSimulations", List.of(), () -> "", o -> o instanceof String);

    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment("Log every chunk activation and the elapsed time computed for it.")
            .define("debugLogging", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private static Set<String> disabledCache;
    private static List<? extends String> disabledCacheSource;

    private Config() {
    }

    /**
     * Applies the cap first and the lazy tax afterwards.
     */
    public static long applyLimits(long ticks) {
        // With ticks 10000, a cap of 6000 and a 25% tax, this returns 6000 − 1500 = 4500.
        long capped = ticks;
        long max = MAX_CATCH_UP_TICKS.get();
        if (max > 0 && capped > max) {
            capped = max;
        }
        int tax = LAZY_TAX_PERCENT.getAsInt();
        if (tax > 0) {
            // The tax is at most 99 and the discarded share rounds down, so a positive input never
            // drops to zero here. For example, 10 ticks at 15% discards 1 and keeps 9.
            capped -= (capped * tax) / 100;
        }
        return capped;
    }

    public static boolean isEnabled(String name) {
        List<? extends String> configured = DISABLED_SIMULATIONS.get();
        // This is an identity check. The set is rebuilt only when the config hands out a different
        // list instance.
        if (configured != disabledCacheSource) {
            Set<String> rebuilt = new HashSet<>();
            for (String entry : configured) {
                rebuilt.add(entry.toLowerCase(Locale.ROOT).trim());
            }
            disabledCache = rebuilt;
            disabledCacheSource = configured;
        }
        // Stored names are lowercased and trimmed, but the argument is used as is. Callers must
        // pass it already in that form.
        return !disabledCache.contains(name);
    }
}
