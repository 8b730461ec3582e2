/*
 * Builds a version-info string from library name/version pairs. The component depends on the set
 * of LibraryVersion contributions, which the constructor formats once into baseInfo. Each getInfo
 * call then adds whatever the LibraryRegistry singleton holds at that moment, so entries
 * registered later still appear.
 */
package app.component;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoProvider implements VersionInfo {
    private final String baseInfo;
    private final LibraryRegistry registry;

    VersionInfoProvider(Set libraries, LibraryRegistry registry) {
        // Formatted once here; getInfo reuses this string instead of walking the set again.
        this.baseInfo = joinLibraries(libraries);
        this.registry = registry;
    }

    public static Component component() {
        return Component.builder(VersionInfo.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory((container) -> {
                    return create(container);
                }).build();
    }

    private static VersionInfo create(ComponentContainer container) {
        Set libraries = container.setOf(LibraryVersion.class);
        return new VersionInfoProvider(libraries, LibraryRegistry.getInstance());
    }

    // Formats each library as "name/version", separated by spaces.
    private static String joinLibraries(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion library = (LibraryVersion) iterator.next();
            sb.append(library.getLibraryName());
            sb.append('/');
            sb.append(library.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getInfo() {
        // Checking for emptiness first keeps a trailing space off the result. With baseInfo "a/1"
        // and a registry holding only b/2, the result is "a/1 b/2"; with an empty registry it is
        // just "a/1".
        if (registry.getLibraryVersions().isEmpty()) {
            return baseInfo;
        } else {
            return baseInfo + " " + joinLibraries(registry.getLibraryVersions());
        }
    }
}
