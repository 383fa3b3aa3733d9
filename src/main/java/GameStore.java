import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the canvas's twelve slots in one record of the phone's record store. The store is opened
 * on the first load or save and stays open until flush closes it, which is what keeps the record.
 */
public class GameStore {

    /**
     * What load gives while nothing is saved: the values BigTwoCanvas.savedState starts with.
     */
    private static final int[] DEFAULTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };

    private String name;
    private RecordStore recordStore;

    public GameStore(String name) {
        this.name = name;
    }

    /**
     * Returns the twelve ints last saved, or a copy of the defaults when the store holds none or
     * cannot be read.
     */
    public int[] load() {
        int[] slots = new int[DEFAULTS.length];
        System.arraycopy(DEFAULTS, 0, slots, 0, slots.length);
        try {
            open();
            if (recordStore.getNumRecords() == 0)
                return slots;
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            for (int slot = 0; slot < slots.length; slot++)
                slots[slot] = input.readInt();
        } catch (Exception exception) {
            System.arraycopy(DEFAULTS, 0, slots, 0, slots.length);
        }
        return slots;
    }

    /**
     * Writes the slots as record 1, replacing what was saved before.
     */
    public void save(int[] slots) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int slot = 0; slot < slots.length; slot++)
                output.writeInt(slots[slot]);
            byte[] record = bytes.toByteArray();
            open();
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(record, 0, record.length);
            else
                recordStore.setRecord(1, record, 0, record.length);
        } catch (Exception exception) {
        }
    }

    public void flush() {
        try {
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
        recordStore = null;
    }

    private void open() throws Exception {
        if (recordStore == null)
            recordStore = RecordStore.openRecordStore(name, true);
    }
}
