// Stand-in for NeoForge 21.1 (not the real loader): entries are created and registered when RegisterEvent is posted.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> Supplier<I> register(String name, Supplier<I> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        // A duplicate name overwrites the earlier entry here; NeoForge throws.
        entries.put(id, factory);
        return () -> castEntry(id);
    }

    @SuppressWarnings("unchecked")
    private <I extends T> I castEntry(ResourceLocation id) {
        return (I) registry.get(id);
    }

    public void register(IEventBus modBus) {
        // Entries register on every RegisterEvent; NeoForge registers them only for the event of
        // their own registry.
        modBus.addListener(RegisterEvent.class, event -> entries.forEach((id, factory) -> Registry.register(registry, id, factory.get())));
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }
    }
}
