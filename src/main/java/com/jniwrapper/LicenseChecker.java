/*
 * Checks for a usable license file once per process and records the result in static state, so
 * later constructions skip the search. Candidates are META-INF/jniwrap.lic resources visible to
 * the default library loader's class loader, followed by files in the native library's folder
 * whose path contains jniwrap.lic. Each candidate is read as Cp1252 lines into a LicenseInfo. The
 * search stops at the first signature-valid, unexpired file, and an outcome note is kept for every
 * file that parsed. On success an edition property is published; otherwise one of three exceptions
 * prints a report and is thrown.
 */
package com.jniwrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * @exclude Only for internal use.
 */
final class LicenseChecker {
    /**
     * Holds the LicenseInfo of the last file attempted, which is not necessarily a valid one.
     */
    static LicenseInfo license = null;
    /**
     * Once this is true, every later construction skips the search entirely.
     */
    static boolean licenseValid = false;

    LicenseChecker() {
        if (!licenseValid) {
            checkLicense();
        }
    }

    private final void checkLicense() {
        //search for jniwrap.lic in lib folder
        File libFolder = null;
        List checkedLicenses = new ArrayList();

        try {

            // The license folder is the parent of the file found for the native code name. A null
            // lookup makes getParentFile throw, and the general catch below turns that into
            // LicenseException with a null folder.
            libFolder = Library.getDefaultLibraryLoader().findLibrary(Library.NATIVE_CODE).getParentFile();
            boolean licenseExists = false;
            boolean licenseExpired = false;

            // Class path resources come first in the list, so a valid resource is accepted before
            // any file in the library folder is tried.
            List fileList = collectLicenseFiles("jniwrap.lic", libFolder);

            for (int i = 0; i < fileList.size(); i++) {
                // Any failure reading or parsing one entry is swallowed and the loop moves to the
                // next entry; such entries add no note to checkedLicenses.
                try {
                    // An entry that is neither a File nor a URL leaves this null, so readLines
                    // throws and the per-entry catch skips it.
                    InputStream licenseFileIS = null;
                    Object licenseInput = ((Object)fileList.get(i));

                    if (licenseInput instanceof File) {
                        File licenseFile = (File)licenseInput;
                        licenseFileIS = new FileInputStream(licenseFile);
                    } else if (licenseInput instanceof URL) {
                        licenseFileIS = ((URL)licenseInput).openStream();
                    }

                    String[] licenseFileLines = readLines(licenseFileIS);
                    licenseFileIS.close();

                    license = new LicenseInfo();
                    license.load(licenseFileLines);
                    //check license
                    int res = license.getValidationError();
                    if (res != 0) {
                        String reason = null;
                        // The validation code picks a reason word by index, 1 to 4. Any other
                        // non-zero code, including a negative one, lands in the catch and is
                        // reported as the number itself.
                        String[] reasons = {null, "signature", "version", "product", "OS"};
                        try {
                            reason = reasons[res];
                        }
                        catch (IndexOutOfBoundsException e) {
                            reason = "" + res;

                        }
                        checkedLicenses.add(licenseInput + " - not valid " + reason);
                    } else { //if license is valid

                        // An expired but otherwise valid file does not end the loop, so a later
                        // unexpired file can still be accepted. licenseExists stays true from this
                        // point on.
                        licenseExists = true;
                        if (license.isExpired()) { //license is expired

                            checkedLicenses.add(licenseInput + " - expired");
                            licenseExpired = true;
                        } else { //valid non-expired license

                            checkedLicenses.add(licenseInput + " - valid");
                            // The reset matters when an earlier file was expired: the unexpired
                            // one overrides it.
                            licenseExpired = false;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    //Do nothing
                }
            }

            // No signature-valid file gives LicenseNotFoundException, and only expired ones give
            // LicenseExpiredException. Otherwise license is the file that ended the loop, and its
            // edition is published as system property jnw.lic.type.
            if (licenseExists) {
                if (licenseExpired) {
                    throw new LicenseExpiredException(libFolder, checkedLicenses);
                } else {
                    licenseValid = true;
                    System.getProperties().put("jnw.lic.type", license.getEdition());
                }
            } else {
                throw new LicenseNotFoundException(libFolder, checkedLicenses);
            }
        }
        catch (LicenseNotFoundException e) {
            // Both specific exceptions are rethrown as they are, so the general catch below does
            // not replace them.
            throw e;
        }
        catch (LicenseExpiredException e) {
            throw e;
        }
        catch (Exception e) {
            // Any other failure, such as an error while collecting candidates, becomes
            // LicenseException carrying the notes gathered so far.
            throw new LicenseException(libFolder, checkedLicenses);
        }
    }


    /**
     * Collects inputs referencing license files placed in the specified library folder or at class path
     * @param fileName license file name
     * @param libFolder library folder
     * @return list of File objects and URL objects pointing to
     * license files
     * @throws java.io.IOException when an I/O error occurs
     */
    private List collectLicenseFiles(String fileName, File libFolder)
            throws IOException {

        // Resources are looked up under META-INF through the class loader that loaded the default
        // library loader's class.
        String fullFileName = "META-INF/" + fileName;
        Enumeration licensesEnum = Library.getDefaultLibraryLoader().getClass().getClassLoader()
                .getResources(fullFileName);
        List fileList = new ArrayList();
        while (licensesEnum.hasMoreElements()) {
            fileList.add(licensesEnum.nextElement());
        }

        File[] files = null;
        // Keeps any entry whose lower-cased absolute path contains the lower-cased target path, so
        // a name such as jniwrap.lic.bak also matches. If listFiles returns null for an unreadable
        // folder, the loop below throws, and checkLicense reports that as LicenseException.
        files = libFolder.listFiles(new FileFilter() {
            private final File target = new File(libFolder, fileName);
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().toLowerCase().indexOf(target.getAbsolutePath().toLowerCase())!= -1;
            }
        });


        //collect license files from libFolder into a file list
        for (int i = 0; i < files.length; i++) {
            fileList.add(files[i]);
        }
        return fileList;
    }


    /**
     * Reads text lines from input stream.
     *
     * @param is - input stream
     * @return the lines read
     * @throws IOException
     * @throws FileNotFoundException
     */
    static final String[] readLines(InputStream is)
            throws IOException, FileNotFoundException {

        // Decoding is fixed to Cp1252 rather than the platform default charset, and returned lines
        // have no terminators.
        BufferedReader fin = new BufferedReader(new InputStreamReader(is, "Cp1252"));
        List linesList = new ArrayList();
        String str = null;

        while ((str = fin.readLine()) != null) {
            linesList.add(str);
        }

        String[] lines = new String[linesList.size()];
        lines = (String[]) linesList.toArray(lines);

        return lines;
    }


    /**
     * Reports license is not valid
     */
    private class LicenseException extends FunctionExecutionException {
        /**
         * Printing happens in the constructor, so the report reaches standard output even if a
         * caller catches the exception.
         */
        public LicenseException(File libFolder, List checkedLicenses) {
            reportLicenseIssue(
                    "Your JNIWrapper license is not valid.",
                    libFolder, checkedLicenses);
        }
    }

    private class LicenseNotFoundException extends FunctionExecutionException {
        public LicenseNotFoundException(File libFolder, List checkedLicenses) {
            reportLicenseIssue(
                    "JNIWrapper license not found.",
                    libFolder, checkedLicenses);
        }
    }

    private class LicenseExpiredException extends FunctionExecutionException {
        public LicenseExpiredException(File libFolder, List checkedLicenses) {
            reportLicenseIssue(
                    "Your JNIWrapper license has expired.",
                    libFolder, checkedLicenses);
        }
    }

    private static void printLicenseMessage(String mainMessage, File libFolder, List checkedLicenses) {
        String checkedLicenseString = "";
        // The notes are appended only when there is at least one. List.toString renders them
        // bracketed and comma-separated, for example [x - expired, y - valid].
        if (checkedLicenses.size() > 0) {
            checkedLicenseString += "\nChecked licenses: " + checkedLicenses;
        }
        System.out.println(
                mainMessage +
                        checkedLicenseString +
                        "\nA valid license file is expected in the following folder: " + libFolder);
    }


    /**
     * Prints message to stdout
     * @param mainMessage initial message, explaining the reason of a problem
     * @param libFolder a folder where license file should be found
     * @param checkedLicenses a list of checked licenses
     */
    static void reportLicenseIssue(String mainMessage, File libFolder, List checkedLicenses) {                
        printLicenseMessage(mainMessage, libFolder, checkedLicenses);
    }

}
