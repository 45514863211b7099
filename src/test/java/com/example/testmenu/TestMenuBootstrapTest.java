/*
 * Runs the loader's main in a child JVM whose class path starts with a per-test temporary folder,
 * so a fabric.mod.json written there is the one the loader finds. Each test then checks the exit
 * code and the merged output. A test builds its mod file with mod and variant, or passes null to
 * keep the fabric.mod.json found further along the class path. The expected fragments are German
 * text, so the child writes UTF-8 and start decodes its output as UTF-8.
 */
package com.example.testmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Starts the client in a child JVM through the stand-in loader, as the start command does. */
class TestMenuBootstrapTest {
    /**
     * Already quoted, so it drops straight into the client entrypoint array, and two copies can be
     * joined with ", ".
     */
    private static final String BOOTSTRAP = "\"com.example.testmenu.TestMenuBootstrap\"";

    /**
     * A fresh folder for each test, so a mod file written by one test never reaches another.
     */
    @TempDir
    Path folder;

    @Test
    void startsTheVariantOfASupportedMinecraft() throws Exception {
        Result result = start("1.21.4", null);
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("Fabric-Meldungsbox"), result.output);
        assertTrue(result.output.contains("Variante für Minecraft 1.21.4 gestartet."), result.output);
        // Counts occurrences: "a gestartet b" splits into two pieces, giving 1; limit -1 keeps a
        // trailing empty piece, so a match at the very end still counts.
        assertEquals(1, result.output.split("gestartet", -1).length - 1, result.output);
    }

    @Test
    void failsOnAnUnsupportedMinecraft() throws Exception {
        Result result = start("1.20.4", null);
        assertNotEquals(0, result.exitCode);
        // The full list is expected in exactly this order and spelling.
        assertTrue(result.output.contains("Keine Variante passt zu Minecraft 1.20.4. Enthaltene Varianten: [1.21, 1.21.1, "
                + "1.21.2, 1.21.3, 1.21.4, 1.21.5, 1.21.6, 1.21.7, 1.21.8, 1.21.9, 1.21.10, 1.21.11, 26.1, 26.1.1, "
                + "26.1.2, 26.2, 26.3]"), result.output);
    }

    /**
     * Each row holds a game version (null leaves fabric.gameVersion unset), a mod JSON (null keeps
     * the class path's file) and an output fragment; every row must end with a non-zero exit.
     */
    static Stream<Arguments> brokenStarts() {
        String variant = variant("1.21.4", "com.example.testmenu.mc1_21_4.TestMenuMod");
        // In the built_for row, only the first entry lacks the key, while the second is complete
        // and would match. '>=1.x' fails because Version takes only dot-separated digits, and
        // Missing names no class. For Failing, the expected text is the JVM's report of an
        // uncaught exception, so that error has to leave main.
        return Stream.of(
                Arguments.of(null, null, "Minecraft-Version nicht gefunden"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, null), "Variantenliste fehlt"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, "{\"minecraft\": \"1.21\", \"entrypoint\": \"x\"}, " + variant),
                        "Eintrag 'built_for' fehlt"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, variant(">=1.x", "x")), "ungültiger Versionsbereich '>=1.x'"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, variant("1.21.4", "com.example.testmenu.Missing")),
                        "Variante 1.21.4 konnte auf Minecraft 1.21.4 nicht geladen werden"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, variant("1.21.4", Linkage.class.getName())),
                        "Variante 1.21.4 passt nicht zu Minecraft 1.21.4 (Methode oder Klasse fehlt)"),
                Arguments.of("1.21.4", mod(BOOTSTRAP, variant("1.21.4", Failing.class.getName())),
                        "Exception in thread \"main\" java.lang.RuntimeException: Variante kaputt"));
    }

    @ParameterizedTest
    @MethodSource("brokenStarts")
    void abortsStartup(String gameVersion, String modJson, String message) throws Exception {
        Result result = start(gameVersion, modJson);
        assertNotEquals(0, result.exitCode);
        assertTrue(result.output.contains(message), result.output);
    }

    @Test
    void startsTheFirstMatchingVariant() throws Exception {
        // Both ranges contain 1.21.4, and only the first entry, whose class is the 26.3 one, may
        // start. The expected text shows that this class reports its own version rather than the
        // matched range.
        Result result = start("1.21.4", mod(BOOTSTRAP, variant(">=1.21 <2", "com.example.testmenu.mc26_3.TestMenuMod")
                + ", " + variant("1.21.4", "com.example.testmenu.mc1_21_4.TestMenuMod")));
        assertEquals(0, result.exitCode, result.output);
        assertTrue(result.output.contains("Variante für Minecraft 26.3 gestartet."), result.output);
        assertFalse(result.output.contains("Minecraft 1.21.4 gestartet"), result.output);
    }

    @Test
    void showsTheBoxOnce() throws Exception {
        // Listing the bootstrap twice makes main initialize it twice; a single "gestartet" is
        // still expected.
        Result result = start("1.21.4", mod(BOOTSTRAP + ", " + BOOTSTRAP,
                variant("1.21.4", "com.example.testmenu.mc1_21_4.TestMenuMod")));
        assertEquals(0, result.exitCode, result.output);
        assertEquals(1, result.output.split("gestartet", -1).length - 1, result.output);
    }

    /**
     * Acts as a variant whose code hits a missing method when run. It is static, so reflection
     * finds a no-argument constructor.
     */
    public static final class Linkage implements ClientModInitializer {
        @Override
        public void onInitializeClient() {
            throw new NoSuchMethodError("Methode fehlt");
        }
    }

    /**
     * Fails with an ordinary exception, which the test expects to surface unchanged as an uncaught
     * error from main.
     */
    public static final class Failing implements ClientModInitializer {
        @Override
        public void onInitializeClient() {
            throw new RuntimeException("Variante kaputt");
        }
    }

    /**
     * Example: mod(BOOTSTRAP, null) gives {"id": "testmenu", "version": "1.0.0", "entrypoints":
     * {"client": ["com.example.testmenu.TestMenuBootstrap"]}} with no custom object; the variant
     * entries are inserted as raw text.
     */
    private static String mod(String clientEntrypoints, String variants) {
        return "{\"id\": \"testmenu\", \"version\": \"1.0.0\", \"entrypoints\": {\"client\": [" + clientEntrypoints + "]}"
                + (variants == null ? "" : ", \"custom\": {\"testmenu:variants\": [" + variants + "]}") + "}";
    }

    /**
     * Sets built_for to the same text as the range.
     */
    private static String variant(String range, String entrypoint) {
        return "{\"minecraft\": \"" + range + "\", \"entrypoint\": \"" + entrypoint + "\", \"built_for\": \"" + range + "\"}";
    }

    /**
     * The child's exit code and its merged standard output and error.
     */
    private record Result(int exitCode, String output) {
    }

    /** Runs the stand-in loader's main with the folder first on the class path, no display and no input. */
    private Result start(String gameVersion, String modJson) throws Exception {
        // With no file here, the loader reads the fabric.mod.json found later on the class path.
        if (modJson != null) {
            Files.writeString(folder.resolve("fabric.mod.json"), modJson);
        }
        // Uses the running JDK's java and this JVM's class path with the folder first. The
        // file.encoding setting matches the UTF-8 decoding below, so text such as "für" survives.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "-cp", folder + File.pathSeparator + System.getProperty("java.class.path")));
        // Without this property, the loader reports Minecraft as absent.
        if (gameVersion != null) {
            command.add("-Dfabric.gameVersion=" + gameVersion);
        }
        command.add("net.fabricmc.loader.api.FabricLoader");
        // Merging the streams puts uncaught stack traces into the checked output.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Removes any X display from the child's environment; the box's title and text are still
        // expected in the output.
        builder.environment().remove("DISPLAY");
        Process process = builder.start();
        // Closing standard input gives the child end of input at once, so no read can wait on it.
        process.getOutputStream().close();
        // Reading all output before waitFor keeps the child from stalling on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }
}
