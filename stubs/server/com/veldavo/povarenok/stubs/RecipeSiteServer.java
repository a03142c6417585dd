/*
 * A stand-in for the recipe site's server: the API, pages, images and a plain sign-in page that the app
 * reaches under api.cookbook.example, www.povarenok.ru, login.mediafort.ru and its other host names.
 * It is no part of the app: the tests and the start command run it, and point the app at it with the JVM's
 * proxy settings (useAsProxy()), so it answers by path whatever the host. Its data is site-data.json beside it;
 * the cookbooks, tokens and push channels it is given live in memory only.
 */
package com.veldavo.povarenok.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class RecipeSiteServer {

    private static final int PAGE_SIZE = 20;
    private static final String IMAGES = "http://www.povarenok.ru/images/";
    private static final String STYLESHEET = "http://www.povarenok.ru/css/app/recipe.css";
    private static final String RECIPE_PAGE = "http://www.povarenok.ru/app/recipe/";
    private static final String LOGIN_PAGE = "http://login.mediafort.ru/app/login/povarenok/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Locale RU = new Locale("ru");

    record Ingredient(String name, String amount) {}
    record Recipe(int id, int category, String title, String author, String date, int comment, int like,
                  int score, String preview, List<Ingredient> ingredients) {}
    record Category(int id, String title, List<Category> children) {}
    record News(int id, String title, String type, String text) {}
    record SiteData(String currentVersion, List<Category> categories, List<Recipe> recipes, List<News> news,
                    JsonObject ads, List<User> users) {}

    /** A signed-in user: the token owns the cookbook (rubric id to name, recipe id to rubric id, in order added). */
    static final class User {
        String email = "";
        String name = "";
        String token = "";
        LinkedHashMap<Integer, String> rubrics = new LinkedHashMap<>();
        LinkedHashMap<Integer, Integer> recipes = new LinkedHashMap<>();
    }

    /** One answer: status, content type, body and, for a redirect, its target. */
    private record Reply(int status, String type, byte[] body, String location) {
        static Reply of(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SiteData data;
    private final Map<Integer, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, String[]> signUps = new HashMap<>();   // e-mail -> {emailid, invite_token}
    private final Map<String, String> channels = new HashMap<>();    // device -> channels
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile String currentVersion;
    private volatile boolean failing;

    private RecipeSiteServer() throws IOException {
        try (InputStream in = RecipeSiteServer.class.getResourceAsStream("site-data.json")) {
            if (in == null) throw new IOException("site-data.json is not on the classpath");
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SiteData.class);
        }
        data.recipes().forEach(r -> recipes.put(r.id(), r));
        for (User u : data.users()) {
            usersByToken.put(u.token, u);
            usersByEmail.put(u.email.toLowerCase(RU), u);
            signUp(u.email);
        }
        currentVersion = data.currentVersion();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "recipe-site-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1; its threads are daemons, so it ends with the process. */
    public static RecipeSiteServer start() {
        System.setProperty("java.awt.headless", "true");   // images are drawn off screen
        try {
            RecipeSiteServer s = new RecipeSiteServer();
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s.server::start, "recipe-site-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears the proxy settings if they still point at it. */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            List.of("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts")
                    .forEach(System::clearProperty);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points every HTTP client of this JVM (OkHttp, HttpURLConnection) at this server, whatever the host. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");   // the default excludes localhost and 127.*
    }

    /** The version the launch check compares the app's with. */
    public void setCurrentVersion(String version) {
        currentVersion = version;
    }

    /** While true, every request is answered with HTTP 500 and a plain error page. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The channels a device last subscribed to with save-push-token, or null. */
    public synchronized String channelsOf(String device) {
        return channels.get(device);
    }

    /** A user's token (creating the user), as the sign-in page would give it. */
    public synchronized String signIn(String email) {
        return user(email).token;
    }

    /** The requests received so far, as absolute URLs when they came through the proxy setting. */
    public List<String> requests() {
        return new ArrayList<>(requests);   // copies under the synchronized list's lock
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            requests.add(uri.toString());
            Reply reply;
            if (failing) {
                reply = Reply.of(500, "text/html; charset=utf-8", "<html><body><h1>500 Internal Server Error</h1></body></html>");
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    reply = route(uri.getPath() == null ? "/" : uri.getPath(), params(uri.getRawQuery()),
                            params(body), host(ex), ex.getRequestMethod());
                } catch (RuntimeException e) {
                    reply = Reply.of(500, "text/plain; charset=utf-8", String.valueOf(e));
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Reply route(String path, Map<String, String> q, Map<String, String> form, String host,
                                     String method) {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String lower = p.toLowerCase(Locale.ROOT);
        if (p.startsWith("/api/")) return api(p.substring(5), q);
        if (p.equals("/app/firstlaunch")) return firstLaunch(q.get("email"));
        if (p.equals("/app/login/povarenok")) return loginPage(host, q, form, method);
        if (p.startsWith("/app/token/")) return tokenPage(p.substring(11), q.get("backurl"));
        if (p.equals("/ajax/app/checkremindcode")) return checkRemindCode(host, q);
        if (p.matches("/app/recipe/\\d+")) return recipePage(Integer.parseInt(p.substring(12)), q);
        if (p.matches("/app/news/\\d+")) return newsPage(Integer.parseInt(p.substring(10)));
        if (p.equals("/")) return homePage();
        if (lower.endsWith(".css")) return Reply.of(200, "text/css; charset=utf-8", stylesheet());
        if (lower.matches(".*\\.(jpe?g|png|gif)")) return image(p);
        return notFound();
    }

    private Reply api(String name, Map<String, String> q) {
        return switch (name) {
            case "multicategories" -> {
                JsonArray list = new JsonArray();
                data.categories().forEach(c -> list.add(category(c, 0, 1)));
                yield json(obj("categories", list));
            }
            case "multirecipes" -> {
                List<Recipe> found = new ArrayList<>(recipes.values());
                if (q.containsKey("category")) {
                    Set<Integer> ids = subtree(data.categories(), number(q.get("category"), -1), false);
                    found.removeIf(r -> !ids.contains(r.category()));
                } else if (q.containsKey("destination") || q.containsKey("kitchen")) {
                    found.clear();   // the site's data has no destinations or kitchens
                }
                yield json(page(found, q));
            }
            case "multisearch" -> {
                List<String> words = words(q.getOrDefault("q", ""));
                List<Recipe> found = new ArrayList<>(recipes.values());
                found.removeIf(r -> words.isEmpty() || !words.stream().allMatch(w -> searchText(r).contains(w)));
                yield json(page(found, q));
            }
            case "get-recipe-info" -> {
                Recipe r = recipes.get(number(q.get("id"), -1));
                yield r == null ? error("Рецепт не найден") : json(recipeJson(r));
            }
            case "get-ingredients-list" -> {
                Recipe r = recipes.get(number(q.get("recipeid"), -1));
                yield json(gson.toJsonTree(r == null ? List.of() : r.ingredients()));
            }
            case "multireklama" -> json(data.ads());
            case "get-notification-list" -> {
                JsonArray list = new JsonArray();   // oldest first: the app puts each next one on top
                data.news().stream().sorted(Comparator.comparingInt(News::id))
                        .forEach(n -> list.add(obj("id", n.id(), "title", n.title(), "type", n.type(),
                        "url", "http://www.povarenok.ru/app/news/" + n.id() + "/")));
                yield json(list);
            }
            case "save-push-token" -> {
                String device = q.getOrDefault("device", q.getOrDefault("token", ""));
                if (device.isEmpty()) yield error("Не указано устройство");
                channels.put(device, q.getOrDefault("channels", ""));
                yield json(obj("status", "ok"));
            }
            case "updatetime" -> json(obj("status", "ok"));
            case "launch" -> json(gson.toJsonTree(launch(q.getOrDefault("v", ""))));
            case "get-userinfo", "get-kk-rubrics", "add-kk-rubric", "add-kk-recipe", "check-kk-recipe",
                    "delete-kk-recipe", "get-kk-recipes" -> cookbook(name, q);
            default -> notFound();
        };
    }

    private Reply cookbook(String name, Map<String, String> q) {
        User u = usersByToken.get(q.getOrDefault("token", ""));
        if (u == null) return error("Пользователь не авторизован");
        int recipeId = number(q.get("recipe_id"), -1);
        String rubricId = q.getOrDefault("rubric_id", "");
        boolean allRubrics = rubricId.isEmpty() || rubricId.equals("all");
        switch (name) {
            case "get-userinfo":
                return json(obj("title", u.name));
            case "get-kk-rubrics": {
                JsonObject o = new JsonObject();
                u.rubrics.forEach((id, title) -> o.addProperty(String.valueOf(id), title));
                return json(o);
            }
            case "add-kk-rubric": {
                String title = q.getOrDefault("rubric", "").trim();
                if (title.isEmpty()) return error("Не указано название рубрики");
                int id = u.rubrics.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(title))
                        .map(Map.Entry::getKey).findFirst()
                        .orElseGet(() -> u.rubrics.keySet().stream().max(Integer::compare).orElse(0) + 1);
                u.rubrics.put(id, title);
                return json(obj("status", "ok", "id", id, "rubric", title));
            }
            case "add-kk-recipe": {
                int rubric = allRubrics ? 0 : number(rubricId, -1);   // 0: in no rubric, listed under "all"
                if (!recipes.containsKey(recipeId)) return error("Рецепт не найден");
                if (rubric != 0 && !u.rubrics.containsKey(rubric)) return error("Рубрика не найдена");
                u.recipes.remove(recipeId);
                u.recipes.put(recipeId, rubric);
                return json(obj("status", "ok"));
            }
            case "check-kk-recipe":
                return json(obj("exists", u.recipes.containsKey(recipeId) ? 1 : 0));
            case "delete-kk-recipe":
                return json(obj("status", "ok", "deleted", u.recipes.remove(recipeId) != null ? 1 : 0));
            default: {   // get-kk-recipes
                List<Recipe> found = new ArrayList<>();
                u.recipes.forEach((id, rubric) -> {
                    if (allRubrics || rubricId.equals(String.valueOf(rubric))) found.add(0, recipes.get(id));
                });
                return json(slice(found, q));   // the last added first
            }
        }
    }

    // ---- recipes and categories ----

    private JsonObject recipeJson(Recipe r) {
        return obj("id", r.id(), "title", r.title(), "date", r.date(), "preview", r.preview(), "author", r.author(),
                "comment", r.comment(), "like", r.like(), "score", r.score(),
                "photo", IMAGES + "recipes/" + r.id() + ".jpg", "big_photo", IMAGES + "recipes/" + r.id() + "_big.jpg");
    }

    /** Sorts by the "order" parameter (date, the default, or rating) and cuts the page from "skip". */
    private JsonObject page(List<Recipe> found, Map<String, String> q) {
        Comparator<Recipe> byDate = Comparator.comparing(Recipe::date).thenComparing(Recipe::id).reversed();
        found.sort("rating".equals(q.get("order"))
                ? Comparator.comparingInt(Recipe::score).reversed().thenComparing(byDate) : byDate);
        return slice(found, q);
    }

    private JsonObject slice(List<Recipe> found, Map<String, String> q) {
        int skip = Math.max(0, number(q.get("skip"), 0));
        int limit = Math.max(1, number(q.get("limit"), PAGE_SIZE));
        JsonArray list = new JsonArray();
        found.stream().skip(skip).limit(limit).forEach(r -> list.add(recipeJson(r)));
        return obj("count", found.size(), "recipes", list);
    }

    private JsonObject category(Category c, int parentId, int level) {
        JsonArray children = new JsonArray();
        c.children().forEach(child -> children.add(category(child, c.id(), level + 1)));
        return obj("id", c.id(), "title", c.title(), "parentid", parentId, "root", "categories", "level", level,
                "children", children);
    }

    /** The ids of a category and of its subcategories, none for an unknown id. */
    private static Set<Integer> subtree(List<Category> list, int id, boolean inside) {
        Set<Integer> ids = new HashSet<>();
        for (Category c : list) {
            boolean in = inside || c.id() == id;
            if (in) ids.add(c.id());
            ids.addAll(subtree(c.children(), id, in));
        }
        return ids;
    }

    private static List<String> words(String query) {
        return Arrays.stream(normalize(query).split("[\\s,.;:!?()\"'«»-]+")).filter(w -> !w.isEmpty()).toList();
    }

    private static String searchText(Recipe r) {
        StringBuilder sb = new StringBuilder(r.title()).append(' ').append(r.preview());
        r.ingredients().forEach(i -> sb.append(' ').append(i.name()));
        return normalize(sb.toString());
    }

    private static String normalize(String s) {
        return s.toLowerCase(RU).replace('ё', 'е');
    }

    // ---- sign-up, launch check and sign-in ----

    private String[] signUp(String email) {
        return signUps.computeIfAbsent(email.toLowerCase(RU), e -> new String[]{
                String.valueOf(1000 + signUps.size() + 1), UUID.randomUUID().toString().replace("-", "")});
    }

    private Reply firstLaunch(String email) {
        email = email == null ? "" : email.trim();
        if (email.isEmpty()) return json(obj("error", "Укажите адрес электронной почты"));
        if (!EMAIL.matcher(email).matches()) return json(obj("error", "Неверный адрес электронной почты: " + email));
        boolean known = signUps.containsKey(email.toLowerCase(RU));   // a new address is sent an invitation
        String[] ids = signUp(email);
        return json(obj("emailid", ids[0], "invite_token", ids[1], "invite_sent", known ? 0 : 1));
    }

    /** "actual" for the current version or a newer one, "has-update" for an older one, "need-update" for an older major. */
    private String launch(String version) {
        int[] app = versionNumbers(version);
        int[] site = versionNumbers(currentVersion);
        if (app[0] < site[0]) return "need-update";
        for (int i = 0; i < app.length; i++) {
            if (app[i] != site[i]) return app[i] < site[i] ? "has-update" : "actual";
        }
        return "actual";
    }

    private static int[] versionNumbers(String version) {
        int[] n = new int[4];
        String[] parts = version.trim().split("\\.");
        for (int i = 0; i < n.length && i < parts.length; i++) {
            n[i] = number(parts[i].replaceAll("\\D.*", ""), 0);
        }
        return n;
    }

    private User user(String email) {
        return usersByEmail.computeIfAbsent(email.trim().toLowerCase(RU), key -> {
            User u = new User();
            u.email = email.trim();
            u.name = u.email.contains("@") ? u.email.substring(0, u.email.indexOf('@')) : u.email;
            u.token = UUID.randomUUID().toString().replace("-", "");
            usersByToken.put(u.token, u);
            return u;
        });
    }

    /** The login form: any non-empty e-mail and password redirect to /app/token/<token> on this same host. */
    private Reply loginPage(String host, Map<String, String> q, Map<String, String> form, String method) {
        Map<String, String> fields = new HashMap<>(q);
        if (method.equalsIgnoreCase("POST")) fields.putAll(form);
        String email = fields.getOrDefault("email", "").trim();
        String password = fields.getOrDefault("password", "");
        String backUrl = fields.getOrDefault("backurl", "").isEmpty() ? "http://www.povarenok.ru/" : fields.get("backurl");
        // The password is never checked: any non-empty pair signs in, and an unknown e-mail gets a
        // new user. A real sign-in page rejects a wrong password.
        if (!email.isEmpty() && !password.isEmpty()) {
            String target = "http://" + host + "/app/token/" + user(email).token + "?backurl=" + encode(backUrl);
            return new Reply(302, "text/html; charset=utf-8", new byte[0], target);
        }
        boolean tried = fields.containsKey("email") || fields.containsKey("password");
        return html("Вход", """
                %s<form method="post" action="http://%s/app/login/povarenok/"><input type="hidden" name="backurl" value="%s">
                <p><input type="email" name="email" placeholder="E-mail" value="%s"></p>
                <p><input type="password" name="password" placeholder="Пароль"></p><p><button type="submit">Войти</button></p></form>
                """.formatted(tried ? "<p class=\"error\">Введите e-mail и пароль</p>" : "", host, esc(backUrl), esc(email)));
    }

    private Reply tokenPage(String token, String backUrl) {
        User u = usersByToken.get(token);
        if (u == null) return notFound();
        String back = backUrl == null ? "" : "<p><a href=\"" + esc(backUrl) + "\">Вернуться</a></p>";
        return html("Вход выполнен", "<p>Вы вошли как " + esc(u.name) + ".</p>" + back);
    }

    /** JSONP answer: the token for the e-mail (or, without one, the code) the remind link carried. */
    private Reply checkRemindCode(String host, Map<String, String> q) {
        // No remind code is verified here. Any non-blank e-mail or code gets a token for that key,
        // which creates a user on first use. A real reminder check fails for a code it never
        // issued.
        String key = q.getOrDefault("email", "").isBlank() ? q.getOrDefault("code", "") : q.get("email");
        JsonObject o = key.isBlank() ? obj("status", "error", "description", "Код не найден")
                : obj("status", "ok", "token_url", "http://" + host + "/app/token/" + user(key).token);
        return Reply.of(200, "application/javascript; charset=utf-8", "(" + gson.toJson(o) + ")");
    }

    // ---- pages, stylesheet and images ----

    private Reply recipePage(int id, Map<String, String> q) {
        Recipe r = recipes.get(id);
        if (r == null) return notFound();
        boolean saved = "1".equals(q.get("save"));   // the copy saved for offline reading has no links
        String photo = IMAGES + "recipes/" + id + ("true".equals(q.get("big_images")) || saved ? "_big.jpg" : ".jpg");
        StringBuilder list = new StringBuilder();
        r.ingredients().forEach(i -> list.append("<li>" + esc(i.name()) + " — " + esc(i.amount()) + "</li>"));
        StringBuilder b = new StringBuilder("""
                <h1>%s</h1><p class="author">%s, %s</p><p><img src="%s" alt=""></p><p>%s</p>
                <h2>Ингредиенты</h2><ul>%s</ul><h2>Приготовление</h2>
                <p><img src="%s_step1.jpg" alt=""></p><p><img src="%s_step2.jpg" alt=""></p>
                <p class="stats">Нравится: %d · Оценка: %d</p>
                """.formatted(esc(r.title()), esc(r.author()), r.date().substring(0, 10), photo, esc(r.preview()),
                list, IMAGES + "recipes/" + id, IMAGES + "recipes/" + id, r.like(), r.score()));
        if (!saved) {
            b.append("<h2>Похожие рецепты</h2><ul>");
            recipes.values().stream().filter(o -> o.category() == r.category() && o.id() != id).limit(2)
                    .forEach(o -> b.append(link(o)));
            User u = usersByToken.get(q.getOrDefault("token", ""));
            b.append("</ul><p>").append(u == null
                    ? "<a href=\"" + LOGIN_PAGE + "?backurl=" + encode(RECIPE_PAGE + id + "/")
                            + "\">Войдите, чтобы добавить рецепт в кулинарную книгу</a>"
                    : esc(u.name) + (u.recipes.containsKey(id) ? ", рецепт в вашей кулинарной книге"
                            : ", рецепта нет в вашей кулинарной книге"));
            b.append("</p><h2 id=\"comments\">Комментарии (").append(r.comment()).append(")</h2>");
        }
        return html(r.title(), b.toString());
    }

    private static String link(Recipe r) {
        return "<li><a href=\"" + RECIPE_PAGE + r.id() + "/\">" + esc(r.title()) + "</a></li>";
    }

    private Reply newsPage(int id) {
        return data.news().stream().filter(n -> n.id() == id).findFirst()
                .map(n -> html(n.title(), "<h1>" + esc(n.title()) + "</h1><p>" + esc(n.text()) + "</p>"))
                .orElseGet(RecipeSiteServer::notFound);
    }

    private Reply homePage() {
        StringBuilder b = new StringBuilder("<h1>Поварёнок</h1><ul>");
        recipes.values().stream().sorted(Comparator.comparing(Recipe::date).reversed()).forEach(r -> b.append(link(r)));
        return html("Поварёнок", b.append("</ul>").toString());
    }

    private static String stylesheet() {
        // SaveHelper.parseCssForBackground reads the body rule's url(...jpg) from a single line.
        return "body { margin: 0; padding: 8px; font-family: sans-serif; background: #fbf5e6 url("
                + IMAGES + "app/paper.jpg) repeat; }\n"
                + "h1 { font-size: 22px; color: #5a3d1e; }\n"
                + "img { max-width: 100%; }\n"
                + ".author, .stats { color: #8a7a66; }\n";
    }

    /** A small solid image in the format of the path's extension, its colour taken from the path. */
    private static Reply image(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String format = ext.startsWith("jp") ? "jpeg" : ext;
        boolean big = path.contains("_big");
        BufferedImage img = new BufferedImage(big ? 480 : 240, big ? 320 : 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/" + format, out.toByteArray(), null);
    }

    // ---- helpers ----

    private Reply html(String title, String body) {
        return Reply.of(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title>"
                + "<link rel=\"stylesheet\" href=\"" + STYLESHEET + "\"></head>\n<body>" + body + "</body></html>\n");
    }

    private Reply json(JsonElement e) {
        return Reply.of(200, "application/json; charset=utf-8", gson.toJson(e));
    }

    /** A JSON object from name/value pairs; values are numbers, JSON elements or text. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            if (pairs[i + 1] instanceof Number n) o.addProperty(name, n);
            else if (pairs[i + 1] instanceof JsonElement e) o.add(name, e);
            else o.addProperty(name, String.valueOf(pairs[i + 1]));
        }
        return o;
    }

    private Reply error(String description) {
        return json(obj("error", "1", "description", description));
    }

    private static Reply notFound() {
        return Reply.of(404, "text/plain; charset=utf-8", "Not found");
    }

    /** The host the request was sent to: the absolute URL's (through the proxy), else the Host header. */
    private String host(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        if (uri.getHost() != null) return uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
        String header = ex.getRequestHeaders().getFirst("Host");
        return header != null && !header.isBlank() ? header.trim() : "127.0.0.1:" + port();
    }

    /** Parses a query or form body, URL-encoded ('+' is a space). */
    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(key, decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {   // a stray '%': keep the text as sent
            return s;
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
