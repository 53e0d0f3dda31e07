// Stand-in for the qingmayun SMS client (com.qingmayun.restApi.TemplateSMS): sends the
// verification code as a text message through the local server stand-in's SMS gateway
// (stubserver.LocalServer, POST /sms/send), which keeps the last message per phone.
package com.qingmayun.restApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import unnamed.ApiClient;

public class TemplateSMS {

	// Runs on a worker thread; returns the gateway's reply, or null on failure.
	public static String sendCode(String code, String phone) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ApiClient.baseUrl + "/sms/send").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&content="
					+ URLEncoder.encode("您的验证码是" + code + "，请勿泄露。", "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			String reply = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return reply;
		} catch (Exception e) {
			return null;
		}
	}

	// Part 2's form: the code without a phone number.
	public static String templateSMS(String code) {
		return sendCode(code, "");
	}
}
