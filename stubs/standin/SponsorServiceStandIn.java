/*
 * Stand-in for the sponsor and billing web service that the library calls at
 * https://ws.exampleco.example:443/exampleco/rest/exampleco/{locale}/{os}/{version}/{call}.
 * That service can't be had here, so tests and the example start this small HTTPS server on
 * 127.0.0.1:443 (stubs/hosts points the name at it, the build makes its certificate).
 * It answers unpaid: every state is UNKNOWN with NOTPAYED and a registration FAILED with NOTPAYED,
 * unless a test's own call sets another answer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SponsorServiceStandIn {

    private static SponsorServiceStandIn running;

    private final KeyPair keyPair;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> profileData = new ConcurrentHashMap<String, String>();
    private final List<String> countries = new ArrayList<String>();
    private String lookupCountry;
    private boolean sponsors;
    private String brokenBody;
    private String state, statePayment, registration, registrationPayment;

    private SponsorServiceStandIn() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    /** Starts the server once per JVM; later calls give the running one. */
    public static synchronized SponsorServiceStandIn start() throws Exception {
        if (running == null) {
            running = new SponsorServiceStandIn();
        }
        return running;
    }

    /** Back to the unpaid defaults, with countries DE, AT, CH and the sponsor of stubs/sponsor.json. */
    public synchronized void reset() {
        sessions.clear();
        profileData.clear();
        requests.set(0);
        setCountries("DE", "AT", "CH");
        lookupCountry = "DE";
        sponsors = true;
        brokenBody = null;
        setState("UNKNOWN", "NOTPAYED");
        setRegistration("FAILED", "NOTPAYED");
    }

    /** The key an app puts in its configuration: Base64 X.509. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public synchronized void setState(String state, String payment) {
        this.state = state;
        this.statePayment = payment;
    }

    /** SUCCESSFUL, REGISTERED, FAILED or INVALID, and a payment state. */
    public synchronized void setRegistration(String result, String payment) {
        this.registration = result;
        this.registrationPayment = payment;
    }

    public synchronized void setCountries(String... isoCodes) {
        countries.clear();
        countries.addAll(Arrays.asList(isoCodes));
    }

    public synchronized void setLookupCountry(String isoCode) {
        this.lookupCountry = isoCode;
    }

    public synchronized void setSponsors(boolean sponsors) {
        this.sponsors = sponsors;
    }

    /** Answers the JSON calls with this body, such as a failing proxy's error page; null for the real answers. */
    public synchronized void setBroken(String body) {
        this.brokenBody = body;
    }

    /** The profile data of the last registration, decrypted. */
    public Map<String, String> profileData() {
        return new HashMap<String, String>(profileData);
    }

    public int requests() {
        return requests.get();
    }

    /** Decrypts what the library's CryptoUtils encrypted: RSA blocks joined, in Base64. */
    public String decrypt(String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 256) {
            out.write(cipher.doFinal(data, i, Math.min(256, data.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String body;
        try {
            synchronized (this) {
                body = answer(call, params);
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String call, Map<String, String> params) throws Exception {
        switch (call) {
            case "ping":
                return "OK";
            case "lookupCountry":
                return lookupCountry == null ? "" : lookupCountry;
            case "countries": {
                JSONArray list = new JSONArray();
                for (String iso : countries) {
                    list.put(new JSONObject().put("isoCode", iso).put("name", iso));
                }
                return wrap("allowedCountriesList", new JSONObject().put("countries", list));
            }
            case "readState": {
                String sessionId = params.get("sessionId");
                if (sessionId == null && params.containsKey("apponsorHashString")) {
                    sessionId = UUID.randomUUID().toString();
                    sessions.add(sessionId);
                } else if (!sessions.contains(sessionId)) {
                    return wrap("apponsorStateResponse", invalidSession());
                }
                return wrap("apponsorStateResponse", data(sessionId, "state.response.state." + state.toLowerCase(), "Your state is " + state + ".")
                        .put("state", state).put("payment", statePayment));
            }
            case "findSponsor": {
                if (!sessions.contains(params.get("sessionId"))) {
                    return wrap("apponsorSponsorResponse", invalidSession());
                }
                JSONObject answer = data(params.get("sessionId"), "sponsor.response.found", "Sponsors for you.");
                if (sponsors) {
                    answer.put("sponsorList", new JSONArray().put(sponsor()));
                } else {
                    answer.put("messageKey", "sponsor.response.none").put("message", "No sponsor for you.");
                }
                return wrap("apponsorSponsorResponse", answer);
            }
            case "register": {
                if (!sessions.contains(params.get("sessionId"))) {
                    return wrap("apponsorRegistrationResponse", invalidSession());
                }
                if (!String.valueOf(sponsor().getLong("sponsorId")).equals(params.get("sponsorId"))) {
                    return wrap("apponsorRegistrationResponse", error("registration.response.unknown.sponsor", "Unknown sponsor."));
                }
                JSONObject profile = new JSONObject(params.get("profileData"));
                profileData.clear();
                Iterator<String> keys = profile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    profileData.put(key, decrypt(profile.getString(key)));
                }
                return wrap("apponsorRegistrationResponse", data(params.get("sessionId"), "registration.response." + registration.toLowerCase(), "Registration " + registration + ".")
                        .put("registrationState", registration).put("payment", registrationPayment));
            }
            default:
                return null;
        }
    }

    private JSONObject sponsor() throws Exception {
        JSONObject sponsor = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "sponsor.json")), StandardCharsets.UTF_8));
        return sponsor.put("logo", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs", "logo.png"))));
    }

    private static JSONObject data(String sessionId, String messageKey, String message) throws Exception {
        return new JSONObject().put("sessionId", sessionId).put("responseType", "DATA").put("messageKey", messageKey).put("message", message);
    }

    private static JSONObject error(String messageKey, String message) throws Exception {
        return new JSONObject().put("sessionId", "").put("responseType", "ERROR").put("messageKey", messageKey).put("message", message);
    }

    private static JSONObject invalidSession() throws Exception {
        return error("session.invalid", "Your session is not valid.");
    }

    private String wrap(String name, JSONObject value) throws Exception {
        return brokenBody != null ? brokenBody : new JSONObject().put(name, value).toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
