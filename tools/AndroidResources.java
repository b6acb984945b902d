/*
 * main goes through the main AARs first, because each one's res folder and package must be known
 * before the single aapt call. It then unpacks the test-only AARs, runs aapt over the app's res
 * plus every non-empty library res, and writes the Robolectric properties last. unpack uses
 * deleteTree and unzip, so each library folder starts fresh on every run, while class files from
 * all jars are laid over one shared classes folder. mendRes rewrites XML in place, so it has to
 * run before aapt reads the folders.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven at generate-sources (java AndroidResources.java basedir targetDir):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}, puts their
 * classes into target/classes and target/test-classes, mends the AAR res copies that aapt v1
 * rejects, runs Debian's aapt to make R for the app and each library, and writes the properties
 * that Robolectric reads to find the manifest and the resource apk.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I so that android: attributes and framework resources resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's res goes first: aapt gives the first -S folder that defines a resource
        // precedence, so the app overrides same-named library resources.
        List<Path> resDirs = new ArrayList<>(List.of(base.resolve("src/main/res")));
        List<String> packages = new ArrayList<>();
        for (Path aar : aars(target.resolve("aars/main"))) {
            Path dir = unpack(aar, target.resolve("aar"), target.resolve("classes"));
            Path res = dir.resolve("res");
            // A library with no res adds neither a -S folder nor a package, so aapt writes no R
            // for it.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                mendRes(res);
                resDirs.add(res);
                packages.add(packageOf(dir.resolve("AndroidManifest.xml")));
            }
        }
        // The test scope's copy holds the main AARs too: only the others are the tests' own.
        for (Path aar : aars(target.resolve("aars/test"))) {
            // The match is by file name, so a test AAR that is also in aars/main is skipped.
            // Test-only AARs add classes only, and their res never reaches aapt.
            if (!Files.exists(target.resolve("aars/main").resolve(aar.getFileName()))) {
                unpack(aar, target.resolve("aar-test"), target.resolve("test-classes"));
            }
        }

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", "29",
                "-M", manifest.toString(), "-I", FRAMEWORK));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // --extra-packages makes aapt also write an R under each library package, carrying the
        // app's ids. With no library res, the joined list is empty.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", apk.toString()));
        // All output is read before waitFor so that aapt cannot stall on a full pipe. Merged
        // stderr means the failure message shows aapt's errors.
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(aapt.getInputStream().readAllBytes());
        if (aapt.waitFor() != 0) {
            System.err.println("[ERROR] aapt failed:\n" + out);
            System.exit(1);
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The file is written under test-classes so it is on the test classpath. Absolute paths
        // let the tests find the manifest and apk from any working directory.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=com.renvodor\n");
    }

    static List<Path> aars(Path dir) throws IOException {
        // A missing folder gives an empty list, for example when no test AARs were copied.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the order, so the -S order and which jar's class wins (the later unzip
            // replaces the earlier) are the same on every run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips the AAR into its own folder and its jars' classes into classesDir. */
    static Path unpack(Path aar, Path into, Path classesDir) throws IOException {
        // For example, appcompat-1.1.0.aar unpacks into a folder named appcompat-1.1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        // Deleting first keeps files from an earlier copy of the AAR from lingering.
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) jars.addAll(jarsIn(libs));
        for (Path jar : jars) {
            // META-INF is skipped so that manifests and signature files from different jars don't
            // pile up in the shared classes folder.
            unzip(Files.newInputStream(jar), classesDir, n -> !n.startsWith("META-INF/"));
        }
        return dir;
    }

    static List<Path> jarsIn(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList());
        }
    }

    interface NameFilter { boolean take(String name); }

    static void unzip(InputStream in, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!filter.take(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes to a path outside dest and is skipped.
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // The copy reads only the current entry's bytes. REPLACE_EXISTING is needed
                    // because many jars write into the same classes folder.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        // Takes the first package="…" in the raw text, so a manifest without one stops the build
        // with an IOException.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** The rewrites that aapt v1 needs on AAR res built by newer tools. */
    static void mendRes(Path res) throws IOException {
        // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
        Pattern idTag = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        // For example, <attr format="string" name="android:text" loses its format and becomes
        // <attr name="android:text", keeping only the reference to the framework attribute.
        Pattern androidAttrFormat = Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String mended;
            // Only values folders, including qualified ones such as values-v21, get the two tag
            // rewrites.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                mended = idTag.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                mended = androidAttrFormat.matcher(mended).replaceAll("<attr $1");
            } else {
                // In layouts and other non-values XML, "@id/foo" becomes "@+id/foo", so that aapt
                // creates an id it has not seen declared.
                mended = text.replaceAll("\"@id/", "\"@+id/");
            }
            // A file is rewritten only when something changed, so untouched files keep their
            // timestamps.
            if (!mended.equals(text)) Files.writeString(f, mended);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their parent, so every directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
