/*
 * load asks the class loader for every service file named after the type and reads each one line
 * by line, dropping comments and blank lines. The classes that load and are assignable to the type
 * go into the returned set. Because the result is a LinkedHashSet, it keeps first-seen order and
 * holds a class once even when several files list it.
 */
package com.cytavel.sparrow_gateway.reflections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;

/**
 * The classes that implement a service type, read as java.util.ServiceLoader does from the
 * META-INF/services/&lt;type name&gt; files that the class loader sees (one class name a line, '#' starts a
 * comment); the classes are loaded, not created. A name that does not load or does not implement the type is
 * skipped.
 */
public final class FlutterServiceLoader<T> extends LinkedHashSet<Class<T>> {

    private FlutterServiceLoader() {
    }

    @SuppressWarnings("unchecked")
    public static <T> FlutterServiceLoader<T> load(Class<T> service, ClassLoader loader) {
        FlutterServiceLoader<T> classes = new FlutterServiceLoader<>();
        try {
            Enumeration<URL> files = loader.getResources("META-INF/services/" + service.getName());
            while (files.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Everything from the first '#' is dropped before trimming, so "com.a.Impl
                        // # note" yields "com.a.Impl", and a comment-only line becomes empty and
                        // is skipped.
                        int comment = line.indexOf('#');
                        String name = (comment >= 0 ? line.substring(0, comment) : line).trim();
                        if (name.isEmpty()) {
                            continue;
                        }
                        try {
                            // initialize is false, so the class is loaded without running its
                            // static initialisers.
                            Class<?> cls = Class.forName(name, false, loader);
                            if (service.isAssignableFrom(cls)) {
                                classes.add((Class<T>) cls);
                            }
                        } catch (ClassNotFoundException e) {
                            // a listed class that is not in this build
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no service files readable
        }
        return classes;
    }
}
