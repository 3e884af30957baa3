// Stand-in for Minecraft's ServerLevel: blocks by position in the loaded chunks, sky light, rain, one biome,
// entities, block entities, game time and data attachments. World generation is not rebuilt: new chunks are air.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int SEA_LEVEL = 63;
    private static final int FULL_BRIGHTNESS = 15;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final GameRules gameRules = new GameRules();
    private final RandomSource random;
    private final List<Entity> entities = new ArrayList<>();
    private Holder<Biome> biome = new Holder<>(new Biome(0.8F));
    private boolean raining;
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        this.server = server;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.random = RandomSource.create(seed);
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getOverworldClockTime() {
        return server.getOverworldClockTime();
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        // In this stub an unloaded chunk reads as air, whereas Minecraft's getBlockState loads the
        // chunk instead.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos);
        // In this stub an unloaded chunk makes the write fail and the flags are ignored; Minecraft
        // loads the chunk and acts on the flags.
        if (chunk == null || pos.getY() < MIN_Y || pos.getY() > MAX_Y) {
            return false;
        }
        chunk.setBlockState(pos, state);
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored here, so nothing drops, unlike Minecraft, where true drops the
        // block's items.
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        LevelChunk chunk = chunkAt(blockEntity.getBlockPos());
        if (chunk != null) {
            chunk.getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
        }
    }

    private @Nullable LevelChunk chunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** True when no block that occludes light stands above. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= MAX_Y; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) {
                return false;
            }
        }
        return true;
    }

    public int getRawBrightness(BlockPos pos, int skyDarkening) {
        // Block light is never counted here, unlike in Minecraft's light engine.
        return canSeeSky(pos) ? Math.max(0, FULL_BRIGHTNESS - skyDarkening) : 0;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** The entities of the type whose bounding box overlaps the box, and that the filter accepts. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream()
                .filter(entity -> type.isInstance(entity) && box.intersects(entity.getBoundingBox()))
                .map(type::cast)
                .filter(filter)
                .toList();
    }

    /** Loads the chunks that are due and advances game time by one. */
    public void tick() {
        // Minecraft's level tick also runs random, scheduled, block entity and entity ticks, and
        // this stub runs none of them.
        chunkSource.tick();
        gameTime++;
    }
}
