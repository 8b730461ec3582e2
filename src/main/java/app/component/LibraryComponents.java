/*
 * Registers library name/version pairs as members of a Firebase component set, so that they can
 * later be collected as a set of LibraryVersion. ofValue contributes a fixed version. ofContext
 * waits until the container supplies a Context, then asks the resolver for the version string.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public abstract class LibraryComponents {

    public static Component ofValue(String name, String version) {
        return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    public static Component ofContext(String name, ValueResolver resolver) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory((container) -> {
                    return buildValue(name, resolver, container);
                }).build();
    }

    private static LibraryVersion buildValue(String name, LibraryComponents.ValueResolver resolver, ComponentContainer container) {
        return LibraryVersion.create(name, resolver.resolve(container.get(Context.class)));
    }

    /**
     * Turns the container's Context, passed in as Object, into the version string that is stored.
     */
    public interface ValueResolver {
        String resolve(Object context);
    }
}
