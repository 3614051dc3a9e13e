// Stand-in for the app's backend, used by the tests and the start command.
// Serves the app's backend calls (sign-in, home, lists, search, profiles, account, notifications;
// see the README's "Backend stand-in") over HTTPS on localhost from the in-memory state of
// stubs/data.json (system property stub.data overrides the path), with the certificate in
// stubs/localhost.jks (password "changeit").
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import stub.Data.Account;
import stub.Data.Chapter;
import stub.Data.Channel;
import stub.Data.Genre;
import stub.Data.Item;
import stub.Data.Notif;
import stub.Data.Profile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class Backend {
    private static final String AUTH = "Basic "
            + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Data data;
    private final HttpsServer server;
    private final ExecutorService pool;
    private final String root; // https://localhost:PORT/

    private Backend(Data data, HttpsServer server, ExecutorService pool) {
        this.data = data;
        this.server = server;
        this.pool = pool;
        this.root = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Loads fresh state from the data file and starts serving on a free port of 127.0.0.1. */
    public static Backend start() {
        try {
            Data data = Data.load(Path.of(System.getProperty("stub.data", "stubs/data.json")));
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = Files.newInputStream(Path.of("stubs/localhost.jks"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            Backend b = new Backend(data, server, pool);
            server.createContext("/", b::handle);
            server.start();
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("stub backend could not start", e);
        }
    }

    public String baseUrl() {
        return root + "api/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the newest version code that content/curversion reports. */
    public synchronized void setVersion(int versionCode) {
        data.version = versionCode;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                ex.sendResponseHeaders(404, -1); // media and images: Glide shows its placeholder
                return;
            }
            if (!AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "application/json; charset=utf-8", json(err("No autorizado")));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json; charset=utf-8", json(err("Método no permitido")));
                return;
            }
            String call = path.substring("/api/".length()).toLowerCase();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (call.equals("content/getapk")) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Path.of("stubs/update.apk")));
                return;
            }
            JsonElement answer;
            try {
                JsonElement req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                synchronized (this) {
                    answer = call(call, req.isJsonObject() ? req.getAsJsonObject() : new JsonObject());
                }
            } catch (RuntimeException e) {
                send(ex, 400, "application/json; charset=utf-8", json(err("Solicitud no válida")));
                return;
            }
            if (answer == null) send(ex, 404, "application/json; charset=utf-8", json(err("Servicio desconocido")));
            else send(ex, 200, "application/json; charset=utf-8", json(answer));
        } finally {
            ex.close();
        }
    }

    private static byte[] json(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private JsonElement call(String call, JsonObject o) {
        return switch (call) {
            case "user/login" -> login(o);
            case "user/change_pwd" -> changePwd(o);
            case "user/change_pin" -> changePin(o);
            case "user/activate_pc" -> activatePc(o);
            case "user/getprofiles" -> getProfiles(o);
            case "user/updateprofiles" -> updateProfiles(o);
            case "user/addremovelist" -> addRemoveList(o);
            case "content/usrhome" -> usrHome(o);
            case "content/curversion" -> GSON.toJsonTree(String.valueOf(data.version));
            case "content/getchanellist" -> channelList(o);
            case "content/geturl" -> getUrl(o);
            case "content/getdetails" -> getDetails(o);
            case "content/notif_read" -> notifRead(o);
            case "content/getgeneros" -> GSON.toJsonTree(data.genres);
            default -> null;
        };
    }

    // ---- user/... ----

    private JsonObject login(JsonObject o) {
        Account a = account(str(o, "email"));
        if (a == null || !a.password.equals(str(o, "password")))
            return err("Correo electrónico o contraseña incorrectos");
        JsonObject r = ok();
        r.addProperty("username", a.email);
        r.addProperty("Name", a.Name);
        r.addProperty("Surname", a.Surname);
        r.addProperty("Title", a.Title);
        r.addProperty("pwdchg", a.pwdchg);
        r.addProperty("ValidMail", a.ValidMail);
        r.addProperty("ParentalControl", a.parental_control);
        return r;
    }

    private JsonObject changePwd(JsonObject o) {
        Account a = account(str(o, "email"));
        if (a == null || !a.password.equals(str(o, "password"))) return err("La contraseña actual no es correcta");
        String pwd = str(o, "password_new");
        if (pwd == null || pwd.isBlank()) return err("La nueva contraseña no es válida");
        a.password = pwd;
        a.pwdchg = false;
        return ok();
    }

    private JsonObject changePin(JsonObject o) {
        Account a = account(str(o, "email"));
        if (a == null || !a.password.equals(str(o, "password"))) return err("La contraseña no es correcta");
        String pin = str(o, "pin");
        if (pin == null || pin.isBlank()) return err("El PIN no es válido");
        a.pin = pin;
        return ok();
    }

    private JsonObject activatePc(JsonObject o) {
        Account a = account(str(o, "email"));
        if (a == null) return err("Usuario no encontrado");
        if (!a.pin.equals(str(o, "pin"))) return err("El PIN no es correcto");
        String action = str(o, "pin_action");
        if (!"1".equals(action) && !"0".equals(action)) return err("Acción no válida");
        a.parental_control = action.equals("1");
        return ok();
    }

    private JsonObject getProfiles(JsonObject o) {
        Account a = account(str(o, "user"));
        if (a == null) return err("Usuario no encontrado");
        JsonObject acc = new JsonObject();
        acc.addProperty("username", a.email);
        acc.addProperty("parental_control", a.parental_control);
        JsonArray profiles = profiles(a);
        JsonObject add = new JsonObject();
        add.addProperty("id", 0);
        add.addProperty("New", true);
        add.addProperty("Foto", root + "img/add-icon.png");
        profiles.add(add);
        JsonArray avatars = new JsonArray();
        data.avatars.forEach(n -> avatars.add(img(n)));
        JsonObject r = ok();
        r.add("account", acc);
        r.add("profiles", profiles);
        r.add("languages", GSON.toJsonTree(data.languages));
        r.add("avatars", avatars);
        return r;
    }

    private JsonObject updateProfiles(JsonObject o) {
        Account a = account(o.has("account") ? str(o.getAsJsonObject("account"), "username") : null);
        if (a == null) return err("Usuario no encontrado");
        List<Profile> kept = new ArrayList<>();
        for (JsonElement e : o.has("profiles") ? o.getAsJsonArray("profiles") : new JsonArray()) {
            Profile sent = GSON.fromJson(e, Profile.class);
            Profile p = a.profiles.stream().filter(x -> x.id == sent.id).findFirst().orElse(null);
            if (p == null && sent.id == 0 && sent.Nombre != null && !sent.Nombre.isBlank()) {
                p = new Profile();
                p.id = Stream.concat(data.accounts.stream().flatMap(x -> x.profiles.stream()), kept.stream())
                        .mapToInt(x -> x.id).max().orElse(0) + 1;
            }
            if (p == null || kept.contains(p)) continue; // placeholder without a name, or not this account's
            if (sent.Nombre != null && !sent.Nombre.isBlank()) p.Nombre = sent.Nombre;
            if (sent.Foto != null) p.Foto = sent.Foto;
            p.kids = sent.kids;
            p.Idioma = sent.Idioma;
            p.parental_age = sent.parental_age;
            kept.add(p);
        }
        if (kept.isEmpty()) return err("La cuenta debe tener al menos un perfil");
        a.profiles = kept;
        return ok();
    }

    private JsonObject addRemoveList(JsonObject o) {
        Account a = account(str(o, "customer"));
        if (a == null) return err("Usuario no encontrado");
        Profile p = a.profiles.stream().filter(x -> x.id == num(o, "profile")).findFirst().orElse(null);
        if (p == null) return err("Perfil no encontrado");
        int id = num(o, "content");
        if (!data.content.containsKey(id)) return err("El contenido solicitado no existe");
        p.list.remove(Integer.valueOf(id));
        if (num(o, "action") == 1) p.list.add(id);
        return ok();
    }

    // ---- content/... ----

    private JsonObject usrHome(JsonObject o) {
        Account a = account(str(o, "user"));
        if (a == null) return err("Usuario no encontrado");
        Profile p = profile(a, num(o, "profile"));
        String term = str(o, "termino");
        int cat = num(o, "categoria");
        JsonArray rows = new JsonArray();
        if (term != null && !term.isBlank()) {
            String t = term.trim().toLowerCase();
            for (Genre g : data.genres) row(rows, p, g.Genero, data.items, it -> it.genre == g.id && it.Titulo.toLowerCase().contains(t));
        } else if (cat > 0) {
            for (Genre g : data.genres) if (g.id == cat) row(rows, p, g.Genero, data.items, it -> it.genre == g.id);
        } else if (cat == -2) {
            List<Item> live = data.channels.stream().sorted(Comparator.comparingInt((Channel c) -> c.cat_orden)
                    .thenComparingInt(c -> c.number)).map(c -> data.content.get(c.content)).toList();
            live.stream().map(it -> it.category).distinct().forEach(c -> row(rows, p, c, live, it -> it.category.equals(c)));
        } else {
            row(rows, p, "Mi lista", p.list.stream().map(data.content::get).toList(), it -> true);
            for (Genre g : data.genres) row(rows, p, g.Genero, data.items, it -> it.genre == g.id);
        }
        JsonObject feature = null;
        for (JsonElement row : rows)
            for (JsonElement e : row.getAsJsonObject().getAsJsonArray("Liston"))
                if (feature == null || (!feature.get("ShowInfo").getAsBoolean() && e.getAsJsonObject().get("ShowInfo").getAsBoolean()))
                    feature = e.getAsJsonObject();
        JsonArray notifs = new JsonArray();
        for (Notif n : a.notifs) {
            JsonObject j = GSON.toJsonTree(n).getAsJsonObject();
            if (n.image != null) j.addProperty("image", img(n.image));
            notifs.add(j);
        }
        JsonObject r = ok();
        r.add("listones", rows);
        if (feature != null) r.add("feature", feature);
        r.add("profiles", profiles(a));
        r.add("notifs", notifs);
        r.addProperty("logo", img("logo.png"));
        r.addProperty("tvLogo", img("tv_logo.png"));
        r.addProperty("back_login", img("back_login.png"));
        return r;
    }

    /** Adds a Liston of the items that pass the filter and the profile's kids rule, if any do. */
    private void row(JsonArray rows, Profile p, String title, List<Item> items, Predicate<Item> filter) {
        JsonArray liston = new JsonArray();
        for (Item it : items) if (it != null && (!p.kids || it.kids) && filter.test(it)) liston.add(detail(it, title, p));
        if (liston.isEmpty()) return;
        JsonObject row = new JsonObject();
        row.add("Liston", liston);
        rows.add(row);
    }

    /** The item as a UserHomeResultDetail; title null means the item's own category. */
    private JsonObject detail(Item it, String title, Profile p) {
        JsonObject d = new JsonObject();
        d.addProperty("id", it.id);
        d.addProperty("Titulo", it.Titulo);
        d.addProperty("Categoria", title != null ? title : it.category != null ? it.category : genreName(it.genre));
        d.addProperty("PicPath", img(it.pic));
        d.addProperty("titulo_org", it.titulo_org);
        d.addProperty("year", it.year);
        d.addProperty("duration", it.duration);
        d.addProperty("rating", it.rating);
        d.addProperty("director", it.director);
        d.addProperty("sinopsis", it.sinopsis);
        d.addProperty("MyList", p != null && p.list.contains(it.id));
        d.addProperty("ShowInfo", it.ShowInfo);
        d.addProperty("Grupo", 0);
        d.addProperty("Serie", it.chapters.isEmpty() ? 0 : it.id);
        return d;
    }

    private JsonElement channelList(JsonObject o) {
        JsonArray r = new JsonArray();
        Account a = account(str(o, "user"));
        if (a == null) return r;
        Profile p = profile(a, num(o, "profile"));
        List<Channel> sorted = data.channels.stream().filter(c -> !p.kids || c.kids)
                .sorted(Comparator.comparingInt((Channel c) -> c.cat_orden).thenComparingInt(c -> c.number)).toList();
        for (Channel c : sorted) if (a.favourites.contains(c.content)) r.add(channel(c, "Favoritos", -1));
        for (Channel c : sorted) r.add(channel(c, c.category, c.cat_orden));
        return r;
    }

    private JsonObject channel(Channel c, String category, int order) {
        JsonObject j = new JsonObject();
        j.addProperty("content", c.content);
        j.addProperty("number", c.number);
        j.addProperty("name", c.name);
        j.addProperty("category", category);
        j.addProperty("icon_url", img(data.content.get(c.content).pic));
        j.addProperty("cat_orden", order);
        return j;
    }

    private JsonObject getUrl(JsonObject o) {
        Account a = account(str(o, "user"));
        if (a == null) return err("Usuario no encontrado");
        Item it = data.content.get(num(o, "content"));
        if (it == null) return err("El contenido solicitado no existe");
        Profile p = profile(a, num(o, "profile"));
        if (p.kids && !it.kids) return err("Este contenido no está disponible en este perfil");
        String token = str(o, "lvtk");
        JsonObject r = ok();
        r.addProperty("url", root + "media/" + it.id + (it.channel != null ? ".m3u8" : ".mp4"));
        r.addProperty("seekpos", p.resume.getOrDefault(it.id, 0L));
        r.addProperty("needsPin", a.parental_control && it.age > p.parental_age);
        r.addProperty("pin", a.pin);
        r.addProperty("LvTk", token == null || token.isBlank() ? UUID.randomUUID().toString() : token);
        r.addProperty("StartUtc", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        if (it.channel != null) r.addProperty("channel", it.channel);
        if (!it.chapters.isEmpty()) {
            JsonArray chapters = new JsonArray();
            for (Chapter c : it.chapters) {
                JsonObject j = new JsonObject();
                j.addProperty("chapter", c.chapter);
                j.addProperty("season", c.season);
                j.addProperty("chapter_title", c.chapter_title);
                j.addProperty("sinopsis", c.sinopsis);
                j.addProperty("content", c.content);
                j.addProperty("pic", img(data.content.get(c.content).pic));
                j.addProperty("duration", c.duration);
                j.addProperty("serie", it.id);
                j.addProperty("progress", progress(p.resume.getOrDefault(c.content, 0L), c.duration));
                chapters.add(j);
            }
            r.add("chapters", chapters);
        }
        r.addProperty("TitleOnScreen", it.Titulo);
        return r;
    }

    /** Percentage watched, from a resume position in ms and a duration such as "45 min". */
    private static float progress(long ms, String duration) {
        String digits = duration == null ? "" : duration.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Math.min(100f, ms * 100f / (Integer.parseInt(digits) * 60_000f));
    }

    private JsonObject getDetails(JsonObject o) {
        Item it = data.content.get(num(o, "content"));
        if (it == null) return err("El contenido solicitado no existe");
        Account a = account(str(o, "user"));
        JsonObject d = detail(it, null, a == null ? null : profile(a, num(o, "profile")));
        d.addProperty("status", "OK");
        return d;
    }

    private JsonObject notifRead(JsonObject o) {
        Account a = account(str(o, "user"));
        if (a == null) return err("Usuario no encontrado");
        a.notifs.forEach(n -> n.read = true);
        return ok();
    }

    // ---- helpers ----

    private Account account(String email) {
        if (email == null) return null;
        return data.accounts.stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    /** The account's profile with that id, or its first one (as the app falls back to it). */
    private static Profile profile(Account a, int id) {
        return a.profiles.stream().filter(p -> p.id == id).findFirst().orElse(a.profiles.get(0));
    }

    private JsonArray profiles(Account a) {
        JsonArray r = new JsonArray();
        for (Profile p : a.profiles) {
            JsonObject j = GSON.toJsonTree(p).getAsJsonObject();
            j.remove("list");
            j.remove("resume");
            j.addProperty("Foto", img(p.Foto));
            j.addProperty("New", false);
            r.add(j);
        }
        return r;
    }

    private String genreName(int id) {
        return data.genres.stream().filter(g -> g.id == id).map(g -> g.Genero).findFirst().orElse("");
    }

    private String img(String name) {
        return name == null || name.startsWith("http") ? name : root + "img/" + name;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", "OK");
        r.addProperty("message", "");
        return r;
    }

    private static JsonObject err(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "ERROR");
        r.addProperty("message", message);
        return r;
    }
}
