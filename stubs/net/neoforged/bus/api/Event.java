// Stand-in for NeoForge 21.1 (not the real loader).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
