// Stands in for the phone's MIDP runtime: javax.microedition.rms.RecordStore, each store one file
// in the folder that the system property rms.dir names (by default .rms in the user's home).
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordStore {
    private final File file;
    private final Vector records = new Vector();

    private RecordStore(File file) throws IOException {
        this.file = file;
        if (!file.exists()) {
            save();
            return;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            while (in.available() > 0) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                records.addElement(record);
            }
        } finally {
            in.close();
        }
    }

    private static File folder() {
        File folder = new File(System.getProperty("rms.dir", System.getProperty("user.home") + File.separator + ".rms"));
        folder.mkdirs();
        return folder;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
        File file = new File(folder(), name);
        if (!createIfNecessary && !file.exists()) {
            // A missing store raises FileNotFoundException, not MIDP's
            // RecordStoreNotFoundException.
            throw new FileNotFoundException(name);
        }
        return new RecordStore(file);
    }

    public static void deleteRecordStore(String name) throws IOException {
        if (!new File(folder(), name).delete()) {
            throw new FileNotFoundException(name);
        }
    }

    public static String[] listRecordStores() {
        String[] names = folder().list();
        return names.length == 0 ? null : names;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws IOException {
        byte[] record = new byte[numBytes];
        System.arraycopy(data, offset, record, 0, numBytes);
        records.addElement(record);
        save();
        return records.size();
    }

    public int getNumRecords() {
        return records.size();
    }

    public byte[] getRecord(int recordId) {
        // The stored array itself is returned, so writes to it change the store, where MIDP hands
        // back a copy; a bad id throws ArrayIndexOutOfBoundsException instead of
        // InvalidRecordIDException.
        return (byte[]) records.elementAt(recordId - 1);
    }

    public void closeRecordStore() {
    }

    private void save() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            for (int i = 0; i < records.size(); i++) {
                byte[] record = (byte[]) records.elementAt(i);
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
    }
}
