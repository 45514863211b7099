// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The running game is Minecraft at the version in the system property fabric.gameVersion; the one
 * mod is the one described by the first fabric.mod.json on the class path.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainer(String id) {
        if (id.equals("minecraft")) {
            return Optional.ofNullable(System.getProperty("fabric.gameVersion"))
                    .map(version -> new ModContainer(new ModMetadata(version, new JsonObject())));
        }
        JsonObject mod = readModJson();
        if (!mod.get("id").getAsString().equals(id)) {
            return Optional.empty();
        }
        JsonObject custom = mod.has("custom") ? mod.getAsJsonObject("custom") : new JsonObject();
        return Optional.of(new ModContainer(new ModMetadata(mod.get("version").getAsString(), custom)));
    }

    /** Starts the client as Fabric does: each entrypoints.client class, in order. */
    public static void main(String[] args) throws ReflectiveOperationException {
        for (JsonElement name : readModJson().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> entrypoint = Class.forName(name.getAsString());
            ((ClientModInitializer) entrypoint.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private static JsonObject readModJson() {
        try (Reader reader = new InputStreamReader(
                FabricLoader.class.getClassLoader().getResource("fabric.mod.json").openStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
