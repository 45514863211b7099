// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/** Space-separated terms that must all hold, each a version with an optional =, >=, <=, > or < in front. */
public final class VersionPredicate {
    private final List<Version> versions = new ArrayList<>();
    private final List<IntPredicate> comparisons = new ArrayList<>();

    public static VersionPredicate parse(String range) throws VersionParsingException {
        VersionPredicate predicate = new VersionPredicate();
        for (String term : range.trim().split("\\s+")) {
            String operator = term.replaceFirst("^([<>]=?|=)?.*", "$1");
            predicate.versions.add(new Version(term.substring(operator.length())));
            predicate.comparisons.add(switch (operator) {
                case ">=" -> difference -> difference >= 0;
                case "<=" -> difference -> difference <= 0;
                case ">" -> difference -> difference > 0;
                case "<" -> difference -> difference < 0;
                default -> difference -> difference == 0;
            });
        }
        return predicate;
    }

    public boolean test(Version version) {
        for (int i = 0; i < versions.size(); i++) {
            if (!comparisons.get(i).test(version.compareTo(versions.get(i)))) {
                return false;
            }
        }
        return true;
    }
}
