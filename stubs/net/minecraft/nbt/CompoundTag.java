// Stand-in for Minecraft 1.21.1 (not the real game): a compound of named values, only the typed members that cbcscope calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void putInt(String key, int value) { values.put(key, value); }
    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }

    public void putString(String key, String value) { values.put(key, value); }
    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }

    public void putUUID(String key, UUID value) { values.put(key, value); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public UUID getUUID(String key) { return (UUID) values.get(key); }

    /**
     * put stores a copy and getCompound returns one, unlike Minecraft, which stores and returns
     * the tag itself, so edits to a fetched child reach the parent there but not here.
     */
    public void put(String key, CompoundTag value) { values.put(key, value.copy()); }
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value.copy() : new CompoundTag();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
