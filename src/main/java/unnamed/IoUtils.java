/*
 * Stream helpers: a close that swallows errors, and an MD5 check of a file against a hex string.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class IoUtils {
    /**
     * A null argument does nothing.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {

        }
    }

    /** True when the file exists and its MD5, in hex, equals the checksum. */
    public static boolean verifyChecksum(File file, String checksum) {
        if (!file.exists()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 keeps the digest positive, and %032x pads it to 32 digits, so a digest
            // starting 0x0a prints as "0a…" rather than "a…". Case is ignored in the comparison.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(checksum);
        } catch (Exception e) {
            // Any read or digest failure counts as a mismatch.
            return false;
        } finally {
            closeQuietly(in);
        }
    }
}
