/*
 * Unlike the real services it answers for, it binds only to the loopback address and checks no API
 * key, client ID or authorization header on any path. A client must therefore be pointed at
 * baseUrl(), and any key the client sends is ignored.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.dailyweather.weather.forecast.core.EncryptionUtils;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * StandInServer: the working stand-in, on this machine, for the app's outside services. It is not part of the app.
 * One small HTTP server on the JDK's own com.sun.net.httpserver (no other dependencies, Java 8 source level) that
 * answers for: the weather service (WeatherChannelApi: location search/point, aggcommon products, alerts, nowcast,
 * fifteen-minute, wwir, indices), the AccuWeather-style location lookup (WeatherApi, GET /locations/v1/{key}),
 * Unsplash (GET /photos/random), Flickr (GET /services/rest/ and the static image path /{server}/{id}_{secret}.jpg)
 * and the wallpaper service (GET /rest/weather/v1/?i=...). Every value is computed from the request (coordinates,
 * the current time in the place's time zone, units, query); there are no fixed responses.
 *
 * Cities: a small file of real cities (cities.tsv) read from the system property "standin.cities" (a path), else
 * the classpath resource /standin/cities.tsv, else the file stubs/standin/cities.tsv under the working directory
 * (or one of its parents). Search matches the city name (case and accent insensitive, prefix first, then
 * substring, each in the file's order, which ranks the better-known place first; "name, country" narrows);
 * point/aggcommon/weather look-ups use the nearest city (great circle) for
 * the time zone (a fixed offset from the longitude when no city is within 1000 km). placeId = first 32 hex digits
 * of SHA-256("name|countryCode|lat|lon") from the file row; /locations/v1/{placeId} finds it back.
 *
 * Weather model (deterministic): temperature from latitude, day of year, local hour and a slow wave; cloud cover and
 * precipitation chance from smooth waves of coordinates and time; sunrise/sunset from latitude and day of year;
 * icon codes follow the phrase (32 Sunny/31 Clear, 34/33 Mostly Sunny/Clear, 30/29 Partly Cloudy, 28/27 Mostly
 * Cloudy, 26 Cloudy, 11 Showers, 12 Rain, 4 Thunderstorms, 14/16/42 snow kinds at or below 0.5 C).
 * The near-term regime is a function of the coordinates only: k = (floor|lat| + floor|lon|) mod 4.
 *   k == 0  WET:   dry and cloudy now, rain (snow if freezing) starting 30-45 min from now for 3 hours
 *                  (15-minute precip_rate > 0 from the third slot; wwir overall_type 1 "Rain starting in 30 min").
 *   k == 1  STORM: thunderstorms now and for the next 3 hours; /v3/alerts/headlines returns one warning.
 *   k >= 2  DRY:   no precipitation for at least 6 hours (wwir overall_type 0); alerts answer HTTP 204.
 * E.g. Sydney is WET, Berlin is STORM (alert), London (GB) and New York are DRY. Beyond that horizon the smooth
 * waves decide. Units: units=e (default) imperial F/mph/mi/inHg/in; m metric C/km/h/km/mb/mm; h hybrid C/mph/mi/mb/mm;
 * s C/m/s/km/mb/mm. The clock can be pinned with -Dstandin.now=EPOCH_SECONDS.
 *
 * aiqFeed answers {"v3-wx-globalAirQuality":{"globalairquality":{"latitude":N,"longitude":N,"expireTimeGmt":L,
 *   "airQualityIndex":I,"airQualityCategory":S,"airQualityCategoryIndex":I(1..6),"airQualityCategoryIndexColor":S,
 *   "primaryPollutant":S,"source":S,"messages":{"General":{"title":S,"text":S},"Sensitive Group":{"title":S,"text":S}},
 *   "pollutants":[{"name":S,"phrase":S,"amount":N,"unit":S,"index":I,"category":S} x6]}},
 *  "v3-wx-lightning-15minute-mobile":{"lightning":null | {...}}}; every aggcommon answer carries one key per product.
 */
