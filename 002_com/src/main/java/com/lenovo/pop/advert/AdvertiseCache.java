/*
 * Persists two advertising lists in app-private internal storage with Java serialization, one file
 * for the rich-text list and one for the "123" list. The public getters and savers map a list kind
 * to its fixed file name and delegate to readObjectFromFile and writeObjectToFile. Every method is
 * static synchronized on the class, so reads and writes from different threads never overlap.
 */
package com.lenovo.pop.advert;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class AdvertiseCache {

	public synchronized static AdvertiseList getRichTextList(Context context) {
		Serializable obj = AdvertiseCache.readObjectFromFile(context
				, "AdvertiseList_richtext");
		// The cast assumes the file holds an AdvertiseList; the null returned for a missing or
		// unreadable file passes through as null.
		return (AdvertiseList) obj;
	}

    public synchronized static AdvertiseList get123List(Context context) {
        Serializable obj = AdvertiseCache.readObjectFromFile(context, "AdvertiseList_123");
        return (AdvertiseList) obj;
    }

	public synchronized static void saveRichTextList(Context context,
			AdvertiseList advertiseList) {
		// A null list is ignored, which leaves the earlier file in place.
		if (advertiseList != null) {
			AdvertiseCache.writeObjectToFile(context, advertiseList
					, "AdvertiseList_richtext");
		}
	}

    public synchronized static void save123List(Context context, AdvertiseList advertiseList) {
        if (advertiseList != null) {
            AdvertiseCache.writeObjectToFile(context, advertiseList, "AdvertiseList_123");
        }
    }

	private synchronized static boolean writeObjectToFile(Context context,
			Serializable obj, String filename) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE truncates any existing file, so each save replaces the whole previous
			// list.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}

	}

	private synchronized static Serializable readObjectFromFile(
			Context context, String filename) {
		// Checking for the file first returns null for a cache that was never written, without
		// opening a stream.
		boolean iscacheExist = context.getFileStreamPath(filename).exists();
		if(!iscacheExist){
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// An InvalidClassException means the stored data no longer matches the current class.
			// The file is deleted so later reads return null at the existence check.
			if (e instanceof InvalidClassException) {
				File file = context.getFileStreamPath(filename);
				file.delete();
			}
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (Exception e) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

}
