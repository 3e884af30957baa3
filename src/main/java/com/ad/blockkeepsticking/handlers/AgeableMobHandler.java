package com.ad.blockkeepsticking.handlers;

import com.ad.blockkeepsticking.simulation.TickingObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Simulates animal growth: a baby counting up to adulthood, and an adult counting back down to
 * its next breeding.
 */
public final class AgeableMobHandler implements TickingObject<AgeableMob> {

    @Override
    public Class<AgeableMob> type() {
        return AgeableMob.class;
    }

    @Override
    public String name() {
        return "animal_growth";
    }

    @Override
    public boolean simulate(AgeableMob mob, long elapsedTicks, ServerLevel level,
            @Nullable BlockState state, @Nullable BlockPos pos) {
        int age = mob.getAge();
        // At age 0 there is no countdown in either direction.
        if (age == 0) {
            return false;
        }
        // The lock only freezes a baby's negative age. Adults still count down.
        if (age < 0 && mob.isAgeLocked()) {
            return false;
        }

        // Never push an animal further than it actually has left to its milestone, so it lands
        // exactly on adulthood or breedability instead of sailing past it into the wrong state.
        long applied = Math.min(elapsedTicks, Math.abs((long) age));
        // Age -24000 with 30000 ticks elapsed gives applied 24000 and a new age of 0. applied
        // never exceeds |age|, so the result fits in an int.
        int newAge = age < 0 ? (int) (age + applied) : (int) (age - applied);
        if (newAge == age) {
            return false;
        }
        mob.setAge(newAge);
        return true;
    }
}
