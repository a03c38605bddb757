/*
 * Hands out one PropertyMap per distinct name, component type, component class and optional index,
 * keeping them in a BoundedCache so repeat lookups return the same instance. The three-argument
 * getComponent forwards with a null index. The four-argument form rejects a null name or type,
 * builds a ComponentKey and creates a PropertyMap around a ComponentDescriptor only on a miss.
 */
package com.apptimize;

public class ComponentCache {
    private static final String[] names;
    private static final BoundedCache<ComponentKey, PropertyMap> cache;

    static {
        final String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        names = decoded;
        // Capacity of 10000 entries; which entries go past that bound is up to BoundedCache.
        cache = new BoundedCache<>(10000);
    }

    // Reverses the XOR masking of the stored string constants.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 0 and index 5 both use 40.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    public static PropertyMap getComponent(String name, Class<?> componentType, Class<?> componentClass) {
        // The cast selects the four-argument overload with no index.
        return getComponent(name, componentType, componentClass, (Integer) null);
    }

    public static PropertyMap getComponent(String name, Class<?> componentType, Class<?> componentClass, Integer index) {
        if (name == null) {
            throw new IllegalStateException(names[1]);
        }

        if (componentType == null) {
            throw new IllegalStateException(names[0]);
        }

        ComponentKey key = new ComponentKey(name, componentType, componentClass, index);
        PropertyMap cached = cache.get(key);
        // On a miss the new map is stored before it is returned, so a later equal key gets this
        // same instance while the cache still holds it.
        if (cached == null) {
            cached = new PropertyMap(new ComponentDescriptor(name, componentType, componentClass, index));
            cache.put(key, cached);
        }

        return cached;
    }
}
