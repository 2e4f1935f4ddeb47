/*
 * Stream and file-name helpers: copying a stream into a file, reading a file extension, and
 * reducing a string to letters, digits and a few punctuation marks.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Copies in 8 KB chunks until read returns -1 and returns the number of bytes copied. Neither
     * stream is closed.
     */
    public static int copyStream(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int total = 0;

        while(true) {
            int bytesRead = in.read(buffer);
            if (bytesRead == -1) {
                return total;
            }

            out.write(buffer, 0, bytesRead);
            total += bytesRead;
        }
    }

    public static String replaceUnsafe(String input, char replacement) {
        String result = input;
        // A string with no unsafe character is returned as it is. Otherwise each unsafe character
        // becomes the replacement and every '*' is dropped, so with '_' "a/b" gives "a_b", while
        // with '*' it gives "ab".
        if (!IoUtils.isSafeString(input)) {
            StringBuilder buffer = new StringBuilder();

            for (char ch : input.toCharArray()) {
                if (!isSafeChar(ch)) {
                    ch = replacement;
                }

                // '*' marks characters to drop
                if (ch != '*') {
                    buffer.append(ch);
                }
            }

            result = buffer.toString();
        }

        return result;
    }

    public static void writeToFile(InputStream in, File file) throws IOException {
        InputStream input;
        // A ByteArrayInputStream is already in memory and is not wrapped. The output is closed
        // even when copying fails; the input is left open.
        if (in instanceof ByteArrayInputStream) {
            input = in;
        } else {
            input = new BufferedInputStream(in);
        }

        FileOutputStream out = new FileOutputStream(file);
        try {
            copyStream(out, input);
        } finally {
            out.close();
        }
    }

    /**
     * Letters and digits in any script count as safe, plus space, apostrophe, +, -, ., _ and ~.
     */
    private static boolean isSafeChar(char ch) {
        boolean result;
        if (Character.isLetterOrDigit(ch)) {
            result = true;
        } else {
            switch (ch) {
                case ' ':
                case '\'':
                case '+':
                case '-':
                case '.':
                case '_':
                case '~':
                    result = true;
                    break;
                default:
                    result = false;
            }
        }

        return result;
    }

    public static String getExtension(String fileName) {
        String result = "";
        if (fileName != null) {
            // The last dot must be neither the first nor the last character: "a.b.mp3" gives
            // "mp3", while ".mp3", "a." and null give "".
            int index = fileName.lastIndexOf(46);
            if (index > 0 && index < fileName.length() - 1) {
                result = fileName.substring(index + 1);
            }
        }

        return result;
    }

    /**
     * Unsafe characters are removed outright, not replaced.
     */
    public static String sanitizeName(String input) {
        return replaceUnsafe(input, '*');
    }

    /**
     * An empty string counts as safe.
     */
    public static boolean isSafeString(String input) {
        int len = input.length();

        for(int i = 0; i < len; ++i) {
            if (!isSafeChar(input.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
