// Stand-in for NeoForge's RegisterEvent: posted on each mod bus once the mods are constructed.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
