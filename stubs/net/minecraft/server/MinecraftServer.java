// Stand-in for Minecraft's MinecraftServer: an overworld and a Nether, the overworld clock, server ticks and
// the start and stop events.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private long overworldClockTime;

    public MinecraftServer(long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(false), seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionType(true), seed));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public long getOverworldClockTime() {
        return overworldClockTime;
    }

    /** Sets the clock, as everyone sleeping makes it jump to the morning. */
    public void setOverworldClockTime(long time) {
        overworldClockTime = time;
    }

    /** Starts the server; other mods force-load their chunks on the starting event. */
    public void startServer() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Stops the server; what the levels keep is what a save and a load keep. */
    public void stopServer() {
        levels.values().forEach(ServerLevel::reloadAttachments);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Ticks each level and the overworld clock, then posts the end of the tick. */
    public void tickServer() {
        overworldClockTime++;
        levels.values().forEach(ServerLevel::tick);
        // Only the Post event is posted here; NeoForge also posts ServerTickEvent.Pre before the
        // levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
