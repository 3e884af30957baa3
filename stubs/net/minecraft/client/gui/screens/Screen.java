// Stand-in for Minecraft's Screen: a client screen, nothing is rendered.
package net.minecraft.client.gui.screens;

public class Screen {
}
