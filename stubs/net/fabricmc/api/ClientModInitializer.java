/* Stand-in for Fabric Loader's client entrypoint type, called by the stand-in loader. */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
