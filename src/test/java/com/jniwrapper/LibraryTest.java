/*
 * Covers finding and loading native libraries. This includes the bridge library, shared libraries
 * loaded by name, from a folder, and through a custom LibraryLoader or a ClassLoader, and the
 * error for unknown names. It also checks DefaultLibraryLoader's name mapping and search paths,
 * swapping the default loader, and reading a global variable. NATIVE_DIR is where libjniwrap.so
 * and libtestlib.so are expected, and TestSupport.init runs once before any test.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import com.jniwrapper.util.FunctionCache;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;

public class LibraryTest {
    /**
     * Made absolute so it compares equal to the absolute files the loader returns.
     */
    private static final File NATIVE_DIR = new File("target/native").getAbsoluteFile();

    static {
        TestSupport.init();
    }

    @Test
    public void loadTheBridge() {
        // Loading the bridge again, by path and by loader, must not fail; the last check expects
        // the default loader to find it in NATIVE_DIR.
        Library.ensureNativeCode();
        Library.loadNativeCode(new File(NATIVE_DIR, "libjniwrap.so").getPath());
        Library.loadNativeCode(DefaultLibraryLoader.getInstance());
        assertEquals(new File(NATIVE_DIR, "libjniwrap.so"), DefaultLibraryLoader.getInstance().findLibrary("jniwrap").getAbsoluteFile());
    }

    @Test
    public void loadSharedLibraryByNameFolderLoaderAndClassLoader() {
        Library byName = new Library("testlib");
        byName.load();
        assertTrue(byName.isLoaded());
        assertEquals("testlib", byName.getName());

        Library fromFolder = new Library("libtestlib.so");
        fromFolder.load(NATIVE_DIR);
        assertTrue(fromFolder.isLoaded());

        Library throughLoader = new Library("m");
        throughLoader.load(new LibraryLoader() {
            // Every name maps to libm in the system folder and loadLibrary does nothing, yet floor
            // still resolves below through the returned file.
            public File findLibrary(String name) {
                return new File(TestSupport.SYSTEM_LIBRARIES, "libm.so.6");
            }

            public void loadLibrary(String name) {
            }
        });
        DoubleFloat result = new DoubleFloat();
        throughLoader.getFunction("floor").invoke(result, new DoubleFloat(2.7));
        assertEquals(2.0, result.getValue(), 0);

        Library throughClassLoader = new Library("libtestlib.so");
        throughClassLoader.load(new ClassLoader() {
            protected String findLibrary(String name) {
                return new File(NATIVE_DIR, System.mapLibraryName(name)).getPath();
            }
        });
        assertTrue(throughClassLoader.isLoaded());
    }

    @Test
    public void missingLibrary() {
        try {
            new Library("no_such_library_anywhere").load();
            fail();
        } catch (LibraryNotFoundException e) {
            // The exception message must name the library that was asked for.
            assertTrue(e.getMessage().contains("no_such_library_anywhere"));
        }
        try {
            // A name that exists on the system still fails when the given folder is a fresh empty
            // temporary directory.
            new Library("libc.so.6").load(Files.createTempDirectory("empty").toFile());
            fail();
        } catch (LibraryNotFoundException e) {
            // the folder holds no such file
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchPaths() throws Exception {
        // A bare name gets the lib prefix and .so extension, but a name with a versioned .so
        // suffix is left as it is.
        assertEquals("libfoo.so", DefaultLibraryLoader.mapLibraryName("foo"));
        assertEquals("libfoo.so.1", DefaultLibraryLoader.mapLibraryName("libfoo.so.1"));
        assertEquals(".so", DefaultLibraryLoader.getLibraryExtension());

        File dir = Files.createTempDirectory("libs").toFile();
        File copy = new File(dir, "libcopied.so");
        Files.copy(new File(NATIVE_DIR, "libtestlib.so").toPath(), copy.toPath());
        DefaultLibraryLoader loader = DefaultLibraryLoader.getInstance();
        // The copy is not found until its directory is added; addPath takes either a list of
        // directories or a path string.
        assertNull(loader.findLibrary("copied"));
        loader.addPath(Collections.singletonList(dir));
        assertEquals(copy.getAbsoluteFile(), loader.findLibrary("copied"));

        File other = Files.createTempDirectory("more").toFile();
        Files.copy(copy.toPath(), new File(other, "libother.so").toPath());
        loader.addPath(other.getPath());
        assertNotNull(loader.findLibrary("other"));

        // The default loader is global, so it is saved and restored in finally to leave the other
        // tests unaffected.
        LibraryLoader previous = Library.getDefaultLibraryLoader();
        try {
            Library.setDefaultLibraryLoader(new LibraryLoader() {
                public File findLibrary(String name) {
                    // Every name resolves to the copied test library, so a Library named
                    // "anything" still finds tl_sub_i32.
                    return copy;
                }

                public void loadLibrary(String name) {
                }
            });
            Library library = new Library("anything");
            Int result = new Int();
            library.getFunction("tl_sub_i32").invoke(result, new Int(3), new Int(1));
            assertEquals(2, result.getValue());
        } finally {
            Library.setDefaultLibraryLoader(previous);
        }
    }

    @Test
    public void globalVariable() {
        Int counter = new Int();
        // getVariable binds counter to the library's global, which starts at 7; setting 8 changes
        // native memory, so a second binding through a FunctionCache reads 8.
        TestSupport.testlib().getVariable("tl_counter", counter);
        assertEquals(7, counter.getValue());
        counter.setValue(8);
        Int sameCounter = new Int();
        new FunctionCache(TestSupport.testlib()).getVariable("tl_counter", sameCounter);
        assertEquals(8, sameCounter.getValue());
        try {
            TestSupport.testlib().getVariable("no_such_variable", new Int());
            fail();
        } catch (NoSuchVariableException e) {
            assertTrue(e.getMessage().contains("no_such_variable"));
        }
    }

    @Test
    public void functionCacheLooksUpOncePerLibrary() {
        // A FunctionCache built from a library name returns the same Function object on repeated
        // lookups; the call then gives 5 - 8 = -3.
        FunctionCache cache = new FunctionCache("testlib");
        Function first = cache.getFunction("tl_sub_i32");
        assertSame(first, cache.getFunction("tl_sub_i32"));
        Int result = new Int();
        first.invoke(result, new Int(5), new Int(8));
        assertEquals(-3, result.getValue());
    }
}
