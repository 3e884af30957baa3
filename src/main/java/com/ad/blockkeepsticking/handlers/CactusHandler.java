/*
 * Tells the inherited vertical-plant handler that it applies to CactusBlock, that it runs under
 * the name "cactus", and that it uses CactusBlock.AGE as its age property.
 */
package com.ad.blockkeepsticking.handlers;

import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates cactus growth.
 */
public final class CactusHandler extends VerticalPlantHandler<CactusBlock> {

    @Override
    public Class<CactusBlock> type() {
        return CactusBlock.class;
    }

    @Override
    public String name() {
        return "cactus";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return CactusBlock.AGE;
    }
}
