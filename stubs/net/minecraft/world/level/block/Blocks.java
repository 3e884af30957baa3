// Stand-in for Minecraft's Blocks: the blocks that the mod's handlers, the start and the tests use.
package net.minecraft.world.level.block;

/**
 * Holds only the blocks listed here; Minecraft's Blocks declares every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
    public static final Block DIRT = new Block("dirt", true);
    public static final Block GLASS = new Block("glass", false);
    public static final Block WATER = new Block("water", false);
    public static final Block OAK_LOG = new Block("oak_log", true);
    public static final Block FURNACE = new Block("furnace", true);
    public static final Block BREWING_STAND = new Block("brewing_stand", false);
    public static final FarmlandBlock FARMLAND = new FarmlandBlock("farmland");
    public static final CropBlock WHEAT = new CropBlock("wheat");
    public static final StemBlock PUMPKIN_STEM = new StemBlock("pumpkin_stem");
    public static final NetherWartBlock NETHER_WART = new NetherWartBlock("nether_wart");
    public static final CocoaBlock COCOA = new CocoaBlock("cocoa");
    public static final SweetBerryBushBlock SWEET_BERRY_BUSH = new SweetBerryBushBlock("sweet_berry_bush");
    public static final SugarCaneBlock SUGAR_CANE = new SugarCaneBlock("sugar_cane");
    public static final CactusBlock CACTUS = new CactusBlock("cactus");
    public static final SaplingBlock OAK_SAPLING = new SaplingBlock("oak_sapling");

    private Blocks() {
    }
}
