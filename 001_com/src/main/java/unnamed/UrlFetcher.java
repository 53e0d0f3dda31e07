/*
 * Downloads a URL by HTTP GET with a 5000 ms read timeout and returns the full response body as
 * bytes via StreamUtil.readAll.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {

	public static byte[] download(String address) throws IOException {
		URL url = new URL(address);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setReadTimeout(5000);
		return StreamUtil.readAll(connection.getInputStream());
	}

}
