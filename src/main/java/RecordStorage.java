/*
 * Keeps six integers in a record store: the constructor opens or creates it, seeds records when it
 * has fewer than valueCount, and reads every value into memory. Setters only mark a dirty flag,
 * and flush, also called by close, writes the dirty values back as decimal text. Because
 * valueCount equals recordCount, stringValues has length 0 and every value goes through intValues.
 */
import javax.microedition.rms.RecordStore;

public class RecordStorage {
	private static final String recordStoreName = "data111";

	public static final int firstIndex = 0;
	public static final int recordCount = 6;
	private static final int valueCount = recordCount;

	private String[] stringValues;
	public int[] intValues;
	private boolean[] dirtyFlags;
	private RecordStore store = null;

	public RecordStorage() {
		this.stringValues = new String[recordCount - valueCount];
		this.intValues = new int[valueCount];
		// If opening fails, store stays null, each readRecord then catches the error and returns
		// null, and parseInt turns that into 0.
		try {
			this.store = RecordStore.openRecordStore(recordStoreName, true);
			if (this.store.getNumRecords() < valueCount) {
				byte[] r = { '0' };
				// Seeding runs i from 0 through recordCount inclusive, adding 7 records of "0".
				for (int i = firstIndex; i <= recordCount; ++i)
					this.store.addRecord(r, 0, r.length);
			}
		} catch (Exception e) {
		}
		// record ids start at 1
		int index = firstIndex + 1;
		for (int i = 0; i < this.stringValues.length; ++i)
			this.stringValues[i] = readRecord(index++);
		for (int i = 0; i < this.intValues.length; ++i)
			this.intValues[i] = readInt(index++);
		this.dirtyFlags = new boolean[valueCount];
		for (int i = 0; i < this.dirtyFlags.length; ++i)
			this.dirtyFlags[i] = false;
	}

	public void setString(int index, String value) {
		this.stringValues[index] = value;
		this.dirtyFlags[index] = true;
	}

	public void setInt(int index, int value) {
		this.intValues[index] = value;
		this.dirtyFlags[this.stringValues.length + index] = true;
	}

	private void writeRecord(int index, String value) {
		byte[] r = value.getBytes();
		try {
			this.store.setRecord(index, r, 0, r.length);
		} catch (Exception e) {
		}
	}

	private String readRecord(int index) {
		try {
			String s = "";
			byte[] r = this.store.getRecord(index);
			if (r == null)
				return "0";
			for (int i = 0; i < r.length; ++i)
				s = s + String.valueOf((char) r[i]);
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	int readInt(int index) {
		return parseInt(readRecord(index));
	}

	private int parseInt(String s) {
		if (s == null)
			return 0;
		int i = 0;
		int pos = 0;
		while (pos < s.length()) {
			// No sign or validation: each character adds its offset from '0', so "42" gives 4 * 10
			// + 2 = 42 and an empty string gives 0.
			i = i * 10 + (s.charAt(pos) - '0');
			++pos;
		}
		return i;
	}

	public void flush() {
		int index = firstIndex;
		for (int i = 0; i < this.stringValues.length; ++i) {
			// The flag is read at the old index and the write uses the incremented one, so flag i
			// goes to record id i + 1; intValues[2] lands in record 3, matching the ids the
			// constructor read.
			if (this.dirtyFlags[index++])
				writeRecord(index, this.stringValues[i]);
		}
		for (int i = 0; i < this.intValues.length; ++i) {
			if (this.dirtyFlags[index++])
				writeRecord(index, String.valueOf(this.intValues[i]));
		}
		for (int i = 0; i < this.dirtyFlags.length; ++i)
			this.dirtyFlags[i] = false;
	}

	public void close() {
		flush();
		if (this.store == null)
			return;
		try {
			this.store.closeRecordStore();
			this.store = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	public static void deleteStore(String rs) {
		try {
			RecordStore.deleteRecordStore(rs);
		} catch (Exception e) {
		}
	}
}
