/*
 * Computes MD5 digests of streams and files and renders them as lowercase hex. Both digest methods
 * read in 1024-byte chunks, pass the digest to toHex, and return null on any failure instead of
 * throwing.
 */
package info.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    public static String toHex(byte[] arr) {
        StringBuilder ret = new StringBuilder(arr.length * 2);
        for (byte b : arr) {
            // Values below 16 get a leading zero so each byte takes two characters; 0x0a becomes
            // "0a", and a 16-byte MD5 gives 32 characters.
            if ((b & 0xff) < 16) {
                ret.append("0");
            }
            ret.append(Integer.toHexString(b & 0xff));
        }
        return ret.toString();
    }

    public static String md5Stream(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[1024];
                int length = -1;
                // Only the bytes actually read are fed to the digest, since the last chunk is
                // usually shorter than the buffer.
                while ((length = inputStream.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, length);
                }
                // The stream is closed here after a full read, so the caller must not reuse it.
                inputStream.close();

                result = toHex(digest.digest());
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String md5File(File file) {
        String result = null;
        MessageDigest digester;
        FileInputStream in = null;

        // A missing path or a directory returns null without opening anything.
        if (file.isFile()) {
            try {
                digester = MessageDigest.getInstance("MD5");
                byte[] bytes = new byte[1024];
                int byteCount;
                in = new FileInputStream(file);
                while ((byteCount = in.read(bytes, 0, 1024)) != -1) {
                    digester.update(bytes, 0, byteCount);
                }
                in.close();
                result = toHex(digester.digest());
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
