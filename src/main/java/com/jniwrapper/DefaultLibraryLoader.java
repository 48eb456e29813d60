/*
 * Finds and loads native libraries through a lazily created singleton. Its search path starts from
 * java.library.path plus the directory the class loader reports for "jniwrap", and callers can add
 * paths. findLibrary maps a bare name to the platform file name and searches that path, then tries
 * .dylib and lib-prefixed names on macOS. loadLibrary loads a found file by absolute path, or
 * hands the name to System.loadLibrary when nothing is found.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

/**
 * Implements the following behavior:
 * 1. Search for library file within user-defined paths
 * 2. If step 1 returns null, attempts to load library by platform-specific means
 * <p/>
 */
public class DefaultLibraryLoader implements LibraryLoader {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DefaultLibraryLoader instance = null;
    private LibrarySearchPath fileFinder;

    /**
     * Suffix cached by getLibraryExtension after its first computation.
     */
    private static String libraryExtension = null;

    private DefaultLibraryLoader() {
        fileFinder = new PrivilegedFileFinder(getClass().getClassLoader(), System.getProperty("java.library.path"), "jniwrap");
    }

    public static DefaultLibraryLoader getInstance() {
        if (instance == null) {
            instance = new DefaultLibraryLoader();
        }
        return instance;
    }

    public void addPath(File path) {
        fileFinder.addFile(path);
    }

    public void addPath(List paths) {
        fileFinder.addFiles(paths);
    }

    public void addPath(String path) {
        fileFinder.addPath(path);
    }

    public File findLibrary(String libraryPath) {
        String newLibName = libraryPath;
        // Absolute paths are searched as given; relative names go through mapLibraryName, so "foo"
        // becomes System.mapLibraryName("foo").
        if (!new File(libraryPath).isAbsolute()) {
            newLibName = mapLibraryName(libraryPath);
        }

        File file = fileFinder.findFile(newLibName);

        //try .dylib extension
        if (file == null &&
                ParameterTypes.isMacOs()) {
            String name;
            // Works from the caller's original libraryPath, not the mapped name, and adds ".dylib"
            // only when it is missing.
            if (libraryPath.endsWith(".dylib")) {
                name = libraryPath;
            } else {
                name = libraryPath + ".dylib";
            }
            file = fileFinder.findFile(name);

            //then try the name with a "lib" prefix
            if (file == null) {
                String libName;
                // Inserts "lib" before the last path segment, so "dir/foo.dylib" becomes
                // "dir/libfoo.dylib" and "foo.dylib" becomes "libfoo.dylib".
                int lastI = name.lastIndexOf("/");
                if (lastI > 0) {
                    libName = name.substring(0, lastI) + "/lib" + name.substring(lastI + 1);
                } else {
                    libName = "lib" + name;
                }
                file = fileFinder.findFile(libName);
            }
        }

        return file;
    }


    public void loadLibrary(final String libraryPath) {
        File f = findLibrary(libraryPath);
        // When no file is found, the original name is passed to System.loadLibrary inside
        // doPrivileged, and the JVM resolves it by its own rules.
        if (f == null) {
            AccessController.doPrivileged(
                    new PrivilegedAction() {
                        private final String name = libraryPath;

                        public Object run() {
                            System.loadLibrary(name);
                            return null;
                        }
                    }
            );
        } else {
            System.load(f.getAbsolutePath());
        }
    }

    /**
     * A name is returned unchanged if it already ends with the platform extension or contains any
     * dot, so "foo.so.1" stays as is and "foo" gets mapped.
     */
    public static String mapLibraryName(String name) {
        if (name.endsWith(getLibraryExtension())) {
            return name;
        }
        if (name.indexOf(".") != -1) {
            return name;
        }

        return System.mapLibraryName(name);
    }

    public static String getLibraryExtension() {
        // Maps a probe name and keeps whatever follows it: if "FooLibraryName" maps to
        // "libFooLibraryName.so", the extension is ".so".
        if (libraryExtension == null) {
            String checkName = "FooLibraryName";
            String fullName = System.mapLibraryName(checkName);
            int pos = fullName.indexOf(checkName);
            if (pos == -1) {
                libraryExtension = "";
            } else {
                libraryExtension = fullName.substring(pos + checkName.length());
            }
        }
        return libraryExtension;
    }

    static class PrivilegedFileFinder extends LibrarySearchPath {
        /**
         * @param classLoader class loader asked for the location of the library
         * @param systemPath  initial search path
         * @param findName    name that will be used to load library through the system class loader
         */
        public PrivilegedFileFinder(final ClassLoader classLoader, final String systemPath, final String findName) {
            // Appends to systemPath, after the platform path separator, the parent directory of
            // whatever the class loader's findLibrary returns for findName. Any reflection failure
            // is logged, and systemPath alone is used.
            super((String) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            String newpath = systemPath;
                            try {
                                Method m = findLibraryMethod(classLoader.getClass());
                                // findLibrary is protected on ClassLoader, so reflection needs
                                // setAccessible before invoking it.
                                m.setAccessible(true);
                                Object obj = m.invoke(classLoader, new Object[]{findName});
                                if (obj != null) {
                                    File f = new File(obj.toString());
                                    newpath = newpath + File.pathSeparatorChar + f.getParent();
                                }
                            } catch (Exception e) {
                                Logger.getInstance(DefaultLibraryLoader.class).error("", e);
                            }
                            return newpath;
                        }
                    }
            ));
        }

        public File findFile(final String fileName) {
            // Runs the superclass search inside doPrivileged, so the file checks use this code's
            // own permissions.
            return (File) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            return PrivilegedFileFinder.super.findFile(fileName);
                        }
                    }
            );
        }

        // Looks up findLibrary(String) in the class loader's class hierarchy.
        private static Method findLibraryMethod(Class classLoader) throws NoSuchMethodException {

            // Walks from the loader's own class up through its superclasses until one declares
            // findLibrary(String); java.lang.ClassLoader declares it, so the walk normally ends
            // there.
            while (classLoader != null) {
                try {
                    return classLoader.getDeclaredMethod(
                            "findLibrary",
                            String.class);
                } catch (NoSuchMethodException e) {
                    classLoader = classLoader.getSuperclass();
                }
            }

            throw new NoSuchMethodException("Can't find findLibrary method");
        }
    }
}
