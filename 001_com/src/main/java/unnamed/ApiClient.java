/*
 * Wraps each server call as a synchronous POST to baseUrl plus a path. Plain calls go through
 * post(), which builds a url-encoded form from name/value pairs. action() then parses the reply as
 * one JSONObject, and list() parses it as a JSONArray of objects; both return null on any
 * exception. File uploads build a multipart body in upload(). Every request ends in send(), which
 * streams the body in 4096-byte chunks and can report progress. Calls that need a login read the
 * token from the "loginToken" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alledor.activity.UILApplication;
import com.alledor.userclient.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器接口。列表返回 ArrayList（失败为 null），操作返回带 status（"1" 成功）和 errorMsg 的
 * JSONObject（网络失败为 null）。请求都是同步的，由调用者放到后台线程。
 */
public class ApiClient {

	// 服务器地址（strings.xml 的 server_url，不带结尾的 "/"）
	public static String baseUrl = UILApplication.getAppContext().getString(
			R.string.server_url);
	public static String rootPath = "";
	/**
	 * This is joined once, when the class loads. A later change to baseUrl does not reach wapUrl.
	 */
	public static String wapUrl = baseUrl + "/nz/";
	// 视频上传地址
	public static final String VIDEO_MODE = "/api/uploadVideo";
	public static String mediaType = VIDEO_MODE;

	// ---------- 账号 ----------

	public static JSONObject register(Context context, String phone,
			String nickName, String password) {
		return action("/api/register", "phone", phone, "nickname", nickName,
				"password", password);
	}

	public static JSONObject login(Context context, String account,
			String password) {
		return action("/api/login", "phone", account, "password", password);
	}

	public static JSONObject loginByToken(Context context, String phoneNum,
			String token) {
		return action("/api/loginByToken", "phone", phoneNum, "token", token);
	}

	public static JSONObject logout(Context context) {
		return action("/api/logout", "token", token(context));
	}

	public static JSONObject changePassword(Context context, String oldPwd,
			String newPwd) {
		return action("/api/changePassword", "token", token(context),
				"oldPwd", oldPwd, "newPwd", newPwd);
	}

	public static JSONObject resetPassword(Context context, String phone,
			String newPwd) {
		return action("/api/resetPassword", "phone", phone, "password", newPwd);
	}

	public static JSONObject submitFeedback(Context context, String text) {
		return action("/api/feedback", "token", token(context), "content", text);
	}

	public static JSONObject getMailAddr(Context context) {
		return action("/api/getMailAddr", "token", token(context));
	}

	public static JSONObject saveMailAddr(Context context, String addr) {
		return action("/api/saveMailAddr", "token", token(context), "address",
				addr);
	}

	public static JSONObject checkUpdate(Context context, String version) {
		return action("/api/checkUpdate", "version", version);
	}

	// 登录令牌：token 和 phoneNum
	public static SharedPreferences getPreferences(Context context) {
		// The token and the phone number live in one private preferences file. clearLocalLogin
		// empties the whole file.
		return context.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
	}

	public static void cacheUserInfo(Context context) {
		JSONObject user = ((UILApplication) context.getApplicationContext())
				.getUserInfo();
		// The user JSON is read under "phonenum" but stored under "phoneNum". commit() writes
		// synchronously before returning.
		getPreferences(context).edit().putString("token", user.optString("token"))
				.putString("phoneNum", user.optString("phonenum")).commit();
	}

	public static void clearLocalLogin(Context context) {
		getPreferences(context).edit().clear().commit();
	}

	private static String token(Context context) {
		// When no one is logged in, the token comes back empty and is sent as an empty value
		// rather than left out.
		return getPreferences(context).getString("token", "");
	}

	// ---------- 目录 ----------

	public static ArrayList<JSONObject> fetchFarms(Context context,
			String offset, String count) {
		return list("/api/farms", "offset", offset, "count", count);
	}

