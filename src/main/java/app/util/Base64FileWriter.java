/*
 * Decodes a base64 string, which may be a data URI, into a named file in the activity's cache
 * directory; returns null on any failure.
 */
package app.util;

import android.util.Base64;

import com.xb.xboardnext.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

public abstract class Base64FileWriter {
    public static File writeBase64File(MainActivity activity, String base64Content, String fileName) {
        try {
            // Drops a data URI prefix, for example "data:image/png;base64,AAAA" becomes "AAAA".
            // Only the text between the first and second comma is kept.
            String pureBase64 = base64Content.contains(",")
                    ? base64Content.split(",")[1] : base64Content;

            byte[] decodedBytes = Base64.decode(pureBase64, Base64.DEFAULT);

            File cacheDir = activity.getCacheDir();
            File outputFile = new File(cacheDir, fileName);
            // A name such as "../x" resolves outside the cache directory after canonicalisation,
            // so nothing is written and null is returned.
            if (!outputFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                return null;
            }

            // An existing file with the same name is overwritten.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(decodedBytes);
            }

            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
