/*
 * Keeps a small JSON record (package, class, version, valid) in a file on external storage, read
 * and written through a memory mapping of its first 40960 bytes. Each operation on the record
 * opens the mapping, takes a file lock, reads or rewrites the content, then unlocks and closes,
 * and those steps must run in that order. The content is a 4-byte length followed by the bytes of
 * a string encrypted with SecurityBox AES-128. isNewerVersion compares a dotted version against
 * the stored one.
 */
package com.yunos.cmns.storage;

import android.os.Environment;
import android.util.Log;

import com.zalvetro.common.SecurityBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedMemoryStore {
	private static volatile SharedMemoryStore instance = null;
	private static final int INNER_SIZE = 4096;
	/**
	 * 10 * 4096 = 40960 bytes is the length of every mapping. The length prefix takes 4 of those
	 * bytes, leaving at most 40956 for content.
	 */
	private static final int DEFAULT_SIZE = 10 * INNER_SIZE;
	private String filePath;
	private RandomAccessFile file = null;
	private FileChannel channel = null;
	private MappedByteBuffer buffer = null;
	private FileLock lock = null;
	private boolean enabled = true;

	private SharedMemoryStore() {
		// The record lives at external storage/.cmns/.cmns.db, and mkdir creates only the last
		// directory of that path.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + ".cmns";
		this.filePath = (path + File.separator + ".cmns.db");
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
	}

	/**
	 * Double-checked locking on the volatile field builds at most one instance per process.
	 */
	public static SharedMemoryStore getInstance() {
		if (instance == null)
			synchronized (SharedMemoryStore.class) {
				if (instance == null) {
					instance = new SharedMemoryStore();
				}
			}
		return instance;
	}

	public final boolean fileExists() {
		return new File(this.filePath).exists();
	}

	public final boolean openMapping(boolean readWriteable) {
		boolean mapped = false;
		if (this.enabled) {
			try {
				// Mode rw creates the file if it does not exist. A missing or unwritable directory
				// ends in FileNotFoundException and a false return.
				this.file = new RandomAccessFile(this.filePath, "rw");
				this.channel = this.file.getChannel();
				// Maps a fixed 40960-byte window from offset 0, whatever the file's current
				// length.
				this.buffer = this.channel.map(FileChannel.MapMode.READ_WRITE, 0L, DEFAULT_SIZE);
				mapped = true;
			} catch (FileNotFoundException e) {
				Log.e("[cmns] ShareMemory", "no such file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mapped;
	}

	public final void close() {
		if (!this.enabled)
			return;
		if (this.lock != null)
			try {
				this.lock.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Closing the RandomAccessFile also closes the channel obtained from it.
		if (this.file != null)
			try {
				this.file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public final void lock() {
		if (!this.enabled)
			return;
		Log.d("[cmns] ShareMemory", "lock");
		if (this.channel != null) {
			try {
				// channel.lock blocks until this process holds an exclusive lock on the whole
				// file. A second lock from the same JVM while one is held throws, and that
				// exception is only printed.
				this.lock = this.channel.lock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Log.e("[cmns] ShareMemory", "empty mFileChannel");
	}

	public final void unlock() {
		if (!this.enabled)
			return;
		Log.d("[cmns] ShareMemory", "unlock");
		if (this.lock != null)
			try {
				this.lock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public final void deleteFile() {
		if (!this.enabled)
			return;
		Log.d("[cmns] ShareMemory", "clean");
		// Removes only the file. Any mapping or lock this object holds is left untouched.
		new File(this.filePath).delete();
	}

	/**
	 * Returns null when the decrypted content is not valid JSON or lacks the key, because
	 * JSONObject.get throws for a missing key.
	 */
	private Object readValue(String key) {
		Object v = null;
		openMapping(true);
		lock();
		String str = readContent();
		try {
			JSONObject obj = new JSONObject(str);
			v = obj.get(key);
		} catch (JSONException e) {
		} 
		unlock();
		close();
		return v;
	}

	/**
	 * Returns true only when input has exactly five dot-separated parts and the stored version is
	 * missing, not five parts, or lower. For input 1.2.5.0.0 against stored 1.2.4.9.9, parts 0 and
	 * 1 match, and 5 > 4 at index 2 gives true. A non-numeric part makes parseInt throw
	 * NumberFormatException.
	 */
	public final boolean isNewerVersion(String input) {
		boolean newer = false;
		String[] vs1 = input.split("\\.");
		if (vs1.length != 5) {
			return newer;
		}
		String version = (String) readValue("version");
		if (version == null) {
			newer = true;
		} else {
			String[] vs2 = version.split("\\.");
			if (vs2.length != 5) {
				newer = true;
			} else {
				newer = false;
				// Identical strings skip the loop and stay false. Otherwise the first differing
				// part decides the result.
				if (!input.equals(version))
					for (int i = 0;; i++) {
						if (i >= 5)
							break;
						int intVS1 = Integer.parseInt(vs1[i]);
						int intVS2 = Integer.parseInt(vs2[i]);
						if (intVS1 != intVS2) {
							newer = intVS1 > intVS2;
							break;
						}
					}
			}
		}		
		return newer;
	}

	public final void clearInfo() {
		if (!this.enabled)
			return;
		String[] keys = {"package", "class", "version", "valid"};		
		this.openMapping(true);
		this.lock();
		String str = this.readContent();
		JSONObject jsonObject;
		try {
			// Missing or unreadable content starts from an empty object, so the written result is
			// at least {}.
			jsonObject = new JSONObject(str);
		} catch (JSONException e1) {
			jsonObject = new JSONObject();
		}
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				jsonObject.remove(key);
			}
		String content = jsonObject.toString();
		this.writeEncrypted(content);
		this.unlock();
		this.close();
	}

	public final void saveInfo(String packageName, String className, String version, String valid) {
		if (!this.enabled)
			return;
		String[] keys = {"package", "class", "version", "valid"};
		String[] values = {packageName, className, version, valid};
		if (keys.length != values.length) {
			Log.d("[cmns] ShareMemory", "length is not matched");
			return;
		}
		this.openMapping(true);
		this.lock();
		String str = this.readContent();
		JSONObject jsonObject;
		try {
			// Keys other than the four are kept, and the four given values replace any stored
			// ones.
			jsonObject = new JSONObject(str);
		} catch (JSONException e1) {
			jsonObject = new JSONObject();
		}
		try {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				String value = values[i];
				jsonObject.put(key, value);
			}
			String content = jsonObject.toString();
			this.writeEncrypted(content);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		this.unlock();
		this.close();
	}

	public final void writeRaw(String content) {
		if (this.buffer != null) {
			byte[] bytes = content.getBytes();
			// clear resets the position to 0, so the length prefix lands at the start of the
			// mapping. Here the bytes are stored unencrypted.
			this.buffer.clear();
			this.buffer.putInt(bytes.length);
			this.buffer.put(bytes);
		}
		return;
	}	

	public final void writeEncrypted(String content) {
		if (!this.enabled)
			return;
		Log.d("[cmns] ShareMemory", "writeInfo: " + content);
		// Empty content writes nothing, which leaves the previous record in place.
		if (content.length() != 0) {
			String tmpStr = SecurityBox.getInstance().AES128EncryptStringData(
					"yunos-account-sdk-appkey", content, "");
			Log.d("[cmns] ShareMemory", "writeContent: " + tmpStr);
			if (this.buffer != null) {
				this.buffer.clear();
				this.buffer.putInt(tmpStr.length());
				this.buffer.put(tmpStr.getBytes());
			}
		}
		return;
	}

	public final String readContent() {
		String result = "";
		if(!enabled){
			return result;
		}
		if (this.buffer == null) {
			return result;
		} else {
			// clear rewinds to offset 0 before the 4-byte length prefix is read.
			this.buffer.clear();
			int length = this.buffer.getInt();
			Log.d("[cmns] ShareMemory", "contentSize: " + length);
			byte[] bContent;
			// A non-positive length, or one larger than the bytes left after the prefix (at most
			// 40956), is treated as no content.
			if (length <= 0 || length > this.buffer.remaining()) {
				return result;
			} else {
				bContent = new byte[length];
				this.buffer.get(bContent);
				result = new String(bContent);
			}
			if (result == "") {
				return result;
			}
			Log.d("[cmns] ShareMemory", "content: " + bContent);
			Log.d("[cmns] ShareMemory", "content: " + result + "\tsize: "
					+ result.length());

			// Decrypts with the same SecurityBox key name that writeEncrypted uses, and the result
			// is the JSON text that callers parse.
			String content = SecurityBox.getInstance()
					.AES128DecryptStringData("yunos-account-sdk-appkey",
							result, "");
			return content;
		}
	}	
}
