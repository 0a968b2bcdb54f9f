package nl.alriza.mpluskassa.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of a SparseArray, which is not Serializable itself: the size, then each key
 * with its value, in ascending key order. The values must be Serializable.
 */
public class SparseArrayStreams {

	public static void write(ObjectOutputStream out, SparseArray<?> array) throws IOException {
		out.writeInt(array.size());
		for (int i = 0; i < array.size(); i++) {
			out.writeInt(array.keyAt(i));
			out.writeObject(array.valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> SparseArray<T> read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		SparseArray<T> array = new SparseArray<>();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int key = in.readInt();
			array.put(key, (T) in.readObject());
		}
		return array;
	}
}
