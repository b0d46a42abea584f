/*
 * Wraps one HttpClient, built in the constructor, to call a versioned service whose endpoint paths
 * are basePath, then locale, os, protocol version and an operation name, joined by "/". Each
 * public method builds its path and sends a GET through executeGet or a POST through executePost,
 * both of which form the full URL with buildUrl. It then reads the body with readBody or
 * readJsonBody and wraps the result in a message object. Failures while sending or reading become
 * DoRequestException, and JSON parsing failures become InvalidJSONResponseException. Scheme, host,
 * port and base path are set once in the constructor and shared by every request.
 */
package com.veldano.apponsor.client.lib.net;

import android.net.Uri;

import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.messages.Country;
import com.veldano.apponsor.client.lib.messages.PingResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.StateResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for API Requests
 *
 */
public final class ApiClient {

    /**
     * Built once by createHttpClient and reused for every request; its ThreadSafeClientConnManager
     * lets several threads send requests through this one instance.
     */
    private DefaultHttpClient httpClient;

    /**
     * Host name or IP address placed between the scheme and the port in every URL.
     */
    private String host;
    /**
     * Expected to be "http" or "https"; it becomes the URL scheme and also chooses the port in the
     * constructor.
     */
    private String scheme;
    /**
     * Set only in the constructor from the scheme: "https" gives 443, and any other scheme,
     * including "http", gives 80.
     */
    private int port;
    /**
     * Placed in front of every endpoint path, with nothing added between it and the locale
     * segment; lookupCountry shows a full path.
     */
    private String basePath;

    /**
     * Initialize ApiClient
     *
     * @param scheme   http/https
     * @param host     host/IP-Address
     * @param basePath base path to service
     */
    public ApiClient(final String scheme, final String host, final String basePath) {
        this.scheme = scheme;
        this.host = host;
        // The scheme's standard port, 443 for https and 80 for http; buildUrl always writes it into
        // the URL.
        this.port = "https".equals(scheme) ? 443 : 80;
        this.basePath = basePath;
        // createHttpClient is static and reads none of the fields above, so the order of these
        // assignments does not matter.
        this.httpClient = createHttpClient();
    }

