// The start: does the host's part and no more. Loads the mod into the stand-in server, lays out one farm chunk,
// keeps it in range until inhabited, lets a game day pass with it out of range, brings it back and prints the
// chunk before and after its catch-up. The config is read from config/adblockkeepsticking-common.toml.
package example;

import com.ad.blockkeepsticking.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class FarmChunkExample {
    private static final ChunkPos FARM = new ChunkPos(0, 0);
    /** A player's ticket level: the chunk ticks. */
    private static final int TICKING = 31;
    private static final int GAME_DAY = 24000;
    /** Covers the chunk loading, the tracker's retry and the catch-up spread over 20 ticks. */
    private static final int CATCH_UP_TICKS = 60;

    private FarmChunkExample() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.loadMods(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(0L);
        server.startServer();
        ServerLevel level = server.overworld();

        level.getChunkSource().addTicket(FARM, TICKING);
        tick(server, 5);
        Map<String, BlockPos> farm = layOut(level);
        AbstractFurnaceBlockEntity furnace = new AbstractFurnaceBlockEntity(new BlockPos(0, 65, 4), Blocks.FURNACE.defaultBlockState());
        furnace.litTimeRemaining = 1600;
        furnace.cookingTimer = 50;
        furnace.cookingTotalTime = 200;
        level.setBlock(furnace.getBlockPos(), furnace.getBlockState(), Block.UPDATE_CLIENTS);
        level.setBlockEntity(furnace);
        BrewingStandBlockEntity stand = new BrewingStandBlockEntity(new BlockPos(2, 65, 4), Blocks.BREWING_STAND.defaultBlockState());
        stand.brewTime = 400;
        level.setBlock(stand.getBlockPos(), stand.getBlockState(), Block.UPDATE_CLIENTS);
        level.setBlockEntity(stand);
        AgeableMob calf = new AgeableMob();
        calf.setPos(8.5, 65, 8.5);
        calf.setAge(-GAME_DAY);
        level.addFreshEntity(calf);

        tick(server, Config.MIN_INHABITED_TICKS.getAsInt());
        print("Before (inhabited " + level.getChunkSource().getChunkNow(FARM.x(), FARM.z()).getInhabitedTime() + " ticks)",
                level, farm, furnace, stand, calf);

        level.getChunkSource().removeTicket(FARM, TICKING);
        tick(server, GAME_DAY);
        level.getChunkSource().addTicket(FARM, TICKING);
        tick(server, CATCH_UP_TICKS);
        print("After a game day out of range", level, farm, furnace, stand, calf);
        server.stopServer();
    }

    private static Map<String, BlockPos> layOut(ServerLevel level) {
        Map<String, BlockPos> farm = new LinkedHashMap<>();
        place(level, new BlockPos(0, 64, 0), Blocks.WATER.defaultBlockState());
        BlockState moist = Blocks.FARMLAND.defaultBlockState().setValue(FarmlandBlock.MOISTURE, FarmlandBlock.MAX_MOISTURE);
        farm.put("wheat on moist farmland", place(level, new BlockPos(1, 64, 0), moist));
        place(level, new BlockPos(1, 65, 0), Blocks.WHEAT.defaultBlockState());
        farm.put("pumpkin stem on moist farmland", place(level, new BlockPos(2, 64, 0), moist));
        place(level, new BlockPos(2, 65, 0), Blocks.PUMPKIN_STEM.defaultBlockState());
        farm.put("nether wart", place(level, new BlockPos(4, 65, 0), Blocks.NETHER_WART.defaultBlockState()));
        place(level, new BlockPos(6, 65, 1), Blocks.OAK_LOG.defaultBlockState());
        farm.put("cocoa", place(level, new BlockPos(6, 65, 0), Blocks.COCOA.defaultBlockState()));
        farm.put("sweet berry bush", place(level, new BlockPos(8, 65, 0), Blocks.SWEET_BERRY_BUSH.defaultBlockState()));
        farm.put("sugar cane", place(level, new BlockPos(10, 65, 0), Blocks.SUGAR_CANE.defaultBlockState()));
        farm.put("cactus", place(level, new BlockPos(12, 65, 0), Blocks.CACTUS.defaultBlockState()));
        farm.put("oak sapling", place(level, new BlockPos(14, 65, 0), Blocks.OAK_SAPLING.defaultBlockState()));
        farm.put("dry farmland, nothing on it", place(level, new BlockPos(14, 64, 8), Blocks.FARMLAND.defaultBlockState()));
        return farm;
    }

    private static BlockPos place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return pos;
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    private static void print(String title, ServerLevel level, Map<String, BlockPos> farm,
            AbstractFurnaceBlockEntity furnace, BrewingStandBlockEntity stand, AgeableMob calf) {
        System.out.println(title + ":");
        farm.forEach((name, pos) -> {
            List<BlockState> column = new ArrayList<>();
            for (BlockPos at = pos; !level.getBlockState(at).isAir(); at = at.above()) {
                column.add(level.getBlockState(at));
            }
            System.out.printf("  %-32s %s%n", name, column);
        });
        System.out.printf("  %-32s cooking %d of %d ticks, fuel %d ticks%n", "furnace",
                furnace.cookingTimer, furnace.cookingTotalTime, furnace.litTimeRemaining);
        System.out.printf("  %-32s %d ticks left%n", "brewing stand", stand.brewTime);
        System.out.printf("  %-32s age %d%n", "baby animal", calf.getAge());
    }
}
