package com.cyvaza.stub;

import static com.cyvaza.stub.StubServer.retcode;

import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Registration requests of the server stand-in (the app's code names none; these are named after
 * the job):
 * reg/send_validation.php?mobile=N  records a 5-digit code for the number in store.values under
 *     "validation:" + N (the "SMS"); {"retcode":1}, -23 bad number, -21 number already registered.
 * reg/register.php?(email=..|mobile=..&validation_code=..&validation_type=0|1&register_type=1)
 *     &password&nickname&sex=m|f&birthday=y-m-d&work_location&work_sublocation&height&marriage
 *     &education&income&note  makes a user, signed in: {"retcode":1,"uid":"..","token":".."}; the
 *     broken rule's code otherwise (the app's register_text_register_error__NN strings):
 *     -20 e-mail taken, -21 mobile taken, -22 bad e-mail, -23 bad mobile, -24 bad password,
 *     -25 nickname empty or over 20 GB2312 bytes, -26 note not empty and not 20..1500 characters,
 *     -27 wrong code, -28 no code sent to the number, -29 age not 18..99, -30 a profile field
 *     missing, -31 nickname taken.
 * The user's profile keys: "2" sex, "3" nickname, "4" marriage code, "5" birthday, "6" birth year,
 * "100"/"101" work location codes, "104" education, "112" height, "114" income, "231" note.
 */
final class RegisterApi {
	private RegisterApi() {
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("reg/send_validation.php", req -> {
			String mobile = req.param("mobile");
			if (mobile == null || !mobile.matches("1[3458]\\d{9}")) {
				return retcode(-23);
			}
			synchronized (store) {
				if (findUser(store, mobile) != null) {
					return retcode(-21);
				}
				store.values.put("validation:" + mobile,
						String.format("%05d", ThreadLocalRandom.current().nextInt(100000)));
			}
			return retcode(1);
		});
		server.on("reg/register.php", req -> {
			synchronized (store) {
				int broken = check(store, req);
				if (broken != 0) {
					return retcode(broken);
				}
				Store.User u = store.addUser(req.param("password"));
				u.email = req.param("email");
				u.mobile = req.param("mobile");
				u.nickname = req.param("nickname");
				String birthday = req.param("birthday");
				String[][] fields = { { "2", "sex" }, { "3", "nickname" }, { "4", "marriage" }, { "5", "birthday" },
						{ "100", "work_location" }, { "101", "work_sublocation" }, { "104", "education" },
						{ "112", "height" }, { "114", "income" }, { "231", "note" } };
				for (String[] f : fields) {
					u.profile.put(f[0], req.param(f[1]) == null ? "" : req.param(f[1]));
				}
				u.profile.put("6", birthday.substring(0, birthday.indexOf('-')));
				if (u.mobile != null) {
					store.values.remove("validation:" + u.mobile);
				}
				return "{\"retcode\":1,\"uid\":\"" + u.uid + "\",\"token\":\"" + store.signIn(u) + "\"}";
			}
		});
	}

	/** The code of the first rule the request breaks, 0 when none. */
	private static int check(Store store, Req req) {
		String mobile = req.param("mobile");
		if (mobile != null) {
			if (!mobile.matches("1[3458]\\d{9}")) {
				return -23;
			}
			if (findUser(store, mobile) != null) {
				return -21;
			}
			if ("1".equals(req.param("validation_type"))) {
				String sent = store.values.get("validation:" + mobile);
				if (sent == null) {
					return -28;
				}
				if (!sent.equals(req.param("validation_code"))) {
					return -27;
				}
			}
		} else {
			String email = req.param("email");
			if (email == null || !email.matches("[\\w.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
				return -22;
			}
			if (findUser(store, email) != null) {
				return -20;
			}
		}
		String password = req.param("password");
		if (password == null || !password.matches("[a-zA-Z0-9]{6,20}")) {
			return -24;
		}
		String nickname = req.param("nickname");
		if (nickname == null || nickname.trim().isEmpty() || nickname.getBytes(Charset.forName("GB2312")).length > 20) {
			return -25;
		}
		String note = req.param("note");
		if (note != null && !note.isEmpty() && (note.length() < 20 || note.length() > 1500)) {
			return -26;
		}
		for (String field : new String[] { "sex", "work_location", "height", "marriage", "education", "income" }) {
			String value = req.param(field);
			if (value == null || !value.matches("sex".equals(field) ? "[mf]" : "\\d+")) {
				return -30;
			}
		}
		try {
			String[] ymd = req.param("birthday").split("-");
			int age = Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
					Integer.parseInt(ymd[2])), LocalDate.now()).getYears();
			if (age < 18 || age > 99) {
				return -29;
			}
		} catch (RuntimeException e) {
			return -29;
		}
		for (Store.User u : store.users.values()) {
			if (nickname.equals(u.nickname)) {
				return -31;
			}
		}
		return 0;
	}

	/** The user registered with this e-mail address (any case) or mobile number. */
	private static Store.User findUser(Store store, String name) {
		for (Store.User u : store.users.values()) {
			if (name.equalsIgnoreCase(u.email) || name.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}
}
