package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in and the guest home page's requests of the server stand-in.
 * uic/login.php?username&password  (the app's code names no sign-in request; this one is named
 *     after the job) the user whose e-mail, mobile number or uid is username, with that password,
 *     signed in: {"retcode":1,"uid":..,"token":..,"user":{profile, "3" the nickname, "221" the
 *     portrait, "have_avatar" 1 when the user has an avatar of their own, else 0}}; 2 no such
 *     user or another password, -5 the account is blocked.
 * uic/vipinfo.php?..[&uid]  up to 9 members holding service 2 or 40 who have a photo, the asking
 *     user left out: {"vip":[{"uid","pic":avatar (else first photo) address,"sex"}]}.
 * partner/i/vip_user_pic_change.php?url=PHOTO ADDRESS&width&height&qulity  that photo (found by
 *     its pid=) scaled to width x height, as a JPEG of that quality (percent).
 * cc/person_service.php?looked_uid  {"service":[the user's service codes]}.
 */
final class StartApi {
	static final int VIP_COUNT = 9;
	private static final Pattern PID = Pattern.compile("pid=(\\d+)");

	private StartApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("uic/login.php", req -> {
			String name = req.param("username");
			synchronized (store) {
				for (Store.User u : store.users.values()) {
					if (name == null || !(name.equalsIgnoreCase(u.email) || name.equals(u.mobile) || name.equals(u.uid))) {
						continue;
					}
					if (!u.password.equals(req.param("password"))) {
						break;
					}
					if (u.blocked) {
						return retcode(-5);
					}
					JSONObject profile = new JSONObject(u.profile);
					if (u.nickname != null) {
						profile.put("3", u.nickname);
					}
					profile.put("221", u.portrait());
					profile.put("have_avatar", u.photos.stream().anyMatch(p -> p.avatar) ? 1 : 0);
					return new JSONObject().put("retcode", 1).put("uid", u.uid).put("token", store.signIn(u))
							.put("user", profile);
				}
			}
			return retcode(2);
		});
		server.on("uic/vipinfo.php", req -> {
			JSONArray vip = new JSONArray();
			synchronized (store) {
				for (Store.User u : store.users.values()) {
					if (vip.length() < VIP_COUNT && !u.uid.equals(req.param("uid")) && !u.photos.isEmpty()
							&& (u.services.contains(2) || u.services.contains(40))) {
						vip.put(new JSONObject().put("uid", u.uid).put("pic", u.photo()).put("sex", u.value("2")));
					}
				}
			}
			return new JSONObject().put("vip", vip);
		});
		server.on("partner/i/vip_user_pic_change.php", req -> {
			Matcher m = PID.matcher(String.valueOf(req.param("url")));
			Store.Photo photo = m.find() ? store.photo(m.group(1)) : null;
			BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo.data));
			return image == null ? null
					: jpeg(image, req.intParam("width", 210), req.intParam("height", 280), req.intParam("qulity", 90));
		});
		server.on("cc/person_service.php", req -> {
			synchronized (store) {
				Store.User u = store.users.get(req.param("looked_uid"));
				return new JSONObject().put("service", new JSONArray(u == null ? new java.util.ArrayList<Integer>() : u.services));
			}
		});
	}

	static byte[] jpeg(BufferedImage image, int width, int height, int quality) throws java.io.IOException {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(scaled, null, null), param);
		writer.dispose();
		ios.close();
		return out.toByteArray();
	}
}
