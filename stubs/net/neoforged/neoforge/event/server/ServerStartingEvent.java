// Stand-in for NeoForge's ServerStartingEvent: the levels are loaded, and the server has not started yet.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}
