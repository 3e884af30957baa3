package com.ad.blockkeepsticking;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The host's part for the tests: the mod loaded once into the stand-in server (as a client, so the config
 * screen is registered too), from a game directory whose config sets {@code minInhabitedTicks = 0}.
 */
final class TestHost {
    static final int TICKING = 31;
    static final int LOADED_NOT_TICKING = 33;
    /**
     * One Minecraft day in ticks.
     */
    static final int DAY = 24000;
    /** Covers the chunk loading, the tracker's retry and the catch-up spread. */
    static final int CATCH_UP = 40;

    static final Path GAME_DIR;
    static final ModContainer MOD;
    static final MinecraftServer SERVER = new MinecraftServer(0L);
    static final ServerLevel LEVEL = SERVER.overworld();

    /**
     * Every config value a test sets must be listed here, or restoreConfig would not put it back.
     */
    private static final List<ModConfigSpec.ConfigValue<?>> CONFIG = List.of(Config.TIME_MODE,
            Config.MIN_INHABITED_TICKS, Config.LAZY_TAX_PERCENT, Config.MAX_CATCH_UP_TICKS,
            Config.SIMULATE_AFTER_SLEEPING, Config.DISABLED_SIMULATIONS, Config.DEBUG_LOGGING);
    private static final Map<ModConfigSpec.ConfigValue<?>, Object> AS_LOADED;
    private static int nextChunk;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("adblockkeepsticking");
            Files.createDirectories(GAME_DIR.resolve("config/sereneseasons"));
            // minInhabitedTicks 0 lets a fresh chunk be caught up. LoadingTest checks that the
            // value was read.
            Files.writeString(GAME_DIR.resolve("config/adblockkeepsticking-common.toml"), "minInhabitedTicks = 0\n");
            FMLPaths.loadAbsolutePaths(GAME_DIR);
            // Loaded as a client so the config screen extension is registered.
            MOD = ModLoader.loadMods(Dist.CLIENT).get(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Snapshot taken after loading and before any test changes a value.
        AS_LOADED = CONFIG.stream().collect(Collectors.toMap(Function.identity(), ModConfigSpec.ConfigValue::get));
        SERVER.startServer();
    }

    private TestHost() {
    }

    /** Puts every config value back as the file gave it. */
    @SuppressWarnings("unchecked")
    static void restoreConfig() {
        AS_LOADED.forEach((value, loaded) -> ((ModConfigSpec.ConfigValue<Object>) value).set(loaded));
    }

    /** A chunk no other test has used, loaded at the ticket level given. */
    static ChunkPos newChunk(ServerLevel level, int ticketLevel) {
        // x rises by one and z stays 7, so consecutive calls give neighbouring chunks, which the
        // east chunk in HandlersTest relies on.
        ChunkPos pos = new ChunkPos(nextChunk++, 7);
        level.getChunkSource().addTicket(pos, ticketLevel);
        // Ticked so the chunk is loaded before blocks are placed in it.
        tick(CATCH_UP);
        return pos;
    }

    static ChunkPos newChunk(ServerLevel level) {
        return newChunk(level, TICKING);
    }

    static BlockPos at(ChunkPos chunk, int x, int y, int z) {
        return new BlockPos(chunk.getMinBlockX() + x, y, chunk.getMinBlockZ() + z);
    }

    static BlockPos place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return pos;
    }

    /** Wheat on moist farmland at x, 64, z of the chunk; returns the wheat's position. */
    static BlockPos wheat(ServerLevel level, ChunkPos chunk, int x, int z) {
        // Moisture 7 so the wheat has wet farmland to grow on.
        place(level, at(chunk, x, 64, z), Blocks.FARMLAND.defaultBlockState().setValue(FarmlandBlock.MOISTURE, 7));
        return place(level, at(chunk, x, 65, z), Blocks.WHEAT.defaultBlockState());
    }

    static AbstractFurnaceBlockEntity furnace(ServerLevel level, BlockPos pos, int cooked, int total) {
        AbstractFurnaceBlockEntity furnace = new AbstractFurnaceBlockEntity(pos, Blocks.FURNACE.defaultBlockState());
        furnace.litTimeRemaining = 1000;
        furnace.cookingTimer = cooked;
        furnace.cookingTotalTime = total;
        place(level, pos, furnace.getBlockState());
        level.setBlockEntity(furnace);
        return furnace;
    }

    static int age(BlockPos pos, IntegerProperty property) {
        return LEVEL.getBlockState(pos).getValue(property);
    }

    static int age(BlockPos crop) {
        return age(crop, CropBlock.AGE);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tickServer();
        }
    }

    static void leave(ServerLevel level, ChunkPos chunk) {
        // Only the TICKING ticket is removed, so another ticket on the chunk keeps it loaded.
        level.getChunkSource().removeTicket(chunk, TICKING);
    }

    static void enter(ServerLevel level, ChunkPos chunk) {
        level.getChunkSource().addTicket(chunk, TICKING);
    }

    /** Takes the chunk out of range for {@code ticks}, brings it back and runs its catch-up. */
    static void awayFor(ServerLevel level, ChunkPos chunk, int ticks) {
        leave(level, chunk);
        // This game time passes while the chunk is out of range.
        tick(ticks);
        enter(level, chunk);
        tick(CATCH_UP);
    }

    /** Moves the overworld clock forward, as everyone sleeping does. */
    static void jump(long ticks) {
        // Only the overworld clock is moved.
        SERVER.setOverworldClockTime(SERVER.getOverworldClockTime() + ticks);
    }

    static void restartServer() {
        SERVER.stopServer();
        SERVER.startServer();
    }
}
