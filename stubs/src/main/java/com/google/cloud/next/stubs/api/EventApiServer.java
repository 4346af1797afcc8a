// Stands in for: the event REST server the app reaches through contact/EventService.kt (base URL
// config/AppConfig.API_BASE_URL, which takes the system property next.api.base.url). A plain HTTP
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that serves each EventService endpoint
// from an EventApiState, and the QR code images that the users' profiles link to (drawn with ZXing);
// written from the interface and its callers.
package com.google.cloud.next.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Endpoints (paths under the URL that {@link #start(int)} returns; every one but the last two reads
 * the caller from the "firebase_token" header):
 * <pre>
 * POST   events/{slug}/initialize_user/             body UserFcmTokenUpdate or none -> UserResponse
 * GET    users/events/                                                               -> UserEventsResponse
 * POST   events/{slug}/oauth/                                                        -> UserOAuthResponse
 * POST   events/{slug}/user_profile/                body UserUpdate                  -> UserResponse
 * POST   events/{slug}/sessions/{id}/bookmark/                                       -> {"bookmarks"}
 * DELETE events/{slug}/sessions/{id}/bookmark/                                       -> {"bookmarks"}
 * POST   events/{slug}/sessions/{id}/seat/          body AddOfficeHoursWebRequest or none -> {"schedule"}
 * DELETE events/{slug}/sessions/{id}/seat/                                           -> {"schedule"}
 * POST   events/{slug}/sessions/{id}/replace_seat/  body ReplaceSessionsRequest or
 *                                                   ReplacementOfficeHoursRequest    -> {"schedule"}
 * GET    events/{slug}/connections/                                                  -> ContactsResponse
 * POST   networking/send|accept|deny|remove/        body {"event", "user"}           -> ContactsResponse
 * POST   events/{slug}/surveys/{id}/responses/      body {question: answer}          -> the stored response
 * GET    events/{slug}/oauth/{code}/                (the URL oauth gave, once)        -> UserResponse
 * GET    events/{slug}/qrcodes/{uid}/badging|networking/  (a profile's "qrcodes" URLs) -> the code as a PNG image
 * </pre>
 * Errors: 401 without a token, 400 bad body, 403 reservation not allowed, 404 unknown user, seat,
 * bookmark or request, 405 wrong method; the body is then {"error": message}.
 */
public final class EventApiServer {

    /** System property naming a JSON file with the starting state (EventApiState's shape). */
    public static final String SEED_PROPERTY = "next.api.seed";
    /** Request header that carries the caller's token (EventService.FIREBASE_TOKEN). */
    static final String TOKEN_HEADER = "firebase_token";

    private final Gson gson = new Gson();
    private final EventApiState state;
    private HttpServer server;
    private String url;

    /** A server whose starting state comes from the file named by {@link #SEED_PROPERTY}, if any. */
    public EventApiServer() throws IOException {
        this(EventApiState.load(System.getProperty(SEED_PROPERTY)));
    }

    public EventApiServer(EventApiState state) {
        this.state = state;
    }

    public EventApiState state() {
        return state;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL, ending in "/". */
    public synchronized String start(int port) throws IOException {
        if (server != null) {
            return url;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return url;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            url = null;
        }
    }

    public synchronized String url() {
        return url;
    }

    /** Runs the server until the process ends: args[0] = port (default any free one). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String url = new EventApiServer().start(port);
        System.out.println("Event API at " + url + " (app: -Dnext.api.base.url=" + url + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            List<String> path = segments(exchange.getRequestURI().getPath());
            if (path.size() == 5 && path.get(0).equals("events") && path.get(2).equals("qrcodes")) {
                expect(exchange.getRequestMethod(), "GET");
                byte[] png = png(state.qrCodeText(path.get(1), path.get(3), path.get(4)));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
            reply = route(exchange.getRequestMethod(), path, exchange);
        } catch (EventApiState.Failure failure) {
            code = failure.code;
            reply = error(failure.getMessage());
        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException badBody) {
            code = 400;
            reply = error("bad body: " + badBody.getMessage());
        } catch (RuntimeException | GeneralSecurityException | WriterException bug) {
            code = 500;
            reply = error(String.valueOf(bug));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, List<String> path, HttpExchange exchange) throws IOException {
        int n = path.size();
        if (n == 4 && path.get(0).equals("events") && path.get(2).equals("oauth")) {
            expect(method, "GET");
            return state.redeemOauth(path.get(1), path.get(3));
        }
        EventApiState.Caller caller = state.identify(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
        JsonObject body = body(exchange);

        if (n == 2 && path.get(0).equals("users") && path.get(1).equals("events")) {
            expect(method, "GET");
            return state.userEvents(caller);
        }
        if (n == 2 && path.get(0).equals("networking")) {
            expect(method, "POST");
            switch (path.get(1)) {
                case "send": return state.sendContactRequest(caller, body);
                case "accept": return state.acceptContactRequest(caller, body);
                case "deny": return state.denyContactRequest(caller, body);
                case "remove": return state.removeContact(caller, body);
                default: throw new EventApiState.Failure(404, "no such path");
            }
        }
        if (n < 3 || !path.get(0).equals("events")) {
            throw new EventApiState.Failure(404, "no such path");
        }
        String slug = path.get(1);
        if (n == 3) {
            switch (path.get(2)) {
                case "initialize_user":
                    expect(method, "POST");
                    return state.initializeUser(caller, slug, body, url());
                case "user_profile":
                    expect(method, "POST");
                    return state.updateProfile(caller, slug, body);
                case "oauth":
                    expect(method, "POST");
                    return state.oauth(caller, slug, url());
                case "connections":
                    expect(method, "GET");
                    return state.contacts(caller, slug);
                default:
                    throw new EventApiState.Failure(404, "no such path");
            }
        }
        if (n == 5 && path.get(2).equals("sessions")) {
            String id = path.get(3);
            switch (path.get(4)) {
                case "bookmark":
                    expect(method, "POST", "DELETE");
                    return method.equals("POST") ? state.addBookmark(caller, slug, id) : state.removeBookmark(caller, slug, id);
                case "seat":
                    expect(method, "POST", "DELETE");
                    return method.equals("POST") ? state.addSeat(caller, slug, id, body) : state.removeSeat(caller, slug, id);
                case "replace_seat":
                    expect(method, "POST");
                    return state.replaceSeat(caller, slug, id, body);
                default:
                    throw new EventApiState.Failure(404, "no such path");
            }
        }
        if (n == 5 && path.get(2).equals("surveys") && path.get(4).equals("responses")) {
            expect(method, "POST");
            return state.submitSurvey(caller, slug, path.get(3), body);
        }
        throw new EventApiState.Failure(404, "no such path");
    }

    /** The text as a QR code, black on white, 300 pixels square with its quiet zone. */
    private static byte[] png(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The request body as a JSON object, or null when there is none. */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (text.trim().isEmpty()) {
            return null;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                segments.add(part);
            }
        }
        return segments;
    }

    private static void expect(String method, String... allowed) {
        for (String ok : allowed) {
            if (ok.equals(method)) {
                return;
            }
        }
        throw new EventApiState.Failure(405, method + " not allowed");
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
