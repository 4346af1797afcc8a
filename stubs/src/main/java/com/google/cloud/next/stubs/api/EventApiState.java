// Stands in for: the event server's data behind the app's REST API (contact/EventService.kt).
// Written from the app's callers (contact/NextRepositoryImpl.kt and the request/response models
// it names); EventApiServer maps each endpoint to one method here. JSON keys are the models'
// @SerializedName / property names.
package com.google.cloud.next.stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All the server's data, in memory. The seed file (and {@link #toJson()}) has this same shape:
 * <pre>
 * { "tokens": {token: uid}, "fcm_tokens": {uid: fcm token}, "oauth": {code: {"uid", "event"}},
 *   "connect_key": the AES key of the networking codes (Firestore keys/connect holds it for the app),
 *   "events": { slug: { "profiles": {uid: User JSON}, "bookmarks": {uid: [session id]},
 *     "schedule": {uid: {seat id: UserSchedule JSON}}, "connections": {uid: {uid: date_added}},
 *     "pending": {recipient uid: {sender uid: date_added}}, "surveys": {survey id: [response]} } } }
 * </pre>
 */
public final class EventApiState {

    /**
     * Gets each document the real server keeps in Firestore for the app to read: the user's
     * schedule and bookmarks, at events/{slug}/users/{uid}/schedule|bookmarks/{id}.
     * A null fields map means the document is deleted. A seat's session_time_id is read from
     * the session's document there.
     */
    public interface DocumentWriter {
        void write(String path, Map<String, Object> fields);

        /** The fields of the document at the path, or null (the server reads the event's sessions there). */
        default Map<String, Object> read(String path) {
            return null;
        }
    }

    /** An answer other than 200: the HTTP code and a message. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The caller named by the firebase_token header. */
    static final class Caller {
        final String uid;
        final String email;
        final String name;

        Caller(String uid, String email, String name) {
            this.uid = uid;
            this.email = email;
            this.name = name;
        }
    }

    /** One event's data, keyed by user uid. */
    static final class Event {
        Map<String, JsonObject> profiles = new LinkedHashMap<>();
        Map<String, List<String>> bookmarks = new LinkedHashMap<>();
        Map<String, Map<String, JsonObject>> schedule = new LinkedHashMap<>();
        Map<String, Map<String, String>> connections = new LinkedHashMap<>();
        Map<String, Map<String, String>> pending = new LinkedHashMap<>();
        Map<String, List<JsonObject>> surveys = new LinkedHashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String[] SHARED_FIELDS = {"company", "job_title", "phone", "email", "linkedin", "twitter"};
    /** The registration's fields, which a profile keeps. */
    private static final String[] REQUIRED_FIELDS = {"company", "job_title", "email"};
    private static final String[] PER_EVENT_FIELDS = {"registered", "attendee_types", "view_tokens", "schedule_tokens", "qrcodes"};

    private Map<String, String> tokens = new LinkedHashMap<>();
    private Map<String, String> fcm_tokens = new LinkedHashMap<>();
    private Map<String, JsonObject> oauth = new LinkedHashMap<>();
    private String connect_key = "";
    private Map<String, Event> events = new LinkedHashMap<>();
    private transient DocumentWriter writer;

    /** Empty state, or the state in the given JSON file when the path is not null. */
    public static EventApiState load(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            return new EventApiState();
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            EventApiState state = GSON.fromJson(reader, EventApiState.class);
            return state != null ? state : new EventApiState();
        }
    }

    public synchronized void setDocumentWriter(DocumentWriter writer) {
        this.writer = writer;
    }

    /** The whole state, in the seed file's shape. */
    public synchronized String toJson() {
        return GSON.toJson(this);
    }

    /** Lets the given token stand for the user uid (as the seed's "tokens" do). */
    public synchronized void putToken(String token, String uid) {
        tokens.put(token, uid);
    }

    /** Sets (or replaces) a user's profile in an event; the uid is written into it. */
    public synchronized void putProfile(String slug, String uid, JsonObject profile) {
        JsonObject copy = profile.deepCopy();
        copy.addProperty("uid", uid);
        event(slug).profiles.put(uid, copy);
    }

