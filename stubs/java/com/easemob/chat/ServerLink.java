/* Part of the replacement of the chat service's client (the client library can't be had): form POSTs to the chat side of the server replacement. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class ServerLink {
    static final Gson GSON = new Gson();

    /** POSTs the key/value pairs (null values left out); returns the answer's data, or throws with its msg. */
    static JsonElement call(String path, String... keyValues) throws EaseMobException {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    form.append(form.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                            .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
                }
            }
            String base = System.getProperty("renrenxinli.server", "http://203.0.113.10/");
            HttpURLConnection c = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            String text;
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            // A reply with no code field, or one that is not a JSON object, fails inside the try
            // and surfaces below as an EaseMobException carrying that exception's toString().
            if (answer.get("code").getAsInt() != 1) {
                throw new EaseMobException(answer.get("msg").getAsString());
            }
            return answer.has("data") ? answer.get("data") : JsonNull.INSTANCE;
        } catch (EaseMobException e) {
            throw e;
        } catch (Exception e) {
            throw new EaseMobException(e.toString());
        }
    }
}
