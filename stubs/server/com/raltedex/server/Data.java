/*
 * The backend stand-in's state: held in memory, seeded from data.json beside this file, and
 * helpers that the acts share (the logged-in user, paging, status replies).
 */
package com.raltedex.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	public static final byte[] PLACEHOLDER = placeholder();
	public static final int PAGE_SIZE = 10;
	public final JSONObject root;

	Data() throws IOException {
		try {
			root = new JSONObject(new String(Backend.read(Data.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public JSONArray list(String key) {
		if (!root.has(key)) {
			try {
				root.put(key, new JSONArray());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return root.optJSONArray(key);
	}

	/** The element of list key whose field equals value (compared as text), or null. */
	public JSONObject find(String key, String field, Object value) {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o.optString(field).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** One more than the largest numeric field of list key. */
	public int nextId(String key, String field) {
		int max = 0;
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			max = Math.max(max, a.optJSONObject(i).optInt(field));
		}
		return max + 1;
	}

	/** The user that the request's email (e-mail or user name) and pwd log in, or null. */
	public JSONObject user(JSONObject req) {
		String email = req.optString("email");
		JSONArray users = list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (!"".equals(email) && (email.equals(u.optString("email")) || email.equals(u.optString("user_name")))
					&& u.optString("pwd").equals(req.optString("pwd"))) {
				return u;
			}
		}
		return null;
	}

	/** Whether item's ypoint/xpoint lie in the request's box (latitude_top ... longitude_right); true when the request has none. */
	public static boolean inBox(JSONObject req, JSONObject item) {
		if (!req.has("latitude_top")) {
			return true;
		}
		double lat = item.optDouble("ypoint"), lng = item.optDouble("xpoint");
		return lat <= req.optDouble("latitude_top") && lat >= req.optDouble("latitude_bottom")
				&& lng >= req.optDouble("longitude_left") && lng <= req.optDouble("longitude_right");
	}

	/** Metres between two points. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Puts page number page of items under key into resp, with page {page, page_total}. */
	public static JSONObject page(JSONObject resp, String key, JSONArray items, int page) throws JSONException {
		page = Math.max(page, 1);
		JSONArray slice = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.length(), page * PAGE_SIZE); i++) {
			slice.put(items.get(i));
		}
		resp.put(key, slice);
		resp.put("page", new JSONObject().put("page", page).put("page_total", Math.max(1, (items.length() + PAGE_SIZE - 1) / PAGE_SIZE)));
		return resp;
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("return", 1);
	}

	public static JSONObject fail(String info) throws JSONException {
		return new JSONObject().put("return", 0).put("info", info);
	}

	private static byte[] placeholder() {
		try {
			BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 100; x++) {
				for (int y = 0; y < 100; y++) {
					image.setRGB(x, y, 0xeeeeee);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