    /** The user's profile in the event, or null. */
    public synchronized JsonObject profile(String slug, String uid) {
        Event event = events.get(slug);
        JsonObject profile = event == null ? null : event.profiles.get(uid);
        return profile == null ? null : profile.deepCopy();
    }

    // ---- identity ----

    /**
     * The firebase_token header names the caller: a token listed in "tokens", else a JWT's
     * user_id (or sub) claim, with its email and name, else the auth stand-in's local token
     * (local:uid:email, the name being the part of the email before '@'), else the token itself
     * is the uid.
     */
    synchronized Caller identify(String token) {
        if (token == null || token.trim().isEmpty()) {
            throw new Failure(401, "no firebase_token");
        }
        String uid = tokens.get(token);
        if (uid != null) {
            return new Caller(uid, null, null);
        }
        String[] local = token.split(":", 3);
        if (local.length == 3 && local[0].equals("local") && local[2].indexOf('@') > 0) {
            return new Caller(local[1], local[2], local[2].substring(0, local[2].indexOf('@')));
        }
        String[] parts = token.split("\\.");
        if (parts.length >= 2) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
                String id = text(claims, "user_id");
                if (id.isEmpty()) {
                    id = text(claims, "sub");
                }
                if (!id.isEmpty()) {
                    return new Caller(id, text(claims, "email"), text(claims, "name"));
                }
            } catch (RuntimeException notJwt) {
                // not a JWT: the token itself is the uid
            }
        }
        return new Caller(token, null, null);
    }

    // ---- user ----

    /**
     * POST events/{slug}/initialize_user/: the user's profile in the event, made on first call; it gets the URLs of
     * its codes ("qrcodes") under the given base URL.
     */
    synchronized JsonObject initializeUser(Caller caller, String slug, JsonObject body, String baseUrl) {
        Event event = event(slug);
        JsonObject profile = event.profiles.get(caller.uid);
        if (profile == null) {
            profile = newProfile(caller);
            event.profiles.put(caller.uid, profile);
        }
        if (!profile.has("qrcodes")) {
            String codes = baseUrl + "events/" + slug + "/qrcodes/" + caller.uid + "/";
            JsonObject qrcodes = new JsonObject();
            qrcodes.addProperty("badging", codes + "badging/");
            qrcodes.addProperty("networking", codes + "networking/");
            profile.add("qrcodes", qrcodes);
        }
        String fcmToken = text(body, "fcm_reg_token");
        if (!fcmToken.isEmpty()) {
            fcm_tokens.put(caller.uid, fcmToken);
        }
        return userResponse(profile);
    }

    /**
     * POST events/{slug}/user_profile/: overwrites the UserUpdate fields the body carries. The fields of
     * REQUIRED_FIELDS may not be blanked (400).
     */
    synchronized JsonObject updateProfile(Caller caller, String slug, JsonObject body) {
        JsonObject profile = requireProfile(caller, slug);
        if (body != null) {
            for (String key : REQUIRED_FIELDS) {
                if (body.has(key) && text(body, key).trim().isEmpty()) {
                    throw new Failure(400, key + " is required");
                }
            }
            for (String key : SHARED_FIELDS) {
                if (body.has(key) && !body.get(key).isJsonNull()) {
                    profile.add(key, body.get(key).deepCopy());
                }
            }
            if (body.has("share_preferences") && body.get("share_preferences").isJsonObject()) {
                profile.add("share_preferences", body.get("share_preferences").deepCopy());
            }
        }
        return userResponse(profile);
    }

    /** GET users/events/: every event the user has a profile in. */
    synchronized JsonObject userEvents(Caller caller) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Event> entry : events.entrySet()) {
            JsonObject profile = entry.getValue().profiles.get(caller.uid);
            if (profile != null) {
                JsonObject userEvent = new JsonObject();
                userEvent.addProperty("event", entry.getKey());
                userEvent.add("profile", userResponse(profile));
                list.add(userEvent);
            }
        }
        JsonObject response = new JsonObject();
        response.add("events", list);
        return response;
    }

    /** POST events/{slug}/oauth/: a one-time URL that opens the user's profile. */
    synchronized JsonObject oauth(Caller caller, String slug, String baseUrl) {
        requireProfile(caller, slug);
        String code = UUID.randomUUID().toString();
        JsonObject grant = new JsonObject();
        grant.addProperty("uid", caller.uid);
        grant.addProperty("event", slug);
        oauth.put(code, grant);
        JsonObject response = new JsonObject();
        response.addProperty("url", baseUrl + "events/" + slug + "/oauth/" + code + "/");
        return response;
    }

    /** GET events/{slug}/oauth/{code}/ (the URL oauth gave): the profile, once per code. */
    synchronized JsonObject redeemOauth(String slug, String code) {
        JsonObject grant = oauth.get(code);
        if (grant == null || !slug.equals(text(grant, "event"))) {
            throw new Failure(404, "unknown code");
        }
        oauth.remove(code);
        JsonObject profile = event(slug).profiles.get(text(grant, "uid"));
        if (profile == null) {
            throw new Failure(404, "no profile");
        }
        return userResponse(profile);
    }

    /**
     * GET events/{slug}/qrcodes/{uid}/{kind}/: the text of the user's code. "badging" (the badge scanned at check-in)
     * is the uid; "networking" (scanned by other attendees) is {@link #networkingCode} of uid, name and company (if
     * shared) under connect_key.
     */
    synchronized String qrCodeText(String slug, String uid, String kind) throws GeneralSecurityException {
        JsonObject profile = event(slug).profiles.get(uid);
        if (profile == null) {
            throw new Failure(404, "no user " + uid + " in " + slug);
        }
        if (kind.equals("badging")) {
            return uid;
        }
        if (!kind.equals("networking")) {
            throw new Failure(404, "no such code: " + kind);
        }
        JsonObject contact = contactOf(profile, new String[] {"company"});
        contact.remove("photo");
        return networkingCode(connect_key, contact);
    }

    /**
     * A networking code's text: {"data": base64 of a random 16-byte IV and the AES/CBC cipher text, under the key, of
     * the JSON of the contact padded with spaces}.
     */
    public static String networkingCode(String key, JsonObject contact) throws GeneralSecurityException {
        StringBuilder plain = new StringBuilder(contact.toString());
        while (plain.toString().getBytes(StandardCharsets.UTF_8).length % 16 != 0) {
            plain.append(' ');
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] secret = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[iv.length + secret.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(secret, 0, data, iv.length, secret.length);
        JsonObject payload = new JsonObject();
        payload.addProperty("data", Base64.getEncoder().encodeToString(data));
        return payload.toString();
    }

    // ---- bookmarks and seats ----

    /** POST events/{slug}/sessions/{id}/bookmark/. */
    synchronized JsonObject addBookmark(Caller caller, String slug, String sessionId) {
        requireProfile(caller, slug);
        List<String> bookmarks = event(slug).bookmarks.computeIfAbsent(caller.uid, k -> new ArrayList<>());
        if (!bookmarks.contains(sessionId)) {
            bookmarks.add(sessionId);
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("session_id", sessionId);
            write(userPath(slug, caller.uid) + "/bookmarks/" + sessionId, fields);
        }
        return bookmarksResponse(bookmarks);
    }

    /** DELETE events/{slug}/sessions/{id}/bookmark/. */
    synchronized JsonObject removeBookmark(Caller caller, String slug, String sessionId) {
        requireProfile(caller, slug);
        List<String> bookmarks = event(slug).bookmarks.computeIfAbsent(caller.uid, k -> new ArrayList<>());
        if (!bookmarks.remove(sessionId)) {
            throw new Failure(404, "not bookmarked: " + sessionId);
        }
        write(userPath(slug, caller.uid) + "/bookmarks/" + sessionId, null);
        return bookmarksResponse(bookmarks);
    }

    /**
     * POST events/{slug}/sessions/{id}/seat/. A body with an office-hours topic or theme
     * (AddOfficeHoursWebRequest) books a meeting ("expert"), else a session seat.
     */
    synchronized JsonObject addSeat(Caller caller, String slug, String sessionId, JsonObject body) {
        JsonObject profile = requireProfile(caller, slug);
        Map<String, JsonObject> seats = seats(slug, caller.uid);
        checkMayReserve(profile, isMeeting(body));
        if (!seats.containsKey(sessionId)) {
            addSeat(slug, caller.uid, seats, sessionId, body);
        }
        return scheduleResponse(seats);
    }

    /** DELETE events/{slug}/sessions/{id}/seat/: the id is a seat's session id or its delete_id. */
    synchronized JsonObject removeSeat(Caller caller, String slug, String id) {
        requireProfile(caller, slug);
        Map<String, JsonObject> seats = seats(slug, caller.uid);
        if (!removeSeat(slug, caller.uid, seats, id)) {
            throw new Failure(404, "no seat: " + id);
        }
        return scheduleResponse(seats);
    }

    /**
     * POST events/{slug}/sessions/{id}/replace_seat/: drops the seats in "remove" that the user
     * holds, then books {id} (a meeting when the body has office-hours fields).
     */
    synchronized JsonObject replaceSeat(Caller caller, String slug, String sessionId, JsonObject body) {
        JsonObject profile = requireProfile(caller, slug);
        if (body == null || !body.has("remove") || !body.get("remove").isJsonArray()) {
            throw new Failure(400, "remove list missing");
        }
        checkMayReserve(profile, isMeeting(body));
        Map<String, JsonObject> seats = seats(slug, caller.uid);
        for (JsonElement id : body.getAsJsonArray("remove")) {
            removeSeat(slug, caller.uid, seats, id.getAsString());
        }
        if (!seats.containsKey(sessionId)) {
            addSeat(slug, caller.uid, seats, sessionId, body);
        }
        return scheduleResponse(seats);
    }

    // ---- surveys ----

    /**
     * POST events/{slug}/surveys/{id}/responses/: keeps the answers (one response per user and
     * sessionTimeID) and marks the user's seat for that session as survey_completed.
     */
    synchronized JsonObject submitSurvey(Caller caller, String slug, String surveyId, JsonObject answers) {
        requireProfile(caller, slug);
        if (answers == null) {
            throw new Failure(400, "no answers");
        }
        String sessionTimeId = text(answers, "sessionTimeID");
        List<JsonObject> responses = event(slug).surveys.computeIfAbsent(surveyId, k -> new ArrayList<>());
        responses.removeIf(r -> caller.uid.equals(text(r, "uid"))
                && sessionTimeId.equals(text(r.getAsJsonObject("answers"), "sessionTimeID")));
        JsonObject response = new JsonObject();
        response.addProperty("uid", caller.uid);
        response.addProperty("submitted", now());
        response.add("answers", answers.deepCopy());
        responses.add(response);

        for (Map.Entry<String, JsonObject> seat : seats(slug, caller.uid).entrySet()) {
            JsonObject doc = seat.getValue();
            if (!sessionTimeId.isEmpty() && (sessionTimeId.equals(text(doc, "session_id"))
                    || sessionTimeId.equals(text(doc, "session_time_id")))) {
                doc.addProperty("survey_completed", true);
                write(userPath(slug, caller.uid) + "/schedule/" + seat.getKey(), fields(doc));
            }
        }
        return response.deepCopy();
    }

    // ---- networking ----

    /** GET events/{slug}/connections/: ContactsResponse for the user. */
    synchronized JsonObject contacts(Caller caller, String slug) {
        Event event = event(slug);
        JsonArray connections = new JsonArray();
        for (Map.Entry<String, String> entry : linked(event.connections, caller.uid).entrySet()) {
            JsonObject other = event.profiles.get(entry.getKey());
            if (other != null) {
                JsonObject contact = contactOf(other, SHARED_FIELDS);
                contact.addProperty("date_added", entry.getValue());
                connections.add(contact);
            }
        }
        JsonArray pending = new JsonArray();
        for (Map.Entry<String, String> entry : linked(event.pending, caller.uid).entrySet()) {
            JsonObject other = event.profiles.get(entry.getKey());
            if (other != null) {
                JsonObject contact = contactOf(other, new String[] {"company"});
                contact.addProperty("date_added", entry.getValue());
                pending.add(contact);
            }
        }
        JsonObject response = new JsonObject();
        response.add("connections", connections);
        response.add("pending", pending);
        return response;
    }

    /**
     * POST networking/send/: a request to the user in the body. When that user has already asked
     * the caller, the two are connected instead.
     */
    synchronized JsonObject sendContactRequest(Caller caller, JsonObject body) {
        String slug = text(body, "event");
        String other = otherUser(caller, slug, body);
        Event event = event(slug);
        if (!linked(event.connections, caller.uid).containsKey(other)) {
            if (linked(event.pending, caller.uid).containsKey(other)) {
                connect(event, caller.uid, other);
            } else {
                linked(event.pending, other).putIfAbsent(caller.uid, now());
            }
        }
        return contacts(caller, slug);
    }

    /** POST networking/accept/: connects the caller with the user who asked. */
    synchronized JsonObject acceptContactRequest(Caller caller, JsonObject body) {
        String slug = text(body, "event");
        String other = otherUser(caller, slug, body);
        Event event = event(slug);
        if (!linked(event.pending, caller.uid).containsKey(other)) {
            throw new Failure(404, "no request from " + other);
        }
        connect(event, caller.uid, other);
        return contacts(caller, slug);
    }

    /** POST networking/deny/: drops the request from the user in the body. */
    synchronized JsonObject denyContactRequest(Caller caller, JsonObject body) {
        String slug = text(body, "event");
        String other = otherUser(caller, slug, body);
        if (linked(event(slug).pending, caller.uid).remove(other) == null) {
            throw new Failure(404, "no request from " + other);
        }
        return contacts(caller, slug);
    }

    /** POST networking/remove/: ends the connection on both sides. */
    synchronized JsonObject removeContact(Caller caller, JsonObject body) {
        String slug = text(body, "event");
        String other = otherUser(caller, slug, body);
        Event event = event(slug);
        if (linked(event.connections, caller.uid).remove(other) == null) {
            throw new Failure(404, "not connected: " + other);
        }
        linked(event.connections, other).remove(caller.uid);
        return contacts(caller, slug);
    }

    // ---- helpers ----

    private Event event(String slug) {
        if (slug == null || slug.isEmpty()) {
            throw new Failure(400, "no event");
        }
        return events.computeIfAbsent(slug, k -> new Event());
    }

    private JsonObject requireProfile(Caller caller, String slug) {
        JsonObject profile = event(slug).profiles.get(caller.uid);
        if (profile == null) {
            throw new Failure(404, "user " + caller.uid + " not initialized for " + slug);
        }
        return profile;
    }

    /**
     * A first profile: the user's profile from another event less its per-event fields, else
     * uid, email and name from the token. Not registered.
     */
    private JsonObject newProfile(Caller caller) {
        JsonObject profile = new JsonObject();
        for (Event other : events.values()) {
            JsonObject known = other.profiles.get(caller.uid);
            if (known != null) {
                profile = known.deepCopy();
                for (String key : PER_EVENT_FIELDS) {
                    profile.remove(key);
                }
                break;
            }
        }
        profile.addProperty("uid", caller.uid);
        if (caller.email != null && !profile.has("email")) {
            profile.addProperty("email", caller.email);
        }
        if (caller.name != null && !profile.has("name")) {
            profile.addProperty("name", caller.name);
        }
        profile.addProperty("registered", false);
        return profile;
    }

    private static JsonObject userResponse(JsonObject profile) {
        JsonObject response = new JsonObject();
        response.add("profile", profile.deepCopy());
        return response;
    }

    private static JsonObject bookmarksResponse(List<String> bookmarks) {
        JsonArray list = new JsonArray();
        bookmarks.forEach(list::add);
        JsonObject response = new JsonObject();
        response.add("bookmarks", list);
        return response;
    }

    private static JsonObject scheduleResponse(Map<String, JsonObject> seats) {
        JsonArray list = new JsonArray();
        seats.values().forEach(seat -> list.add(seat.deepCopy()));
        JsonObject response = new JsonObject();
        response.add("schedule", list);
        return response;
    }

    private Map<String, JsonObject> seats(String slug, String uid) {
        return event(slug).schedule.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static boolean isMeeting(JsonObject body) {
        return body != null && (body.has("topic") || body.has("theme"));
    }

    private static void checkMayReserve(JsonObject profile, boolean meeting) {
        String flag = meeting ? "can_reserve_meetings" : "can_reserve_sessions";
        if (profile.has(flag) && !profile.get(flag).getAsBoolean()) {
            throw new Failure(403, flag + " is false");
        }
    }

    /** A UserSchedule document for the new seat, keyed by the session id. */
    private void addSeat(String slug, String uid, Map<String, JsonObject> seats, String sessionId, JsonObject body) {
        boolean meeting = isMeeting(body);
        String meetingId = meeting ? "meeting-" + UUID.randomUUID() : "";
        JsonObject seat = new JsonObject();
        seat.addProperty("id", sessionId);
        seat.addProperty("delete_id", meetingId);
        seat.addProperty("entity_type", meeting ? "expert" : "session");
        seat.addProperty("session_id", sessionId);
        seat.addProperty("session_time_id", timeId(slug, sessionId));
        seat.addProperty("has_scanned_in", false);
        seat.addProperty("survey_completed", false);
        seat.addProperty("mte_comment", meeting ? text(body, "comment") : "");
        seat.addProperty("mte_topic_name", meeting ? text(body, "topic") : "");
        seat.addProperty("mte_meeting_id", meetingId);
        seats.put(sessionId, seat);
        write(userPath(slug, uid) + "/schedule/" + sessionId, fields(seat));
    }

    /** The session's instance.time_id in the event's sessions (in its default language), else the session id. */
    private String timeId(String slug, String sessionId) {
        Map<String, Object> event = writer == null ? null : writer.read("events/" + slug);
        Object lang = event == null ? null : event.get("default_language");
        Map<String, Object> session = lang == null ? null
                : writer.read("events/" + slug + "/lang/" + lang + "/sessions/" + sessionId);
        Object instance = session == null ? null : session.get("instance");
        Object timeId = instance instanceof Map ? ((Map<?, ?>) instance).get("time_id") : null;
        return timeId == null ? sessionId : timeId.toString();
    }

    private boolean removeSeat(String slug, String uid, Map<String, JsonObject> seats, String id) {
        Iterator<Map.Entry<String, JsonObject>> it = seats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonObject> seat = it.next();
            if (seat.getKey().equals(id) || id.equals(text(seat.getValue(), "delete_id"))) {
                it.remove();
                write(userPath(slug, uid) + "/schedule/" + seat.getKey(), null);
                return true;
            }
        }
        return false;
    }

    /** The other user of a networking body; they must have a profile in the event. */
    private String otherUser(Caller caller, String slug, JsonObject body) {
        String other = text(body, "user");
        if (other.isEmpty() || other.equals(caller.uid)) {
            throw new Failure(400, "bad user: " + other);
        }
        requireProfile(caller, slug);
        if (!event(slug).profiles.containsKey(other)) {
            throw new Failure(404, "no user " + other + " in " + slug);
        }
        return other;
    }

    private static void connect(Event event, String a, String b) {
        String date = now();
        linked(event.pending, a).remove(b);
        linked(event.pending, b).remove(a);
        linked(event.connections, a).put(b, date);
        linked(event.connections, b).put(a, date);
    }

    private static Map<String, String> linked(Map<String, Map<String, String>> byUser, String uid) {
        return byUser.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** uid, name and photo, and of the given fields those the user's share_preferences allow. */
    private static JsonObject contactOf(JsonObject profile, String[] fields) {
        JsonObject contact = new JsonObject();
        contact.addProperty("uid", text(profile, "uid"));
        contact.addProperty("name", text(profile, "name"));
        contact.addProperty("photo", text(profile, "photo"));
        JsonObject share = profile.has("share_preferences") && profile.get("share_preferences").isJsonObject()
                ? profile.getAsJsonObject("share_preferences") : new JsonObject();
        for (String key : fields) {
            boolean shared = share.has(key) && share.get(key).getAsBoolean();
            contact.addProperty(key, shared ? text(profile, key) : "");
        }
        return contact;
    }

    private void write(String path, Map<String, Object> fields) {
        if (writer != null) {
            writer.write(path, fields);
        }
    }

    private static String userPath(String slug, String uid) {
        return "events/" + slug + "/users/" + uid;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(JsonObject doc) {
        return GSON.fromJson(doc, LinkedHashMap.class);
    }

    private static String text(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }

    /** ISO 8601 in UTC, which the app's Gson reads into PendingContact.date_added. */
    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
