/*
 * Holds the fields of one license record and decides whether that record is valid for the running
 * JVM. load fills the fields from a split record, reading the two signature numbers in base 36.
 * computeDigest hashes the text fields and appends an alphanumeric fingerprint to form a 50-byte
 * number, and verifySignature checks that number against the signature using the constants below.
 * getValidationError runs the signature, version, product and OS/architecture checks in that order
 * and returns the code of the first one that fails. isExpired is a separate check on the expires
 * field.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class LicenseInfo {
    private static final Logger LOG = Logger.getInstance(LicenseInfo.class);

    /**
     * The pattern is a two-digit day, a two-digit month and a four-digit year, separated by
     * dashes; the English locale keeps parsing independent of the default locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy",
            Locale.ENGLISH);

    /**
     * MODULUS is the modulus of every modular operation in verifySignature, and BASE_L and BASE_H
     * are the two bases used there.
     */
    private static final BigInteger MODULUS =
            new BigInteger("34051811835788252902797885733156696286414897221750775263783399829125079614056933876807669964513495918712211128108375406963673");

    private static final BigInteger BASE_H =
            new BigInteger("33851717214292305582010417393402727812830176472733550790920844148355988054130010499992971193003524512509240474673101724848384");

    private static final BigInteger BASE_L =
            new BigInteger("25667112684517379948185296389386925307782598673250742557116530456931377273936147127185145251019629808481495879454212767959902");

    private static final BigInteger ONE = new BigInteger("1");
    private static final BigInteger ZERO = new BigInteger("0");

    private String product = null;
    private String version = null;
    private String hardwareId = null;
    private String user = null;
    private String serial = null;
    private String expires = null;
    private String company = null;
    private String edition = null;
    private String osArch = null;

    private BigInteger signatureR = null;
    private BigInteger signatureS = null;

    final String getProduct() {
        return product;
    }

    final void setProduct(String product) {
        this.product = product;
    }

    final String getVersion() {
        return version;
    }

    final void setVersion(String version) {
        this.version = version;
    }

    final String getUser() {
        return user;
    }

    final void setUser(String user) {
        this.user = user;
    }

    final String getCompany() {
        return company;
    }

    final void setCompany(String company) {
        this.company = company;
    }

    final String getExpires() {
        return expires;
    }

    final void setExpires(String expires) {
        this.expires = expires;
    }

    /**
     * NEVER means the record never expires. Any other value is parsed as midnight of that day in
     * the default time zone and expires once the clock passes it; a value that cannot be parsed
     * counts as expired.
     */
    final boolean isExpired() {
        if ("NEVER".equals(getExpires())) {
            return false;
        }
        try {
            return (DATE_FORMAT.parse(getExpires()).getTime() < System.currentTimeMillis());
        } catch (ParseException e) {
            return true;
        }
    }

    final String getOsArch() {
        return osArch;
    }

    final void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    final String getHardwareId() {
        return hardwareId;
    }

    final void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    final String getSerial() {
        return serial;
    }

    final void setSerial(String serial) {
        this.serial = serial;
    }

    final String getEdition() {
        return edition;
    }

    final void setEdition(String edition) {
        this.edition = edition;
    }

    final BigInteger getSignatureR() {
        return signatureR;
    }

    final BigInteger getSignatureS() {
        return signatureS;
    }

    private final void setSignatureR(BigInteger r) {
        this.signatureR = r;
    }

    private final void setSignatureS(BigInteger s) {
        this.signatureS = s;
    }

    /**
     * Joins expires, user, company and serial with every character that is not a letter or digit
     * removed, plus the unfiltered first character of edition. For example NEVER, "a b", "c.d",
     * "Pro" and "1-2" give "NEVERabcdP12". An empty edition makes charAt(0) throw.
     */
    private final String buildFingerprint() {
        StringBuffer result = new StringBuffer();
        result.append(filterAlphanumeric(getExpires()))
                .append(filterAlphanumeric(getUser()))
                .append(filterAlphanumeric(getCompany()))
                .append(getEdition().charAt(0))
                .append(filterAlphanumeric(getSerial()));
        return result.toString();
    }

    public final String toString() {
        return "License[user: " + getUser()
                + "; company: " + getCompany()
                + "; expires: " + getExpires()
                + "; os/arch: " + getOsArch() + "]";
    }

    /**
     * Needs at least nine entries, in the order read below; fewer throws
     * ArrayIndexOutOfBoundsException, and a signature entry that is not valid base 36 throws
     * NumberFormatException. With nine entries the version becomes "" and the product null; with
     * ten, only the product is null.
     */
    final void load(String[] parts) {
        int index = 0;
        setHardwareId(parts[index++]);
        setUser(parts[index++]);
        setCompany(parts[index++]);
        setExpires(parts[index++]);
        setEdition(parts[index++]);
        setSerial(parts[index++]);
        setOsArch(parts[index++]);
        setSignatureR(new BigInteger(parts[index++], 36));
        setSignatureS(new BigInteger(parts[index++], 36));
        try {
            setVersion(parts[index++]);
            try {
                setProduct(parts[index]);
            } catch (IndexOutOfBoundsException e) {
                setProduct(null);
            }
        } catch (IndexOutOfBoundsException e) {
            setVersion("");
            setProduct(null);
        }
    }

    private final String filterAlphanumeric(String input) {
        char[] chars = input.toCharArray();
        StringBuffer result = new StringBuffer(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (Character.isLetterOrDigit(ch)) {
                result.append(ch);
            }
        }
        return result.toString();
    }

    final BigInteger computeFullDigest() {
        return computeDigest(true);
    }

    /**
     * Feeds Cp1252 bytes of user, company, hardware id, edition, serial and OS/arch into the hash,
     * then the version in full mode only, then the product when it is set, and expires last. Any
     * failure, including a null field, is logged and rethrown as a RuntimeException.
     */
    final BigInteger computeDigest(boolean fullMode) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(getUser().getBytes("Cp1252"));
            md.update(getCompany().getBytes("Cp1252"));
            md.update(getHardwareId().getBytes("Cp1252"));
            md.update(getEdition().getBytes("Cp1252"));
            md.update(getSerial().getBytes("Cp1252"));
            md.update(getOsArch().getBytes("Cp1252"));
            if (fullMode) {
                md.update(getVersion().getBytes("Cp1252"));
            }
            String product = getProduct();
            if (product != null) {
                md.update(product.getBytes("Cp1252"));
            }

            byte[] hash = md.digest(getExpires().getBytes("Cp1252"));
            byte[] fingerprint = buildFingerprint().getBytes("Cp1252");
            // The "SHA" name yields a 20-byte hash, which fills the start of this 50-byte buffer;
            // as much fingerprint as fits fills the other 30 bytes. A short fingerprint leaves
            // zero bytes at the end and a long one is cut off. With sign 1 the result is never
            // negative and stays below 2^400.
            byte[] input = new byte[50];
            System.arraycopy(hash, 0, input, 0, hash.length);
            System.arraycopy(fingerprint, 0, input, hash.length,
                    Math.min(input.length - hash.length, fingerprint.length));
            return new BigInteger(1, input);
        } catch (Exception e) {
            LOG.error("", e);
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * A null product, as when the record has fewer than eleven entries, passes this check.
     */
    protected final boolean isProductValid() {
        String product = getProduct();
        if (product != null) {
            return product.endsWith("JNIWrapper");
        }
        return true;
    }

    /**
     * Returns 0 if the license is valid, otherwise 1 (bad signature), 2 (wrong version),
     * 3 (wrong product) or 4 (os/arch mismatch).
     */
    final int getValidationError() {
        // The first failing check decides the code, so a record with a bad signature and a wrong
        // version returns 1.
        if (!verifySignature()) {
            return 1;
        }
        if (!"Version: 2.x".equals(getVersion())) {
            return 2;
        }
        if (!isProductValid()) {
            return 3;
        }
        // Any os.name other than these three throws instead of returning a code.
        String os = System.getProperty("os.name");
        String name;
        if (os.startsWith("Windows")) {
            name = "win32";
        } else if (os.equals("Linux")) {
            name = "linux";
        } else if (os.startsWith("Mac")) {
            name = "mac";
        } else {
            throw new UnsupportedOperationException("Unknown os.name: " + os);
        }
        String arch = System.getProperty("os.arch");
        // For example i386 becomes x86, while amd64 is kept as given.
        if (arch.endsWith("86")) {
            arch = "x86";
        }
        String testKey = name + "/" + arch;
        // This is a substring test, so osArch may list several pairs; on Linux with os.arch i386,
        // the key linux/x86 matches "win32/x86,linux/x86".
        boolean match = (getOsArch().indexOf(testKey) != -1);
        if (!match) {
            return 4;
        }
        return 0;
    }

    /**
     * Uses the full digest, so the version is covered by the signature too. m, r and s must each
     * lie in [0, MODULUS - 1), or the check fails before any modular arithmetic is done.
     */
    final boolean verifySignature() {
        BigInteger r = getSignatureR();
        BigInteger s = getSignatureS();
        BigInteger m = computeFullDigest();

        BigInteger PMinusOne = MODULUS.subtract(ONE);
        boolean result = m.compareTo(ZERO) >= 0
                && m.compareTo(PMinusOne) < 0
                && r.compareTo(ZERO) >= 0
                && r.compareTo(PMinusOne) < 0
                && s.compareTo(ZERO) >= 0
                && s.compareTo(PMinusOne) < 0;
        if (result) {
            // The record is accepted when BASE_L^r * r^s equals BASE_H^m modulo MODULUS.
            BigInteger a = BASE_L.modPow(r, MODULUS).multiply(r.modPow(s, MODULUS)).mod(MODULUS);
            BigInteger b = BASE_H.modPow(m, MODULUS);

            result = a.equals(b);
        }
        return result;
    }
}
