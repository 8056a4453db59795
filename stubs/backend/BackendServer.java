// Stand-in for the app's backend (the JSON API that the app reaches at https://<host>.example/api/).
// It keeps its whole store in memory, loads what an admin would enter from seed.json, and computes
// every answer from the request and the store. It also serves the uploaded images (/uploads/) and
// plain solid-colour PNGs for the seed's image URLs (/images/<name>.png).
// Run: java -Djava.awt.headless=true -cp <classes>:gson-2.10.1.jar BackendServer <bind address (port 443)> <keystore.p12> <password> [seed.json]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * An in-memory HTTPS JSON API. The constructor fills named tables of Gson objects from a seed
 * file, and main sends every request to handle. handle either returns image bytes or parses the
 * parameters and, under a lock on the server, passes the first path segment after /api/ to api.
 * api reads and changes the tables and builds each reply as status, message and data through ok or
 * fail, the view helpers and page. Messages come from MESSAGES in English or Arabic, chosen by the
 * last lang any request sent, a value shared by all clients. New ids are one above a table's
 * highest.
 */
public class BackendServer {

    /**
     * Base of every URL the server hands out (uploads and next pages), whatever address it is
     * bound to.
     */
    static final String HOST = "https://service.example";
    /**
     * Rows per page in page(): page 1 holds rows 0 to 4, page 2 rows 5 to 9.
     */
    static final int PAGE_SIZE = 5;
    /**
     * serializeNulls keeps null fields such as next_page_url in the JSON instead of dropping them;
     * disableHtmlEscaping keeps characters like = and & in URLs literal rather than as unicode
     * escapes.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Used only by open() to decide what time it is now.
     */
    static final ZoneId ZONE = ZoneId.of("Africa/Cairo");

    /** Answer texts, English and Arabic. */
    static final Map<String, String[]> MESSAGES = new HashMap<>();

