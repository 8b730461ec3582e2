package app.component;

import android.content.Context;

import i6.q_2;

public abstract class LibraryComponents {

    /**
     * The version is fixed now, when the component is declared.
     */
    public static i6.c_2 ofValue(String name, String version) {
        return i6.c_2.l(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    /**
     * The version is resolved only when the container builds the value, using its Context passed
     * as a plain Object.
     */
    public static i6.c_2 ofContext(String name, ValueResolver resolver) {
        return i6.c_2.m(LibraryVersion.class)
                .b(q_2.l(Context.class))
                .f((container) -> {
                    return buildValue(name, resolver, container);
                }).d();
    }

    private static LibraryVersion buildValue(String name, LibraryComponents.ValueResolver resolver, i6.d_2 container) {
        return LibraryVersion.create(name, resolver.resolve(container.a(Context.class)));
    }

    public interface ValueResolver {
        String resolve(Object context);
    }
}
