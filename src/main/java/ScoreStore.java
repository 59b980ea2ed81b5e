/*
 * Keeps scores in one MIDP record store, created if absent: openStore must run first, as
 * readScores and closeStore use the store it sets, and all three print and swallow any exception,
 * so a failed open makes readScores return an empty list.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    public RecordStore recordStore;

    public final void openStore(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Vector readScores() {
        Vector scores = new Vector();
        try {
            // Record ids start at 1, so ids 1 to the record count are read, each record's bytes
            // becoming a string in the default charset.
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                scores.addElement(new String(recordStore.getRecord(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }

    public final void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
