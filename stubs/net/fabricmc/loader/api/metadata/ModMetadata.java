// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

public final class ModMetadata {
    private final String version;
    private final CustomValue.CvObject custom;

    public ModMetadata(String version, JsonObject custom) {
        this.version = version;
        this.custom = new CustomValue.CvObject(custom);
    }

    public Version getVersion() {
        try {
            // Parses the stored text on every call and wraps a failure in IllegalStateException.
            // Fabric holds an already parsed Version, so a version such as 1.0.0-beta still yields
            // one there.
            return new Version(version);
        } catch (VersionParsingException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public CustomValue getCustomValue(String key) {
        return custom.get(key);
    }
}
