// Build step (run by exec-maven-plugin in generate-sources): Maven puts no .aar on a class path and
// Debian's aapt (v1) reads neither aars nor some of their newer resource forms. This program unpacks
// the classes of each aar listed by dependency:build-classpath, rewrites the aars' res/ for aapt v1,
// links the app's and the libraries' resources into target/resources.ap_ with aapt, writes the app's
// R and each library's R (its own R.txt, with the app's ids), and Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarBouw {
    /**
     * Set once by main before any other method runs; schrijfR writes under gen, so gen must be
     * assigned before schrijfR is called.
     */
    static Path target, gen, aarDir;

    public static void main(String[] args) throws Exception {
        // args[0] is the build output directory and args[1] the framework resource file passed to
        // aapt's -I; the project directory is taken as target's parent, so target must sit
        // directly under it.
        target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path basis = target.getParent();
        gen = target.resolve("generated-sources/r");
        aarDir = target.resolve("aar");
        // An aar in the test list but not in the main list counts as test-only: its classes go to
        // test-classes and its resources stay out of the link.
        List<String> hoofd = lijst(target.resolve("aars-main.txt"));
        List<String> alle = lijst(target.resolve("aars-test.txt"));

        List<String> aaptArgs = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", basis.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes));
        Path appRes = aarDir.resolve("app/res");
        // The app's res is wiped and copied afresh on every run, unlike the aars, so edits to
        // src/main/res always reach aapt; the empty macro map means no @macro references are
        // replaced there.
        verwijder(appRes);
        kopieerRes(basis.resolve("src/main/res"), appRes, new HashMap<>());
        aaptArgs.addAll(List.of("-S", appRes.toString()));

        Map<String, Path> rTxts = new LinkedHashMap<>();
        for (String aar : alle) {
            boolean test = !hoofd.contains(aar);
            Path map = aarDir.resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            // The .klaar marker is written only after pakUit returns, so a run that failed midway
            // leaves no marker and the directory is wiped and unpacked again; a cached aar's
            // classes are not copied again.
            if (!Files.exists(map.resolve(".klaar"))) {
                verwijder(map);
                pakUit(aar, map, test ? target.resolve("test-classes") : target.resolve("classes"));
                Files.writeString(map.resolve(".klaar"), aar);
            }
            if (test) continue;
            // Each non-test library's res is added as another -S after the app's, in the order of
            // the test list.
            if (Files.isDirectory(map.resolve("res"))) aaptArgs.addAll(List.of("-S", map.resolve("res").toString()));
            Path manifest = map.resolve("AndroidManifest.xml");
            // An R.txt is kept only when the manifest's package attribute is found; putIfAbsent
            // keeps the first aar for a package, so a later aar with the same package gets no R
            // from this step.
            if (Files.exists(map.resolve("R.txt")) && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) rTxts.putIfAbsent(m.group(1), map.resolve("R.txt"));
            }
        }
        Path assets = basis.resolve("src/main/assets");
        if (Files.isDirectory(assets)) aaptArgs.addAll(List.of("-A", assets.toString()));
        Files.createDirectories(gen);
        // -J makes aapt write the app's own R.java under gen, and --output-text-symbols makes it
        // write target/R.txt, which the next step reads for the final ids.
        aaptArgs.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(aaptArgs).inheritIO().start();
        // A non-zero exit stops the build before any library R or test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        // Each line has the fields type, kind, name and value; "int string app_name 0x7f0b0001"
        // maps "string app_name" to "0x7f0b0001", and the split limit of 4 keeps a styleable's "{
        // ... }" value whole.
        for (String regel : Files.readAllLines(target.resolve("R.txt"))) {
            String[] d = regel.split(" ", 4);
            ids.put(d[1] + " " + d[2], d[3]);
        }
        for (Map.Entry<String, Path> e : rTxts.entrySet()) {
            // The app's own package is skipped because aapt already wrote its R through -J.
            if (!e.getKey().equals("com.callafen.weathernow")) schrijfR(e.getKey(), e.getValue(), ids);
        }

        // The file lands in test-classes, so it is on the test class path and names the app
        // manifest, the linked resources.ap_ and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + basis.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.callafen.weathernow\n");
    }

    static List<String> lijst(Path p) throws IOException {
        // A missing or blank file gives an empty list; otherwise the entries are split on the
        // platform path separator.
        String s = Files.exists(p) ? Files.readString(p).trim() : "";
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static void pakUit(String aar, Path map, Path klassen) throws IOException {
        Files.createDirectories(map);
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry z : Collections.list(zip.entries())) {
                String n = z.getName();
                if (z.isDirectory()) continue;
                // classes.jar and every jar under libs/ are expanded straight into the class
                // directory; besides these, only res/, R.txt and the manifest are kept, in a
                // scratch "ruw" directory.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(z)) { pakJarUit(in, klassen); }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path uit = map.resolve("ruw").resolve(n);
                    Files.createDirectories(uit.getParent());
                    try (InputStream in = zip.getInputStream(z)) { Files.copy(in, uit, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        Path ruw = map.resolve("ruw");
        // R.txt and the manifest move up to the unpack root, where main looks for them.
        for (String n : List.of("R.txt", "AndroidManifest.xml"))
            if (Files.exists(ruw.resolve(n))) Files.move(ruw.resolve(n), map.resolve(n));
        if (Files.isDirectory(ruw.resolve("res"))) {
            // Macros are gathered from every xml file first, since a file may use a macro defined
            // in another; for a name defined twice, the last file walked wins.
            Map<String, String> macros = new HashMap<>();
            try (var s = Files.walk(ruw.resolve("res"))) {
                for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                    if (!f.toString().endsWith(".xml")) continue;
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
            kopieerRes(ruw.resolve("res"), map.resolve("res"), macros);
        }
        // Only the rewritten res remains after the scratch copy is deleted.
        verwijder(ruw);
    }

    static void pakJarUit(InputStream in, Path klassen) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry z; (z = zin.getNextEntry()) != null; ) {
            // Files.copy stops at the end of the current entry, so the loop can go on to the next;
            // directory entries are skipped because each file's parent is created as needed.
            if (z.isDirectory() || z.getName().startsWith("META-INF/") || z.getName().endsWith("module-info.class")) continue;
            Path uit = klassen.resolve(z.getName());
            Files.createDirectories(uit.getParent());
            Files.copy(zin, uit, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Copies a res/ tree, rewriting what aapt v1 does not read.
    static void kopieerRes(Path van, Path naar, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(van)) return;
        Pattern versie = Pattern.compile("-v(\\d+)$");
        try (var s = Files.walk(van)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String map = f.getParent().getFileName().toString();
                Matcher v = versie.matcher(map);
                // Files under a folder whose name ends in -v30 or higher, such as values-v31 or
                // values-night-v31, are dropped; values-v29 is kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                Path uit = naar.resolve(van.relativize(f));
                Files.createDirectories(uit.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, uit, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String t = Files.readString(f);
                // Macro definitions are removed, then each "@macro/name" used as element text or
                // as a quoted attribute value becomes the macro's text.
                t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                for (Map.Entry<String, String> m : macros.entrySet())
                    t = t.replace("@macro/" + m.getKey() + "<", m.getValue() + "<").replace("\"@macro/" + m.getKey() + "\"", "\"" + m.getValue() + "\"");
                // Bare id tags become the item form, and a dimen with a percentage such as "50%"
                // becomes a fraction item.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // format is removed from any attr declaring an android: attribute, whether it
                // stands before or after the name.
                t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1").replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                // Every lStar attribute value and lStar attr declaration is removed.
                t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "").replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                // In layouts every "@id/" becomes "@+id/", so aapt creates an id that is
                // referenced but never declared instead of failing the link.
                if (map.startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
                Files.writeString(uit, t);
            }
        }
    }

    // A library's R from its own R.txt with the app's ids. Styleables are rebuilt from the library's
    // own lists (framework attrs such as android:lStar stay in them, though aapt v1 can't link them),
    // sorted by id as obtainStyledAttributes needs.
    static void schrijfR(String pakket, Path rTxt, Map<String, String> ids) throws IOException {
        // The TreeMap puts the nested classes in alphabetical order of kind; each builder collects
        // one class body.
        Map<String, StringBuilder> soorten = new TreeMap<>();
        List<String> regels = Files.readAllLines(rTxt);
        for (int r = 0; r < regels.size(); r++) {
            String[] d = regels.get(r).split(" ", 4);
            if (d.length < 4) continue;
            StringBuilder soort = soorten.computeIfAbsent(d[1], k -> new StringBuilder());
            if (d[0].equals("int[]")) {
                // lib holds the ids from the library's own R.txt, so "{ 0x7f040001, 0x0101031f }"
                // gives two entries; only android_ attributes take their id from here, while the
                // library's own attributes take the app's ids.
                String[] lib = d[3].replaceAll("[{} ]", "").split(",");
                List<long[]> attrs = new ArrayList<>();
                List<String> namen = new ArrayList<>();
                // The styleable's index lines follow its int[] line and start with "int styleable
                // Name_"; the loop stops at the first line that does not.
                for (int i = r + 1; i < regels.size() && regels.get(i).startsWith("int styleable " + d[2] + "_"); i++) {
                    String[] e = regels.get(i).split(" ");
                    String attr = e[2].substring(d[2].length() + 1);
                    int index = Integer.parseInt(e[3]);
                    String id = attr.startsWith("android_") ? lib[index] : ids.get("attr " + attr);
                    // An attribute with no id in the app, or with id 0, is left out of both the
                    // array and the index constants.
                    if (id == null || Long.decode(id) == 0) continue;
                    attrs.add(new long[]{Long.decode(id), namen.size()});
                    namen.add(e[2]);
                }
                // After sorting, each index constant is its position in the sorted array: with
                // 0x7f040005 at index 0 and 0x0101031f at index 1, the two swap places, giving 0
                // and 1 the other way round.
                attrs.sort(Comparator.comparingLong(a -> a[0]));
                StringBuilder lijst = new StringBuilder();
                for (int i = 0; i < attrs.size(); i++) {
                    lijst.append(i == 0 ? "" : ", ").append(String.format("0x%08x", attrs.get(i)[0]));
                    soort.append("    public static final int ").append(namen.get((int) attrs.get(i)[1])).append(" = ").append(i).append(";\n");
                }
                soort.append("    public static final int[] ").append(d[2]).append(" = { ").append(lijst).append(" };\n");
            } else if (!d[1].equals("styleable") && ids.containsKey(d[1] + " " + d[2])) {
                soort.append("    public static final int ").append(d[2]).append(" = ").append(ids.get(d[1] + " " + d[2])).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pakket + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : soorten.entrySet())
            java.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        java.append("}\n");
        Path uit = gen.resolve(pakket.replace('.', '/')).resolve("R.java");
        Files.createDirectories(uit.getParent());
        Files.writeString(uit, java);
    }

    static void verwijder(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