	public static ArrayList<JSONObject> getGreenHouseList(Context context,
			String farmId, String offset, String count) {
		return list("/api/greenhouses", "farm_id", farmId, "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> fetchMedia(Context context,
			String farmId, String offset, String count) {
		return list("/api/farmMedia", "farm_id", farmId, "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> getTreeList(Context context,
			String offset, String count) {
		return list("/api/trees", "offset", offset, "count", count);
	}

	public static ArrayList<JSONObject> getPoultryList(Context context,
			String offset, String count) {
		return list("/api/poultry", "offset", offset, "count", count);
	}

	public static ArrayList<JSONObject> getTreeDetailList(Context context,
			String treeId, String offset, String count) {
		return list("/api/treeOffers", "tree_id", treeId, "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> getPoultryDetailList(Context context,
			String poultryId, String offset, String count) {
		return list("/api/poultryOffers", "poultry_id", poultryId, "offset",
				offset, "count", count);
	}

	public static ArrayList<JSONObject> getProducts(Context context,
			int category) {
		return list("/api/products", "category", "" + category);
	}

	// ---------- 我的租赁 ----------

	public static ArrayList<JSONObject> getMyFarmList(Context context,
			String offset, String count) {
		return list("/api/myFarms", "token", token(context), "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> getMyTreeList(Context context,
			String offset, String count) {
		return list("/api/myTrees", "token", token(context), "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> getMyPoultryList(Context context,
			String offset, String count) {
		return list("/api/myPoultry", "token", token(context), "offset",
				offset, "count", count);
	}

	// 我的果树的照片和视频
	public static ArrayList<JSONObject> getTreeList(Context context,
			String myTreeId, String offset, String count) {
		// This shares its name with the three-argument getTreeList, but it hits another endpoint
		// and sends "id". The argument count alone picks which list comes back.
		return list("/api/treeMedia", "id", myTreeId, "offset", offset,
				"count", count);
	}

	// 我的家禽的照片和视频
	public static ArrayList<JSONObject> getPoultryList(Context context,
			String myPoultryId, String offset, String count) {
		return list("/api/poultryMedia", "id", myPoultryId, "offset", offset,
				"count", count);
	}

	public static ArrayList<JSONObject> getPlotPhotos(Context context,
			String plotId, String offset, String count) {
		return list("/api/plotMedia", "id", plotId, "offset", offset, "count",
				count);
	}

	// ---------- 指令 ----------

	public static JSONObject sendInstruction(Context context, String id,
			String farmId, String text) {
		return action("/api/sendInstruction", "token", token(context), "id",
				id, "farm_id", farmId, "instruction", text);
	}

	public static ArrayList<JSONObject> loadInstructionList(Context context,
			String farmId, String offset, String count) {
		return list("/api/instructions", "token", token(context), "farm_id",
				farmId, "offset", offset, "count", count);
	}

	public static ArrayList<JSONObject> getInstructions(Context context,
			String instrId, String offset, String count) {
		return list("/api/instructionMedia", "i_id", instrId, "offset", offset,
				"count", count);
	}

	public static JSONObject uploadInstructionPhotos(Context context,
			String instrId, List<String> localPaths, String remark) {
		// The null listener means send() reports no progress. A null remark becomes an empty form
		// field.
		return upload("/api/uploadInstruction", new String[] { "token",
				token(context), "instrId", instrId, "remark", remark },
				localPaths, null);
	}

	// 头像上传在后台进行，进度和完成由 listener 报告
	public static void uploadHeadPic(Context context, String filePath,
			final ProgressListener listener) {
		// The path is wrapped in a one-item list, so the server receives it as field "file0".
		final List<String> files = new ArrayList<String>();
		files.add(filePath);
		final String[] params = new String[] { "token", token(context) };
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is discarded. On failure upload() returns null before send() can call
				// onComplete, so the listener hears nothing after its last progress call.
				upload("/api/uploadHeadPic", params, files, listener);
			}
		}).start();
	}

	// ---------- 本地工具 ----------

	// 租期截止日期（yyyy-MM-dd HH:mm:ss）早于今天即过期
	public static boolean isExpired(String datetime) {
		try {
			// parse(String) reads only the leading yyyy-MM-dd, ignores the time, and yields that
			// day's midnight. That midnight is compared with the current moment, so a deadline
			// dated today already counts as past. Unparseable text returns false.
			return new SimpleDateFormat("yyyy-MM-dd").parse(datetime).before(
					new Date());
		} catch (Exception e) {
			return false;
		}
	}

	public static String formatAddress(String address) {
		// The literal text "null" is treated like a missing address, and both become "".
		return address == null || "null".equals(address) ? "" : address;
	}

	public static int checkStatus(Context context) {
		return 1;
	}

	public static int getMaxPhotos(Context context) {
		return 9;
	}

	public static int getPageCount(Context context) {
		return 20;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// path 是服务器上的图片路径，例如头像 "headpic"
	public static Bitmap loadBitmap(Context context, String path) {
		try {
			// Any exception returns null, including a failed download or a null byte array.
			// decodeByteArray itself returns null for bytes it cannot decode.
			byte[] data = UrlFetcher.download(baseUrl + path);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean copyFile(String src, String dst) {
		try {
			// Missing parent folders are created first. The whole source file is read into memory
			// and written in one call.
			new File(dst).getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			out.write(StreamUtil.readAll(in));
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 保存到 <sd卡>/gytj/name
	public static boolean saveBitmapFile(Bitmap bitmap, String name) {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/gytj/" + name);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// JPEG at quality 90. The result is the compress() flag, so false can come back even
			// though no exception was thrown.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------- HTTP ----------

	private static JSONObject action(String path, String... params) {
		try {
			// A reply that is not a JSON object, such as an HTML error page, fails to parse, and
			// the caller then gets null.
			return new JSONObject(post(path, params));
		} catch (Exception e) {
			return null;
		}
	}

	private static ArrayList<JSONObject> list(String path, String... params) {
		try {
			// The caller gets either every item or null. A single element that is not an object
			// makes the whole call return null, and no partial list is returned.
			JSONArray array = new JSONArray(post(path, params));
			ArrayList<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				items.add(array.getJSONObject(i));
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}

	// 表单提交：params 为 名,值,名,值...
	private static String post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Names are appended raw, and only values are encoded. For example,
		// ("phone","138","pwd","a b") becomes "phone=138&pwd=a+b". An odd number of params throws
		// out of bounds, which the caller turns into null.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? ""
							: params[i + 1], "UTF-8"));
		}
		return send(path, "application/x-www-form-urlencoded", form
				.toString().getBytes("UTF-8"), null);
	}

	// multipart 上传：文件字段为 file0、file1...
	private static JSONObject upload(String path, String[] params,
			List<String> files, ProgressListener listener) {
		try {
			// The current time makes the boundary different on each call; the boundary has to be
			// unique within the body.
			String boundary = "----ApiClient" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < params.length; i += 2) {
				body.write(("--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\""
						+ params[i] + "\"\r\n\r\n"
						+ (params[i + 1] == null ? "" : params[i + 1]) + "\r\n")
						.getBytes("UTF-8"));
			}
			// Every file is read fully into the in-memory body before anything is sent. The field
			// names follow list order: file0, file1 and so on.
			for (int i = 0; i < files.size(); i++) {
				body.write(("--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"file" + i
						+ "\"; filename=\"" + new File(files.get(i)).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(files.get(i));
				body.write(StreamUtil.readAll(in));
				in.close();
				body.write("\r\n".getBytes());
			}
			// The closing boundary carries the trailing "--" that ends the multipart body.
			body.write(("--" + boundary + "--\r\n").getBytes());
			return new JSONObject(send(path, "multipart/form-data; boundary="
					+ boundary, body.toByteArray(), listener));
		} catch (Exception e) {
			return null;
		}
	}

	private static String send(String path, String contentType, byte[] body,
			ProgressListener listener) throws Exception {
		// The connection has a 10-second connect timeout and a 20-second read timeout; running out
		// of time throws, and the caller turns that into null.
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		// The fixed length must equal body.length exactly. That is why the whole body is built in
		// memory before the connection is opened.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		// Progress is (total, sent so far). For example, a 10000-byte body reports 4096, 8192 and
		// then 10000.
		for (int off = 0; off < body.length; off += 4096) {
			int n = Math.min(4096, body.length - off);
			out.write(body, off, n);
			if (listener != null) {
				listener.onProgress(body.length, off + n);
			}
		}
		out.close();
		// HttpURLConnection throws here for an error status such as 404 or 500. The caller
		// therefore sees null rather than the server's error body.
		InputStream in = conn.getInputStream();
		byte[] reply = StreamUtil.readAll(in);
		in.close();
		conn.disconnect();
		// This runs only after the whole reply has been read. Any exception before this point
		// skips it.
		if (listener != null) {
			listener.onComplete();
		}
		return new String(reply, "UTF-8");
	}
}
