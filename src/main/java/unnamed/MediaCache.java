/*
 * Turns media sources into FileJob players and writes streamed media to numbered temp files in a
 * per-version cache directory. setupCacheDir must run first: it sets cacheDir, resets the shared
 * counter and empties the directory. createFromStream and createSource both take the next number
 * from that counter, so each job gets a distinct media number until the next setup.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaCache {
    private static int mediaCounter;
    private static File cacheDir;
    private static String[] audioMimeTypes = new String[]{"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg"};
    private static String[] mediaExtensions = new String[]{"apk", "file"};

    public static MediaPlayerApi createFromStream(InputStream is, String extension) {
        // The directory is recreated when missing, because setup and clearCache delete it.
        boolean isCreated = cacheDir.exists();
        if (!isCreated) {
            cacheDir.mkdirs();
            isCreated = cacheDir.exists();
        }

        int mediaNumber = mediaCounter++;
        File file = new File(cacheDir, "media" + mediaNumber + ".tmp");

        // A failed write is ignored, and the job still points at the file.
        try {
            IoUtils.writeToFile(is, file);
        } catch (Exception e) {
        }

        return new FileJob(file.getPath(), extension, mediaNumber, true);
    }

    private static void deleteDirectory(File file) {
        // Only direct children are deleted before the directory itself.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                child.delete();
            }

            file.delete();
        }

    }

    public static void clearCache() {
        clearCacheDir();
    }

    private static void clearCacheDir() {
        deleteDirectory(cacheDir);
    }

    /**
     * The cache lives at <app cache>/<sanitized version>/media, and anything left there from an
     * earlier run is deleted.
     */
    public static  void setupCacheDir(String name, String version) {
        mediaCounter = 0;
        AndroidBridgeActivity activity = AndroidHelper.getActivity();
        StringBuilder builder = new StringBuilder();
        builder.append("/");
        builder.append(IoUtils.sanitizeName(version));
        builder.append("/media");
        String str = builder.toString();
        cacheDir = new File(activity.getCacheDir() + str);
        clearCacheDir();
    }

    public static MediaPlayerApi createSource(String str) {
        int resourceId = -1;
        // A source shorter than 7 characters is its own prefix.
        String prefix = str.substring(0, Math.min(7, str.length())).toLowerCase();
        String name = IoUtils.getExtension(str);
        if (prefix.startsWith("file://")) {
            str = str.substring("file://".length());
        } else if (!prefix.startsWith("http://") && !prefix.startsWith("rtsp://")) {
            String path = str;
            if (prefix.startsWith("apk://")) {
                path = str.substring("apk://".length());
            }

            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            if (path.startsWith("res/raw/")) {
                path = path.substring("res/raw/".length());
            }

            int dotIndex = path.indexOf(46);
            if (dotIndex >= 0) {
                path = path.substring(0, dotIndex);
            }

            path = path.toLowerCase();
            AndroidBridgeActivity activity = AndroidHelper.getActivity();
            resourceId = activity.getResources().getIdentifier(path, "raw", activity.getPackageName());
            str = null;
        }

        // A null str marks a resource job. file paths and http or rtsp URLs are passed on as
        // strings.
        return str == null ? new FileJob(resourceId, name, mediaCounter++) : new FileJob(str, name, mediaCounter++, false);
    }
}
