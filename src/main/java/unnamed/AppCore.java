package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application's files: the assets it ships, read by name, and the files it writes itself in
 * its files directory.
 */
public class AppCore implements FileStore, CoreProvider {
	private Context context;

	/**
	 * Takes the context of the environment's activity, so the environment must be set first.
	 */
	public void init() {
		context = CommunicationHub.getActivity().getApplicationContext();
	}

	@Override
	public String readText(String name) {
		return readAll(openInput(name));
	}

	@Override
	public String readFile(String name) {
		return readText(name);
	}

	@Override
	public InputStream openInput(String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public InputStream openStream(String name) {
		return openInput(name);
	}

	@Override
	public ByteReader getRecord(int index) {
		InputStream in = openInput(String.valueOf(index));
		return in != null ? new ByteReader(in) : null;
	}

	@Override
	public OutputStream openOutput(String name) {
		return openFileOutput(name, Context.MODE_APPEND);
	}

	@Override
	public OutputStream createOutput(String name) {
		return openFileOutput(name, Context.MODE_PRIVATE);
	}

	@Override
	public String readCache(String name) {
		try {
			return readAll(new FileInputStream(context.getFileStreamPath(name)));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public int getSize(String name) {
		return (int) context.getFileStreamPath(name).length();
	}

	@Override
	public long getTimestamp(String name) {
		return context.getFileStreamPath(name).lastModified();
	}

	private OutputStream openFileOutput(String name, int mode) {
		try {
			return context.openFileOutput(name, mode);
		} catch (FileNotFoundException e) {
			Logger.info("AppCore", "cannot write " + name);
			return null;
		}
	}

	/**
	 * The stream's bytes as UTF-8 text; null for a null stream or when reading fails. The stream
	 * is closed.
	 */
	private static String readAll(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Logger.info("AppCore", "close stream exception");
			}
		}
	}
}