    static {
        // Index 0 is English and index 1 Arabic, which is how text() picks. A %s in a message is
        // filled from the args of the Fail or of the ok call.
        msg("done", "Done", "تم");
        msg("missing", "The field %s is required", "الحقل %s مطلوب");
        msg("bad_request", "The request could not be read", "تعذرت قراءة الطلب");
        msg("unknown", "Unknown request", "طلب غير معروف");
        msg("bad_token", "Please sign in first", "يرجى تسجيل الدخول أولا");
        msg("email_used", "This email is already registered", "هذا البريد الإلكتروني مسجل بالفعل");
        msg("wrong_login", "Wrong email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
        msg("wrong_password", "The current password is wrong", "كلمة المرور الحالية غير صحيحة");
        msg("unknown_email", "No account uses this email", "لا يوجد حساب بهذا البريد الإلكتروني");
        msg("not_found", "Not found", "غير موجود");
        msg("not_owner", "You can only change what you added", "يمكنك تعديل ما أضفته فقط");
        msg("bad_number", "The field %s must be a number", "يجب أن يكون الحقل %s رقما");
        msg("registered", "Your account was created", "تم إنشاء حسابك");
        msg("signed_in", "Welcome back", "مرحبا بعودتك");
        msg("reset_sent", "A link to reset your password was sent to %s", "تم إرسال رابط إعادة تعيين كلمة المرور إلى %s");
        msg("password_changed", "Your password was changed", "تم تغيير كلمة المرور");
        msg("profile_updated", "Your profile was updated", "تم تحديث ملفك الشخصي");
        msg("server_registered", "Your service was registered", "تم تسجيل خدمتك");
        msg("fav_added", "Added to favourites", "تمت الإضافة إلى المفضلة");
        msg("fav_removed", "Removed from favourites", "تم الحذف من المفضلة");
        msg("fav_already", "Already in your favourites", "موجود بالفعل في المفضلة");
        msg("fav_absent", "Not in your favourites", "غير موجود في المفضلة");
        msg("created", "Added", "تمت الإضافة");
        msg("updated", "Saved", "تم الحفظ");
        msg("deleted", "Deleted", "تم الحذف");
        msg("commented", "Comment added", "تمت إضافة التعليق");
        msg("reported", "Thank you, we will review it", "شكرا لك، سنراجعه");
        msg("contact_sent", "Your message was sent", "تم إرسال رسالتك");
    }

    /**
     * A later call with the same key replaces the earlier texts.
     */
    static void msg(String key, String en, String ar) {
        MESSAGES.put(key, new String[]{en, ar});
    }

    /** A refused request: answered with status false and the message. */
    static class Fail extends RuntimeException {
        /**
         * Must be a MESSAGES key: text() fails with a NullPointerException on any other, and
         * handle then answers 500. Fail is unchecked, so any helper deep inside api can abort the
         * request.
         */
        final String key;
        final Object[] args;

        Fail(String key, Object... args) {
            super(key);
            this.key = key;
            this.args = args;
        }
    }

    /**
     * Table name to rows. Rows are the mutable objects themselves, so views read them and edits
     * change them in place.
     */
    final Map<String, List<JsonObject>> db = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    JsonObject settings;
    /**
     * Counter behind upload names; it starts at 0, so the first upload is named 1.<ext>.
     */
    int uploads;
    /**
     * Written by handler threads outside the api lock, hence volatile; any request that sends lang
     * changes it for every client.
     */
    volatile String lastLang = "en";

    /**
     * Keys starting with _ are skipped and settings is kept whole for getInfo. Every other key
     * must hold an array of objects, or startup fails. Rows keep seed order, which is the order of
     * reads that do not sort.
     */
    BackendServer(String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(seedFile))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().startsWith("_"))
                continue;
            if (e.getKey().equals("settings")) {
                settings = e.getValue().getAsJsonObject();
                continue;
            }
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray())
                rows.add(row.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the bind address, args[1] the PKCS12 file and args[2] the password for both
        // the store and its key; the seed path is optional.
        char[] password = args[2].toCharArray();
        BackendServer backend = new BackendServer(args.length > 3 ? args[3] : "stubs/backend/seed.json");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and randomness take the platform defaults; the server presents its
        // key and asks nothing of clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 443 is fixed with a backlog of 50 pending connections.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args[0], 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context at / sends every path to handle, which does its own routing.
        server.createContext("/", backend::handle);
        // Eight threads may run handle at once; its synchronized blocks keep store reads and
        // writes one at a time.
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend listening on https://" + args[0] + ":443");
    }

    // ---------------------------------------------------------------- transport

    void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            // Image paths skip JSON and language. substring(8) drops /images/ and substring(9)
            // drops /uploads/. The lock is needed because png() caches into files and uploads
            // write to files under api's lock.
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                synchronized (this) {
                    out = path.startsWith("/images/") ? png(path.substring(8)) : files.get(path.substring(9));
                }
                // An unknown file answers 404 with an empty body, which later goes out with length
                // -1.
                if (out == null) {
                    code = 404;
                    out = new byte[0];
                } else
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                // lang stays en until the parameters are read, so a body that cannot be parsed
                // gets its bad_request message in English whatever lastLang holds.
                JsonObject p = new JsonObject();
                String lang = "en";
                JsonObject answer;
                try {
                    p = params(uri, body);
                    // requests without lang (news, channels, favourites...) get the one last sent
                    if (!blank(s(p, "lang")))
                        lastLang = "ar".equals(s(p, "lang")) ? "ar" : "en";
                    // Any lang value other than ar stores en. A request without lang answers in
                    // whatever the last one stored, even if another client sent it.
                    lang = lastLang;
                    // A path outside /api/ is refused as unknown, which becomes a 404 JSON reply.
                    if (!path.startsWith("/api/"))
                        throw new Fail("unknown");
                    // /api/getRegions/3 gives parts [getRegions, 3], so name is getRegions and arg
                    // is 3; further segments are ignored. A bare /api/ gives an empty name and
                    // falls to unknown.
                    String[] parts = path.substring(5).split("/");
                    // Locking on the server keeps all tables and the upload counter touched by one
                    // request at a time.
                    synchronized (this) {
                        answer = api(ex.getRequestMethod(), parts[0], parts.length > 1 ? parts[1] : null, p, lang, uri);
                    }
                } catch (Fail f) {
                    // Only unknown gets 404; every other refusal keeps status 200 with status
                    // false in the body.
                    answer = fail(lang, f);
                    if (f.key.equals("unknown"))
                        code = 404;
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", false);
            answer.addProperty("message", String.valueOf(e));
            answer.add("data", new JsonObject());
            out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        // Only JSON replies are logged with their body, and the body part is cut to 160
        // characters.
        String logged = type.startsWith("application") ? " " + new String(out, StandardCharsets.UTF_8) : "";
        System.out.println(ex.getRequestMethod() + " " + uri + " -> " + code + logged.substring(0, Math.min(logged.length(), 160)));
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; 0 would mean chunked.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The JSON body's keys, plus the query string's for keys the body lacks. */
    static JsonObject params(URI uri, byte[] body) {
        // The body must be a JSON object. Anything else, such as an array, throws inside
        // parseString or getAsJsonObject and becomes bad_request.
        JsonObject p = new JsonObject();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                p = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("bad_request");
            }
        }
        // Query values fill only keys the body lacks: body {"page":2} with ?page=3 reads page 2. A
        // pair with no = or an empty key is skipped, and a=1=2 gives a the value 1=2.
        String query = uri.getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0)
                    continue;
                // URLDecoder turns + into a space and decodes percent escapes as UTF-8; values are
                // always added as strings.
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                if (!p.has(key))
                    p.addProperty(key, URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return p;
    }

    /**
     * An empty key leaves the message empty, which plain reads use.
     */
    static JsonObject ok(String lang, String key, JsonObject data, Object... args) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", key.isEmpty() ? "" : text(lang, key, args));
        o.add("data", data);
        return o;
    }

    /**
     * data is always an empty object on refusal, never null.
     */
    static JsonObject fail(String lang, Fail f) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", text(lang, f.key, f.args));
        o.add("data", new JsonObject());
        return o;
    }

    /**
     * Any lang other than ar takes the English text.
     */
    static String text(String lang, String key, Object... args) {
        return String.format(MESSAGES.get(key)["ar".equals(lang) ? 1 : 0], args);
    }

    // ---------------------------------------------------------------- endpoints

    JsonObject api(String method, String name, String arg, JsonObject p, String lang, URI uri) {
        // name is the path segment after /api/ and arg the next one, or null. method is consulted
        // only by news.
        switch (name) {
            // ---- lookups and settings
            case "getInfo": {
                JsonObject data = new JsonObject();
                for (Map.Entry<String, JsonElement> e : settings.entrySet())
                    data.add(e.getKey(), tr(e.getValue(), lang));
                return ok(lang, "", data);
            }
            case "getCities":
                return ok(lang, "", one("cities", list(table("cities"), r -> ref(r, lang))));
            // arg is parsed as a number. /api/getRegions/3 lists regions whose city_id is 3; a
            // missing or non-numeric arg matches nothing and gives an empty list rather than an
            // error.
            case "getRegions": {
                Integer city = num(arg);
                return ok(lang, "", one("regions", list(where("regions", r -> same(r.get("city_id"), city)), r -> ref(r, lang))));
            }
            case "getAnimalTypes":
                return ok(lang, "", one("animals", list(table("animals"), r -> ref(r, lang))));
            case "getClassifiedsCategories":
                return ok(lang, "", one("categories", list(table("categories"), r -> ref(r, lang))));
            // Service categories come from their own table but are answered under the same
            // categories key.
            case "getServicesCategories":
                return ok(lang, "", one("categories", list(table("service_categories"), r -> ref(r, lang))));

            // ---- users
            case "registerUser": {
                // newUser refuses a taken email. phone is optional and is stored as null when
                // absent.
                required(p, "name", "email", "password");
                JsonObject user = newUser(p);
                user.addProperty("phone", s(p, "phone"));
                return ok(lang, "registered", userView(user));
            }
            case "signin": {
                required(p, "email", "password");
                JsonObject user = byEmail(s(p, "email"));
                // An unknown email and a wrong password give the same wrong_login. The email match
                // ignores case and surrounding spaces; the password must match exactly.
                if (user == null || !s(user, "password").equals(s(p, "password")))
                    throw new Fail("wrong_login");
                seenOn(user, p);
                return ok(lang, "signed_in", userView(user));
            }
            // Nothing is mailed; the reply only names the stored email in its message.
            case "forgetPassword": {
                required(p, "email");
                JsonObject user = byEmail(s(p, "email"));
                if (user == null)
                    throw new Fail("unknown_email");
                return ok(lang, "reset_sent", new JsonObject(), s(user, "email"));
            }
            case "changePassword": {
                // The token is checked before the field, so a request lacking both gets bad_token.
                // The current password is compared only while has_password is true.
                JsonObject user = user(p);
                required(p, "new_password");
                if (user.get("has_password").getAsBoolean() && !s(user, "password").equals(s(p, "password")))
                    throw new Fail("wrong_password");
                user.addProperty("password", s(p, "new_password"));
                user.addProperty("has_password", true);
                return ok(lang, "password_changed", userView(user));
            }
            case "updateProfile": {
                JsonObject user = user(p);
                // Blank fields keep their old values. An email held by another user is refused,
                // while a user may send its own again; it is compared ignoring case and stored
                // trimmed.
                if (!blank(s(p, "email"))) {
                    JsonObject other = byEmail(s(p, "email"));
                    if (other != null && other != user)
                        throw new Fail("email_used");
                    user.addProperty("email", s(p, "email").trim());
                }
                for (String key : new String[]{"name", "phone"})
                    if (!blank(s(p, key)))
                        user.addProperty(key, s(p, key));
                if (!blank(s(p, "image")))
                    user.addProperty("image", upload(s(p, "image"), s(p, "image_extension")));
                return ok(lang, "profile_updated", userView(user));
            }
            case "registerServer": {
                // Makes both a user and a service. Every check, including the lookups, runs before
                // newUser, so a refused request leaves no user behind.
                required(p, "name", "email", "password", "phones", "description", "city_id", "region_id", "categories");
                // chosen treats an absent, 0 or -1 id as missing, while an id with no row gives
                // not_found.
                JsonObject city = need("cities", chosen(p, "city_id"));
                JsonObject region = need("regions", chosen(p, "region_id"));
                JsonArray categories = new JsonArray();
                // categories must arrive as a JSON array; a string such as "1,2" counts as
                // missing. Each element must name an existing service category, and an empty array
                // is missing too.
                if (!p.get("categories").isJsonArray())
                    throw new Fail("missing", "categories");
                for (JsonElement id : p.getAsJsonArray("categories"))
                    categories.add(need("service_categories", num(id.getAsString())).get("id"));
                if (categories.size() == 0)
                    throw new Fail("missing", "categories");
                JsonObject user = newUser(p);
                user.addProperty("phone", s(p, "phones"));
                JsonObject service = new JsonObject();
                service.addProperty("id", newId("services"));
                service.addProperty("user_id", user.get("id").getAsInt());
                for (String key : new String[]{"name", "description", "address", "phones"})
                    service.addProperty(key, s(p, key));
                service.add("category_ids", categories);
                service.add("city_id", city.get("id"));
                service.add("region_id", region.get("id"));
                // Coordinates are stored as strings: an absent latitude becomes 0.0.
                service.addProperty("latitude", String.valueOf(decimal(p, "latitude", 0)));
                service.addProperty("longitude", String.valueOf(decimal(p, "longitude", 0)));
                // Blank hours become 00:00 to 00:00, which open() reads as open all day.
                service.addProperty("time_from", blank(s(p, "time_from")) ? "00:00" : s(p, "time_from"));
                service.addProperty("time_to", blank(s(p, "time_to")) ? "00:00" : s(p, "time_to"));
                // Only a value that parses to 1, such as 1 or 1.0, accepts card payment.
                Integer visa = integer(p, "accept_visa");
                service.addProperty("accept_visa", visa != null && visa == 1);
                service.add("facebook", JsonNull.INSTANCE);
                service.add("whatsapp", JsonNull.INSTANCE);
                // The service shows the image of the user just created.
                service.add("image", user.get("image"));
                service.add("images", uploads(p.get("images")));
                service.addProperty("special", false);
                service.addProperty("views", 0);
                table("services").add(service);
                // No category is asked for, so the reply shows the service's first category.
                return ok(lang, "server_registered", service(service, lang, null));
            }

            // ---- classifieds
            case "getClassifieds": {
                // viewers decides is_liked. An animal or category filter that is absent, 0 or -1
                // keeps all rows, and rows come newest first.
                Set<Integer> viewers = viewers(p);
                Integer animal = filter(p, "animal_id"), category = filter(p, "category_id");
                List<JsonObject> rows = newest(where("classifieds", c -> (animal == null || same(c.get("animal_id"), animal))
                        && (category == null || same(c.get("category_id"), category))));
                JsonObject data = one("classifieds", page(rows, c -> classified(c, lang, viewers), p, uri));
                // pageNo turns a page below 1 into 1, so page 0 also gets the banners.
                if (pageNo(p) == 1)
                    data.add("banners", list(table("banners"), b -> {
                        JsonObject o = new JsonObject();
                        o.add("id", b.get("id"));
                        o.add("image", b.get("image"));
                        o.add("link", b.get("link"));
                        return o;
                    }));
                return ok(lang, "", data);
            }
            case "getClassifiedDetails": {
                // A missing or non-numeric arg gives not_found. Views rise before the view is
                // built, so the reply counts this read.
                JsonObject c = need("classifieds", num(arg));
                c.addProperty("views", c.get("views").getAsInt() + 1);
                return ok(lang, "", classified(c, lang, viewers(p)));
            }
            case "getMyClassifieds": {
                JsonObject user = user(p);
                Set<Integer> viewers = viewers(p);
                // The page object is the data itself here, unlike getClassifieds, which wraps it
                // under classifieds.
                return ok(lang, "", page(newest(where("classifieds", c -> same(c.get("user_id"), id(user)))),
                        c -> classified(c, lang, viewers), p, uri));
            }
            case "searchClassifieds": {
                required(p, "text_search");
                Set<Integer> viewers = viewers(p);
                String q = s(p, "text_search");
                // matches looks through name and description in every language a row holds,
                // ignoring case.
                return ok(lang, "", page(newest(where("classifieds", c -> matches(q, c, "name", "description"))),
                        c -> classified(c, lang, viewers), p, uri));
            }
            case "createClassified": {
                JsonObject user = user(p);
                required(p, "name", "description", "phone", "category_id", "animal_id", "city_id");
                // images and region_id are set before editClassified because it reads both from
                // the row it edits.
                JsonObject c = new JsonObject();
                c.addProperty("id", newId("classifieds"));
                c.add("user_id", user.get("id"));
                c.addProperty("views", 0);
                // Timestamps are whole seconds since the epoch.
                c.addProperty("created_at", System.currentTimeMillis() / 1000);
                c.add("images", new JsonArray());
                c.add("region_id", JsonNull.INSTANCE);
                editClassified(c, p);
                table("classifieds").add(c);
                return ok(lang, "created", classified(c, lang, viewers(p)));
            }
            case "updateClassified": {
                JsonObject user = user(p);
                required(p, "classified_id");
                // owned gives not_found for a missing row before not_owner for someone else's.
                JsonObject c = owned("classifieds", integer(p, "classified_id"), user);
                editClassified(c, p);
                return ok(lang, "updated", classified(c, lang, viewers(p)));
            }
            case "removeClassified": {
                JsonObject user = user(p);
                required(p, "classified_id");
                JsonObject c = owned("classifieds", integer(p, "classified_id"), user);
                table("classifieds").remove(c);
                // Favourites that point at the removed row go with it, so no user keeps a
                // favourite of a missing classified.
                table("favourites").removeIf(f -> same(f.get("classified_id"), id(c)));
                return ok(lang, "deleted", new JsonObject());
            }

            // ---- favourites
            case "addFavourite": {
                JsonObject user = user(p);
                required(p, "classified_id");
                JsonObject c = need("classifieds", integer(p, "classified_id"));
                // A second favourite of the same classified is refused. The reply is the
                // classified with its likes recounted.
                if (favourite(user, c) != null)
                    throw new Fail("fav_already");
                JsonObject f = new JsonObject();
                f.add("user_id", user.get("id"));
                f.add("classified_id", c.get("id"));
                f.addProperty("created_at", System.currentTimeMillis() / 1000);
                table("favourites").add(f);
                return ok(lang, "fav_added", classified(c, lang, viewers(p)));
            }
            case "removeFavourite": {
                JsonObject user = user(p);
                required(p, "classified_id");
                JsonObject c = need("classifieds", integer(p, "classified_id"));
                JsonObject f = favourite(user, c);
                if (f == null)
                    throw new Fail("fav_absent");
                table("favourites").remove(f);
                return ok(lang, "fav_removed", classified(c, lang, viewers(p)));
            }
            case "getFavourites": {
                JsonObject user = user(p);
                Set<Integer> viewers = viewers(p);
                List<JsonObject> favs = where("favourites", f -> same(f.get("user_id"), id(user)));
                // Favourites come newest first by when each was added, not by the classified's own
                // date.
                favs.sort(Comparator.comparingLong((JsonObject f) -> f.get("created_at").getAsLong()).reversed());
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : favs)
                    rows.add(find("classifieds", f.get("classified_id").getAsInt()));
                // Favourites whose classified no longer exists are dropped before paging.
                rows.removeIf(r -> r == null);
                return ok(lang, "", page(rows, c -> classified(c, lang, viewers), p, uri));
            }

            // ---- posts
            case "getPosts":
                return ok(lang, "", page(newest(table("posts")), r -> post(r, lang), p, uri));
            case "getMyPosts": {
                JsonObject user = user(p);
                return ok(lang, "", page(newest(where("posts", r -> same(r.get("user_id"), id(user)))), r -> post(r, lang), p, uri));
            }
            case "getPostDetails": {
                JsonObject post = need("posts", num(arg));
                JsonObject data = one("post", post(post, lang));
                List<JsonObject> comments = where("comments", r -> same(r.get("post_id"), id(post)));
                // Comments run oldest first by id and are paged with the request's page, so
                // next_page_url points back at these details.
                comments.sort(Comparator.comparingInt(r -> r.get("id").getAsInt()));
                data.add("comments", page(comments, r -> comment(r, lang), p, uri));
                return ok(lang, "", data);
            }
            case "createPost": {
                JsonObject user = user(p);
                required(p, "text");
                JsonObject post = new JsonObject();
                post.addProperty("id", newId("posts"));
                post.add("user_id", user.get("id"));
                post.addProperty("text", s(p, "text"));
                // A post without an image stores null as its image.
                post.addProperty("image", blank(s(p, "image")) ? null : upload(s(p, "image"), s(p, "image_extension")));
                post.addProperty("created_at", System.currentTimeMillis() / 1000);
                table("posts").add(post);
                return ok(lang, "created", post(post, lang));
            }
            case "updatePost": {
                JsonObject user = user(p);
                required(p, "post_id", "text");
                JsonObject post = owned("posts", integer(p, "post_id"), user);
                post.addProperty("text", s(p, "text"));
                // A new image wins. Without one, deleted_image clears the image only when it
                // equals the stored URL exactly.
                if (!blank(s(p, "image")))
                    post.addProperty("image", upload(s(p, "image"), s(p, "image_extension")));
                else if (!blank(s(p, "deleted_image")) && s(p, "deleted_image").equals(s(post, "image")))
                    post.add("image", JsonNull.INSTANCE);
                return ok(lang, "updated", post(post, lang));
            }
            case "removePost": {
                JsonObject user = user(p);
                required(p, "post_id");
                JsonObject post = owned("posts", integer(p, "post_id"), user);
                table("posts").remove(post);
                // The post's comments are removed with it.
                table("comments").removeIf(r -> same(r.get("post_id"), id(post)));
                return ok(lang, "deleted", new JsonObject());
            }
            case "postComment": {
                JsonObject user = user(p);
                required(p, "post_id", "text");
                JsonObject post = need("posts", integer(p, "post_id"));
                JsonObject comment = new JsonObject();
                comment.addProperty("id", newId("comments"));
                comment.add("post_id", post.get("id"));
                comment.add("user_id", user.get("id"));
                comment.addProperty("text", s(p, "text"));
                comment.addProperty("created_at", System.currentTimeMillis() / 1000);
                table("comments").add(comment);
                return ok(lang, "commented", comment(comment, lang));
            }
            case "reportPost": {
                JsonObject user = user(p);
                required(p, "post_id");
                // The id may name a comment or a post. If a comment with that id exists it is
                // accepted without looking at posts; otherwise it must be a post. Both are stored
                // as post_id.
                Integer target = integer(p, "post_id");
                if (find("comments", target) == null)
                    need("posts", target);
                JsonObject report = new JsonObject();
                report.add("user_id", user.get("id"));
                report.addProperty("post_id", target);
                table("reports").add(report);
                return ok(lang, "reported", new JsonObject());
            }

            // ---- services
            case "getServices": {
                Integer category = filter(p, "category_id");
                // An absent, 0 or -1 category keeps every service, in table order.
                List<JsonObject> rows = where("services", r -> category == null || inCategory(r, category));
                JsonObject data = one("services", page(rows, r -> service(r, lang, category), p, uri));
                // special is the first flagged service among all filtered rows, not only this
                // page's rows, or null if none is flagged.
                JsonObject special = null;
                for (JsonObject r : rows)
                    if (r.has("special") && r.get("special").getAsBoolean()) {
                        special = r;
                        break;
                    }
                data.add("special", special == null ? JsonNull.INSTANCE : service(special, lang, category));
                return ok(lang, "", data);
            }
            case "getServiceDetails": {
                JsonObject r = need("services", num(arg));
                // Views rise before the view is built, as for classifieds.
                r.addProperty("views", r.get("views").getAsInt() + 1);
                return ok(lang, "", service(r, lang, null));
            }
            case "searchServices": {
                required(p, "text_search");
                String q = s(p, "text_search");
                // Results keep table order; address is searched as well as name and description.
                return ok(lang, "", page(where("services", r -> matches(q, r, "name", "description", "address")),
                        r -> service(r, lang, null), p, uri));
            }
            case "getCloseServices": {
                required(p, "latitude", "longitude");
                double lat = decimal(p, "latitude", 0), lng = decimal(p, "longitude", 0);
                Integer category = filter(p, "category_id");
                List<JsonObject> rows = where("services", r -> category == null || inCategory(r, category));
                // All matching services are sorted nearest first before paging, so page 2 holds
                // the next five nearest.
                rows.sort(Comparator.comparingDouble(r -> distance(lat, lng, r)));
                return ok(lang, "", page(rows, r -> {
                    JsonObject o = service(r, lang, category);
                    // Distance is rounded to one decimal: 2.345 km becomes round(23.45) / 10.0 =
                    // 2.3.
                    o.addProperty("distance", Math.round(distance(lat, lng, r) * 10) / 10.0);
                    return o;
                }, p, uri));
            }

            // ---- news, channels, contact
            case "news": {
                // A POST adds a comment and needs a token. Any other method reads: the list
                // without an arg, one item with it.
                if (method.equals("POST")) {
                    JsonObject user = user(p);
                    required(p, "news_id", "comment");
                    JsonObject news = need("news", integer(p, "news_id"));
                    JsonObject comment = new JsonObject();
                    comment.addProperty("id", newId("news_comments"));
                    comment.add("news_id", news.get("id"));
                    comment.add("user_id", user.get("id"));
                    comment.addProperty("comment", s(p, "comment"));
                    table("news_comments").add(comment);
                    return ok(lang, "commented", newsComment(comment, lang));
                }
                if (arg == null) {
                    List<JsonObject> rows = new ArrayList<>(table("news"));
                    // reversed() applies to the whole chain, so the latest date comes first and,
                    // on equal dates, the higher id. Dates compare as text, so they order
                    // correctly only in one zero-padded, year-first form.
                    rows.sort(Comparator.comparing((JsonObject r) -> s(r, "date")).thenComparingInt(r -> r.get("id").getAsInt()).reversed());
                    return ok(lang, "", page(rows, r -> {
                        JsonObject o = new JsonObject();
                        o.add("id", r.get("id"));
                        o.add("title", tr(r.get("title"), lang));
                        o.add("date", r.get("date"));
                        o.add("image", r.get("image"));
                        return o;
                    }, p, uri));
                }
                JsonObject news = need("news", num(arg));
                JsonObject o = new JsonObject();
                o.add("id", news.get("id"));
                o.add("title", tr(news.get("title"), lang));
                o.add("description", tr(news.get("description"), lang));
                o.add("date", news.get("date"));
                o.add("image", news.get("image"));
                o.add("images", news.get("images"));
                // The item's comments are not paged and keep table order.
                o.add("comments", list(where("news_comments", r -> same(r.get("news_id"), id(news))), r -> newsComment(r, lang)));
                return ok(lang, "", o);
            }
            case "channels": {
                // Channels are paged in table order, and a channel's videos by date, latest first.
                if (arg == null)
                    return ok(lang, "", page(table("channels"), r -> {
                        JsonObject o = new JsonObject();
                        o.add("id", r.get("id"));
                        o.add("name", tr(r.get("name"), lang));
                        o.add("image", r.get("image"));
                        return o;
                    }, p, uri));
                JsonObject channel = need("channels", num(arg));
                List<JsonObject> rows = where("videos", r -> same(r.get("channel_id"), id(channel)));
                rows.sort(Comparator.comparing((JsonObject r) -> s(r, "date")).reversed());
                return ok(lang, "", page(rows, r -> {
                    JsonObject o = new JsonObject();
                    o.add("id", r.get("id"));
                    o.add("title", tr(r.get("title"), lang));
                    o.add("date", r.get("date"));
                    o.add("image", r.get("image"));
                    o.add("link", r.get("link"));
                    return o;
                }, p, uri));
            }
            case "contact": {
                // The message is only stored; the phone's form is not checked.
                required(p, "name", "phone", "message");
                JsonObject message = new JsonObject();
                message.addProperty("id", newId("contacts"));
                for (String key : new String[]{"name", "phone", "message"})
                    message.addProperty(key, s(p, key));
                table("contacts").add(message);
                return ok(lang, "contact_sent", new JsonObject());
            }
            default:
                // An unknown name becomes a 404 in handle.
                throw new Fail("unknown");
        }
    }

    // ---------------------------------------------------------------- users

    JsonObject newUser(JsonObject p) {
        // The check ignores case and surrounding spaces, matching how byEmail finds users at
        // sign-in.
        if (byEmail(s(p, "email")) != null)
            throw new Fail("email_used");
        JsonObject user = new JsonObject();
        user.addProperty("id", newId("users"));
        user.addProperty("name", s(p, "name"));
        user.addProperty("email", s(p, "email").trim());
        user.addProperty("password", s(p, "password"));
        user.addProperty("has_password", true);
        user.addProperty("image", blank(s(p, "image")) ? null : upload(s(p, "image"), s(p, "image_extension")));
        // The token is a random UUID without its dashes, 32 hex characters; user() finds the user
        // by it.
        user.addProperty("api_token", UUID.randomUUID().toString().replace("-", ""));
        user.add("devices", new JsonArray());
        // The user is added to the table last, so an earlier Fail, such as a bad image, stores no
        // user.
        seenOn(user, p);
        table("users").add(user);
        return user;
    }

    /**
     * A linear scan; email must not be null, so callers run required or a blank check first.
     */
    JsonObject byEmail(String email) {
        for (JsonObject u : table("users"))
            if (s(u, "email").equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    /** The user of the api_token; the device it came with is remembered for that user's likes. */
    JsonObject user(JsonObject p) {
        // A request without api_token matches no user and gets bad_token.
        for (JsonObject u : table("users"))
            if (s(u, "api_token").equals(s(p, "api_token"))) {
                seenOn(u, p);
                return u;
            }
        throw new Fail("bad_token");
    }

    /**
     * Each device is added once and a blank device_id is ignored; seeded users without a devices
     * array get one here.
     */
    static void seenOn(JsonObject user, JsonObject p) {
        String device = s(p, "device_id");
        if (!user.has("devices"))
            user.add("devices", new JsonArray());
        if (!blank(device) && !user.getAsJsonArray("devices").contains(new JsonPrimitive(device)))
            user.getAsJsonArray("devices").add(device);
    }

    /** Whose likes count as "mine" for this request: the token's user and the users seen on its device. */
    Set<Integer> viewers(JsonObject p) {
        // With neither token nor device the set is empty and nothing reads as liked. If A and then
        // B sign in on device D, a request with B's token from D also counts A's likes as mine.
        Set<Integer> ids = new HashSet<>();
        String token = s(p, "api_token"), device = s(p, "device_id");
        for (JsonObject u : table("users"))
            if ((!blank(token) && token.equals(s(u, "api_token")))
                    || (!blank(device) && u.has("devices") && u.getAsJsonArray("devices").contains(new JsonPrimitive(device))))
                ids.add(id(u));
        return ids;
    }

    /**
     * Fixed keys only, with absent ones as null; the password is never part of the reply.
     */
    static JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "phone", "image", "api_token", "has_password"})
            o.add(key, u.has(key) ? u.get(key) : JsonNull.INSTANCE);
        return o;
    }

    JsonObject userRef(JsonElement id) {
        // A missing or unknown user gives id null, an empty name and image null instead of a
        // failure.
        JsonObject u = id == null || id.isJsonNull() ? null : find("users", id.getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", u == null ? JsonNull.INSTANCE : u.get("id"));
        o.add("name", u == null ? new JsonPrimitive("") : u.get("name"));
        o.add("image", u == null ? JsonNull.INSTANCE : u.get("image"));
        return o;
    }

    // ---------------------------------------------------------------- views

    JsonObject classified(JsonObject c, String lang, Set<Integer> viewers) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("name", tr(c.get("name"), lang));
        o.add("description", tr(c.get("description"), lang));
        o.add("price", c.get("price"));
        o.add("phone", c.get("phone"));
        o.add("images", c.get("images"));
        o.add("latitude", c.get("latitude"));
        o.add("longitude", c.get("longitude"));
        o.add("category", refOf("categories", c.get("category_id"), lang));
        o.add("animal", refOf("animals", c.get("animal_id"), lang));
        o.add("city", refOf("cities", c.get("city_id"), lang));
        o.add("region", refOf("regions", c.get("region_id"), lang));
        o.add("user", userRef(c.get("user_id")));
        // likes counts every favourite of this classified; is_liked is true if any of them belongs
        // to a viewer.
        int likes = 0;
        boolean liked = false;
        for (JsonObject f : table("favourites"))
            if (same(f.get("classified_id"), id(c))) {
                likes++;
                liked |= viewers.contains(f.get("user_id").getAsInt());
            }
        o.addProperty("likes", likes);
        o.add("views", c.get("views"));
        o.addProperty("is_liked", liked);
        o.add("created_at", c.get("created_at"));
        return o;
    }

    /** Sets a classified's fields from a create or update request; -1 or an absent id keeps the old value. */
    void editClassified(JsonObject c, JsonObject p) {
        // Edits go to a deep copy that is copied back only at the end, so a Fail midway (bad
        // price, unknown category) leaves the row as it was.
        JsonObject e = c.deepCopy();
        for (String key : new String[]{"name", "description", "phone"})
            if (!blank(s(p, key)))
                e.addProperty(key, s(p, key));
        // Price is parsed when sent, or when the row has none yet, as on create. Blank gives 0,
        // 12.6 gives 13, and text that is not a number gives bad_number.
        if (p.has("price") || !e.has("price")) {
            String price = blank(s(p, "price")) ? "0" : s(p, "price").trim();
            try {
                e.addProperty("price", (int) Math.round(Double.parseDouble(price)));
            } catch (NumberFormatException x) {
                throw new Fail("bad_number", "price");
            }
        }
        // An absent coordinate keeps the old one, or 0 on a new row.
        e.addProperty("latitude", decimal(p, "latitude", e.has("latitude") ? e.get("latitude").getAsDouble() : 0));
        e.addProperty("longitude", decimal(p, "longitude", e.has("longitude") ? e.get("longitude").getAsDouble() : 0));
        // Each id goes through filter, so absent, 0 or -1 keeps the old value and an unknown id
        // gives not_found. city_id comes before region_id, so a new region sent in the same
        // request replaces any region the city change dropped.
        String[][] refs = {{"category_id", "categories"}, {"animal_id", "animals"}, {"city_id", "cities"}, {"region_id", "regions"}};
        for (String[] ref : refs) {
            Integer id = filter(p, ref[0]);
            if (id != null) {
                e.add(ref[0], need(ref[1], id).get("id"));
                // a new city drops a region of another city
                if (ref[0].equals("city_id") && !e.get("region_id").isJsonNull()
                        && !same(need("regions", e.get("region_id").getAsInt()).get("city_id"), id))
                    e.add("region_id", JsonNull.INSTANCE);
            }
        }
        // Each deleted URL removes its first equal entry, and new uploads are appended after the
        // removals.
        JsonArray images = e.getAsJsonArray("images");
        if (p.has("deleted_images"))
            for (JsonElement url : p.getAsJsonArray("deleted_images"))
                images.remove(url);
        images.addAll(uploads(p.get("images")));
        // Copying back field by field keeps the same row object, which the table and callers hold.
        for (Map.Entry<String, JsonElement> field : e.entrySet())
            c.add(field.getKey(), field.getValue());
    }

    JsonObject post(JsonObject r, String lang) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("text", tr(r.get("text"), lang));
        o.add("image", r.get("image"));
        // Counts every stored comment of this post, across all pages.
        o.addProperty("comments_no", where("comments", c -> same(c.get("post_id"), id(r))).size());
        o.add("created_at", r.get("created_at"));
        o.add("user", userRef(r.get("user_id")));
        return o;
    }

    JsonObject comment(JsonObject r, String lang) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("text", tr(r.get("text"), lang));
        o.add("post_id", r.get("post_id"));
        o.add("user_id", r.get("user_id"));
        o.add("created_at", r.get("created_at"));
        o.add("user", userRef(r.get("user_id")));
        return o;
    }

    JsonObject newsComment(JsonObject r, String lang) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("comment", tr(r.get("comment"), lang));
        o.add("user", userRef(r.get("user_id")));
        return o;
    }

    /** A service with its category (the asked one when it has it, else its first). */
    JsonObject service(JsonObject r, String lang, Integer category) {
        JsonObject o = new JsonObject();
        // open is worked out on each view, so the same service can answer differently over the
        // day.
        o.add("id", r.get("id"));
        o.add("name", tr(r.get("name"), lang));
        o.add("description", tr(r.get("description"), lang));
        o.add("address", tr(r.get("address"), lang));
        o.addProperty("open", open(s(r, "time_from"), s(r, "time_to")));
        for (String key : new String[]{"time_from", "time_to", "image", "images", "latitude", "longitude",
                "phones", "accept_visa", "facebook", "whatsapp", "views"})
            o.add(key, r.has(key) ? r.get(key) : JsonNull.INSTANCE);
        JsonArray ids = r.getAsJsonArray("category_ids");
        // With category_ids [3, 7], asking 7 shows 7 while asking 5 or nothing shows 3; an empty
        // list shows null.
        JsonElement cat = category != null && inCategory(r, category) ? new JsonPrimitive(category) : ids.size() > 0 ? ids.get(0) : null;
        o.add("category", refOf("service_categories", cat, lang));
        o.add("city", refOf("cities", r.get("city_id"), lang));
        o.add("region", refOf("regions", r.get("region_id"), lang));
        return o;
    }

    static boolean inCategory(JsonObject service, int category) {
        // JsonPrimitive equality compares numbers by value, so a stored 7 matches the asked 7.
        return service.getAsJsonArray("category_ids").contains(new JsonPrimitive(category));
    }

    /** Open now (Cairo time) between time_from and time_to; equal times mean open all day. */
    static boolean open(String from, String to) {
        // Missing hours count as closed. Times must be HH:mm; LocalTime.parse throws on any other
        // form, which handle answers with 500.
        if (blank(from) || blank(to))
            return false;
        LocalTime now = LocalTime.now(ZONE), a = LocalTime.parse(from), b = LocalTime.parse(to);
        if (a.equals(b))
            return true;
        // Equal start and end return true before this. 09:00 to 17:00 is open from 09:00 and
        // closed at 17:00. 20:00 to 02:00 wraps past midnight, so it is open at 23:00 and at
        // 01:00.
        return a.isBefore(b) ? !now.isBefore(a) && now.isBefore(b) : !now.isBefore(a) || now.isBefore(b);
    }

    /** Kilometres from (lat, lng) to the service. */
    static double distance(double lat, double lng, JsonObject r) {
        double lat2 = Math.toRadians(r.get("latitude").getAsDouble()), lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(r.get("longitude").getAsDouble() - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        // The haversine formula with an earth radius of 6371 km: one degree of latitude apart
        // gives 6371 × π/180 ≈ 111.2 km.
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    JsonObject favourite(JsonObject user, JsonObject c) {
        for (JsonObject f : table("favourites"))
            if (same(f.get("user_id"), id(user)) && same(f.get("classified_id"), id(c)))
                return f;
        return null;
    }

    /** {id, name[, color]} of a lookup row, in the asked language. */
    static JsonObject ref(JsonObject r, String lang) {
        // The color key is copied only when the row has one.
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("name", tr(r.get("name"), lang));
        if (r.has("color"))
            o.add("color", r.get("color"));
        return o;
    }

    JsonElement refOf(String table, JsonElement id, String lang) {
        // A null or unknown id gives null instead of not_found, so a view survives a lookup row
        // that is gone.
        JsonObject r = id == null || id.isJsonNull() ? null : find(table, id.getAsInt());
        return r == null ? JsonNull.INSTANCE : ref(r, lang);
    }

    /** A seed text is either one string or {"en": ..., "ar": ...}. */
    static JsonElement tr(JsonElement e, String lang) {
        if (e == null || e.isJsonNull())
            return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // A missing language falls back to en; an object with neither gives null.
            return o.has(lang) ? o.get(lang) : o.get("en");
        }
        return e;
    }

    static boolean matches(String q, JsonObject r, String... keys) {
        // Lowercasing with Locale.ROOT keeps the match the same on every system locale. required
        // has already refused a blank query.
        String needle = q.trim().toLowerCase(Locale.ROOT);
        for (String key : keys) {
            JsonElement e = r.get(key);
            if (e == null || e.isJsonNull())
                continue;
            List<JsonElement> texts = new ArrayList<>();
            // For a translated object, every language's text is searched.
            if (e.isJsonObject())
                texts.addAll(e.getAsJsonObject().asMap().values());
            else
                texts.add(e);
            for (JsonElement t : texts)
                if (t.getAsString().toLowerCase(Locale.ROOT).contains(needle))
                    return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- paging

    static int pageNo(JsonObject p) {
        Integer page = integer(p, "page");
        // Absent, 0 or negative pages give 1; 2.9 gives 2 through num, and text that is not a
        // number gives bad_number.
        return page == null || page < 1 ? 1 : page;
    }

    /** One page of rows: {"data": [...], "current_page": n, "next_page_url": url or null}. */
    static JsonObject page(List<JsonObject> rows, Function<JsonObject, JsonElement> view, JsonObject p, URI uri) {
        // Page 3 of 12 rows starts at row 10 and holds rows 10 and 11; 15 is not below 12, so
        // next_page_url is null. A page past the end gives empty data, and current_page echoes the
        // page asked for.
        int page = pageNo(p), from = (page - 1) * PAGE_SIZE;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++)
            data.add(view.apply(rows.get(i)));
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("current_page", page);
        o.addProperty("next_page_url", from + PAGE_SIZE < rows.size() ? pageUrl(uri, page + 1) : null);
        return o;
    }

    /** The request's path and query on the public host, with page=n in place of any page. */
    static String pageUrl(URI uri, int n) {
        // The URL is rebuilt from the raw path and query only, so parameters sent in the JSON body
        // are not carried into it. A query of animal_id=2&page=1 becomes animal_id=2&page=2 on
        // HOST.
        StringBuilder url = new StringBuilder(HOST).append(uri.getRawPath()).append('?');
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&"))
                if (!pair.isEmpty() && !pair.startsWith("page="))
                    url.append(pair).append('&');
        return url.append("page=").append(n).toString();
    }

    // ---------------------------------------------------------------- images

    /** Stores a Base64 image and answers its URL on this server. */
    String upload(String base64, String extension) {
        // JPEG, jpeg and blank all become jpg; any other extension is kept lowercased, and png
        // uploads are served as image/png.
        String ext = blank(extension) ? "jpg" : extension.toLowerCase(Locale.ROOT).replace("jpeg", "jpg");
        // The counter moves before decoding, so an upload that fails still uses up its number.
        String name = ++uploads + "." + ext;
        try {
            // The MIME decoder accepts Base64 split into lines; bytes are kept only in memory and
            // served back through handle's uploads branch.
            files.put(name, Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            throw new Fail("bad_request");
        }
        return HOST + "/uploads/" + name;
    }

    /** [{"base": ..., "extension": ...}] → URLs. */
    JsonArray uploads(JsonElement images) {
        JsonArray urls = new JsonArray();
        // Anything other than an array, or nothing at all, gives no URLs; each element must be an
        // object with base and extension.
        if (images != null && images.isJsonArray())
            for (JsonElement image : images.getAsJsonArray())
                urls.add(upload(s(image.getAsJsonObject(), "base"), s(image.getAsJsonObject(), "extension")));
        return urls;
    }

    /** A plain PNG in one colour picked from the name. */
    byte[] png(String file) throws IOException {
        // Names not ending in .png give null, which handle answers with 404.
        if (!file.endsWith(".png"))
            return null;
        String key = "png:" + file;
        if (!files.containsKey(key)) {
            String name = file.substring(0, file.length() - 4);
            // The hue comes from the low 16 bits of the name's hash, with fixed saturation and
            // brightness, so one name always gets the same colour.
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            // The image is built once per name and then served from files.
            files.put(key, out.toByteArray());
        }
        return files.get(key);
    }

    // ---------------------------------------------------------------- store and values

    List<JsonObject> table(String name) {
        // Asking for a table that does not exist creates it empty, so reads never see null.
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JsonObject> where(String table, Predicate<JsonObject> test) {
        // A fresh list, so callers can sort or filter it without reordering the table.
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : table(table))
            if (test.test(r))
                rows.add(r);
        return rows;
    }

    static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        // reversed() turns the whole chain around: newest created_at first and, on equal times,
        // the higher id first.
        sorted.sort(Comparator.comparingLong((JsonObject r) -> r.get("created_at").getAsLong())
                .thenComparingInt(r -> r.get("id").getAsInt()).reversed());
        return sorted;
    }

    static JsonArray list(List<JsonObject> rows, Function<JsonObject, JsonElement> view) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows)
            a.add(view.apply(r));
        return a;
    }

    static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    JsonObject find(String table, Integer id) {
        // A null id finds nothing; otherwise the first row with that numeric id.
        if (id != null)
            for (JsonObject r : table(table))
                if (same(r.get("id"), id))
                    return r;
        return null;
    }

    JsonObject need(String table, Integer id) {
        JsonObject r = find(table, id);
        if (r == null)
            throw new Fail("not_found");
        return r;
    }

    JsonObject owned(String table, Integer id, JsonObject user) {
        JsonObject r = need(table, id);
        if (!same(r.get("user_id"), id(user)))
            throw new Fail("not_owner");
        return r;
    }

    /**
     * One above the highest id, so ids 1, 2 and 5 give 6, an empty table gives 1, and removing the
     * highest row lets its id be used again.
     */
    int newId(String table) {
        int max = 0;
        for (JsonObject r : table(table))
            if (r.has("id"))
                max = Math.max(max, r.get("id").getAsInt());
        return max + 1;
    }

    static int id(JsonObject r) {
        return r.get("id").getAsInt();
    }

    static boolean same(JsonElement e, Integer id) {
        // False for a null id or a missing or null element, so rows with no link never match.
        return id != null && e != null && !e.isJsonNull() && e.getAsInt() == id;
    }

    static void required(JsonObject p, String... keys) {
        for (String key : keys) {
            JsonElement e = p.get(key);
            // Whitespace-only strings count as missing; arrays and objects count as given even
            // when empty.
            if (e == null || e.isJsonNull() || (e.isJsonPrimitive() && e.getAsString().trim().isEmpty()))
                throw new Fail("missing", key);
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Primitives come back as their text (3, true), arrays and objects as JSON text, and
        // absent or null as null.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Integer num(String s) {
        try {
            // Parses as a double and truncates toward zero: 3.9 gives 3, -1.5 gives -1 and 1e3
            // gives 1000. Values beyond int clamp to its limits, and text that is not a number
            // gives null.
            return s == null ? null : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer integer(JsonObject p, String key) {
        String s = s(p, key);
        // Absent or blank means no value, while text that is not a number is refused with
        // bad_number.
        if (blank(s))
            return null;
        Integer n = num(s);
        if (n == null)
            throw new Fail("bad_number", key);
        return n;
    }

    /** An id filter; absent or 0 means all. */
    static Integer filter(JsonObject p, String key) {
        // Negative ids, such as -1, also mean all.
        Integer id = integer(p, key);
        return id == null || id <= 0 ? null : id;
    }

    /** A spinner's id; absent or -1 (nothing chosen) is a missing field. */
    static Integer chosen(JsonObject p, String key) {
        // filter folds 0 and -1 into null, so both land here as missing.
        Integer id = filter(p, key);
        if (id == null)
            throw new Fail("missing", key);
        return id;
    }

    static double decimal(JsonObject p, String key, double otherwise) {
        String s = s(p, key);
        try {
            // A blank value takes the given default; text that is not a number is refused with
            // bad_number.
            return blank(s) ? otherwise : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("bad_number", key);
        }
    }
}
