/*
 * Tests the gate each growth passes: another mod's CropGrowEvent listener can deny growth and sees
 * each growth that happens, and when Serene Seasons is marked loaded, its config files and tags on
 * blocks and biomes decide whether a crop grows at full speed, grows slower, is blocked or is
 * destroyed. Static listeners record positions through shared sets, and helpers write the compat's
 * config files, bind its tags and build biomes with a set temperature. After each test the compat
 * is unloaded, the tags are cleared, the plains biome is restored and the server restarts, so no
 * seasonal rule reaches the next test.
 */
package com.ad.blockkeepsticking;

import static com.ad.blockkeepsticking.TestHost.DAY;
import static com.ad.blockkeepsticking.TestHost.LEVEL;
import static com.ad.blockkeepsticking.TestHost.age;
import static com.ad.blockkeepsticking.TestHost.at;
import static com.ad.blockkeepsticking.TestHost.awayFor;
import static com.ad.blockkeepsticking.TestHost.newChunk;
import static com.ad.blockkeepsticking.TestHost.place;
import static com.ad.blockkeepsticking.TestHost.wheat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ad.blockkeepsticking.compat.SereneSeasonsCompat;
import com.ad.blockkeepsticking.simulation.GrowthGate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GrowthGateTest {
    /**
     * Positions whose growth the static listener denies; nothing clears it, so each test puts its
     * crops in a new chunk.
     */
    private static final Set<BlockPos> DENIED = ConcurrentHashMap.newKeySet();
    /**
     * Positions the post-growth listener saw grow; like the denied set, it is shared by every test
     * and never cleared.
     */
    private static final Set<BlockPos> GROWN = ConcurrentHashMap.newKeySet();
    /**
     * Every block a test here binds tags to, so the cleanup can unbind each of them.
     */
    private static final List<Block> TAGGED = List.of(Blocks.WHEAT, Blocks.COCOA, Blocks.NETHER_WART, Blocks.SUGAR_CANE, Blocks.GLASS);
    /**
     * The origin's biome, read once at class load, so tests that swap the level's biome can put it
     * back.
     */
    private static final Holder<Biome> PLAINS = LEVEL.getBiome(new BlockPos(0, 0, 0));
    /**
     * seasons.toml content that gives seasons to the overworld alone.
     */
    private static final String OVERWORLD_ONLY = "whitelisted_dimensions = [\"minecraft:overworld\"]\n";

    static {
        // Registered once for the whole class; a denied position gets DO_NOT_GROW, which the gate
        // must respect.
        NeoForge.EVENT_BUS.addListener(CropGrowEvent.Pre.class, event -> {
            if (DENIED.contains(event.getPos())) {
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
            }
        });
        NeoForge.EVENT_BUS.addListener(CropGrowEvent.Post.class, event -> GROWN.add(event.getPos()));
    }

    @AfterEach
    void withoutSereneSeasons() {
        // Binding an empty tag list removes the tags the test bound, and the restart comes after
        // the flag and tags are reset, as in the setup helper.
        ModList.get().setLoaded(SereneSeasonsCompat.MOD_ID, false);
        TAGGED.forEach(block -> block.builtInRegistryHolder().bindTags(List.of()));
        LEVEL.setBiome(PLAINS);
        TestHost.restartServer();
    }

    @Test
    void anotherModCanDenyGrowthAndSeesEachGrowth() {
        ChunkPos chunk = newChunk(LEVEL);
        BlockPos denied = wheat(LEVEL, chunk, 1, 1);
        BlockPos allowed = wheat(LEVEL, chunk, 3, 1);
        DENIED.add(denied);
        awayFor(LEVEL, chunk, DAY);
        // The denied wheat never grew and no post event was fired for it, while its neighbour grew
        // and was reported.
        assertEquals(0, age(denied));
        assertTrue(age(allowed) > 0);
        assertTrue(GROWN.contains(allowed));
        assertFalse(GROWN.contains(denied));
    }

    @Test
    void sereneSeasonsDecidesWhatGrowsAndWhatIsDestroyed() throws IOException {
        // Behaviour 2 with the clock at spring: the spring wheat grows, and the out-of-season
        // cocoa becomes air.
        sereneSeasons(2, OVERWORLD_ONLY);
        bind(Blocks.WHEAT, "spring_crops");
        bind(Blocks.COCOA, "autumn_crops");
        // The unbreakable tag keeps this out-of-season wart in place, but it still does not grow.
        bind(Blocks.NETHER_WART, "autumn_crops", "unbreakable_infertile_crops");
        bind(Blocks.GLASS, "greenhouse_glass");
        ChunkPos chunk = newChunk(LEVEL);
        BlockPos inSeason = wheat(LEVEL, chunk, 1, 1);
        BlockPos outOfSeason = place(LEVEL, at(chunk, 3, 65, 1), Blocks.COCOA.defaultBlockState());
        BlockPos greenhouse = place(LEVEL, at(chunk, 5, 65, 1), Blocks.COCOA.defaultBlockState());
        // Glass five blocks above is tagged as greenhouse glass and keeps this out-of-season cocoa
        // growing.
        place(LEVEL, greenhouse.offset(0, 5, 0), Blocks.GLASS.defaultBlockState());
        BlockPos underground = place(LEVEL, at(chunk, 7, 40, 1), Blocks.COCOA.defaultBlockState());
        // Stone above at y 40, below the underground fertility level of 48 written in the config,
        // keeps this cocoa growing as well.
        place(LEVEL, underground.above(), Blocks.STONE.defaultBlockState());
        BlockPos unbreakable = place(LEVEL, at(chunk, 9, 65, 1), Blocks.NETHER_WART.defaultBlockState());

        awayFor(LEVEL, chunk, DAY);
        assertTrue(age(inSeason) > 0);
        assertTrue(LEVEL.getBlockState(outOfSeason).isAir());
        assertTrue(age(greenhouse, CocoaBlock.AGE) > 0);
        assertTrue(age(underground, CocoaBlock.AGE) > 0);
        assertEquals(0, age(unbreakable, NetherWartBlock.AGE));
    }

    @Test
    void sereneSeasonsRulesByBehaviourBiomeAndDimension() throws IOException {
        BlockState spring = Blocks.WHEAT.defaultBlockState();
        BlockState autumn = Blocks.COCOA.defaultBlockState();
        BlockState summer = Blocks.NETHER_WART.defaultBlockState();
        BlockState winter = Blocks.SUGAR_CANE.defaultBlockState();
        bind(Blocks.WHEAT, "spring_crops");
        bind(Blocks.COCOA, "autumn_crops");
        bind(Blocks.NETHER_WART, "summer_crops");
        bind(Blocks.SUGAR_CANE, "winter_crops");
        BlockPos pos = new BlockPos(0, 65, 0);

        // Behaviour 0 lets an out-of-season crop grow only slowly.
        sereneSeasons(0, OVERWORLD_ONLY);
        int slow = 0;
        // 100 calls of 6 steps ask for 600 steps; about a sixth, 100, should pass, and the 50 to
        // 150 bounds leave room for chance.
        for (int i = 0; i < 100; i++) {
            slow += GrowthGate.apply(LEVEL, pos, autumn, 6).steps();
        }
        assertTrue(slow > 50 && slow < 150, "a sixth of 600 steps on average: " + slow);
        // The in-season spring crop keeps all 6 steps.
        assertEquals(6, GrowthGate.apply(LEVEL, pos, spring, 6).steps());

        sereneSeasons(1, OVERWORLD_ONLY);
        // Behaviour 1 blocks the out-of-season autumn crop outright.
        assertTrue(GrowthGate.apply(LEVEL, pos, autumn, 600).blocked());
        LEVEL.setBiome(biome(0.8F, "blacklisted_biomes"));
        // A blacklisted biome has no seasons, so the autumn crop is fertile in spring.
        assertTrue(fertile(autumn));
        LEVEL.setBiome(biome(0.8F, "infertile_biomes", "blacklisted_biomes"));
        // An infertile tag still rules the spring crop out, even in a blacklisted biome.
        assertFalse(fertile(spring));
        LEVEL.setBiome(biome(0.8F, "tropical_biomes"));
        assertTrue(fertile(summer));
        assertFalse(fertile(spring));
        // A biome at temperature -0.5 lets the winter crop grow and not the spring one.
        LEVEL.setBiome(biome(-0.5F));
        assertTrue(fertile(winter));
        assertFalse(fertile(spring));
        LEVEL.setBiome(PLAINS);

        // With only the nether given seasons, the overworld has none, so the autumn crop is
        // fertile there.
        sereneSeasons(1, "whitelisted_dimensions = [\"minecraft:the_nether\"]\n");
        assertTrue(fertile(autumn));
        sereneSeasons(1, "whitelisted_dimensions = []\n");
        // With an empty dimension list, the autumn crop is checked in the nether and still found
        // infertile.
        assertFalse(SereneSeasonsCompat.check(TestHost.SERVER.getLevel(Level.NETHER), pos, autumn).fertile());

        LEVEL.setBiome(biome(0.8F, "infertile_biomes"));
        ModList.get().setLoaded(SereneSeasonsCompat.MOD_ID, false);
        // The infertile biome stays, but with the compat unloaded and the server restarted, no
        // seasonal rule applies.
        TestHost.restartServer();
        assertTrue(fertile(spring), "no seasonal rule without Serene Seasons");
    }

    /** Installs Serene Seasons with these settings, and starts in spring. */
    private static void sereneSeasons(int outOfSeasonBehavior, String seasons) throws IOException {
        // Writes both config files, including out_of_season_crop_behavior and the underground
        // fertility level of 48, before marking the compat loaded, resetting the overworld clock
        // and restarting.
        Path dir = TestHost.GAME_DIR.resolve("config/sereneseasons");
        Files.writeString(dir.resolve("fertility.toml"), "seasonal_crops = true\nout_of_season_crop_behavior = "
                + outOfSeasonBehavior + "\nunderground_fertility_level = 48\n");
        Files.writeString(dir.resolve("seasons.toml"), seasons);
        ModList.get().setLoaded(SereneSeasonsCompat.MOD_ID, true);
        TestHost.SERVER.setOverworldClockTime(0);
        TestHost.restartServer();
    }

    private static boolean fertile(BlockState crop) {
        // Checks at the same fixed position as the tests' pos, in the level whose biome the tests
        // swap.
        return SereneSeasonsCompat.check(LEVEL, new BlockPos(0, 65, 0), crop).fertile();
    }

    private static void bind(Block block, String... tags) {
        // Replaces the block's tags with the named Serene Seasons tags.
        block.builtInRegistryHolder().bindTags(sereneSeasonsTags(Registries.BLOCK, tags));
    }

    private static Holder<Biome> biome(float temperature, String... tags) {
        // The temperature is the only biome value set, so a tag-free biome at -0.5 is enough to
        // act as a cold one.
        Holder<Biome> biome = new Holder<>(new Biome(temperature));
        biome.bindTags(sereneSeasonsTags(Registries.BIOME, tags));
        return biome;
    }

    private static <T> List<TagKey<T>> sereneSeasonsTags(ResourceKey<? extends Registry<T>> registry, String... tags) {
        // Each name becomes a tag under the Serene Seasons namespace in the given registry.
        return List.of(tags).stream()
                .map(tag -> TagKey.create(registry, Identifier.fromNamespaceAndPath(SereneSeasonsCompat.MOD_ID, tag)))
                .toList();
    }
}
