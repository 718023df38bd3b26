package com.pellarix.pillreminder.testing;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Under Robolectric there is no dex file: DexFile's natives are no-ops, so entries() hands back an
 * enumeration over a null name list and its first hasMoreElements() throws a NullPointerException.
 * Sugar ORM 1.3 (SugarDb.getDomainClasses) finds its model classes through
 * new DexFile(applicationInfo.sourceDir).entries(). This shadow lists instead every class of the
 * class-path roots (directories or jars) that hold the application's package, as a dex of the app
 * would. Registered in src/test/resources/robolectric.properties: shadows=...ClasspathDexFileShadow
 * It extends Robolectric's own ShadowDexFile so isDexOptNeeded() keeps working.
 */
@Implements(DexFile.class)
public class ClasspathDexFileShadow extends ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(appClassNames());
    }

    public static Set<String> appClassNames() {
        String pkgPath = RuntimeEnvironment.getApplication().getPackageName().replace('.', '/');
        ClassLoader loader = ClasspathDexFileShadow.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(pkgPath);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path pkgDir = Paths.get(url.toURI());
                    Path root = pkgDir;
                    for (int i = pkgPath.split("/").length; i > 0; i--) {
                        root = root.getParent();
                    }
                    addFromDirectory(root, names);
                } else if ("jar".equals(url.getProtocol())) {
                    File jar = new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
                    addFromJar(jar, names);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static void addFromDirectory(Path root, Set<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> toClassName(root.relativize(p).toString().replace(File.separatorChar, '/')))
                    .filter(n -> n != null)
                    .forEach(names::add);
        }
    }

    private static void addFromJar(File jar, Set<String> names) throws IOException {
        try (JarFile jf = new JarFile(jar)) {
            Enumeration<JarEntry> entries = jf.entries();
            while (entries.hasMoreElements()) {
                String n = toClassName(entries.nextElement().getName());
                if (n != null) {
                    names.add(n);
                }
            }
        }
    }

    private static String toClassName(String path) {
        if (!path.endsWith(".class") || path.startsWith("META-INF/") || path.endsWith("module-info.class")) {
            return null;
        }
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
