package com.solmeza.flyinghorse.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user for tests whose job starts after login: logs in at the backend stand-in and stores the token
 * where LoginActivity stores it (app_info: s_token, and is_login, an int by its key's first letter).
 */
public final class Session {
    /** The stand-in's seeded ordinary member, and its member of type 2 (liaisons). */
    public static final String MEMBER = "13800138000";
    public static final String MEMBER_TYPE2 = "13900139000";
    public static final String PASSWORD = "123456";

    private Session() {
    }

    public static String login(String phone) {
        try {
            JSONObject reply = new JSONObject(post("/main/login", "phone=" + phone + "&passwd=" + PASSWORD));
            String token = reply.getJSONObject("data").getString("token");
            RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                    .putString("s_token", token).putInt("is_login", 1).commit();
            return token;
        } catch (Exception e) {
            throw new AssertionError("login failed", e);
        }
    }

    /** A form POST to the backend stand-in, as the test's own call; returns the reply body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** The test's own signed-in call (form starts with "&"): the reply must be code 200; answers its data. */
    public static JSONObject call(String token, String path, String form) throws Exception {
        JSONObject reply = new JSONObject(post(path, "token=" + token + form));
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return reply.optJSONObject("data");
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
