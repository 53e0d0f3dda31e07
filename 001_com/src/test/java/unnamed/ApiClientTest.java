/*
 * ApiClient is checked against LocalServer for three rules: lists are paged by offset and count, a
 * wrong password is refused with a message, and a token keeps working until logout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.alledor.activity.UILApplication;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;

/**
 * The rules ApiClient rests on, against the server stand-in started in-process on server_url.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The server port is taken from ApiClient.baseUrl. If another server already holds it,
		// ensureStarted returns null and the tests talk to that server.
		LocalServer.ensureStarted(new URL(ApiClient.baseUrl).getPort());
	}

	@Test
	public void listsArePagedByOffsetAndCount() {
		// Offset 0 with count 2 gives farms 1 and 2. The second call starts at offset 2, the size
		// of the first page, and gets only farm 3, so three farms exist in total.
		ArrayList<JSONObject> first = ApiClient.fetchFarms(context, "0", "2");
		ArrayList<JSONObject> more = ApiClient.fetchFarms(context, "" + first.size(), "2");
		assertEquals(2, first.size());
		assertEquals(1, more.size());
		assertEquals("1", first.get(0).optString("farm_id"));
		assertEquals("3", more.get(0).optString("farm_id"));
	}

	@Test
	public void wrongPasswordIsRefusedWithAMessage() {
		JSONObject reply = ApiClient.login(context, "13800000000", "654321");
		assertEquals("0", reply.optString("status"));
		assertEquals("用户名或密码错误", reply.optString("errorMsg"));
	}

	@Test
	public void tokenLogsInUntilLogout() {
		JSONObject reply = ApiClient.login(context, "13800000000", "123456");
		assertEquals("1", reply.optString("status"));
		((UILApplication) context).saveUser(reply.toString());
		ApiClient.cacheUserInfo(context);
		SharedPreferences prefs = ApiClient.getPreferences(context);
		String phone = prefs.getString("phoneNum", "");
		String token = prefs.getString("token", "");
		assertEquals("1", ApiClient.loginByToken(context, phone, token).optString("status"));

		assertEquals("1", ApiClient.logout(context).optString("status"));
		// Logout blanks the user's token on the server, so the same phone and token pair is now
		// refused with status "0".
		assertEquals("0", ApiClient.loginByToken(context, phone, token).optString("status"));
	}
}
