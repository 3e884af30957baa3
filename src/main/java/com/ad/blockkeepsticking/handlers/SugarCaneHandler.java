/*
 * Fits sugar cane to the shared column-growth simulation, whose base counts random ticks at the
 * column's top in the cane's AGE property until a new cane block grows.
 */
package com.ad.blockkeepsticking.handlers;

import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Simulates sugar cane growth.
 */
public final class SugarCaneHandler extends VerticalPlantHandler<SugarCaneBlock> {

    @Override
    public Class<SugarCaneBlock> type() {
        return SugarCaneBlock.class;
    }

    @Override
    public String name() {
        return "sugar_cane";
    }

    @Override
    protected IntegerProperty ageProperty() {
        return SugarCaneBlock.AGE;
    }
}
