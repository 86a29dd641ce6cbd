package a.d.g0.f.b;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable values kept as files in the app's cache folder, each with the time it expires.
 */
public class DataCache {
    public final File dir;

    public DataCache(File dir) {
        this.dir = dir;
    }

    public static DataCache from(Context context) {
        return new DataCache(new File(context.getCacheDir(), "data_cache"));
    }

    /**
     * Overwrites any earlier value under the key. The file holds the expiry in milliseconds, then
     * the value, and get reads them in that order.
     */
    public void put(String key, Object value, int seconds) throws IOException {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            // 1000L makes the product a long so large second counts cannot overflow int. For
            // example, 60 seconds stored at 1,000,000 ms expires at 1,060,000.
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            out.writeObject(value);
        }
    }

    /**
     * The stored value, or null when there is none or its time is up.
     */
    public Object get(String key) throws IOException, ClassNotFoundException {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // An expired file stays on disk; only its value is not read.
            if (System.currentTimeMillis() > in.readLong()) {
                return null;
            }
            return in.readObject();
        }
    }
}
