/*
 * Talks to the controller over plain HTTP. open builds each request with timeouts and the optional
 * bearer header. getJson reads the JSON body of a 2xx answer, isReachable runs a delay test
 * through getJson, and select switches a group's chosen outbound with a PUT. Network and parse
 * failures come back as null or false rather than as exceptions, and only encode throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The core's Clash API controller at host:port, with its bearer secret when one is set.
 */
public final class ControllerApi {
    public final String address;
    public final String secret;

    public ControllerApi(String address, String secret) {
        this.address = address;
        this.secret = secret;
    }

    private HttpURLConnection open(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + path).openConnection();
        connection.setRequestMethod(method);
        // The connection has 3 s to open and 8 s to read, which leaves room for the 5 s delay test
        // that isReachable requests.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(8000);
        if (!secret.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + secret);
        return connection;
    }

    /**
     * GET on the controller: the JSON body of a 2xx answer, else null.
     */
    public JSONObject getJson(String path) {
        try {
            HttpURLConnection connection = open("GET", path);
            // Integer division keeps only the status class, so any code from 200 to 299 passes;
            // 204 / 100 is 2.
            if (connection.getResponseCode() / 100 != 2) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A delay test of that outbound.
     */
    public boolean isReachable(String name) {
        JSONObject answer = getJson("/proxies/" + encode(name)
                + "/delay?timeout=5000&url=" + encode("https://cp.cloudflare.com/generate_204"));
        // optInt gives 0 when delay is missing, so only a positive measured delay counts as
        // reachable.
        return answer != null && answer.optInt("delay") > 0;
    }

    /**
     * PUT /proxies/{group} with {"name": name}; true on a 2xx answer.
     */
    public boolean select(String group, String name) {
        try {
            HttpURLConnection connection = open("PUT", "/proxies/" + encode(group));
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("name", name).toString().getBytes(TextCharsets.DEFAULT));
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String text) {
        try {
            // URLEncoder does form encoding with + for spaces; replacing + with %20 suits path
            // segments and query values.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
