// Build step run by maven-antrun-plugin (see pom.xml): makes the AAR dependencies usable by javac,
// aapt and Robolectric.
// 1. Support-era AARs named in args are rewritten to AndroidX with the jetifier.
// 2. Each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes.
// 3. Debian's aapt builds the resource table and R for the app and every AAR package.
// 4. test_config.properties tells Robolectric where the manifest, resources and assets are.
// Arguments: basedir, extra R packages (colon separated), AARs to jetify (comma separated).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build order matters: jars must be in target/classes and R generated before javac runs, and
 * test_config.properties must exist before Robolectric tests start.
 */
public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(base, "target");
        List<String> jetify = Arrays.asList(args[2].split(","));
        File classes = new File(target, "classes");
        File unpacked = new File(target, "aar");
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        StringBuilder packages = new StringBuilder(args[1]);
        File[] aars = new File(target, "aar-dependencies").listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives no fixed order, so sorting keeps the -S overlays and the extra packages
        // in the same order on every run.
        Arrays.sort(aars);
        for (File aar : aars) {
            // Drops ".aar" (4 characters): "foo-1.0.aar" gives "foo-1.0".
            String name = aar.getName().substring(0, aar.getName().length() - 4);
            File dir = new File(unpacked, name);
            // Matched by prefix, so one argument catches every AAR whose file name starts with it,
            // whatever its version.
            if (jetify.stream().anyMatch(name::startsWith)) {
                File out = new File(target, "aar-jetified/" + aar.getName());
                // A jetified copy is reused on later runs; delete target/aar-jetified to make it
                // again.
                if (!out.exists()) {
                    out.getParentFile().mkdirs();
                    // The default jetifier config maps support-library names to their AndroidX
                    // ones.
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                            true, false, false, null).transform2(Set.of(new FileMapping(aar, out)), false, true);
                }
                // From here on the AndroidX copy is unpacked instead of the original.
                aar = out;
            }
            unzip(aar, dir);
            File jar = new File(dir, "classes.jar");
            if (jar.exists()) {
                unzip(jar, classes);
            }
            // listFiles gives null when the AAR has no libs folder.
            File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            for (File lib : libs == null ? new File[0] : libs) {
                unzip(lib, classes);
            }
            File res = new File(dir, "res");
            String[] resDirs = res.list();
            // AARs with a missing or empty res folder add no -S to the aapt command.
            if (resDirs != null && resDirs.length > 0) {
                command.add("-S");
                command.add(res.getPath());
            }
            String manifest = new String(Files.readAllBytes(new File(dir, "AndroidManifest.xml").toPath()), "UTF-8");
            // A plain regex, so the first package="..." in the manifest counts; a manifest without
            // one adds no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                // Each name becomes another R class through --extra-packages, which takes
                // colon-separated names.
                packages.append(':').append(m.group(1));
            }
        }
        File r = new File(target, "generated-sources/r");
        r.mkdirs();
        File assets = new File(base, "src/main/assets");
        // Added after the loop, so the app's own -S comes first and the AAR folders follow in
        // sorted order.
        command.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", r.getPath(), "-F", new File(target, "resources.ap_").getPath(),
                "--extra-packages", packages.toString()));
        if (assets.isDirectory()) {
            command.addAll(Arrays.asList("-A", assets.getPath()));
        }
        // inheritIO sends aapt's output to the build log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        // Under test-classes it is on the test classpath as
        // com/android/tools/test_config.properties, where Robolectric looks for it.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String text = "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                + "android_resource_apk=" + new File(target, "resources.ap_").getAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.getAbsolutePath() + "\n"
                + "android_custom_package=com.elnoren.mobile\n";
        Files.write(config.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Writes every file entry of zip under into, replacing files already there. Directory entries
     * are skipped, and so is META-INF, so the jars' manifests and signatures never reach
     * target/classes.
     */
    private static void unzip(File zip, File into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(into, e.getName());
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream o = new FileOutputStream(out)) {
                    in.transferTo(o);
                }
            }
        }
    }
}
