/*
 * Part of the Fabric Loader stand-in: defines the mod, its mixins and the game and Fabric API
 * stand-ins itself, child-first, as Mixin weaves them; everything else comes from the parent. Set
 * as the JVM's system class loader (-Djava.system.class.loader), it also defines the mod's tests.
 */
package net.fabricmc.loader;

import java.util.List;

public class WeavingClassLoader extends ClassLoader {
    private static final List<String> WOVEN = List.of("space.zenrevan.", "net.minecraft.", "com.mojang.", "net.fabricmc.fabric.");

    public WeavingClassLoader(ClassLoader parent) {
        super("weaving", parent);
        StandInLoader.weaving = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only these prefixes are woven here, whereas Fabric Loader can weave any game or mod
        // class it loads.
        if (WOVEN.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = StandInLoader.weave(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            return loaded;
        }
    }
}
