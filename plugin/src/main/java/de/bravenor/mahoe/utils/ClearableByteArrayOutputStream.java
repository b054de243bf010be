package de.bravenor.mahoe.utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ClearableByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * Clears the byte[] of the underlying byte array by setting its each byte to zero
     * and its previous contents are not used again.
     */
	public synchronized void clear() {
      // Zero the whole buffer, not just the written count, because reset alone leaves the old
      // bytes in place.
      Arrays.fill(buf, (byte) 0);
      super.reset();
	}
}
