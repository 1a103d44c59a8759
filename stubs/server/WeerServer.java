/*
 * Stand-in for the app's weather servers: primary-server.example, fallback-server.example,
 * weather-feed.example, meteo-api.example, forecast-host.example and weatherdata.example.
 * HTTPS on 127.0.0.1:443 with stubs/server/weer.p12 (password weernu); the test JVM maps the six
 * hosts to it with -Djdk.net.hosts.file=stubs/server/hosts. Every answer is computed from the
 * request: lat/long pick the nearest place of stubs/server/plaatsen.csv (De Bilt without them),
 * hours from the clock (Europe/Amsterdam), sun and moon from date and position.
 * Run from the repo root: java stubs/server/WeerServer.java
 */
import com.sun.net.httpserver.*;
import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.util.*;
import java.util.concurrent.Executors;
import static java.lang.Math.*;

public class WeerServer {
    record Dag(String beeld, int tmin, int tmax, int zon, int neerslag, String windr, int bft, double mm) {}
    record Plaats(String naam, double lat, double lon, String beeld, String windr, double windms, int lv,
                  double luchtd, int zicht, String alarm, String[] uren, Dag[] dagen) {}

    static final ZoneId AMS = ZoneId.of("Europe/Amsterdam");
    static final List<String> RICHTINGEN = List.of("Noord", "NNO", "NO", "Oost", "ZO", "ZZO", "Zuid", "ZZW", "ZW", "West", "NW", "NNW");
    static final int[] GRADEN = {0, 22, 45, 90, 135, 157, 180, 202, 225, 270, 315, 337};
    static final String[] DAGKORT = {"ma", "di", "wo", "do", "vr", "za", "zo"};
    static final String[] DAGLANG = {"maandag", "dinsdag", "woensdag", "donderdag", "vrijdag", "zaterdag", "zondag"};
    static final String[] MAANDEN = {"januari", "februari", "maart", "april", "mei", "juni", "juli", "augustus", "september", "oktober", "november", "december"};
    static final Map<String, String> OMSCHRIJVING = Map.of("zonnig", "zonnig", "halfbewolkt", "half bewolkt",
            "bewolkt", "zwaar bewolkt", "regen", "regen", "buien", "buien", "halfbewolkt_regen", "af en toe regen",
            "onweer", "onweersbuien", "sneeuw", "sneeuw", "mist", "mist", "helderenacht", "helder");
    static List<Plaats> plaatsen = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String r : Files.readAllLines(Path.of("stubs/server/plaatsen.csv"), StandardCharsets.UTF_8)) {
            if (r.isBlank() || r.startsWith("#")) continue;
            String[] k = r.split(";");
            List<Dag> dagen = new ArrayList<>();
            for (String d : k[11].split("\\|")) {
                String[] v = d.trim().split(" ");
                dagen.add(new Dag(v[0], Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]),
                        Integer.parseInt(v[4]), v[5], Integer.parseInt(v[6]), Double.parseDouble(v[7])));
            }
            plaatsen.add(new Plaats(k[0], Double.parseDouble(k[1]), Double.parseDouble(k[2]), k[3], k[4],
                    Double.parseDouble(k[5]), Integer.parseInt(k[6]), Double.parseDouble(k[7]), Integer.parseInt(k[8]),
                    k[9], k[10].split(" "), dagen.toArray(new Dag[0])));
        }
        char[] ww = "weernu".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/weer.p12")) { ks.load(in, ww); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, ww);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", WeerServer::behandel);
        server.start();
        System.out.println("WeerServer luistert op https://127.0.0.1:443 (" + plaatsen.size() + " plaatsen)");
    }

    static void behandel(HttpExchange ex) throws IOException {
        try {
            String pad = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Plaats p = dichtstbij(q.get("lat"), q.get("long"));
            ZonedDateTime nu = ZonedDateTime.now(AMS);
            String pagina = q.get("pagina");
            switch (pad) {
                case "/" -> stuur(ex, 200, "text/plain", "ok");
                case "/weer/json-liveweer.php" -> stuur(ex, 200, "application/json",
                        "WeerNu78".equals(q.get("v")) ? json(Map.of("liveweer", List.of(liveweer(p, nu)))) : json(List.of(liveweer(p, nu))));
                case "/weer/uurverwachting.php" -> stuur(ex, 200, "application/json", json(uurverwachting(p, nu)));
                case "/weer/jsonsm.php" -> stuur(ex, 200, "application/json", json(List.of(zonMaan(p, nu))));
                case "/live/weerdata24h.php" -> {
                    if (!ex.getRequestMethod().equals("POST")) { ex.getResponseHeaders().set("Allow", "POST"); stuur(ex, 405, "text/plain", "alleen POST"); }
                    else stuur(ex, 200, "application/json", json(weerdata24h(p, nu)));
                }
                case "/weer/weerimg.php" -> {
                    if (pagina == null || pagina.isEmpty()) stuur(ex, 404, "text/plain", "geen pagina");
                    else if (pagina.equals("NieuweJson5Daagse")) stuur(ex, 200, "application/json", json(List.of(vijfdaagse(p, nu))));
                    else if (pagina.equals("JsonTekstverwachtingNieuw")) stuur(ex, 200, "application/json", json(Map.of("tekstverwachting", List.of(tekstverwachting(p, nu)))));
                    else { String t = html(pagina); stuur(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>" + t + "</title></head><body><h1>" + t + "</h1><p>Weerpagina " + t + "</p></body></html>"); }
                }
                default -> stuur(ex, 404, "text/plain", "niet gevonden: " + pad);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stuur(ex, 500, "text/plain", "fout");
        }
    }

    // ---- answers ----

    static Map<String, Object> liveweer(Plaats p, ZonedDateTime nu) {
        double t = temp(p, nu), kmh = p.windms * 3.6;
        double gt = t <= 10 && kmh > 4.8 ? 13.12 + 0.6215 * t - 11.37 * pow(kmh, 0.16) + 0.3965 * t * pow(kmh, 0.16) : t;
        double g = 17.27 * t / (237.7 + t) + log(p.lv / 100.0);
        String[] zon = opOnder(p, nu.toLocalDate(), false);
        String beeld = nacht(p, nu) && p.beeld.equals("zonnig") ? "helderenacht" : p.beeld;
        Dag d0 = p.dagen[0], d1 = p.dagen[1];
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("plaats", p.naam);
        m.put("samenv", hoofd(OMSCHRIJVING.get(beeld)));
        m.put("temp", f1(t));
        m.put("gtemp", f1(gt));
        m.put("windr", p.windr);
        m.put("windbft", "" + bft(p.windms));
        m.put("winds", "" + bft(p.windms));
        m.put("windk", "" + round(p.windms * 1.944));
        m.put("windkmh", f1(kmh));
        m.put("windms", f1(p.windms));
        m.put("lv", "" + p.lv);
        m.put("dauwp", f1(237.7 * g / (17.27 - g)));
        m.put("luchtd", f1(p.luchtd));
        m.put("ldmmhg", "" + round(p.luchtd * 0.750062));
        m.put("zicht", "" + p.zicht);
        m.put("sup", zon[0]);
        m.put("sunder", zon[1]);
        m.put("alarm", p.alarm);
        m.put("verw", "Vandaag en morgen: Vandaag " + OMSCHRIJVING.get(d0.beeld) + " met " + d0.tmin + " tot " + d0.tmax
                + " graden. Morgen " + OMSCHRIJVING.get(d1.beeld) + ", maximaal " + d1.tmax + " graden, wind " + d1.windr + " kracht " + d1.bft + ".");
        m.put("image", beeld);
        for (int i = 1; i <= 2; i++) {
            Dag d = p.dagen[i];
            m.put("d" + i + "weer", d.beeld);
            m.put("d" + i + "tmax", "" + d.tmax);
            m.put("d" + i + "tmin", "" + d.tmin);
            m.put("d" + i + "windk", "" + d.bft);
            m.put("d" + i + "windr", d.windr);
            m.put("d" + i + "neerslag", "" + d.neerslag);
            m.put("d" + i + "zon", "" + d.zon);
        }
        return m;
    }

    static Map<String, Object> uurverwachting(Plaats p, ZonedDateTime nu) {
        List<Object> data = new ArrayList<>();
        ZonedDateTime uur = nu.withMinute(0).withSecond(0).withNano(0);
        for (int i = 1; i <= 24; i++) {
            ZonedDateTime t = uur.plusHours(i);
            int d = dagIndex(nu, t);
            String beeld = d == 0 ? p.uren[t.getHour() / 3] : p.dagen[d].beeld;
            if (beeld.equals("zonnig") && nacht(p, t)) beeld = "helderenacht";
            double ms = d == 0 ? p.windms : 0.836 * pow(p.dagen[d].bft, 1.5);
            String windr = d == 0 ? p.windr : p.dagen[d].windr;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("tijd", t.toEpochSecond());
            r.put("icoon", beeld);
            r.put("samenv", hoofd(OMSCHRIJVING.get(beeld)));
            r.put("temp", "" + round(temp(p, t)));
            r.put("neersl", f1(switch (beeld) { case "regen" -> 0.8; case "buien" -> 1.5; case "onweer" -> 3.0;
                case "halfbewolkt_regen" -> 0.3; case "sneeuw" -> 0.5; default -> 0.0; }));
            r.put("windr", GRADEN[RICHTINGEN.indexOf(windr)]);
            r.put("winds", "" + round(ms * 3.6));
            r.put("windb", "" + bft(ms));
            data.add(r);
        }
        return Map.of("plaatsnaam", List.of(Map.of("plaats", p.naam)), "data", data);
    }

    static Map<String, Object> weerdata24h(Plaats p, ZonedDateTime nu) {
        Map<String, Object> temp = new TreeMap<>(), baro = new TreeMap<>(), winds = new TreeMap<>(), rv = new TreeMap<>();
        ZonedDateTime uur = nu.withMinute(0).withSecond(0).withNano(0);
        double tNu = temp(p, nu);
        for (int i = 0; i < 24; i++) {
            ZonedDateTime t = uur.minusHours(i);
            String k = String.format("%02d", t.getHour());
            double tt = temp(p, t);
            temp.put(k, f1(tt));
            baro.put(k, f1(p.luchtd + 0.12 * i + 0.3 * sin(i / 4.0)));
            winds.put(k, f1(max(0, p.windms * (1 + 0.25 * sin(i / 3.0)))));
            rv.put(k, f1(min(100, max(30, p.lv + (tNu - tt) * 3))));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("temp", List.of(temp));
        m.put("barometer", List.of(baro));
        m.put("winds", List.of(winds));
        m.put("rv", List.of(rv));
        return m;
    }

    static Map<String, Object> zonMaan(Plaats p, ZonedDateTime nu) {
        double jd = jd(nu.toEpochSecond());
        double e = ((maan(jd)[2] - zon(jd)[2]) % 360 + 360) % 360;
        String fase = e < 12 || e >= 348 ? "Nieuwe maan" : e < 80 ? "Wassende maan" : e < 100 ? "Eerste kwartier"
                : e < 168 ? "Wassende maan" : e < 192 ? "Volle maan" : e < 260 ? "Afnemende maan" : e < 280 ? "Derde kwartier" : "Afnemende maan";
        String[] z = opOnder(p, nu.toLocalDate(), false), mn = opOnder(p, nu.toLocalDate(), true);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("plaats", p.naam);
        m.put("phase", fase);
        m.put("pvisible", (int) round((1 - cos(toRadians(e))) / 2 * 100));
        m.put("mup", mn[0]);
        m.put("mu", mn[1]);
        m.put("sup", z[0]);
        m.put("sunder", z[1]);
        return m;
    }

    static Map<String, Object> vijfdaagse(Plaats p, ZonedDateTime nu) {
        Map<String, Object> m = new LinkedHashMap<>();
        StringBuilder tekst = new StringBuilder("De komende dagen in " + p.naam + ": ");
        for (int i = 1; i <= 5; i++) {
            Dag d = p.dagen[i];
            LocalDate dt = nu.toLocalDate().plusDays(i);
            String dag = DAGKORT[dt.getDayOfWeek().ordinal()];
            m.put("dag" + i, dag + " " + dt.getDayOfMonth() + "-" + dt.getMonthValue());
            m.put("weerdag" + i, d.beeld);
            m.put("zonneschijnkans_dag" + i, d.zon + "%");
            m.put("neerslagkans_dag" + i, d.neerslag + "%");
            m.put("neerslaghoeveelheid_dag" + i, f1(d.mm) + " mm");
            m.put("minimumtemperatuur_dag" + i, d.tmin + "\u00b0");
            m.put("maximumtemperatuur_dag" + i, d.tmax + "\u00b0");
            m.put("windrichting_dag" + i, d.windr);
            m.put("windkracht_dag" + i, "" + d.bft);
            tekst.append(dag).append(" ").append(OMSCHRIJVING.get(d.beeld)).append(", ").append(d.tmin).append(" tot ").append(d.tmax).append(i < 5 ? " graden; " : " graden.");
        }
        m.put("verwachtingtekst", tekst.toString());
        return m;
    }

    static Map<String, Object> tekstverwachting(Plaats p, ZonedDateTime nu) {
        Dag d0 = p.dagen[0], d1 = p.dagen[1], d2 = p.dagen[2];
        LocalDate vandaag = nu.toLocalDate();
        StringBuilder termijn = new StringBuilder("Verdere vooruitzichten: ");
        for (int i = 3; i <= 5; i++)
            termijn.append(DAGLANG[vandaag.plusDays(i).getDayOfWeek().ordinal()]).append(" ").append(OMSCHRIJVING.get(p.dagen[i].beeld))
                    .append(", ").append(p.dagen[i].tmin).append(" tot ").append(p.dagen[i].tmax).append(i < 5 ? " graden; " : " graden.");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kop", "Weerbericht voor " + DAGLANG[vandaag.getDayOfWeek().ordinal()] + " " + vandaag.getDayOfMonth() + " " + MAANDEN[vandaag.getMonthValue() - 1]);
        m.put("subkop", "Uitgegeven om " + String.format("%02d:%02d", nu.getHour(), nu.getMinute()) + " voor " + p.naam);
        m.put("samenvatting", "Vandaag " + OMSCHRIJVING.get(d0.beeld) + ", morgen " + OMSCHRIJVING.get(d1.beeld) + ".");
        m.put("een", "Waarschuwingen: " + ("1".equals(p.alarm) ? "code geel voor zware windstoten." : "er zijn geen waarschuwingen."));
        m.put("twee", "Vanmorgen " + OMSCHRIJVING.get(p.uren[3]) + ". Vanmiddag " + OMSCHRIJVING.get(p.uren[4]) + " bij maximaal " + d0.tmax
                + " graden. Vanavond " + OMSCHRIJVING.get(p.uren[6]) + ".");
        m.put("drie", "Komende nacht " + OMSCHRIJVING.get(p.uren[7]) + ", minimaal " + d1.tmin + " graden.");
        m.put("vijf", "Morgenochtend " + OMSCHRIJVING.get(d1.beeld) + ". Morgenmiddag maximaal " + d1.tmax + " graden. Morgenavond wind uit "
                + d1.windr + ", kracht " + d1.bft + ".");
        m.put("zes", "Overmorgen " + OMSCHRIJVING.get(d2.beeld) + " met " + d2.tmin + " tot " + d2.tmax + " graden.");
        m.put("termijn", termijn.toString());
        return m;
    }

    // ---- weather and astronomy ----

    static Plaats dichtstbij(String lat, String lon) {
        double la = 52.1017, lo = 5.1795;
        try { la = Double.parseDouble(lat); lo = Double.parseDouble(lon); } catch (Exception e) { la = 52.1017; lo = 5.1795; }
        Plaats best = plaatsen.get(0);
        double bestAfstand = Double.MAX_VALUE;
        for (Plaats p : plaatsen) {
            double dx = (p.lon - lo) * cos(toRadians(la)), dy = p.lat - la, a = dx * dx + dy * dy;
            if (a < bestAfstand) { bestAfstand = a; best = p; }
        }
        return best;
    }

    static int dagIndex(ZonedDateTime nu, ZonedDateTime t) {
        return (int) max(0, min(5, t.toLocalDate().toEpochDay() - nu.toLocalDate().toEpochDay()));
    }

    // Daily curve between the day's tmin (05:00) and tmax (15:00).
    static double temp(Plaats p, ZonedDateTime t) {
        Dag d = p.dagen[dagIndex(ZonedDateTime.now(AMS), t)];
        double h = t.getHour() + t.getMinute() / 60.0;
        double f = h < 5 ? (1 + cos(PI * (h + 9) / 14)) / 2 : h < 15 ? (1 - cos(PI * (h - 5) / 10)) / 2 : (1 + cos(PI * (h - 15) / 14)) / 2;
        return d.tmin + (d.tmax - d.tmin) * f;
    }

    static int bft(double ms) {
        double[] grens = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
        int b = 0;
        while (b < grens.length && ms >= grens[b]) b++;
        return b;
    }

    static boolean nacht(Plaats p, ZonedDateTime t) {
        return hoogte(zon(jd(t.toEpochSecond())), jd(t.toEpochSecond()), p.lat, p.lon) < -0.833;
    }

    static double jd(long sec) { return sec / 86400.0 + 2440587.5; }

    // Low-precision sun and moon positions (Astronomical Almanac): {ra, dec, ecliptic longitude} in degrees.
    static double[] zon(double jd) {
        double n = jd - 2451545.0, g = toRadians(357.528 + 0.9856003 * n);
        return equatoriaal(280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g), 0, n);
    }

    static double[] maan(double jd) {
        double T = (jd - 2451545.0) / 36525;
        double l = 218.32 + 481267.881 * T + 6.29 * sd(134.9 + 477198.85 * T) - 1.27 * sd(259.2 - 413335.38 * T)
                + 0.66 * sd(235.7 + 890534.23 * T) + 0.21 * sd(269.9 + 954397.70 * T) - 0.19 * sd(357.5 + 35999.05 * T)
                - 0.11 * sd(186.6 + 966404.05 * T);
        double b = 5.13 * sd(93.3 + 483202.03 * T) + 0.28 * sd(228.2 + 960400.87 * T) - 0.28 * sd(318.3 + 6003.18 * T)
                - 0.17 * sd(217.6 - 407332.20 * T);
        return equatoriaal(l, b, jd - 2451545.0);
    }

    static double sd(double graden) { return sin(toRadians(graden)); }

    static double[] equatoriaal(double lam, double beta, double n) {
        double e = toRadians(23.439 - 0.0000004 * n), l = toRadians(lam), b = toRadians(beta);
        double ra = toDegrees(atan2(sin(l) * cos(e) - tan(b) * sin(e), cos(l)));
        double dec = toDegrees(asin(sin(b) * cos(e) + cos(b) * sin(e) * sin(l)));
        return new double[]{ra, dec, lam};
    }

    static double hoogte(double[] radec, double jd, double lat, double lon) {
        double ha = toRadians(280.46061837 + 360.98564736629 * (jd - 2451545.0) + lon - radec[0]);
        double la = toRadians(lat), d = toRadians(radec[1]);
        return toDegrees(asin(sin(la) * sin(d) + cos(la) * cos(d) * cos(ha)));
    }

    // Rise and set ("HH:MM", "-" when none) on the local date, found in 10-minute steps.
    static String[] opOnder(Plaats p, LocalDate datum, boolean isMaan) {
        String[] r = {"-", "-"};
        long start = datum.atStartOfDay(AMS).toEpochSecond();
        double h0 = isMaan ? 0.125 : -0.833, vorige = 0;
        for (int i = 0; i <= 144; i++) {
            long t = start + i * 600L;
            double jd = jd(t), a = hoogte(isMaan ? maan(jd) : zon(jd), jd, p.lat, p.lon) - h0;
            if (i > 0 && (vorige < 0) != (a < 0)) {
                long tk = t - round(600 * a / (a - vorige));
                int idx = a >= 0 ? 0 : 1;
                if (r[idx].equals("-")) {
                    LocalTime lt = Instant.ofEpochSecond(tk).atZone(AMS).toLocalTime();
                    r[idx] = String.format("%02d:%02d", lt.getHour(), lt.getMinute());
                }
            }
            vorige = a;
        }
        return r;
    }

    // ---- plumbing ----

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String deel : raw.split("&")) {
            if (deel.isEmpty()) continue;
            int i = deel.indexOf('=');
            String k = i < 0 ? deel : deel.substring(0, i), v = i < 0 ? "" : deel.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    static String hoofd(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // Minimal JSON writer: maps, lists, strings and numbers; non-ASCII as \\u escapes.
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (Object x : l) b.append(b.length() > 1 ? "," : "").append(json(x));
            b.append(']');
        } else if (o instanceof Number) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
        return b.toString();
    }

    static void stuur(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
