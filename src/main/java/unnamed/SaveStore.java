package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers over the MIDP record store that holds the save.
 */
public final class SaveStore
{
    /**
     * Opening with create=false throws when the store is missing, and that path returns false. The
     * finally block closes the store on every path, including the early returns.
     */
    public static boolean recordExists(final String storeName) {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(storeName, false);
            if (openRecordStore.getNumRecords() > 0) {
                return true;
            }
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            closeQuietly(openRecordStore);
        }
        return false;
    }
    
    /**
     * Errors on close are swallowed so cleanup never replaces the caller's result.
     */
    static void closeQuietly(final RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * The store is opened with create=true, so calling this on a missing store creates it empty.
     * getRecord then throws, the exception is printed and null is returned. The finally block
     * closes the store on every path.
     */
    public static byte[] readRecord(final String storeName, final int index) {
        byte[] record = null;
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(storeName, true);
            record = openRecordStore.getRecord(index);
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        finally {
            closeQuietly(openRecordStore);
        }
        return record;
    }
}
