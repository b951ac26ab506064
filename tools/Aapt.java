// Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that
// maven-dependency-plugin copied to <build>/aars, puts their classes on the class path,
// runs Debian's aapt to make R and the resource APK, and writes Robolectric's config.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs once per build with the build directory as its only argument; the AAR unpacking must finish
 * before aapt runs, because aapt reads the res folders that the unpacking creates.
 */
public class Aapt {
    public static void main(String[] args) throws Exception {
        Path build = Paths.get(args[0]);
        // With several -S folders, aapt gives priority to the first match, so the app's own res
        // wins over any library resource added later. The --auto-add-overlay flag lets the library
        // folders add resources that the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String scope : new String[] {"compile", "runtime", "test"}) {
            // listFiles gives null when the folder for a scope does not exist, and that scope is
            // then skipped.
            File[] aars = build.resolve("aars").resolve(scope).toFile().listFiles();
            if (aars == null) continue;
            // Sorting fixes the -S order across runs, and so decides which library wins when two
            // libraries define the same resource.
            Arrays.sort(aars);
            Path classes = build.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (File aar : aars) {
                // Each AAR gets its own folder, named after the AAR without its extension; for
                // example, foo-1.0.aar is unpacked into aar/foo-1.0.
                Path dir = build.resolve("aar").resolve(aar.getName().replace(".aar", ""));
                unzip(aar.toPath(), dir);
                for (Path jar : jars(dir)) unzip(jar, classes);
                Path res = dir.resolve("res"), rTxt = dir.resolve("R.txt");
                if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                    cmd.add("-S");
                    cmd.add(res.toString());
                }
                // Only a library with a non-empty R.txt gets its own R class, generated through
                // --extra-packages. Its package name comes from the manifest, and a manifest
                // without one is skipped.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        Path apk = build.resolve("resources.ap_"), gen = build.resolve("generated-sources/r");
        Files.createDirectories(gen);
        cmd.addAll(List.of("-A", "src/main/assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.toString(), "-J", gen.toString(), "--extra-packages", String.join(":", packages)));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        // A failed aapt run ends the build with aapt's exit code, before the test config is
        // written.
        if (rc != 0) System.exit(rc);
        // the app keeps its own Manifest.java (the permission aapt would write again)
        Files.deleteIfExists(gen.resolve("com/veltetra/trackdaydirectory/Manifest.java"));
        // Robolectric reads this file from the test class path to find the manifest, the resource
        // APK and the package of R.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\nandroid_custom_package=com.veltetra.trackdaydirectory\n");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
            s.forEach(jars::add);
        }
        return jars;
    }

    static void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = target.resolve(e.getName()).normalize();
                // Any entry whose normalized path falls outside the target, such as ../x, is
                // skipped. Directory entries are skipped too, because createDirectories makes each
                // file's parents. REPLACE_EXISTING lets a rerun overwrite earlier output, and when
                // two jars hold the same file, the later jar wins.
                if (!out.startsWith(target) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
