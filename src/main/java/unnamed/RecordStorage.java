package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Class-path resources as bytes and streams, the text table, and the record stores that hold
 * one record each.
 */
public final class RecordStorage {

    /**
     * Null when there is no such resource, so callers must check before reading.
     */
    public static DataInputStream openStream(String path) {
        InputStream in = RecordStorage.class.getResourceAsStream(path);
        return in == null ? null : new DataInputStream(in);
    }

    /** The whole resource, or null when there is none. */
    public static byte[] readResource(String path) {
        DataInputStream in = openStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // The buffer is never empty, so read returns at least one byte each time until the
            // end, where it returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // On a read error the bytes gathered so far are still returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * texts.dat is UTF-8 text with one entry a line; a carriage return before the line feed is
     * dropped. Entries past the end of the file are empty.
     */
    public static String[] parseTexts(byte[] data, int count) {
        String[] texts = new String[count];
        String all;
        try {
            all = new String(data, "UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, so the platform charset decodes the
            // bytes instead.
            all = new String(data);
        }
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            // Example: "a\r\n\nb" with count 4 gives "a", "", "b" and "". The end > start test
            // stops an empty line from reading charAt(-1).
            texts[i] = start >= all.length() ? "" : all.substring(start, end > start && all.charAt(end - 1) == '\r' ? end - 1 : end);
            start = end + 1;
        }
        return texts;
    }

    /** s with every occurrence of token replaced by value. */
    public static String replace(String s, String token, String value) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        for (int at; (at = s.indexOf(token, start)) >= 0; start = at + token.length()) {
            out.append(s.substring(start, at)).append(value);
        }
        return out.append(s.substring(start)).toString();
    }

    /** Writes data as record 1 of the store, which is created when missing. */
    public static void save(String store, ByteArrayOutputStream data) {
        byte[] bytes = data.toByteArray();
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Record ids start at 1, so the first save creates record 1 and later saves overwrite
            // it.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(bytes, 0, bytes.length);
            } else {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /** A stream over record 1 of the store, or null when the store or its record is missing. */
    public static DataInputStream load(String store) {
        try {
            // Opening with false makes a missing store throw, which ends in the null return below.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] bytes = rs.getNumRecords() < 1 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (RecordStoreException e) {
            return null;
        }
    }
}
