/*
 * Keeps an ordered, duplicate-free list of absolute directories and resolves file names against
 * it. Directories come from File objects or from a string split on the platform path separator,
 * and each one passes through addFile, which normalises it and drops repeats. findFile checks an
 * absolute name directly. A relative name is tried in each directory in insertion order, and the
 * first one that exists wins.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/*
* Holds a list of directories that are searched for library files.
*/
class LibrarySearchPath {
    // List of Files
    private List directories = null;

    // Constructs an empty paths list
    public LibrarySearchPath() {
    }

    // Constructs library path from a list of Files
    public LibrarySearchPath(List path) {
        // Each entry goes through addFile, so entries are made absolute and repeats in the given
        // list are dropped.
        addFiles(path);
    }

    // Constructs library path from string 
    public LibrarySearchPath(String path) {
        // A null string parses to an empty list, so the directory list stays null until something
        // is added.
        this(parsePath(path));
    }

    // Adds a new directory to the search path
    public void addFile(File file) {
        // Normalising first lets a relative "lib" and its absolute form compare equal, so the same
        // directory is never stored twice.
        File directory = file.getAbsoluteFile();
        if (directories != null) {
            // This is a linear scan, so adding n directories costs O(n²) comparisons, which is
            // fine for short search paths.
            for (Iterator i = directories.iterator(); i.hasNext();) {
                File dir = (File) i.next();
                if (directory.equals(dir)) {
                    return;
                }
            }
        } else {
            // The list is created only on the first add, so findFile must handle a null list.
            directories = new ArrayList();
        }

        directories.add(directory);
    }

    // Adds directories (as List of File objects) to the search path
    public void addFiles(List files) {
        for (Iterator i = files.iterator(); i.hasNext();) {
            addFile((File) i.next());
        }
    }

    // Adds directories (as String with system path separators) to the search path
    public void addPath(String path) {
        addFiles(parsePath(path));
    }

    // Finds absolute name of the file across library search path
    // If 'fileName' is an absolute path then file existence is only
    // checked for this particular path.
    public File findFile(String fileName) {
        File file = new File(fileName);
        if (file.isAbsolute()) {
            // An absolute name never consults the search directories; a missing file gives null
            // rather than a fallback search.
            return file.exists() ? file : null;
        }

        if (directories != null) {
            for (Iterator i = directories.iterator(); i.hasNext();) {
                // Directories are tried in the order they were added, so an earlier directory
                // shadows a later one holding the same name.
                file = new File((File) i.next(), fileName);
                if (file.exists()) {
                    return file;
                }
            }
        }
        // This is reached when the list is null or empty, or when no directory contains the file.
        return null;
    }

    // Converts string to the list of Files
    protected static List parsePath(String path) {
        ArrayList result = new ArrayList();
        if (path == null) {
            // Returning an empty list instead of null lets callers iterate it without a check.
            return result;
        }

        // StringTokenizer skips empty segments, so with ":" as separator "a::b" yields only "a"
        // and "b".
        StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            String dir = tokenizer.nextToken();
            result.add(new File(dir));
        }
        return result;
    }
}
