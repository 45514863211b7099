/*
 * Chooses and runs one version-specific client initializer. It reads the running Minecraft version
 * and this mod's 'testmenu:variants' metadata array, then tests each entry's minecraft range in
 * array order. The first match goes to start, which loads the entrypoint class reflectively and
 * calls its onInitializeClient. Missing fields, bad ranges, load or linkage failures and the
 * no-match case all surface as IllegalStateException.
 */
package com.example.testmenu;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

public final class TestMenuBootstrap implements ClientModInitializer {
    /**
     * Must equal the id in this mod's own fabric.mod.json, or the lookup of self fails and startup
     * stops with an exception.
     */
    private static final String MOD_ID = "testmenu";

    @Override
    public void onInitializeClient() {
        FabricLoader loader = FabricLoader.getInstance();
        Version minecraftVersion = loader.getModContainer("minecraft")
                .orElseThrow(() -> new IllegalStateException("Fabric-Meldungsbox: Minecraft-Version nicht gefunden"))
                .getMetadata()
                .getVersion();

        ModContainer self = loader.getModContainer(MOD_ID)
                .orElseThrow(() -> new IllegalStateException("Fabric-Meldungsbox: eigene Mod-Daten nicht gefunden"));
        CustomValue variantsValue = self.getMetadata().getCustomValue("testmenu:variants");
        // An absent key and a value of another JSON type, such as a single object, both end
        // initialization here.
        if (variantsValue == null || variantsValue.getType() != CustomValue.CvType.ARRAY) {
            throw new IllegalStateException("Fabric-Meldungsbox: Variantenliste fehlt in fabric.mod.json");
        }

        // The first variant whose version range matches the running Minecraft is started.
        List<String> versions = new ArrayList<>();
        for (CustomValue value : variantsValue.getAsArray()) {
            CustomValue.CvObject variant = value.getAsObject();
            // Every entry up to and including the matching one must carry all three string fields;
            // entries after the first match are never read.
            String range = text(variant, "minecraft");
            String entrypoint = text(variant, "entrypoint");
            String builtFor = text(variant, "built_for");
            versions.add(builtFor);
            if (matches(range, minecraftVersion)) {
                start(entrypoint, builtFor, minecraftVersion);
                return;
            }
        }

        // Reached when no range matched, including for an empty array; versions then holds the
        // built_for value of every entry, in array order.
        throw new IllegalStateException(
                "Fabric-Meldungsbox: Keine Variante passt zu Minecraft "
                        + minecraftVersion.getFriendlyString()
                        + ". Enthaltene Varianten: "
                        + versions);
    }

    private static String text(CustomValue.CvObject object, String key) {
        CustomValue value = object.get(key);
        if (value == null || value.getType() != CustomValue.CvType.STRING) {
            throw new IllegalStateException("Fabric-Meldungsbox: Eintrag '" + key + "' fehlt in der Variantenliste");
        }
        return value.getAsString();
    }

    private static boolean matches(String range, Version version) {
        try {
            // A range such as '>=1.21.2' accepts 1.21.3 and rejects 1.21.1.
            return VersionPredicate.parse(range).test(version);
        } catch (VersionParsingException exception) {
            throw new IllegalStateException("Fabric-Meldungsbox: ungültiger Versionsbereich '" + range + "'", exception);
        }
    }

    private static void start(String entrypoint, String builtFor, Version minecraftVersion) {
        ClientModInitializer variant;
        try {
            // Initializing the class runs its static initializers here, so their failures arrive
            // as a LinkageError and are wrapped with the variant's built_for label.
            Class<?> variantClass = Class.forName(entrypoint, true, TestMenuBootstrap.class.getClassLoader());
            variant = (ClientModInitializer) variantClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException(
                    "Fabric-Meldungsbox: Variante "
                            + builtFor
                            + " konnte auf Minecraft "
                            + minecraftVersion.getFriendlyString()
                            + " nicht geladen werden",
                    exception);
        }

        try {
            // Only linkage failures, such as a method absent from this Minecraft build, are
            // wrapped; other exceptions from the variant propagate unchanged.
            variant.onInitializeClient();
        } catch (LinkageError exception) {
            throw new IllegalStateException(
                    "Fabric-Meldungsbox: Variante "
                            + builtFor
                            + " passt nicht zu Minecraft "
                            + minecraftVersion.getFriendlyString()
                            + " (Methode oder Klasse fehlt)",
                    exception);
        }
    }
}
