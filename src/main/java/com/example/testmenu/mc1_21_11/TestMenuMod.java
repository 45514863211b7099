/*
 * Turns the last segment of its own package name into a dotted version label and passes it to
 * StartupMessage.showOnce.
 */
package com.example.testmenu.mc1_21_11;

import net.fabricmc.api.ClientModInitializer;

public final class TestMenuMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Derive the version from the package name, e.g. mc1_21_4 -> 1.21.4
        String packageName = this.getClass().getPackageName();
        String variant = packageName.substring(packageName.lastIndexOf('.') + 1);
        if (variant.startsWith("mc")) {
            // Here mc1_21_11 becomes 1.21.11.
            variant = variant.substring(2).replace('_', '.');
        }
        StartupMessage.showOnce(variant);
    }
}
