// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api;

import java.util.Arrays;

/** Dot-separated numbers, compared part by part; a missing part counts as 0. */
public final class Version implements Comparable<Version> {
    private final String text;
    private final int[] parts;

    public Version(String text) throws VersionParsingException {
        // Accepts only dot-separated digits and throws on anything else, such as 1.21.4-rc.1.
        // Fabric's Version.parse also reads semantic pre-release and build suffixes, and falls
        // back to a plain string version for other text.
        if (!text.matches("\\d+(\\.\\d+)*")) {
            throw new VersionParsingException("Invalid version: '" + text + "'");
        }
        this.text = text;
        this.parts = Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int difference = Integer.compare(part(i), other.part(i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }
}
