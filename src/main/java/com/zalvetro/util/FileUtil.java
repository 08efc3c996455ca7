/*
 * File helpers for hashing, deleting and reading text. getFileDigest memory-maps a whole file and
 * hex-encodes its digest, getStreamDigest drains a stream through a DigestInputStream and formats
 * the digest with at least 32 hex digits, deleteRecursively removes a directory tree depth first,
 * and readFileToString joins the lines of a small text file. Each method catches its own
 * exceptions and signals failure with null or false instead of throwing.
 */
package com.zalvetro.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class FileUtil {

    private static String logTag = "[hotpatch]FileUtil";

    /**
     * Read chunk size for getStreamDigest: 524288 bytes, 512 KiB.
     */
    private static int bufferSize = 524288;

    /**
     * Size limit for readFileToString: 1048576 bytes, 1 MiB.
     */
    private static int maxFileSize = 1048576;

    public static String getFileDigest(File file, String algorithm) {
        MappedByteBuffer byteBuffer;
        FileInputStream inputStream = null;
        String result = null;
        try {
            inputStream = new FileInputStream(file);
            // Maps the whole file read-only, so the digest covers file.length() bytes as measured
            // at this moment; the stream is closed in finally on every path.
            byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(byteBuffer);
            byte[] msgDigest = messageDigest.digest();
            StringBuffer digestToHex= new StringBuffer();
            for (int i = 0; i < msgDigest.length; ++i) {
                // Masking with 255 turns a negative byte into 0 to 255, and single digits get a
                // leading zero so each byte gives two hex characters, e.g. byte -1 gives "ff" and
                // 10 gives "0a"; MD5 yields 32 characters and SHA-256 yields 64.
                String hexVal = Integer.toHexString(255 & msgDigest[i]);
                if (hexVal.length() == 1) {
                    digestToHex.append('0');
                }
                digestToHex.append(hexVal);
            }
            result = digestToHex.toString();

        } catch (Exception e) {
            Log.e(logTag, "exception:" + e);
        } finally {
           if (inputStream != null) {
               try {
                   inputStream.close();
               } catch (IOException e) {
                   Log.e("", "exception:" + e);
               }
           }

        }
        return result;
    }


    public static String getStreamDigest(InputStream inputStream, String algorithm) {
        String result = null;
        DigestInputStream digestInputStream;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            digestInputStream = new DigestInputStream(inputStream, messageDigest);
            byte[] buffer = new byte[bufferSize];
            int count = digestInputStream.read(buffer);
            // Reading through the DigestInputStream is what feeds the digest; the buffer contents
            // are discarded, and read returns -1 at end of stream.
            while (count > 0)
            {
                Log.d(logTag, "test");
                count = digestInputStream.read(buffer);
            }
            // Signum 1 makes the digest a non-negative number, and %032x pads it with leading
            // zeros to 32 hex digits, the length of an MD5 digest.
            BigInteger bi = new BigInteger(1, digestInputStream.getMessageDigest().digest());
            result = String.format("%032x", bi);
            // Closing the wrapper also closes the caller's stream.
            digestInputStream.close();
        }
        catch (Exception e)
        {
            Log.e(logTag, "exception:" + e);
            e.printStackTrace();
        }
        return result;
    }


	public static boolean deleteRecursively(File file)
    {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // children's results are ignored and only the final delete decides the return value.
        if (file.exists() && file.isDirectory())
        {
            File[] listFiles = file.listFiles();
            if (listFiles == null)
            {
                // A directory whose listing fails gives true without being deleted.
                return true;
            }
            for (int i = 0; i < listFiles.length; i++)
            {
                deleteRecursively(listFiles[i]);
            }
        }
        return file.delete();
    }

    public static String readFileToString(File file)
    {
        try
        {
            FileInputStream fInputStream = new FileInputStream(file);
            int fileLen = 0;
            // available() on a FileInputStream estimates the remaining bytes, so a file over
            // 1048576 bytes is rejected before any read.
            if ((fileLen = fInputStream.available()) > maxFileSize)
            {
                Log.e(logTag, "file is too long:" + file.getAbsolutePath() + " length:" + fileLen);
                fInputStream.close();
                return null;
            }
            // The reader uses the platform default charset.
            InputStreamReader streamReader = new InputStreamReader(fInputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            StringBuffer text = new StringBuffer("");
            String str;
            while ((str = bufferedReader.readLine()) != null)
            {
                // readLine strips line terminators and they are not added back, so "a\nb" is read
                // as "ab".
                text.append(str);
            }
            String result = text.toString();
            bufferedReader.close();
            streamReader.close();
            fInputStream.close();
            return result;
        }
        catch (Exception e)
        {
            Log.e(logTag, "get file data error:" + e);
            e.printStackTrace();
        }
        return null;
    }

}
