/*
 * Test helper for the local Parse backend: creates logged-in users with unique logins and one
 * shared password, and polls the server's push status records over the REST API with the master
 * key.
 */
package com.lanvovan.rideshare;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Users and master-key reads against the local backend (stubs/parse-server). */
public final class Backend {
    /**
     * Shared by every test user, so logIn needs only the stored username.
     */
    public static final String PASSWORD = "secret1";

    private Backend() {}

    public static String uniq(String prefix) {
        // Eight characters of a random UUID keep names distinct across runs against the same
        // database.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new user, named, and logged in. */
    public static ParseUser signUp(String name) throws ParseException {
        ParseUser user = new ParseUser();
        // A name such as "Menu User" becomes a lowercase, dotted, suffixed email-style login.
        String login = uniq(name.toLowerCase().replace(' ', '.')) + "@example.com";
        user.setUsername(login);
        user.setEmail(login);
        user.setPassword(PASSWORD);
        user.put("name", name);
        user.signUp();
        return user;
    }

    public static ParseUser logIn(ParseUser user) throws ParseException {
        return ParseUser.logIn(user.getUsername(), PASSWORD);
    }

    /** Waits for a finished _PushStatus row whose query names the user and whose payload holds the text. */
    public static void pushTo(String userId, String text) {
        // Matches a push record whose stored query mentions the id anywhere and whose status is
        // final.
        String where = "{\"query\":{\"$regex\":\"" + userId + "\"},\"status\":{\"$in\":[\"succeeded\",\"failed\"]}}";
        Wait.until("push to " + userId + ": " + text, () -> {
            try {
                return masterGet("classes/_PushStatus?where=" + URLEncoder.encode(where, "UTF-8")).contains(text);
            } catch (Exception e) {
                // Request failures are rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    private static String masterGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "rideshareAppId");
        c.setRequestProperty("X-Parse-Master-Key", "rideshareMasterKey");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
