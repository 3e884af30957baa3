// Stand-in for NeoForge's ServerAboutToStartEvent: the server is about to load its levels.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerAboutToStartEvent extends Event {
}
