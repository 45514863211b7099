/*
 * Shows an info message box naming the variant at most once per loaded class, setting the static
 * flag before the dialog.
 */
package com.example.testmenu.mc1_21_8;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

final class StartupMessage {
    private static boolean shown;

    static void showOnce(String variant) {
        if (shown) {
            return;
        }
        shown = true;
        TinyFileDialogs.tinyfd_messageBox(
                "Fabric-Meldungsbox", "Variante für Minecraft " + variant + " gestartet.", "ok", "info", true);
    }
}
