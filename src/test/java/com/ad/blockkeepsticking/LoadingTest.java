/*
 * Checks, through TestHost's static setup, the mod's id, that ModAttachments.LAST_ACTIVE_GAME_TIME
 * resolves to a non-null value, the config value taken from the TOML file TestHost writes, and a
 * config screen factory that builds a ConfigurationScreen bound to the mod and its parent screen.
 */
package com.ad.blockkeepsticking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void hostLoadsAttachmentsConfigAndConfigScreen() {
        assertEquals(ADBlockKeepsTicking.MODID, TestHost.MOD.getModId());
        assertNotNull(ModAttachments.LAST_ACTIVE_GAME_TIME.get());
        assertEquals(0, Config.MIN_INHABITED_TICKS.getAsInt(), "read from the config file");

        Screen modList = new Screen();
        // orElseThrow fails the test when the mod has no IConfigScreenFactory extension.
        Screen screen = TestHost.MOD.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(TestHost.MOD, modList);
        ConfigurationScreen configScreen = assertInstanceOf(ConfigurationScreen.class, screen);
        assertSame(TestHost.MOD, configScreen.mod);
        assertSame(modList, configScreen.parent);
    }
}