    /**
     * Do a GET request to look up the country
     */
    public String lookupCountry(final String locale, final String protocolVersion, final String os) throws DoRequestException {
        // basePath must end with "/". For example, basePath "/api/", locale "en", os "Android"
        // and protocol version "0.1.8b" give "/api/en/Android/0.1.8b/lookupCountry".
        HttpResponse response = executeGet(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/lookupCountry", null);
        // Stays null when the response carries no entity, and that null is what the caller gets
        // back.
        String statusMessage = null;
        try  {
            // The body is returned as raw text, with no JSON parsing and no swapping of its outer
            // characters.
            statusMessage = readBody(response);
        } catch(IllegalStateException illegalStateException) {
            // Reading the entity content can throw IllegalStateException; it is reported as a
            // request failure, the same way as an I/O error.
            throw new DoRequestException(illegalStateException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return statusMessage;
    }

    /**
     * Do a GET request to retrieve supported countries
     */
    public List<Country> getCountries(final String locale, final String protocolVersion, final String os)
            throws DoRequestException, InvalidJSONResponseException {
        // Sent without query parameters. For example basePath "/api/", locale "de", os "Android"
        // and protocol version "1" request "/api/de/Android/1/countries".
        HttpResponse response = executeGet(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/countries", null);
        // Filled in the order of the JSON array, so an empty array gives an empty list, not null.
        List<Country> countries = new ArrayList<Country>();
        try  {
            final String body = readJsonBody(response);
            // After readJsonBody, the text must have the form
            // {"allowedCountriesList":{"countries":[...]}}. A missing key or a member of the wrong
            // type throws JSONException, which is reported as InvalidJSONResponseException.
            JSONArray countriesArray = new JSONObject(body)
                    .getJSONObject("allowedCountriesList")
                    .getJSONArray("countries");
            for (int i = 0; i < countriesArray.length(); i++) {
                // Each array element must be a JSON object, or getJSONObject throws JSONException.
                countries.add(new Country(countriesArray.getJSONObject(i)));
            }
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return countries;
    }

    /**
     * Do a POST request to register with a sponsor
     */
    public RegistrationResponse register(final String locale, final String protocolVersion, final String os, final String appPackageName, final String sessionId, final Long sponsorId, final Map profileData)
            throws DoRequestException, InvalidJSONResponseException {
        // Session, sponsor and package name go into the URL query string, while the profile data
        // goes into the form body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        // sponsorId must not be null, because toString is called on it directly.
        params.put("sponsorId", sponsorId.toString());
        params.put("appPackageName", appPackageName);
        Map<String, String> formData = new HashMap<String, String>();
        // The whole profile map is sent as one JSON object string in the single form field
        // profileData. For example a map from "age" to 30 is sent as {"age":30}.
        formData.put("profileData", new JSONObject(profileData).toString());
        HttpResponse response = executePost(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/register", params, formData);
        RegistrationResponse regmessage = null;
        try  {
            final String body = readJsonBody(response);
            // The registration data must be an object under the member
            // apponsorRegistrationResponse of the top-level object.
            regmessage = new RegistrationResponse(new JSONObject(body).getJSONObject("apponsorRegistrationResponse"));
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return regmessage;
    }

    /**
     * Do a POST request to find a sponsor
     */
    public SponsorResponse findSponsor(final String locale, final String country, final String protocolVersion, final String os, final String sessionId, final List filterAttributes)
            throws DoRequestException, InvalidJSONResponseException {
        // sessionId and country travel in the query string, and the filter list travels in the
        // form body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        params.put("country", country);
        Map<String, String> formData = new HashMap<String, String>();
        // The filter list is sent as one JSON array string. For example a list of "a" and "b" is
        // sent as ["a","b"].
        formData.put("filterAttributes", new JSONArray(filterAttributes).toString());
        HttpResponse response = executePost(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/findSponsor", params, formData);
        SponsorResponse sponsorResponse = null;
        try  {
            final String body = readJsonBody(response);
            // The sponsor data is read from the apponsorSponsorResponse member of the top-level
            // object.
            sponsorResponse = new SponsorResponse(new JSONObject(body).getJSONObject("apponsorSponsorResponse"));
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return sponsorResponse;
    }

    /**
     * Do a GET request to the ping endpoint
     */
    public PingResponse ping(final String locale, final String protocolVersion, final String os) throws DoRequestException, InvalidJSONResponseException {
        // No query parameters are sent to the ping endpoint.
        HttpResponse response = executeGet(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/ping", null);
        PingResponse pingResponse;
        try  {
            // Uses readBody, not readJsonBody, so PingResponse gets the body exactly as sent and
            // parses it itself. Its constructor is the source of the JSONException caught below.
            final String body = readBody(response);
            pingResponse = new PingResponse(body);
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return pingResponse;
    }

    /**
     * Do a GET request to read the state by hash string
     */
    public StateResponse readStateByHash(final String locale, final String protocolVersion, final String os, final String apponsorHashString)
            throws DoRequestException, InvalidJSONResponseException {
        // Identifies the state by its hash string. readStateBySession calls the same /readState
        // endpoint with sessionId instead, and both read the apponsorStateResponse member.
        Map<String, String> params = new HashMap<String, String>();
        params.put("apponsorHashString", apponsorHashString);
        HttpResponse response = executeGet(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/readState", params);
        StateResponse stateResponse = null;
        try  {
            final String body = readJsonBody(response);
            stateResponse = new StateResponse(new JSONObject(body).getJSONObject("apponsorStateResponse"));
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return stateResponse;
    }

    /**
     * Do a GET request to read the state by session id
     */
    public StateResponse readStateBySession(final String locale, final String protocolVersion, final String os, final String sessionId)
            throws DoRequestException, InvalidJSONResponseException {
        // Same request and parsing as readStateByHash; only the name and value of the query
        // parameter differ.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        HttpResponse response = executeGet(this.basePath + locale + "/"
                + os + "/"
                + protocolVersion
                + "/readState", params);
        StateResponse stateResponse = null;
        try  {
            final String body = readJsonBody(response);
            stateResponse = new StateResponse(new JSONObject(body).getJSONObject("apponsorStateResponse"));
        } catch(IllegalStateException illegalStateException) {
            throw new DoRequestException(illegalStateException);
        } catch (JSONException jsonException) {
            throw new InvalidJSONResponseException(jsonException);
        } catch (IOException ioException) {
            throw new DoRequestException(ioException);
        }
        return stateResponse;
    }

    /**
     * Create a new HTTP Client with proper timeout handling
     *
     * @return new HTTP Client
     */
    private static DefaultHttpClient createHttpClient() {
        // Set client parameters
        HttpParams params = new BasicHttpParams();
        // Requests use HTTP/1.1, with UTF-8 as the default charset for entity content.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // The read timeout and the connect timeout are both 15000 ms, so a silent server or an
        // unreachable host fails each attempt after 15 seconds.
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        // Turns off the Expect: 100-continue handshake, so a POST body is sent at once instead of
        // waiting for an interim 100 response.
        params.setBooleanParameter("http.protocol.expect-continue", false);

        // Register schemes for HTTP and HTTPS
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
        // HTTPS with the platform's certificate and host name verification
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Set ClientManager with registry and parameters
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        // The connection manager and these parameters are shared by every request made through
        // this client.
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
        // Retries a failed request up to 3 times. The true flag also retries requests that were
        // already fully sent, so a POST can reach the server more than once.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
        return httpClient;
    }

    /**
     * Do a GET request with given query parameters
     */
    private HttpResponse executeGet(final String path, final Map<String, String> params) throws DoRequestException {
        // buildUrl adds params as the query string; null or empty params add none.
        HttpGet httpGet = new HttpGet(buildUrl(path, params));
        try {
            // The response is returned with its entity unread. The callers read and close its
            // stream through readBody or readJsonBody.
            return this.httpClient.execute(httpGet);
        } catch (Exception e) {
            // Any exception from execute, such as an I/O error, a timeout or a protocol error, is
            // wrapped in DoRequestException.
            throw new DoRequestException(e);
        }
    }

    /**
     * Do a POST request with given query parameters and form data
     */
    private HttpResponse executePost(final String path, final Map<String, String> params, final Map<String, String> formData) throws DoRequestException {
        HttpPost httpPost = new HttpPost(buildUrl(path, params));
        try {
            // With null or empty form data no entity is set, and the POST has no body.
            if (formData != null && !formData.isEmpty()) {
                List<BasicNameValuePair> entityParams = new ArrayList<BasicNameValuePair>();
                for (String key : formData.keySet()) {
                    // Fields are added in the map's iteration order, which HashMap leaves
                    // unspecified, so field order in the body can vary.
                    entityParams.add(new BasicNameValuePair(key, formData.get(key)));
                }
                // Sends the fields as an application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(entityParams));
            }
            return this.httpClient.execute(httpPost);
        } catch (Exception e) {
            throw new DoRequestException(e);
        }
    }

    /**
     * Builds the request URL for the given path and query parameters
     *
     * @return URL
     */
    private String buildUrl(final String path, final Map<String, String> params) {
        Uri.Builder builder = Uri.parse(this.scheme + "://" + this.host + (this.port > 0 ? ":" + this.port : ""))
                .buildUpon();
        // Sets the path on the builder; Uri.Builder encodes characters in it that need encoding
        // and keeps "/" as a separator.
        builder.path(path);
        builder.fragment("");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                // Uri.Builder encodes each key and value.
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * Returns the content of the response as a String with its first and last character replaced by
     * braces, e.g. transforms [a:1] to {a:1} to parse it with JSONObject
     */
    private static String readJsonBody(final HttpResponse response) throws IOException {
        // Null is returned when the response has no entity.
        String statusMessage = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream stream = entity.getContent();
            try {
                statusMessage = readStream(stream);
            } finally {
                // The stream is closed even if reading fails, which ends use of the entity's
                // content.
                stream.close();
            }
            // Drops the first and last character whatever they are. A body shorter than two
            // characters is left as it is, so parsing it fails with a JSONException.
            if (statusMessage.length() >= 2) {
                // For example a body ["k":1] becomes "k":1 and then {"k":1}, and a body already
                // wrapped in braces comes out unchanged.
                statusMessage = statusMessage.substring(1, statusMessage.length() - 1);
                statusMessage = "{" + statusMessage + "}";
            }
        }
        return statusMessage;
    }

    /**
     * Returns the content of the response as a String.
     */
    private static String readBody(final HttpResponse response) throws IOException {
        // Reads the body just as readJsonBody does but returns it untouched; the result is null
        // when there is no entity.
        String statusMessage = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream stream = entity.getContent();
            try {
                statusMessage = readStream(stream);
            } finally {
                stream.close();
            }
        }
        return statusMessage;
    }

    /**
     * Read contents of stream and return as String
     *
     * @return contents of stream as String
     */
    private static String readStream(final InputStream inputStream) throws IOException {
        // A null stream gives an empty string, not null.
        String result = "";
        if (inputStream != null) {
            Writer writer = new StringWriter();

            // Reads up to 1024 chars at a time until read returns -1 at the end of the stream.
            char[] buffer = new char[1024];
            // Always decodes as UTF-8, whatever charset the response declares. This reader is not
            // closed here; readBody and readJsonBody close the stream underneath it.
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            result = writer.toString();
        }
        return result;
    }
}
