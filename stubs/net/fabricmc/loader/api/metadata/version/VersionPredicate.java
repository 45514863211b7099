// Stand-in for Fabric Loader, which no registry here serves.
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/** Space-separated terms that must all hold, each a version with an optional =, >=, <=, > or < in front. */
public final class VersionPredicate {
    private final List<Predicate<Version>> terms = new ArrayList<>();

    public static VersionPredicate parse(String range) throws VersionParsingException {
        VersionPredicate predicate = new VersionPredicate();
        for (String term : range.trim().split("\\s+")) {
            String operator = term.replaceFirst("^([<>]=?|=)?.*", "$1");
            Version bound = new Version(term.substring(operator.length()));
            // Only =, >=, <=, > and < are read here. A term such as ~1.21, ^1.21, * or 1.21.x
            // reaches Version and throws VersionParsingException, whereas Fabric's
            // VersionPredicate.parse accepts all of them.
            IntPredicate holds = switch (operator) {
                case ">=" -> difference -> difference >= 0;
                case "<=" -> difference -> difference <= 0;
                case ">" -> difference -> difference > 0;
                case "<" -> difference -> difference < 0;
                default -> difference -> difference == 0;
            };
            predicate.terms.add(version -> holds.test(version.compareTo(bound)));
        }
        return predicate;
    }

    public boolean test(Version version) {
        return terms.stream().allMatch(term -> term.test(version));
    }
}
