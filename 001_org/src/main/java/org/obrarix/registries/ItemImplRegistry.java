package org.obrarix.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.items.Item;

/**
 * Implementation names (item_definitions.implementation) to the Item subclass that
 * ItemDefinition.newInstance creates for them.
 */
public final class ItemImplRegistry {
    private static final Map<String, Class<? extends Item>> entries = new ConcurrentHashMap<String, Class<? extends Item>>();

    private ItemImplRegistry() {}

    public static final void register(String name, Class<? extends Item> implementation) {
        ItemImplRegistry.entries.put(name, implementation);
    }

    public static final void unregister(String name) {
        ItemImplRegistry.entries.remove(name);
    }

    /**
     * @return the class, or null when the name is null or not registered
     */
    public static final Class<? extends Item> lookup(String name) {
        return (name != null) ? ItemImplRegistry.entries.get(name) : null;
    }
}
