/*
 * Prepares Android library archives (AARs) for a Maven build. args[0] picks the mode, args[1] is
 * the project base dir, args[2] the target dir, and in main mode args[3] is the platform resource
 * archive passed to aapt with -I. Both modes copy library classes only when a stamp file shows
 * that the AAR list changed. Main mode also extracts each AAR under target/aars, rewrites its res
 * XML, collects the res dirs that hold files and their manifest packages, and ends with a single
 * aapt run.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step for the Maven build (Maven has no AAR support):
 * "main": unpacks the runtime AARs listed in target/aars-main.txt, puts their classes into target/classes,
 * and runs Debian's aapt once over the app's res and theirs, writing R.java files and target/resources.ap_.
 * "test": puts the classes of the test-only AARs (target/aars-test.txt less the main ones) into target/test-classes.
 */
public class AarTool {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[1]);
        Path target = Path.of(args[2]);
        // Both modes read the main list, because test mode subtracts it so classes already on the
        // main classpath are not copied twice.
        List<String> mainAars = read(target.resolve("aars-main.txt"));
        if (args[0].equals("main")) {
            List<Path> resDirs = new ArrayList<>();
            Set<String> packages = new LinkedHashSet<>();
            // fresh is true only when the classes were re-extracted because the AAR list differs
            // from the last run.
            boolean fresh = unpackIfChanged(mainAars, target.resolve("classes"), target.resolve("aars-main.stamp"));
            for (String aar : mainAars) {
                // Each AAR gets its own dir named after its file less .aar, e.g. foo-1.0.aar
                // unpacks to target/aars/foo-1.0.
                Path dir = target.resolve("aars").resolve(new File(aar).getName().replace(".aar", ""));
                // An extracted dir is reused unless the list changed or the dir is missing;
                // rewriteRes runs after each unzip because unzip restores the original files.
                if (fresh || !Files.isDirectory(dir)) {
                    unzip(Path.of(aar), dir);
                    rewriteRes(dir.resolve("res"));
                }
                // Only AARs with at least one resource file add a -S dir and an R package.
                if (hasRes(dir)) {
                    resDirs.add(dir.resolve("res"));
                    packages.add(packageOf(dir.resolve("AndroidManifest.xml")));
                }
            }
            aapt(base, target, args[3], resDirs, packages);
        } else {
            List<String> testAars = new ArrayList<>(read(target.resolve("aars-test.txt")));
            testAars.removeAll(mainAars);
            unpackIfChanged(testAars, target.resolve("test-classes"), target.resolve("aars-test.stamp"));
        }
    }

    /**
     * Splits the trimmed content on the platform path separator and drops empty pieces, so an
     * empty file yields an empty list.
     */
    private static List<String> read(Path file) throws IOException {
        String text = Files.readString(file).trim();
        List<String> list = new ArrayList<>();
        for (String s : text.split(File.pathSeparator)) {
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    /** Extracts classes.jar and libs/*.jar of each AAR into classesDir when the AAR set changed; wipes stale classes first. */
    private static boolean unpackIfChanged(List<String> aars, Path classesDir, Path stamp) throws IOException {
        String list = String.join("\n", aars);
        // The stamp holds the list in order, so reordering counts as a change; deleting the
        // classes dir also forces a re-extract.
        if (Files.exists(stamp) && Files.readString(stamp).equals(list) && Files.isDirectory(classesDir)) return false;
        // The whole dir is wiped so classes of AARs dropped from the list do not linger.
        delete(classesDir);
        Files.createDirectories(classesDir);
        for (String aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                        // The nested jar goes to a temp file because ZipFile opens files, not
                        // streams.
                        Path tmp = Files.createTempFile("aar", ".jar");
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                        }
                        // Later jars overwrite same-named class files written by earlier ones.
                        unzipClasses(tmp, classesDir);
                        Files.delete(tmp);
                    }
                }
            }
        }
        Files.writeString(stamp, list);
        return true;
    }

    private static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                // META-INF entries such as manifests and signatures are not copied.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                write(zip, e, dest.resolve(e.getName()));
            }
        }
    }

    private static void unzip(Path file, Path dest) throws IOException {
        delete(dest);
        try (ZipFile zip = new ZipFile(file.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                if (!e.isDirectory()) write(zip, e, dest.resolve(e.getName()));
            }
        }
    }

    private static void write(ZipFile zip, ZipEntry e, Path out) throws IOException {
        // Parent dirs are created per entry since an archive need not list its directory entries.
        Files.createDirectories(out.getParent());
        try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static boolean hasRes(Path dir) throws IOException {
        Path res = dir.resolve("res");
        if (!Files.isDirectory(res)) return false;
        try (Stream<Path> s = Files.walk(res)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    private static String packageOf(Path manifest) throws IOException {
        // Takes the first package attribute in the manifest text; a manifest without one stops the
        // build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** The aapt2-only constructs in these AARs that aapt v1 rejects, rewritten with the same meaning. */
    private static void rewriteRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String out;
            // Under values dirs, a bare <id name="x"/> becomes an id item and android: attr
            // declarations lose their format attribute whether it comes before or after name, e.g.
            // <attr name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                out = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            } else {
                // Elsewhere, an @id/ reference becomes @+id/, which also declares the id.
                out = text.replace("\"@id/", "\"@+id/");
            }
            if (!out.equals(text)) Files.writeString(f, out, StandardCharsets.UTF_8);
        }
    }

    private static void aapt(Path base, Path target, String frameworkRes, List<Path> resDirs, Set<String> packages)
            throws IOException, InterruptedException {
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -f overwrites outputs, -m writes R.java into package dirs under -J, and
        // --auto-add-overlay lets later -S dirs add resources; the app's res is the first -S dir.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // Gives each library package its own R class, the names joined with ':'.
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log; a non-zero exit fails the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("aapt failed");
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent (a/b sorts after a), so each
            // dir is empty when it is deleted, the root last.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