public final class StandInServer {
    static final double TAU = 2 * Math.PI;
    static final int DRY = 0, WET = 1, STORM = 2;
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    static final String JSON = "application/json; charset=utf-8";
    static final Pattern GEO = Pattern.compile("/v1/geocode/([^/]+)/([^/]+)/forecast/(nowcast|fifteenminute|wwir)\\.json");
    static final Pattern INDICES = Pattern.compile("/v2/indices/([A-Za-z]+)/daypart/(\\d+)day");
    static final Pattern LOCATION = Pattern.compile("/locations/v1/([^/]+?)(?:\\.json)?");
    static final Pattern FLICKR_IMG = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.jpg");
    static final Pattern FLAT_JSON = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)\\s*(,|$)");

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<City> cities;

    // ---------------------------------------------------------------- lifecycle

    private StandInServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        cities = loadCities();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback interface; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try { return new StandInServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join(); // runs until killed
    }

    // ---------------------------------------------------------------- cities

    static final class City {
        final String name, admin, adminCode, country, cc, postal, tz, placeId;
        final double lat, lon;
        final ZoneId zone;

        City(String[] c) {
            name = c[0].trim(); admin = c[1].trim(); adminCode = emptyToNull(c[2]); country = c[3].trim(); cc = c[4].trim();
            postal = emptyToNull(c[5]); tz = c[6].trim(); zone = ZoneId.of(tz);
            lat = Double.parseDouble(c[7].trim()); lon = Double.parseDouble(c[8].trim());
            placeId = sha256(name + "|" + cc + "|" + c[7].trim() + "|" + c[8].trim()).substring(0, 32);
        }

        String address() { return name + ", " + admin + ", " + country; }
    }

    /** A requested point with its nearest city and the time zone used for local times. */
    final class Place {
        final double lat, lon;
        final City city;
        final boolean near;
        final ZoneId zone;

        Place(double lat, double lon) {
            this.lat = lat; this.lon = lon; this.city = nearest(lat, lon);
            near = km(lat, lon, city.lat, city.lon) <= 1000;
            zone = near ? city.zone : ZoneOffset.ofHours((int) Math.max(-12, Math.min(14, Math.round(lon / 15))));
        }
    }

    private List<City> loadCities() throws IOException {
        InputStream in = null;
        String prop = System.getProperty("standin.cities");
        if (prop != null) in = new FileInputStream(prop);
        if (in == null) in = StandInServer.class.getResourceAsStream("/standin/cities.tsv");
        for (File dir = new File("").getAbsoluteFile(); in == null && dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/standin/cities.tsv");
            if (f.isFile()) in = new FileInputStream(f);
        }
        if (in == null) throw new IOException("cities.tsv not found (set -Dstandin.cities=PATH)");
        List<City> list = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] c = line.split("\t", -1);
                if (c.length < 9) throw new IOException("bad cities.tsv line: " + line);
                list.add(new City(c));
            }
        }
        if (list.isEmpty()) throw new IOException("cities.tsv has no rows");
        return Collections.unmodifiableList(list);
    }

    City nearest(double lat, double lon) {
        City best = null;
        for (City c : cities) if (best == null || km(lat, lon, c.lat, c.lon) < km(lat, lon, best.lat, best.lon)) best = c;
        return best;
    }

    City byKey(String key) {
        for (City c : cities) if (c.placeId.equals(key)) return c;
        return null;
    }

    List<City> match(String query) {
        String[] parts = norm(query).split(",");
        String head = parts.length == 0 ? "" : parts[0].trim();
        if (head.isEmpty()) throw new Http(400, "query is required");
        List<City> prefix = new ArrayList<>(), inner = new ArrayList<>();
        for (City c : cities) {
            String name = norm(c.name), rest = norm(c.admin + " " + nullToEmpty(c.adminCode) + " " + c.country + " " + c.cc);
            boolean ok = true;
            for (int i = 1; i < parts.length; i++) ok &= rest.contains(parts[i].trim());
            if (ok && name.startsWith(head)) prefix.add(c);
            else if (ok && name.contains(head)) inner.add(c);
        }
        prefix.addAll(inner);
        return prefix.size() > 10 ? prefix.subList(0, 10) : prefix;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Http extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Http(int code, String message) { super(message); this.code = code; }
    }

    static final class Resp {
        final int code; final String type; final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex) {
        Resp r;
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new Http(405, "only GET");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            r = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), base);
        } catch (Http e) {
            r = json(e.code, m("success", false, "errors", list(m("error", m("code", String.valueOf(e.code), "message", e.getMessage())))));
        } catch (Exception e) {
            r = json(500, m("success", false, "errors", list(m("error", m("code", "500", "message", String.valueOf(e))))));
        }
        try {
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.code == 204 ? -1 : r.body.length);
            if (r.code != 204) ex.getResponseBody().write(r.body);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); }
        catch (UnsupportedEncodingException | IllegalArgumentException e) { throw new Http(400, "bad URL encoding"); }
    }

    private Resp route(String path, Map<String, String> q, String base) {
        Matcher mm;
        if (path.startsWith("/v3/aggcommon/")) return json(200, aggcommon(path.substring("/v3/aggcommon/".length()), q));
        if (path.equals("/v3/location/search")) return json(200, search(q));
        if (path.equals("/v3/location/point")) return json(200, point(q));
        if (path.equals("/v3/alerts/headlines")) return alerts(q);
        if ((mm = GEO.matcher(path)).matches()) {
            double[] ll = latLon(mm.group(1), mm.group(2));
            Place p = new Place(ll[0], ll[1]);
            Units u = new Units(q.get("units"));
            long now = now();
            if (mm.group(3).equals("nowcast")) return json(200, nowcast(p, now, u));
            if (mm.group(3).equals("fifteenminute")) return json(200, fifteen(p, now, u));
            return json(200, wwir(p, now));
        }
        if ((mm = INDICES.matcher(path)).matches()) return json(200, indices(mm.group(1), Integer.parseInt(mm.group(2)), q));
        if ((mm = LOCATION.matcher(path)).matches()) return json(200, accuLocation(mm.group(1)));
        if (path.equals("/photos/random")) return json(200, unsplash(q, base));
        if (path.equals("/services/rest/") || path.equals("/services/rest")) return json(200, flickr(q));
        if (path.startsWith("/img/")) {
            int w = intParam(q, "w", 64, 1, 2000), h = intParam(q, "h", w, 1, 2000);
            int rgb = hashColor(path, 0.8f);
            return image(w, h, rgb, darker(rgb), "png");
        }
        if ((mm = FLICKR_IMG.matcher(path)).matches()) return flickrImage(mm.group(2), mm.group(3), mm.group(4));
        if (path.equals("/rest/weather/v1/") || path.equals("/rest/weather/v1")) return wallpaper(q);
        throw new Http(404, "no such path: " + path);
    }

    // ---------------------------------------------------------------- weather model

    static final class Wx {
        long t;
        double c, feels, rh, dew, cloud, pop, wind, press, vis, rate, uv;
        int dir, icon;
        boolean day, thunder, snow;
        String phrase, shortPhrase;
    }

    /** The near-term regime; a function of the coordinates only (see the class comment). */
    static int regime(double lat, double lon) {
        int k = Math.floorMod((int) Math.floor(Math.abs(lat)) + (int) Math.floor(Math.abs(lon)), 4);
        return k == 0 ? WET : k == 1 ? STORM : DRY;
    }

    /** Where a WET place's rain begins: 45 minutes after the start of the current quarter hour. */
    static long rainStart(long now) { return now / 900 * 900 + 2700; }

    /** The weather at epoch second t, for an interval of span seconds (precipitation windows count if they overlap). */
    static Wx wx(Place p, long t, long span, long now) {
        Wx w = new Wx();
        w.t = t;
        double h = t / 3600.0, alat = Math.abs(p.lat);
        double cloud = 50 + 40 * Math.sin(p.lat * 0.21 + p.lon * 0.13 + h * TAU / 37) + 10 * Math.sin(p.lon * 0.07 - p.lat * 0.05 + h * TAU / 11);
        double pop = (cloud - 55) * 2.2;
        int reg = regime(p.lat, p.lon);
        long rs = rainStart(now), end = t + Math.max(span, 1);
        if (reg == WET && end > rs && t < rs + 3 * 3600) { pop = 90; cloud = 95; }
        else if (reg == STORM && end > now - 7200 && t < now + 3 * 3600) { pop = 95; cloud = 100; w.thunder = true; }
        else if (end > now - 7200 && t < now + 6 * 3600) {
            boolean before = reg == WET && t < rs;
            pop = Math.min(pop, before ? 20 : 10);
            cloud = before ? Math.max(cloud, 88) : Math.min(cloud, 75);
        }
        w.cloud = clamp(cloud, 0, 100);
        w.pop = clamp(pop, 0, 100);
        ZonedDateTime z = Instant.ofEpochSecond(t).atZone(p.zone);
        double hr = z.getHour() + z.getMinute() / 60.0;
        w.c = 29 - 0.33 * alat + 0.22 * alat * Math.signum(p.lat) * Math.cos(TAU * (z.getDayOfYear() - 200) / 365.25)
                + 4.5 * (1 - w.cloud / 200) * Math.cos(TAU * (hr - 15) / 24)
                + 2.5 * Math.sin(p.lat * 0.5 + p.lon * 0.3 + t / 86400.0 * TAU / 5.3) - (w.pop >= 60 ? 3 : 0);
        w.rh = clamp(35 + w.cloud * 0.45 + w.pop * 0.15 + (alat < 25 ? 10 : 0), 5, 100);
        w.dew = w.c - (100 - w.rh) / 5;
        w.wind = 6 + 9 * (1 + Math.sin(p.lon * 0.4 - p.lat * 0.2 + h * TAU / 29)) + (w.thunder ? 25 : 0) + (w.pop >= 70 ? 8 : 0);
        w.dir = Math.floorMod((int) Math.round(200 + 160 * Math.sin(p.lat * 0.1 + p.lon * 0.05 + h * TAU / 71)), 360);
        w.feels = w.c < 10 ? w.c - w.wind * 0.1 : w.c > 26 ? w.c + (w.rh - 40) * 0.08 : w.c;
        w.press = pressure(p, h) - w.pop * 0.08 - (w.thunder ? 6 : 0);
        w.vis = Math.max(0.5, 16 - w.pop * 0.1);
        w.rate = w.pop >= 50 ? (w.pop - 40) * (w.thunder ? 0.25 : 0.08) : 0; // mm per hour
        double[] s = sun(p, z.toLocalDate());
        w.day = t >= s[0] && t < s[1];
        double lr = Math.toRadians(p.lat), ha = Math.toRadians((t - s[2]) / 240.0);
        double el = Math.sin(lr) * Math.sin(s[3]) + Math.cos(lr) * Math.cos(s[3]) * Math.cos(ha);
        w.uv = Math.round(11 * Math.pow(Math.max(0, el), 2) * (1 - w.cloud * 0.006));
        cond(w, w.day);
        return w;
    }

    static double pressure(Place p, double hours) { return 1013 + 12 * Math.sin(p.lat * 0.3 - p.lon * 0.2 + hours * TAU / 90); }

    /** {sunrise, sunset, solar noon} as epoch seconds and the sun's declination (radians) for a local date. */
    static double[] sun(Place p, LocalDate d) {
        double decl = Math.toRadians(23.44) * Math.sin(TAU * (284 + d.getDayOfYear()) / 365.0);
        double cosH = clamp(-Math.tan(Math.toRadians(p.lat)) * Math.tan(decl), -0.99, 0.99);
        double noon = d.toEpochDay() * 86400.0 + (12 - p.lon / 15) * 3600, half = Math.toDegrees(Math.acos(cosH)) * 240;
        return new double[]{noon - half, noon + half, noon, decl};
    }

    /** Sets icon code and phrases from precipitation chance, cloud cover, temperature and day/night. */
    static void cond(Wx w, boolean day) {
        w.snow = w.c <= 0.5;
        if (w.pop >= 50 && w.thunder) set(w, w.snow ? 42 : 4, w.snow ? "Heavy Snow" : "Thunderstorms", w.snow ? "Hvy Snow" : "T-Storms");
        else if (w.pop >= 70) set(w, w.snow ? 16 : 12, w.snow ? "Snow" : "Rain", w.snow ? "Snow" : "Rain");
        else if (w.pop >= 50) set(w, w.snow ? 14 : 11, w.snow ? "Snow Showers" : "Showers", w.snow ? "Snow Shwrs" : "Showers");
        else if (w.cloud >= 85) set(w, 26, "Cloudy", "Cloudy");
        else if (w.cloud >= 60) set(w, day ? 28 : 27, "Mostly Cloudy", "M Cloudy");
        else if (w.cloud >= 35) set(w, day ? 30 : 29, "Partly Cloudy", "P Cloudy");
        else if (w.cloud >= 15) set(w, day ? 34 : 33, day ? "Mostly Sunny" : "Mostly Clear", day ? "M Sunny" : "M Clear");
        else set(w, day ? 32 : 31, day ? "Sunny" : "Clear", day ? "Sunny" : "Clear");
    }

    static void set(Wx w, int icon, String phrase, String shortPhrase) { w.icon = icon; w.phrase = phrase; w.shortPhrase = shortPhrase; }

    /** A 12-hour day part starting at start: worst precipitation, mean cloud, max (day) or min (night) temperature. */
    static Wx part(Place p, long start, boolean day, long now) {
        Wx rep = wx(p, start + 6 * 3600, 1, now);
        double pop = 0, cloud = 0, temp = day ? -1e9 : 1e9, qpf = 0;
        boolean thunder = false;
        for (int k = 0; k < 12; k++) {
            Wx x = wx(p, start + k * 3600L, 3600, now);
            pop = Math.max(pop, x.pop); cloud += x.cloud / 12; thunder |= x.thunder; qpf += x.rate;
            temp = day ? Math.max(temp, x.c) : Math.min(temp, x.c);
        }
        rep.pop = pop; rep.cloud = cloud; rep.thunder = thunder; rep.c = temp; rep.rate = qpf;
        cond(rep, day);
        return rep;
    }

    /** Conversion to the requested units system (e, m, h or s). */
    static final class Units {
        final String code;

        Units(String c) {
            code = c == null || c.isEmpty() ? "e" : c;
            if (!code.matches("[emhs]")) throw new Http(400, "units must be e, m, h or s");
        }

        boolean imperialSpeed() { return code.equals("e") || code.equals("h"); }
        Object temp(double c) { return (int) Math.round(code.equals("e") ? c * 9 / 5 + 32 : c); }
        Object speed(double kmh) { return (int) Math.round(imperialSpeed() ? kmh / 1.609344 : code.equals("s") ? kmh / 3.6 : kmh); }
        Object dist(double km) { return round(imperialSpeed() ? km / 1.609344 : km, 1); }
        Object press(double mb) { return code.equals("e") ? round(mb * 0.02953, 2) : round(mb, 1); }
        Object precip(double mm) { return code.equals("e") ? round(mm / 25.4, 2) : round(mm, 1); }
        String tempUnit() { return code.equals("e") ? "F" : "C"; }
        String speedUnit() { return imperialSpeed() ? "mph" : code.equals("s") ? "m/s" : "km/h"; }
    }

    // ---------------------------------------------------------------- location search and point

    private Object search(Map<String, String> q) {
        String query = q.get("query");
        if (query == null || query.trim().isEmpty()) throw new Http(400, "query is required");
        List<City> found = match(query);
        if (found.isEmpty()) throw new Http(404, "No locations found for query " + query);
        Map<String, List<Object>> c = new LinkedHashMap<>();
        for (City x : found) {
            add(c, "address", x.address()); add(c, "city", x.name); add(c, "placeId", x.placeId); add(c, "ianaTimeZone", x.tz);
            add(c, "country", x.country); add(c, "countryCode", x.cc); add(c, "postalKey", x.postal); add(c, "displayName", x.name);
            add(c, "adminDistrict", x.admin); add(c, "adminDistrictCode", x.adminCode); add(c, "latitude", x.lat); add(c, "longitude", x.lon);
            add(c, "type", "city");
        }
        return m("location", c);
    }

    private Object point(Map<String, String> q) {
        double[] ll = geocode(q);
        City x = nearest(ll[0], ll[1]);
        return m("location", m("city", x.name, "ianaTimeZone", x.tz, "placeId", x.placeId, "country", x.country,
                "countryCode", x.cc, "postalKey", x.postal, "displayName", x.name, "adminDistrict", x.admin,
                "adminDistrictCode", x.adminCode, "address", x.address(), "latitude", x.lat, "longitude", x.lon,
                "distanceKm", round(km(ll[0], ll[1], x.lat, x.lon), 1)));
    }

    // ---------------------------------------------------------------- aggcommon products

    private Object aggcommon(String products, Map<String, String> q) {
        double[] ll = geocode(q);
        Place p = new Place(ll[0], ll[1]);
        Units u = new Units(q.get("units"));
        long now = now();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String prod : products.split(";")) {
            if (prod.equals("v3-wx-globalAirQuality")) out.put(prod, m("globalairquality", airQuality(p, now)));
            else if (prod.equals("v3-wx-lightning-15minute-mobile")) out.put(prod, lightning(p, now, u));
            else if (prod.equals("v3-location-point"))
                out.put(prod, m("location", m("latitude", p.city.lat, "longitude", p.city.lon, "ianaTimeZone", p.city.tz,
                        "city", p.city.name, "placeId", p.city.placeId, "countryCode", p.city.cc)));
            else if (prod.equals("v3-wx-observations-current")) out.put(prod, current(p, now, u));
            else if (prod.equals("v3-wx-forecast-hourly-10day")) out.put(prod, hourly(p, now, u));
            else if (prod.equals("v3-wx-forecast-daily-15day")) out.put(prod, daily(p, now, u));
            else throw new Http(404, "unknown product " + prod);
        }
        return out;
    }

    private Object current(Place p, long now, Units u) {
        long t = now / 600 * 600;
        Wx w = wx(p, t, 1, now);
        double d3 = pressure(p, t / 3600.0) - pressure(p, t / 3600.0 - 3), p24 = 0;
        for (int k = 1; k <= 24; k++) p24 += wx(p, t - k * 3600L, 3600, now).rate;
        double[] s = sun(p, Instant.ofEpochSecond(t).atZone(p.zone).toLocalDate());
        int tend = d3 > 0.5 ? 1 : d3 < -0.5 ? 2 : 0;
        return m("validTimeLocal", fmt(t, p.zone), "validTimeUtc", t, "dayOfWeek", dow(t, p.zone), "dayOrNight", w.day ? "D" : "N",
                "iconCode", w.icon, "wxPhraseLong", w.phrase, "wxPhraseShort", w.shortPhrase, "temperature", u.temp(w.c),
                "temperatureDewPoint", u.temp(w.dew), "temperatureFeelsLike", u.temp(w.feels), "relativeHumidity", (int) Math.round(w.rh),
                "windDirection", w.dir, "windDirectionCardinal", cardinal(w.dir), "windSpeed", u.speed(w.wind),
                "windGust", w.thunder ? u.speed(w.wind * 1.6) : null, "uvIndex", (int) w.uv, "uvDescription", uvText(w.uv),
                "visibility", u.dist(w.vis), "pressureAltimeter", u.press(w.press),
                "pressureTendencyTrend", new String[]{"Steady", "Rising", "Falling"}[tend], "pressureTendencyCode", tend,
                "precip1Hour", u.precip(wx(p, t - 3600, 3600, now).rate), "precip24Hour", u.precip(p24),
                "cloudCover", (int) Math.round(w.cloud), "sunriseTimeLocal", fmt((long) s[0], p.zone), "sunsetTimeLocal", fmt((long) s[1], p.zone));
    }

    private Object hourly(Place p, long now, Units u) {
        Map<String, List<Object>> c = new LinkedHashMap<>();
        long t0 = Instant.ofEpochSecond(now).atZone(p.zone).truncatedTo(ChronoUnit.HOURS).plusHours(1).toEpochSecond();
        for (int i = 0; i < 240; i++) {
            long t = t0 + i * 3600L;
            Wx w = wx(p, t, 3600, now);
            add(c, "validTimeUtc", t); add(c, "validTimeLocal", fmt(t, p.zone)); add(c, "dayOfWeek", dow(t, p.zone));
            add(c, "dayOrNight", w.day ? "D" : "N"); add(c, "iconCode", w.icon); add(c, "wxPhraseLong", w.phrase);
            add(c, "wxPhraseShort", w.shortPhrase); add(c, "temperature", u.temp(w.c)); add(c, "temperatureFeelsLike", u.temp(w.feels));
            add(c, "temperatureDewPoint", u.temp(w.dew)); add(c, "precipChance", (int) Math.round(w.pop));
            add(c, "precipType", w.snow ? "snow" : "rain"); add(c, "qpf", u.precip(w.rate)); add(c, "cloudCover", (int) Math.round(w.cloud));
            add(c, "relativeHumidity", (int) Math.round(w.rh)); add(c, "windDirection", w.dir);
            add(c, "windDirectionCardinal", cardinal(w.dir)); add(c, "windSpeed", u.speed(w.wind)); add(c, "uvIndex", (int) w.uv);
        }
        return c;
    }

    private Object daily(Place p, long now, Units u) {
        Map<String, List<Object>> c = new LinkedHashMap<>(), dp = new LinkedHashMap<>();
        LocalDate today = Instant.ofEpochSecond(now).atZone(p.zone).toLocalDate();
        String[] phases = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        String[] codes = {"N", "WXC", "FQ", "WXG", "F", "WNG", "LQ", "WNC"};
        for (int i = 0; i < 15; i++) {
            LocalDate d = today.plusDays(i);
            long start = d.atStartOfDay(p.zone).toEpochSecond(), t7 = d.atTime(7, 0).atZone(p.zone).toEpochSecond();
            double[] s = sun(p, d);
            double max = -1e9, min = 1e9;
            for (int k = 0; k < 24; k++) { double x = wx(p, start + k * 3600L, 3600, now).c; max = Math.max(max, x); min = Math.min(min, x); }
            double age = Math.floorMod((long) s[2] - 947182440L, 2551443L) / 86400.0; // days since a known new moon
            long rise = start + (long) ((6 * 3600 + age * 2926) % 86400), set = start + (long) ((6 * 3600 + age * 2926 + 44712) % 86400);
            int ph = (int) Math.floor(age / 29.530588 * 8 + 0.5) % 8;
            Wx day = part(p, t7, true, now), night = part(p, t7 + 12 * 3600, false, now);
            String dow = d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            add(c, "dayOfWeek", dow); add(c, "validTimeLocal", fmt(t7, p.zone)); add(c, "validTimeUtc", t7);
            add(c, "sunriseTimeLocal", fmt((long) s[0], p.zone)); add(c, "sunriseTimeUtc", (long) s[0]);
            add(c, "sunsetTimeLocal", fmt((long) s[1], p.zone)); add(c, "sunsetTimeUtc", (long) s[1]);
            add(c, "moonriseTimeLocal", fmt(rise, p.zone)); add(c, "moonriseTimeUtc", rise);
            add(c, "moonsetTimeLocal", fmt(set, p.zone)); add(c, "moonsetTimeUtc", set);
            add(c, "moonPhase", phases[ph]); add(c, "moonPhaseCode", codes[ph]); add(c, "moonPhaseDay", (int) age);
            add(c, "calendarDayTemperatureMax", u.temp(max)); add(c, "calendarDayTemperatureMin", u.temp(min));
            add(c, "temperatureMax", u.temp(day.c)); add(c, "temperatureMin", u.temp(night.c));
            add(c, "qpf", u.precip(day.rate + night.rate));
            add(c, "narrative", String.format(Locale.US, "%s. High %s%s, low %s%s. Chance of precipitation %d%%.", day.phrase,
                    u.temp(max), u.tempUnit(), u.temp(min), u.tempUnit(), (int) Math.round(Math.max(day.pop, night.pop))));
            for (Wx w : new Wx[]{day, night}) {
                boolean isDay = w == day;
                add(dp, "daypartName", dayPartName(i, !isDay, dow)); add(dp, "dayOrNight", isDay ? "D" : "N");
                add(dp, "iconCode", w.icon); add(dp, "wxPhraseShort", w.shortPhrase); add(dp, "wxPhraseLong", w.phrase);
                add(dp, "precipChance", (int) Math.round(w.pop)); add(dp, "precipType", w.snow ? "snow" : "rain"); add(dp, "qpf", u.precip(w.rate));
                add(dp, "thunderIndex", w.thunder ? 2 : w.pop >= 60 && w.c > 20 ? 1 : 0); add(dp, "temperature", u.temp(w.c));
                add(dp, "relativeHumidity", (int) Math.round(w.rh)); add(dp, "cloudCover", (int) Math.round(w.cloud));
                add(dp, "windDirection", w.dir); add(dp, "windDirectionCardinal", cardinal(w.dir)); add(dp, "windSpeed", u.speed(w.wind));
                add(dp, "uvIndex", isDay ? (int) w.uv : 0);
                add(dp, "narrative", String.format(Locale.US, "%s. %s %s%s. Winds %s at %s %s. Chance of precipitation %d%%.", w.phrase,
                        isDay ? "High" : "Low", u.temp(w.c), u.tempUnit(), cardinal(w.dir), u.speed(w.wind), u.speedUnit(), (int) Math.round(w.pop)));
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(c);
        out.put("daypart", list(dp));
        return out;
    }

    static String dayPartName(int dayIndex, boolean night, String dow) {
        if (dayIndex == 0) return night ? "Tonight" : "Today";
        if (dayIndex == 1) return night ? "Tomorrow night" : "Tomorrow";
        return night ? dow + " night" : dow;
    }

    private Object airQuality(Place p, long now) {
        Wx w = wx(p, now, 1, now);
        double alat = Math.abs(p.lat);
        double base = clamp(25 + 55 * (0.5 + 0.5 * Math.sin(p.lat * 0.37 + p.lon * 0.11 + now / 86400.0 * TAU / 6.7))
                + (alat >= 15 && alat <= 45 ? 35 : 0) - w.pop * 0.3 - w.wind * 0.5, 5, 300);
        String[] names = {"PM2.5", "PM10", "O3", "NO2", "SO2", "CO"};
        String[] phrases = {"Particulate matter <2.5 microns", "Particulate matter <10 microns", "Ozone", "Nitrogen dioxide", "Sulfur dioxide", "Carbon monoxide"};
        String[] units = {"Micrograms per cubic meter", "Micrograms per cubic meter", "Parts per billion", "Parts per billion", "Parts per billion", "Parts per million"};
        double[] factor = {1, 0.7, 0.6 + 0.5 * Math.sin(p.lon * 0.2 + now / 3600.0 * TAU / 24), 0.5, 0.2, 0.15};
        double[] perIndex = {0.3, 1.5, 0.7, 1.0, 0.75, 0.094}; // amount per index point (rough EPA breakpoints)
        List<Object> pollutants = new ArrayList<>();
        int aqi = 0, best = 0;
        for (int i = 0; i < names.length; i++) {
            int idx = (int) Math.round(base * factor[i]);
            if (idx > aqi) { aqi = idx; best = i; }
            pollutants.add(m("name", names[i], "phrase", phrases[i], "amount", round(idx * perIndex[i], 1), "unit", units[i],
                    "index", idx, "category", AQI_CATEGORY[aqiBand(idx)]));
        }
        int band = aqiBand(aqi);
        return m("latitude", round(p.lat, 2), "longitude", round(p.lon, 2), "expireTimeGmt", now / 3600 * 3600 + 3600,
                "airQualityIndex", aqi, "airQualityCategory", AQI_CATEGORY[band], "airQualityCategoryIndex", band + 1,
                "airQualityCategoryIndexColor", AQI_COLOR[band], "primaryPollutant", names[best],
                "source", "Stand-in air quality model (US EPA scale)",
                "messages", m("General", m("title", AQI_CATEGORY[band], "text", AQI_GENERAL[band]),
                        "Sensitive Group", m("title", band == 0 ? "None" : "Sensitive groups", "text", AQI_SENSITIVE[band])),
                "pollutants", pollutants);
    }

    static final String[] AQI_CATEGORY = {"Good", "Moderate", "Unhealthy for Sensitive Groups", "Unhealthy", "Very Unhealthy", "Hazardous"};
    static final String[] AQI_COLOR = {"#00E838", "#FFFF24", "#FF7E00", "#FF0000", "#8F3F97", "#7E0023"};
    static final String[] AQI_GENERAL = {"It's a great day to be active outside.",
            "Air quality is acceptable; unusually sensitive people should consider less prolonged outdoor exertion.",
            "The general public is not likely to be affected.", "Everyone should reduce prolonged or heavy outdoor exertion.",
            "Everyone should avoid prolonged or heavy outdoor exertion.", "Everyone should avoid all outdoor exertion."};
    static final String[] AQI_SENSITIVE = {"Enjoy your usual outdoor activities.",
            "Unusually sensitive people should reduce prolonged or heavy exertion.",
            "People with heart or lung disease, older adults and children should reduce prolonged or heavy exertion.",
            "Sensitive groups should avoid prolonged or heavy outdoor exertion.",
            "Sensitive groups should avoid all physical activity outdoors.", "Sensitive groups should remain indoors."};

    static int aqiBand(int aqi) { return aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5; }

    private Object lightning(Place p, long now, Units u) {
        if (regime(p.lat, p.lon) != STORM) return m("lightning", null);
        int n = 5 + (int) Math.floorMod(fnv(p.lat + "," + p.lon + "," + now / 900), 40L);
        return m("lightning", m("strikeCount", n, "nearestStrikeDistance", u.dist(2 + n % 9), "nearestStrikeDirection", (n * 37) % 360));
    }

    // ---------------------------------------------------------------- alerts, nowcast, fifteen-minute, wwir, indices

    private Resp alerts(Map<String, String> q) {
        double[] ll = geocode(q);
        Place p = new Place(ll[0], ll[1]);
        long now = now();
        if (regime(p.lat, p.lon) != STORM) return new Resp(204, null, new byte[0]);
        Wx w = wx(p, now, 1, now);
        long issue = now / 3600 * 3600, expire = issue + 4 * 3600;
        long h = fnv(p.city.placeId + issue);
        String ev = w.snow ? "Winter Storm Warning" : "Severe Thunderstorm Warning";
        String headline = ev + " until " + DateTimeFormatter.ofPattern("h:mm a z", Locale.US).format(Instant.ofEpochSecond(expire).atZone(p.zone))
                + " for " + (p.near ? p.city.name : "this area");
        Map<String, Object> a = m("detailKey", Long.toHexString(h), "messageTypeCode", 1, "messageType", "New",
                "productIdentifier", w.snow ? "WSW" : "SVR", "phenomena", w.snow ? "WS" : "SV", "significance", "W",
                "eventTrackingNumber", 1 + Math.floorMod(h, 9999L), "eventDescription", ev, "severityCode", w.snow ? 3 : 2,
                "severity", w.snow ? "Moderate" : "Severe", "expireTimeLocal", fmt(expire, p.zone), "expireTimeUTC", expire,
                "ianaTimeZone", p.zone.getId(), "countryName", p.near ? p.city.country : "Unknown", "headlineText", headline,
                "source", p.near && p.city.cc.equals("US") ? "National Weather Service" : "Stand-in Met Service",
                "issueTimeLocal", fmt(issue, p.zone), "identifier", Long.toHexString(h ^ issue), "processTimeUTC", issue + 60,
                "latitude", round(p.lat, 2), "longitude", round(p.lon, 2));
        return json(200, m("metadata", m("next", null), "alerts", list(a)));
    }

    /** {phrase, terse phrase} for the next hours; overall type 0 dry, 1 precipitation starting, 2 ongoing. */
    static int rainType(Place p) { int r = regime(p.lat, p.lon); return r == WET ? 1 : r == STORM ? 2 : 0; }

    static long rainBegin(Place p, long now) { return rainType(p) == 1 ? rainStart(now) : now / 900 * 900; }

    static String[] rainPhrase(Place p, long now) {
        int type = rainType(p);
        if (type == 0) return new String[]{"No precipitation for at least 6 hours", "Dry"};
        Wx w = wx(p, rainBegin(p, now), 1, now);
        String kind = w.thunder ? (w.snow ? "Heavy snow" : "Thunderstorms") : (w.snow ? "Snow" : "Rain");
        if (type == 1) return new String[]{kind + " starting in " + Math.round((rainStart(now) - now) / 300.0) * 5 + " min", kind + " soon"};
        return new String[]{kind + " continuing for at least 3 hours", kind + " now"};
    }

    private Object nowcast(Place p, long now, Units u) {
        long t0 = now / 3600 * 3600;
        Wx cur = wx(p, now, 1, now);
        double qpf = 0, peak = 0, hi = -1e9, lo = 1e9;
        int severity = 0;
        for (int k = 0; k < 6; k++) {
            Wx x = wx(p, t0 + k * 3600L, 3600, now);
            qpf += x.rate; peak = Math.max(peak, x.wind); hi = Math.max(hi, x.c); lo = Math.min(lo, x.c);
            severity = Math.max(severity, x.thunder ? 3 : x.pop >= 70 ? 1 : 0);
        }
        Object a = u.temp(lo), b = u.temp(hi);
        String temps = a.equals(b) ? "near " + a + u.tempUnit() : "between " + a + " and " + b + u.tempUnit();
        String text = cur.phrase + ". " + rainPhrase(p, now)[0] + ". Temperatures " + temps + ". Winds " + cardinal(cur.dir)
                + " at " + u.speed(cur.wind) + " " + u.speedUnit() + ".";
        return m("forecast", m("class", "fod_short_range_nowcast", "expire_time_gmt", t0 + 3600, "fcst_valid", t0,
                "fcst_valid_local", fmt(t0, p.zone), "num", 1, "icon_code", cur.icon, "qpf", u.precip(qpf),
                "peak_wind", u.speed(peak), "peak_severity", severity, "narrative_512char", text, "narrative_256char", text));
    }

    private Object fifteen(Place p, long now, Units u) {
        long q0 = now / 900 * 900;
        List<Object> rows = new ArrayList<>();
        for (int k = 1; k <= 12; k++) {
            long t = q0 + 900L * k;
            Wx w = wx(p, t, 1, now);
            rows.add(m("class", "fod_short_range_15min", "expire_time_gmt", q0 + 900, "fcst_valid", t, "fcst_valid_local", fmt(t, p.zone),
                    "num", k, "day_ind", w.day ? "D" : "N", "temp", u.temp(w.c), "feels_like", u.temp(w.feels), "icon_code", w.icon,
                    "dow", dow(t, p.zone), "phrase_32char", w.phrase, "pop", (int) Math.round(w.pop), "precip_type", w.snow ? "snow" : "rain",
                    "precip_rate", u.precip(w.rate), "rh", (int) Math.round(w.rh), "wspd", u.speed(w.wind), "wdir", w.dir,
                    "wdir_cardinal", cardinal(w.dir)));
        }
        return m("metadata", m("latitude", p.lat, "longitude", p.lon, "units", u.code), "forecasts", rows);
    }

    private Object wwir(Place p, long now) {
        long q0 = now / 900 * 900, begin = rainBegin(p, now);
        int type = rainType(p);
        String[] ph = rainPhrase(p, now);
        ZonedDateTime b = Instant.ofEpochSecond(begin).atZone(p.zone);
        String day = b.toLocalDate().equals(Instant.ofEpochSecond(now).atZone(p.zone).toLocalDate()) ? "Today"
                : b.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        return m("forecast", m("class", "fod_short_range_wwir", "expire_time_gmt", q0 + 900, "fcst_valid", q0,
                "fcst_valid_local", fmt(q0, p.zone), "overall_type", type, "phrase", ph[0], "terse_phrase", ph[1],
                "precip_day", type == 0 ? "" : day,
                "precip_time_24hr", type == 0 ? "" : DateTimeFormatter.ofPattern("HH:mm", Locale.US).format(b),
                "precip_time_12hr", type == 0 ? "" : DateTimeFormatter.ofPattern("h:mm a", Locale.US).format(b)));
    }

    private Object indices(String method, int days, Map<String, String> q) {
        if (days < 1 || days > 15) throw new Http(400, "day must be 1day..15day");
        double[] ll = geocode(q);
        Place p = new Place(ll[0], ll[1]);
        long now = now();
        ZonedDateTime z = Instant.ofEpochSecond(now).atZone(p.zone);
        int first = z.getHour() >= 15 ? 1 : 0;
        int aqi = ((Number) ((Map<?, ?>) airQuality(p, now)).get("airQualityIndex")).intValue();
        Map<String, List<Object>> c = new LinkedHashMap<>();
        for (int j = 0; j < days * 2; j++) {
            int slot = j + first, di = slot / 2;
            boolean night = slot % 2 == 1;
            LocalDate d = z.toLocalDate().plusDays(di);
            long start = d.atTime(night ? 19 : 7, 0).atZone(p.zone).toEpochSecond();
            Wx w = part(p, start, !night, now);
            int v;
            boolean goodScale = method.equals("breathing");
            if (goodScale) v = (int) Math.round(10 - w.rh / 25 - aqi / 50.0);
            else if (method.equals("drySkin")) v = (int) Math.round((100 - w.rh) / 10 + w.wind / 15 + (w.c < 5 ? 2 : 0));
            else v = (int) Math.round(w.pop / 20 + w.wind / 20 + Math.floorMod(method.hashCode(), 4));
            v = (int) clamp(v, 0, 10);
            String[] words = goodScale ? new String[]{"Very Poor", "Poor", "Fair", "Good", "Very Good"}
                    : new String[]{"Very Low", "Low", "Moderate", "High", "Very High"};
            add(c, "fcstValid", start); add(c, "fcstValidLocal", fmt(start, p.zone));
            add(c, "daypartName", dayPartName(di, night, d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)));
            add(c, method + "Index", v); add(c, method + "Category", words[v <= 1 ? 0 : v <= 3 ? 1 : v <= 6 ? 2 : v <= 8 ? 3 : 4]);
        }
        return m(method + "Index12hour", c);
    }

    // ---------------------------------------------------------------- AccuWeather-style location by key

    private Object accuLocation(String key) {
        // AccuWeather location keys are numeric strings, while this stub's keys are the
        // 32-hex-digit placeIds built from cities.tsv. Only keys that the search, point or
        // aggcommon answers handed out can be found, and Rank is always 10 here.
        City c = byKey(key);
        if (c == null) throw new Http(404, "no location with key " + key);
        ZonedDateTime z = Instant.ofEpochSecond(now()).atZone(c.zone);
        return m("Version", 1, "Key", c.placeId, "Type", "City", "Rank", 10, "LocalizedName", c.name, "EnglishName", c.name,
                "PrimaryPostalCode", c.postal == null ? "" : c.postal.replaceAll(":.*", ""),
                "Country", m("ID", c.cc, "LocalizedName", c.country, "EnglishName", c.country),
                "AdministrativeArea", m("ID", nullToEmpty(c.adminCode), "LocalizedName", c.admin, "EnglishName", c.admin),
                "TimeZone", m("Code", DateTimeFormatter.ofPattern("z", Locale.US).format(z), "Name", c.tz,
                        "GmtOffset", z.getOffset().getTotalSeconds() / 3600.0, "IsDaylightSaving", c.zone.getRules().isDaylightSavings(z.toInstant())),
                "GeoPosition", m("Latitude", c.lat, "Longitude", c.lon));
    }

    // ---------------------------------------------------------------- photos, and the images they point at

    private Object unsplash(Map<String, String> q, String base) {
        String query = q.get("query");
        // Unsplash treats query as optional on /photos/random and then picks from all photos; here
        // a missing or blank query is rejected with HTTP 400.
        if (query == null || query.trim().isEmpty()) throw new Http(400, "query is required");
        String countParam = q.get("count");
        int count = intParam(q, "count", 1, 1, 30);
        // Without an orientation, Unsplash may return a photo of any shape, but this stub then
        // always answers with the landscape size of 4500 x 3000.
        String orientation = q.get("orientation") == null ? "landscape" : q.get("orientation");
        int w = orientation.equals("portrait") ? 3000 : orientation.equals("squarish") ? 3600 : 4500;
        int h = orientation.equals("portrait") ? 4500 : orientation.equals("squarish") ? 3600 : 3000;
        List<City> found = match(query);
        City city = found.isEmpty() ? null : found.get(0);
        String[] first = {"Alex", "Mina", "Jonas", "Priya", "Luis", "Hana", "Omar", "Elena"};
        String[] last = {"Nguyen", "Berg", "Silva", "Okafor", "Tanaka", "Rossi", "Kaur", "Dubois"};
        String[] scenes = {"skyline at dusk", "old town streets", "river view", "city park", "street at night", "harbour view"};
        String[] cams = {"Canon", "EOS R6", "Sony", "ILCE-7M3", "Nikon", "Z 6", "Fujifilm", "X-T4"};
        List<Object> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Unsplash picks a fresh random photo on each call. Here each photo is derived from
            // the trimmed, lower-cased query and its index, so the same query and count always
            // give the same photos.
            long hh = fnv(query.trim().toLowerCase(Locale.ROOT) + "#" + i);
            // The image URLs point at this server's /img/ path, which draws a two-colour PNG, not
            // at Unsplash's image host. The w and h parameters on those URLs set the size of that
            // PNG.
            String id = base62(hh, 11), img = base + "img/photo/" + id + ".png";
            String user = first[(int) Math.floorMod(hh, 8L)] + " " + last[(int) Math.floorMod(hh >> 8, 8L)];
            String uname = user.toLowerCase(Locale.ROOT).replace(' ', '_'), userUrl = base + "users/" + uname;
            String created = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochSecond(1420070400L + Math.floorMod(hh, 250000000L)).atOffset(ZoneOffset.UTC));
            int cam = (int) Math.floorMod(hh >> 16, 4L) * 2;
            Map<String, Object> userLinks = m("self", userUrl, "html", userUrl, "photos", userUrl + "/photos", "likes", userUrl + "/likes",
                    "portfolio", userUrl + "/portfolio", "following", userUrl + "/following", "followers", userUrl + "/followers");
            photos.add(m("id", id, "created_at", created, "updated_at", created, "width", w, "height", h,
                    "color", String.format("#%06X", hashColor(id, 0.7f) & 0xFFFFFF), "description", query.trim() + " " + scenes[i % scenes.length],
                    "alt_description", scenes[i % scenes.length],
                    "urls", m("raw", img, "full", img + "?w=2000&h=" + 2000 * h / w, "regular", img + "?w=1080&h=" + 1080 * h / w,
                            "small", img + "?w=400&h=" + 400 * h / w, "thumb", img + "?w=200&h=" + 200 * h / w),
                    "links", m("self", base + "photos/" + id, "html", base + "photos/" + id, "download", img, "download_location", img,
                            "photos", userUrl + "/photos", "likes", userUrl + "/likes", "portfolio", userUrl + "/portfolio",
                            "following", userUrl + "/following", "followers", userUrl + "/followers"),
                    "sponsored", false, "sponsored_by", null, "sponsored_impressions_id", null,
                    "likes", (int) Math.floorMod(hh >> 20, 500L), "liked_by_user", false,
                    "slug", norm(query.trim()).replaceAll("[^a-z0-9]+", "-") + "-" + id,
                    "user", m("id", base62(hh >> 3, 12), "updated_at", created, "username", uname, "name", user,
                            "first_name", user.split(" ")[0], "last_name", user.split(" ")[1], "links", userLinks,
                            "profile_image", m("small", img + "?w=32", "medium", img + "?w=64", "large", img + "?w=128")),
                    "exif", m("make", cams[cam], "model", cams[cam + 1], "exposure_time", "1/" + (125 << (i % 3)), "aperture", "5.6",
                            "focal_length", "35.0", "iso", 100 << (i % 3)),
                    "location", city == null ? m("title", null, "name", null, "city", null, "country", null, "position", m("latitude", null, "longitude", null))
                            : m("title", city.name + ", " + city.country, "name", city.address(), "city", city.name, "country", city.country,
                            "position", m("latitude", city.lat, "longitude", city.lon)),
                    "views", (int) Math.floorMod(hh >> 24, 100000L), "downloads", (int) Math.floorMod(hh >> 28, 5000L)));
        }
        return countParam == null ? photos.get(0) : photos; // like Unsplash: an array only when count is given
    }

    /**
     * Every answer is plain JSON, whatever format or nojsoncallback say. Flickr answers in XML
     * unless format=json is given, and wraps its JSON in a jsonFlickrApi(...) call unless
     * nojsoncallback=1 is given.
     */
    private Object flickr(Map<String, String> q) {
        // Flickr reports a bad call with HTTP 200 and a body holding stat "fail", a code and a
        // message. Here a wrong method or missing text throws Http, which answers HTTP 400 with
        // this server's own error body.
        if (!"flickr.photos.search".equals(q.get("method"))) throw new Http(400, "method must be flickr.photos.search");
        String text = q.get("text");
        // Flickr can also search by tags and other arguments without text; this stub reads only
        // text and requires it.
        if (text == null || text.trim().isEmpty()) throw new Http(400, "text is required");
        // Flickr defaults per_page to 100 and allows up to 500; here the default is 10 and larger
        // values are clamped to 100.
        int n = intParam(q, "per_page", 10, 1, 100);
        List<Object> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long h = fnv(text.trim().toLowerCase(Locale.ROOT) + "@" + i);
            String id = String.valueOf(50000000000L + Math.floorMod(h, 4000000000L));
            photos.add(m("id", id, "owner", Math.floorMod(h >> 7, 90000000L) + 10000000 + "@N0" + Math.floorMod(h >> 3, 9L),
                    "secret", flickrSecret(id), "server", "65535", "farm", 66, "title", text.trim() + " " + (i + 1),
                    "ispublic", 1, "isfriend", 0, "isfamily", 0));
        }
        // The page argument is ignored, so the answer is always page 1 of 1 with total equal to
        // per_page. Flickr instead reports the total of all matches and pages through them.
        return m("photos", m("page", 1, "pages", 1, "perpage", n, "total", n, "photo", photos), "stat", "ok");
    }

    static String flickrSecret(String id) { return sha256("flickr:" + id).substring(0, 10); }

    private Resp flickrImage(String id, String secret, String suffix) {
        if (!flickrSecret(id).equals(secret)) throw new Http(404, "no such photo");
        String sizes = "s75q150t100m240n320w400z640c800b1024h1600k2048";
        int w = 500;
        if (suffix != null) {
            Matcher mm = Pattern.compile(suffix + "(\\d+)").matcher(sizes);
            if (!mm.find()) throw new Http(404, "unknown size suffix _" + suffix);
            w = Integer.parseInt(mm.group(1));
        }
        int h = "sq".contains(suffix == null ? "x" : suffix) ? w : w * 2 / 3, rgb = hashColor(id, 0.85f);
        return image(w, h, rgb, darker(rgb), "jpg");
    }

    // ---------------------------------------------------------------- wallpaper

    /**
     * i = URLEncoder.encode(EncryptionUtils.encrypt(URLEncoder.encode(json))); the query decoding above undid the
     * outer encoding. Answers a PNG w x w*16/9, one colour per iconCode, darker at night.
     */
    private Resp wallpaper(Map<String, String> q) {
        String i = q.get("i");
        if (i == null || i.isEmpty()) throw new Http(400, "i is required");
        Map<String, String> f;
        try {
            byte[] plain = new EncryptionUtils().decrypt(i.replace(' ', '+')); // tolerate an unencoded '+'
            f = flatJson(URLDecoder.decode(new String(plain, StandardCharsets.UTF_8), "UTF-8"));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new Http(400, "i is not a valid request: " + e.getMessage());
        }
        if (f.get("action") != null && !f.get("action").equals("wallpaper")) throw new Http(400, "action must be wallpaper");
        String dn = f.get("dayOrNight");
        if (!"D".equals(dn) && !"N".equals(dn)) throw new Http(400, "dayOrNight must be D or N");
        int icon, w;
        try {
            icon = Integer.parseInt(f.get("iconCode"));
            w = f.get("w") == null ? 1080 : (int) Math.round(Double.parseDouble(f.get("w")));
        } catch (NumberFormatException e) {
            throw new Http(400, "iconCode and w must be numbers");
        }
        if (icon < 0 || icon > 46) throw new Http(400, "iconCode must be 0..46");
        w = (int) clamp(w, 1, 2000);
        int rgb = Color.HSBtoRGB((float) ((icon * 0.6180339887) % 1.0), 0.55f, dn.equals("N") ? 0.35f : 0.85f);
        return image(w, (int) clamp(w * 16L / 9, 1, 4000), rgb, rgb, "png");
    }

    /** A tiny parser for a flat JSON object of string/number/boolean/null values. */
    static Map<String, String> flatJson(String s) {
        String t = s.trim();
        if (!t.startsWith("{") || !t.endsWith("}")) throw new IllegalArgumentException("not a JSON object");
        t = t.substring(1, t.length() - 1).trim();
        Map<String, String> out = new HashMap<>();
        Matcher mm = FLAT_JSON.matcher(t);
        int pos = 0;
        while (pos < t.length()) {
            if (!mm.find(pos) || mm.start() != pos) throw new IllegalArgumentException("bad JSON near " + pos);
            String v = mm.group(2);
            out.put(unescape(mm.group(1)), v.startsWith("\"") ? unescape(v.substring(1, v.length() - 1)) : v.equals("null") ? null : v);
            pos = mm.end();
            while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) pos++;
        }
        return out;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\') { b.append(ch); continue; }
            char e = s.charAt(++i);
            if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        String pinned = System.getProperty("standin.now");
        return pinned != null ? Long.parseLong(pinned.trim()) : System.currentTimeMillis() / 1000;
    }

    static double[] geocode(Map<String, String> q) {
        String g = q.get("geocode");
        if (g == null) throw new Http(400, "geocode is required");
        String[] a = g.split(",");
        if (a.length != 2) throw new Http(400, "geocode must be lat,lon");
        return latLon(a[0], a[1]);
    }

    static double[] latLon(String a, String b) {
        try {
            double lat = Double.parseDouble(a.trim()), lon = Double.parseDouble(b.trim());
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) return new double[]{lat, lon};
        } catch (NumberFormatException ignored) {
            // falls through to 400
        }
        throw new Http(400, "bad coordinates " + a + "," + b);
    }

    static int intParam(Map<String, String> q, String name, int def, int min, int max) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return def;
        try { return (int) clamp(Integer.parseInt(v.trim()), min, max); }
        catch (NumberFormatException e) { throw new Http(400, name + " must be an integer"); }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1), dp = p2 - p1;
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String fmt(long epoch, ZoneId zone) { return LOCAL.format(Instant.ofEpochSecond(epoch).atZone(zone)); }

    static String dow(long epoch, ZoneId zone) { return Instant.ofEpochSecond(epoch).atZone(zone).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US); }

    static String cardinal(int deg) {
        String[] c = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return c[(int) Math.round(deg / 22.5) % 16];
    }

    static String uvText(double uv) { return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme"; }

    static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    static double round(double v, int digits) { double f = Math.pow(10, digits); return Math.round(v * f) / f; }

    static String emptyToNull(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }

    static String nullToEmpty(String s) { return s == null ? "" : s; }

    static String norm(String s) { return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT); }

    static long fnv(String s) {
        long h = 0xcbf29ce484222325L;
        for (char ch : s.toCharArray()) { h ^= ch; h *= 0x100000001b3L; }
        return h;
    }

    static String base62(long h, int len) {
        String abc = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) { h = h * 6364136223846793005L + 1442695040888963407L; b.append(abc.charAt((int) ((h >>> 33) % 62))); }
        return b.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int hashColor(String s, float brightness) { return Color.HSBtoRGB((Math.floorMod(fnv(s), 360L)) / 360f, 0.45f, brightness) & 0xFFFFFF; }

    static int darker(int rgb) { return ((rgb >> 17 & 0x7F) << 16) | ((rgb >> 9 & 0x7F) << 8) | (rgb >> 1 & 0x7F); }

    /** A plain generated image: the top 60% one colour, the rest another (a "landscape"). */
    static Resp image(int w, int h, int top, int bottom, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        int split = h * 3 / 5 * w;
        Arrays.fill(px, 0, split, top);
        Arrays.fill(px, split, px.length, bottom);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, format, out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return new Resp(200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    static void add(Map<String, List<Object>> cols, String key, Object value) {
        List<Object> l = cols.get(key);
        if (l == null) cols.put(key, l = new ArrayList<>());
        l.add(value);
    }

    static Resp json(int code, Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return new Resp(code, JSON, b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder b, Object o) {
        if (o == null) b.append("null");
        else if (o instanceof String) {
            b.append('"');
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            b.append('"');
        } else if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            b.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
        } else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) { if (i > 0) b.append(','); write(b, ((List<?>) o).get(i)); }
            b.append(']');
        } else write(b, o.toString());
    }
}
