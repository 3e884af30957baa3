/*
 * Tests the simulation handlers over a day away. farm builds one of each simulated kind in a
 * chunk, keyed by its config name and paired with a reader of the value that shows it moved. The
 * first test checks every reading changes and then, with every name disabled, that none does. The
 * second sets up cases that must stay put or stop at a limit, such as unlit wheat, a three-tall
 * cane, locked or adult-bound calves and slow furnaces and brewing stands. The last checks rain
 * keeps farmland moist.
 */
package com.ad.blockkeepsticking;

import static com.ad.blockkeepsticking.TestHost.DAY;
import static com.ad.blockkeepsticking.TestHost.LEVEL;
import static com.ad.blockkeepsticking.TestHost.age;
import static com.ad.blockkeepsticking.TestHost.at;
import static com.ad.blockkeepsticking.TestHost.awayFor;
import static com.ad.blockkeepsticking.TestHost.furnace;
import static com.ad.blockkeepsticking.TestHost.newChunk;
import static com.ad.blockkeepsticking.TestHost.place;
import static com.ad.blockkeepsticking.TestHost.wheat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HandlersTest {

    @BeforeEach
    void restoreConfig() {
        TestHost.restoreConfig();
    }

    @Test
    void eachSimulationMovesItsKindAndStopsWhenDisabledByName() {
        ChunkPos enabledChunk = newChunk(LEVEL);
        Map<String, Supplier<Object>> enabled = farm(enabledChunk);
        Map<String, Object> before = read(enabled);
        awayFor(LEVEL, enabledChunk, DAY);
        // The name is the failure message, so a failing assert names the handler that did not move
        // its kind.
        read(enabled).forEach((name, after) -> assertNotEquals(before.get(name), after, name));

        // Disabling every key works only because each key matches its handler's name, such as
        // furnaces, stems or saplings.
        Config.DISABLED_SIMULATIONS.set(List.copyOf(enabled.keySet()));
        ChunkPos disabledChunk = newChunk(LEVEL);
        Map<String, Supplier<Object>> disabled = farm(disabledChunk);
        Map<String, Object> disabledBefore = read(disabled);
        awayFor(LEVEL, disabledChunk, DAY);
        // Maps compare by entries, so every reading must equal its value from before.
        assertEquals(disabledBefore, read(disabled));
    }

    @Test
    void handlersLeaveAloneWhatCannotMove() {
        ChunkPos chunk = newChunk(LEVEL);
        ChunkPos east = newChunk(LEVEL);
        BlockPos dark = wheat(LEVEL, chunk, 1, 1);
        // Stone directly above the wheat leaves it without growth light.
        place(LEVEL, dark.above(), Blocks.STONE.defaultBlockState());
        // Water three blocks away keeps this farmland at full moisture.
        place(LEVEL, at(chunk, 5, 64, 8), Blocks.WATER.defaultBlockState());
        BlockPos watered = place(LEVEL, at(chunk, 5, 64, 5), Blocks.FARMLAND.defaultBlockState());
        // The farmland under this wheat dries to 0 but stays farmland because a crop stands on it;
        // the bare moist farmland next to it turns to dirt.
        BlockPos drying = wheat(LEVEL, chunk, 12, 12).below(1);
        BlockPos bare = place(LEVEL, at(chunk, 12, 64, 1), moist());
        // Three blocks of cane already reach the tallest height VerticalPlantHandler grows, so
        // nothing appears above.
        BlockPos cane = place(LEVEL, at(chunk, 9, 65, 14), Blocks.SUGAR_CANE.defaultBlockState());
        place(LEVEL, cane.above(), Blocks.SUGAR_CANE.defaultBlockState());
        place(LEVEL, cane.above().above(), Blocks.SUGAR_CANE.defaultBlockState());
        // At age -100 a day is far more than enough, but the calf must stop at 0 and not go past
        // it.
        AgeableMob calf = animal(at(chunk, 3, 65, 3), -100);
        AgeableMob lockedCalf = animal(at(chunk, 4, 65, 3), -100);
        lockedCalf.setAgeLocked(true);
        AgeableMob calfNextDoor = animal(at(east, 0, 65, 3), -100);
        // Moved to 0.2 of a block into the east chunk, so the calf belongs to that chunk and is
        // not caught up with the one away.
        calfNextDoor.setPos(east.getMinBlockX() + 0.2, 65, east.getMinBlockZ() + 3.5);
        // Timer 1 of 30,001 leaves 30,000 ticks, more than the day away yields, so by
        // FurnaceHandler's rule it stays at 1.
        AbstractFurnaceBlockEntity slowFurnace = furnace(LEVEL, at(chunk, 1, 65, 8), 1, 30_001);
        BrewingStandBlockEntity slowBrew = brewingStand(at(chunk, 3, 65, 8), 30_000);

        awayFor(LEVEL, chunk, DAY);
        assertEquals(0, age(dark), "no light");
        assertEquals(FarmlandBlock.MAX_MOISTURE, age(watered, FarmlandBlock.MOISTURE));
        assertEquals(0, age(drying, FarmlandBlock.MOISTURE), "dried, kept by its crop");
        assertTrue(LEVEL.getBlockState(bare).is(Blocks.DIRT));
        assertTrue(LEVEL.getBlockState(cane.offset(0, 3, 0)).isAir(), "three tall already");
        assertEquals(0, calf.getAge(), "an adult, not past it");
        assertEquals(-100, lockedCalf.getAge());
        assertEquals(-100, calfNextDoor.getAge(), "stands in the next chunk, though it reaches over the border");
        assertEquals(1, slowFurnace.cookingTimer);
        assertEquals(30_000, slowBrew.brewTime);
    }

    @Test
    void rainKeepsFarmlandMoist() {
        ChunkPos chunk = newChunk(LEVEL);
        BlockPos farmland = place(LEVEL, at(chunk, 1, 64, 1), Blocks.FARMLAND.defaultBlockState());
        // The finally block turns rain off again, even if the catch-up throws, so later tests run
        // in dry weather.
        LEVEL.setRaining(true);
        try {
            awayFor(LEVEL, chunk, DAY);
        } finally {
            LEVEL.setRaining(false);
        }
        assertEquals(FarmlandBlock.MAX_MOISTURE, age(farmland, FarmlandBlock.MOISTURE));
    }

    /** One of each simulated kind, by config name, with what shows it moved. */
    private static Map<String, Supplier<Object>> farm(ChunkPos chunk) {
        // A LinkedHashMap keeps farm order, so the checks run and fail in the same order each
        // time.
        Map<String, Supplier<Object>> farm = new LinkedHashMap<>();
        farm.put("crops", stateAt(wheat(LEVEL, chunk, 1, 1)));
        // Gives the stem placed next moist farmland to stand on.
        place(LEVEL, at(chunk, 3, 64, 1), moist());
        farm.put("stems", stateAt(place(LEVEL, at(chunk, 3, 65, 1), Blocks.PUMPKIN_STEM.defaultBlockState())));
        farm.put("nether_wart", stateAt(place(LEVEL, at(chunk, 5, 65, 1), Blocks.NETHER_WART.defaultBlockState())));
        farm.put("cocoa", stateAt(place(LEVEL, at(chunk, 7, 65, 1), Blocks.COCOA.defaultBlockState())));
        farm.put("sweet_berry_bush", stateAt(place(LEVEL, at(chunk, 9, 65, 1), Blocks.SWEET_BERRY_BUSH.defaultBlockState())));
        // The reader watches the air above the placed block, which changes only when the column
        // grows a new block.
        farm.put("sugar_cane", stateAt(place(LEVEL, at(chunk, 11, 65, 1), Blocks.SUGAR_CANE.defaultBlockState()).above()));
        farm.put("cactus", stateAt(place(LEVEL, at(chunk, 13, 65, 1), Blocks.CACTUS.defaultBlockState()).above()));
        farm.put("saplings", stateAt(place(LEVEL, at(chunk, 1, 65, 5), Blocks.OAK_SAPLING.defaultBlockState())));
        farm.put("farmland", stateAt(place(LEVEL, at(chunk, 14, 64, 14), Blocks.FARMLAND.defaultBlockState())));
        // Timer 1 of 200 leaves 199 ticks, which a day covers, so it jumps to 199.
        AbstractFurnaceBlockEntity furnace = furnace(LEVEL, at(chunk, 5, 65, 5), 1, 200);
        farm.put("furnaces", () -> furnace.cookingTimer);
        BrewingStandBlockEntity stand = brewingStand(at(chunk, 7, 65, 5), 400);
        farm.put("brewing_stands", () -> stand.brewTime);
        // Starting a full day short of adult means a day away must change its age.
        AgeableMob calf = animal(at(chunk, 9, 65, 9), -DAY);
        farm.put("animal_growth", calf::getAge);
        return farm;
    }

    private static Map<String, Object> read(Map<String, Supplier<Object>> farm) {
        Map<String, Object> values = new LinkedHashMap<>();
        farm.forEach((name, value) -> values.put(name, value.get()));
        return values;
    }

    private static Supplier<Object> stateAt(BlockPos pos) {
        // Reads the block each time the supplier is called, so the same supplier gives the state
        // before and after.
        return () -> LEVEL.getBlockState(pos);
    }

    private static BlockState moist() {
        return Blocks.FARMLAND.defaultBlockState().setValue(FarmlandBlock.MOISTURE, FarmlandBlock.MAX_MOISTURE);
    }

    private static AgeableMob animal(BlockPos pos, int age) {
        AgeableMob animal = new AgeableMob();
        // Centres the animal on the block in x and z, so it stands inside the chunk of that block.
        animal.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        animal.setAge(age);
        LEVEL.addFreshEntity(animal);
        return animal;
    }

    private static BrewingStandBlockEntity brewingStand(BlockPos pos, int brewTime) {
        // The brew time is set before the block and its block entity are placed in the level.
        BrewingStandBlockEntity stand = new BrewingStandBlockEntity(pos, Blocks.BREWING_STAND.defaultBlockState());
        stand.brewTime = brewTime;
        place(LEVEL, pos, stand.getBlockState());
        LEVEL.setBlockEntity(stand);
        return stand;
    }
}
