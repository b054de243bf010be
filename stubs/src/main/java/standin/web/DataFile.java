/* Stand-in infrastructure for the bank web sites (not part of the plug-in): a site's data (its
 * customers, accounts, transactions, messages) read from a JSON file, read again when the file
 * changes, and written back when the site changes it (e.g. a message marked read). */
package standin.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class DataFile<T> {

	private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

	private final Class<T> type;
	private final File file;
	private final String resource;
	private long loaded = -1;
	private T data;

	/** file null: the classpath resource is read once and changes stay in memory. */
	public DataFile(Class<T> type, File file, String resource) {
		this.type = type;
		this.file = file;
		this.resource = resource;
	}

	public synchronized T get() {
		try {
			if (file != null && file.lastModified() != loaded) {
				loaded = file.lastModified();
				data = MAPPER.readValue(file, type);
			} else if (data == null) {
				try (InputStream in = DataFile.class.getResourceAsStream(resource)) {
					if (in == null) {
						throw new IOException("no resource " + resource);
					}
					data = MAPPER.readValue(in, type);
				}
			}
			return data;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void save() {
		if (file != null) {
			try {
				MAPPER.writeValue(file, data);
				loaded = file.lastModified();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
