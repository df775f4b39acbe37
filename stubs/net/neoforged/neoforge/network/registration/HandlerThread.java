// Stand-in for NeoForge 21.1 (not the real loader).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread { MAIN, NETWORK }
