import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The sound flag, and the level progress that Load game offers. The progress is the highest level
 * reached, kept as the one byte of the first record of its own record store.
 */
public final class SoundSettings {

    private static final String RECORD_STORE = "progress.db";

    /**
     * Kept only in this field, so sound starts on again with every run.
     */
    private static boolean soundOn = true;

    private SoundSettings() {
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setEnabled(boolean on) {
        soundOn = on;
    }

    /**
     * Stores level as the progress, unless a higher level was reached before.
     */
    public static void saveLevel(int level) {
        try {
            RecordStore store   = RecordStore.openRecordStore(RECORD_STORE, true);
            // The level fits one signed byte, so levels must stay within 127.
            byte[]      data    = { (byte) level };

            // A new store's first record gets id 1, which the reads below rely on.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else if (store.getRecord(1)[0] < level)
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of levels that Load game offers: the highest level reached, 1 while none is
     * stored.
     */
    public static int getLevelCount() throws RecordStoreException {
        // Opening with create true makes an empty store on first use, which counts as 1.
        RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
        int         count = store.getNumRecords() == 0 ? 1 : store.getRecord(1)[0];

        store.closeRecordStore();
        return count;
    }
}
