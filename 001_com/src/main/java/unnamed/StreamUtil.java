/*
 * Drains an input stream into a byte array through a 1024-byte buffer; the caller keeps ownership
 * of the stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	
	public static byte[] readAll(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		return out.toByteArray();
	}
}
