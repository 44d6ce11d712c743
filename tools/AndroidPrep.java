/*
 * Turns the app's resources and AAR dependencies into what Robolectric's binary-resource mode
 * reads: extracted classes, a merged text manifest, a linked resource apk and compiled library R
 * classes. main runs the steps in a fixed order, since each consumes an earlier one's output:
 * extractAar fills the aar tree that processManifest and the aapt call read, and the R.txt that
 * aapt writes is where generateR takes its ids from. Static fields carry state between the
 * helpers: main sets opt and out first, readAarList fills aarNames for extractAar, and generateR
 * advances syntheticNext and appends to unlinked for main to report. Stamp files and content
 * comparison let repeated runs skip re-extracting unchanged AARs and recompiling unchanged R
 * classes.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build-time Android preparation for a plain Maven build (no Gradle, no Android SDK).
 * Run by exec-maven-plugin as `java tools/AndroidPrep.java --key value ...` (JDK 17 single-file launch).
 *
 *  1. AARs (listed by maven-dependency-plugin's `list` goal): classes.jar + libs/*.jar are unzipped into target/classes
 *     (compile/runtime AARs) or target/test-classes (test-only AARs); res/, R.txt, AndroidManifest.xml are
 *     kept under target/android/aar/NAME. aapt2-only syntax (<id name=.../>) is rewritten for aapt v1 and
 *     <attr name="android:..."/> children of <declare-styleable> are dropped (styleables have no runtime
 *     table entry; step 5 rebuilds them from the AAR's R.txt, which carries the framework attr ids).
 *  2. The app manifest is processed (tools:node="remove" elements and tools:* attributes dropped,
 *     ${applicationId} replaced, package/uses-sdk added when missing, the AARs' activities/services/
 *     receivers/providers copied in) -> target/android/AndroidManifest.xml.
 *  3. The committed app R.java is parsed; a values/public.xml pinning those of its ids that have a resource is generated
 *     (unless src/main/res/values/public.xml exists) into a copy of the app res.
 *  4. Debian's aapt (v1) links app res + all AAR res against a framework resources.arsc into
 *     target/android/resources.ap_ and writes the merged R.txt. The ids of the app's resources are
 *     verified against R.java (build fails on mismatch).
 *  5. One R class per AAR package (fields from the AAR's R.txt, ids from the merged R.txt, styleables
 *     re-sorted by final id) is generated and compiled straight into target/classes (or test-classes).
 *  6. target/test-classes/com/android/tools/test_config.properties tells Robolectric (binary resources)
 *     where the manifest and resource apk are.
 */
public class AndroidPrep {
  /**
   * Option values keyed by name without the leading dashes; req reads the mandatory ones, while
   * processManifest reads min-sdk and target-sdk from here directly.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * Work directory under which extractAar, processManifest and frameworkApk resolve their paths;
   * main assigns it before calling any of them.
   */
  static Path out;
  static boolean verbose;

  /**
   * Needs out, classes, test-classes, aar-list, manifest, res, r-java and framework, and fails
   * through req at the first missing one it reaches; aapt, assets, package, min-sdk, target-sdk,
   * verbose and merge-library-manifests are optional.
   */
  public static void main(String[] args) throws Exception {
    // Arguments are read strictly as pairs: an odd count makes args[i + 1] throw, a key given
    // twice keeps the later value, and a key without leading dashes is stored as is.
    for (int i = 0; i < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    long t0 = System.currentTimeMillis();
    verbose = Boolean.parseBoolean(opt.getOrDefault("verbose", "false"));
    out = Paths.get(req("out"));
    Files.createDirectories(out);
    Path classes = Paths.get(req("classes")), testClasses = Paths.get(req("test-classes"));
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    // ---- 1. AARs (listed by `dependency:list -DincludeTypes=aar -DoutputAbsoluteArtifactFilename=true`)
    Map<Path, Boolean> aarFiles = readAarList(Paths.get(req("aar-list"))); // file -> main (not test-only)
    // readAarList returns a TreeMap, so the same set always yields the same text in path order,
    // e.g. two lines "/m2/a.aar main" and "/m2/b.aar test"; moving one AAR between main and test
    // scope also changes it.
    String fingerprint = aarFiles.entrySet().stream().map(e -> e.getKey() + (e.getValue() ? " main" : " test")).collect(Collectors.joining("\n"));
    Path fpFile = out.resolve("aar-set.txt");
    // On a first run, or when the set or any scope differs, both class directories and the
    // extracted AAR tree are wiped; that also deletes every stamp, so extractAar unpacks
    // everything again.
    if (!Files.exists(fpFile) || !Files.readString(fpFile).equals(fingerprint)) {
      // dependency set changed: drop everything extracted before (stale classes of old versions)
      if (Files.exists(fpFile)) System.out.println("[android-prep] AAR set changed: re-extracting into " + classes + " and " + testClasses);
      deleteTree(classes); deleteTree(testClasses); deleteTree(out.resolve("aar"));
      Files.createDirectories(classes); Files.createDirectories(testClasses);
    }
    List<Aar> aars = new ArrayList<>();
    for (var e : aarFiles.entrySet()) aars.add(extractAar(e.getKey(), e.getValue() ? classes : testClasses, e.getValue()));
    // Written only after all extractions return, so if a changed set fails midway the old
    // fingerprint stays and the next run wipes and re-extracts again.
    Files.writeString(fpFile, fingerprint);
    long mainCount = aarFiles.values().stream().filter(b -> b).count();

    // ---- 2. manifest
    String pkg = opt.get("package");
    String manifestText = Files.readString(Paths.get(req("manifest")));
    // With merge-library-manifests set to false, processManifest gets an empty list and no AAR
    // component is copied into the app manifest.
    manifestText = processManifest(manifestText, pkg, Boolean.parseBoolean(opt.getOrDefault("merge-library-manifests", "true")) ? aars : List.of());
    // The package is read back from the processed text rather than taken from --package, because
    // processManifest keeps an existing package attribute and only adds --package when the
    // manifest has none.
    Matcher pm = Pattern.compile("<manifest[^>]*\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(manifestText);
    if (!pm.find()) throw new IllegalStateException("no package in manifest; pass --package");
    pkg = pm.group(1);
    Path manifest = out.resolve("AndroidManifest.xml");
    // writeIfChanged leaves an equal file untouched, so the manifest's modification time moves
    // only when its content does.
    writeIfChanged(manifest, manifestText);

    // ---- 3. committed R.java -> public.xml
    Path appRes = Paths.get(req("res"));
    // Keys have the form type/field, e.g. string/app_name, the same form appResourceNames
    // produces, so the retainAll below is a plain key intersection.
    Map<String, Integer> appIds = parseRJava(Paths.get(req("r-java")));
    // pin only the R.java entries that have a resource; the others stay unused fields
    appIds.keySet().retainAll(appResourceNames(appRes).keySet());
    Path appResCopy = out.resolve("app-res");
    // The copy is rebuilt each run, so a resource deleted from the app's res directory does not
    // linger in what aapt links.
    deleteTree(appResCopy);
    copyTree(appRes, appResCopy);
    // A hand-written public.xml takes precedence: nothing is generated, and the id check after
    // aapt then compares against whatever that file pins.
    if (!Files.exists(appRes.resolve("values/public.xml"))) {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java by tools/AndroidPrep.java -->\n<resources>\n");
      Map<String, String> resNames = appResourceNames(appRes);
      // The TreeMap sorts entries by key, so the same R.java always gives byte-identical output.
      for (var e : new TreeMap<>(appIds).entrySet()) {
        String[] tn = e.getKey().split("/");
        // R.java field names carry underscores where resource names have dots, so the real name is
        // looked up; e.g. key style/Theme_App gives Theme.App, the name aapt expects in
        // public.xml.
        String realName = resNames.getOrDefault(e.getKey(), tn[1]);
        // Ids print as eight hex digits, e.g. 2131034112 becomes id="0x7f050000".
        sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", tn[0], realName, e.getValue()));
      }
      sb.append("</resources>\n");
      Files.createDirectories(appResCopy.resolve("values"));
      Files.writeString(appResCopy.resolve("values/public.xml"), sb.toString());
    }

    // ---- 4. aapt
    Path framework = frameworkApk();
    Path apk = out.resolve("resources.ap_");
    Path symbolsDir = out.resolve("aapt-symbols");
    deleteTree(symbolsDir);
    Files.createDirectories(symbolsDir.resolve("gen"));
    // --auto-add-overlay lets the later -S directories add resources absent from the first;
    // --output-text-symbols writes the R.txt parsed below into symbolsDir, and -I links against
    // the framework apk built or chosen by frameworkApk.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", framework.toString(), "-F", apk.toString(),
        "-J", symbolsDir.resolve("gen").toString(), "--output-text-symbols", symbolsDir.toString()));
    // The app's res goes first, ahead of every AAR res directory; with several -S directories aapt
    // v1 gives precedence to the leftmost match, so app resources override library ones of the
    // same name.
    cmd.add("-S"); cmd.add(appResCopy.toString());
    for (Aar a : aars) if (a.resDir != null) { cmd.add("-S"); cmd.add(a.resDir.toString()); }
    Path assets = opt.containsKey("assets") ? Paths.get(opt.get("assets")) : null;
    // A missing or non-directory assets path is silently skipped rather than passed to aapt.
    if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (verbose) System.out.println("[android-prep] " + String.join(" ", cmd));
    Process p;
    try {
      // Standard error is merged into standard output, so the single read below sees every message
      // and aapt cannot stall on a full, unread error pipe.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException ex) {
      throw new IllegalStateException("cannot run '" + cmd.get(0) + "': install Debian's aapt (apt-get install -y aapt)", ex);
    }
    String aaptOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // Only the verbose echo is filtered; on a non-zero exit the unfiltered output is put into the
    // exception.
    String filtered = aaptOut.lines().filter(l -> !l.isBlank() && !l.contains("ResourceType W") && !l.contains("Platform AndroidManifest.xml not found")).collect(Collectors.joining("\n"));
    if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "):\n" + aaptOut);
    if (verbose && !filtered.isEmpty()) System.out.println(filtered);
    // The merged R.txt holds the final ids of every linked resource, app and libraries alike; it
    // feeds both the check below and generateR.
    Symbols merged = Symbols.parse(symbolsDir.resolve("R.txt"));

    // verify the app's ids
    List<String> errors = new ArrayList<>();
    // Every pinned id that differs or that aapt did not assign is collected before failing, e.g.
    // "string/app_name: R.java has 0x7f0a0001, aapt assigned 0x7f0a0002", so one run reports all
    // mismatches.
    for (var e : appIds.entrySet()) {
      Integer got = merged.ids.get(e.getKey());
      if (!Objects.equals(got, e.getValue()))
        errors.add(String.format("%s: R.java has 0x%08x, aapt assigned %s", e.getKey(), e.getValue(), got == null ? "nothing" : String.format("0x%08x", got)));
    }
    if (!errors.isEmpty()) throw new IllegalStateException("resource ids differ from committed R.java:\n  " + String.join("\n  ", errors));
    // Styleables are skipped because parseRJava never records styleable entries, so they would
    // always be reported.
    for (String k : appResourceNames(appRes).keySet())
      if (!appIds.containsKey(k) && !k.startsWith("styleable/"))
        System.out.println("[android-prep] WARNING: app resource " + k + " is not in R.java (it got an unpinned id; add it to R.java to use it from code)");

    // ---- 5. library R classes
    Map<String, List<Aar>> byPkg = new TreeMap<>();
    // AARs without an R.txt or package are skipped, as is any whose package equals the app's;
    // several AARs sharing one package are merged into a single R class, and the TreeMap keeps
    // packages sorted.
    for (Aar a : aars) if (a.rTxt != null && a.pkg != null && !a.pkg.equals(pkg)) byPkg.computeIfAbsent(a.pkg, k -> new ArrayList<>()).add(a);
    Path rSrcMain = out.resolve("r-src/main"), rSrcTest = out.resolve("r-src/test");
    deleteTree(out.resolve("r-src"));
    List<Path> mainSrc = new ArrayList<>(), testSrc = new ArrayList<>();
    for (var e : byPkg.entrySet()) {
      String lp = e.getKey();
      // A package's R class goes to the main classes if any of its AARs is a main dependency; it
      // is compiled into test classes only when all are test-only.
      boolean main = e.getValue().stream().anyMatch(a -> a.main);
      String src = generateR(lp, e.getValue(), merged);
      Path f = (main ? rSrcMain : rSrcTest).resolve(lp.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, src);
      (main ? mainSrc : testSrc).add(f);
    }
    // unlinked is filled by generateR above, so this report must follow the generation loop.
    if (!unlinked.isEmpty())
      System.out.println("[android-prep] " + unlinked.size() + " library R fields name resources that no linked AAR defines (stale transitive R.txt entries); they got unique placeholder ids" + (verbose ? ": " + unlinked : ""));
    // Main and test R sources are compiled into the class directories their AARs' classes were
    // extracted to.
    compileIfChanged(mainSrc, classes, "main");
    compileIfChanged(testSrc, testClasses, "test");

    // ---- 6. Robolectric build-system config
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // Paths are made absolute so Robolectric finds the manifest and apk whatever its working
    // directory.
    String cfgText = "# generated by tools/AndroidPrep.java\n"
        + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + pkg + "\n";
    writeIfChanged(cfg, cfgText);
    System.out.printf("[android-prep] %d AARs (%d main), %d library R classes, %d merged symbols, %s in %d ms%n",
        aars.size(), mainCount, byPkg.size(), merged.ids.size(), apk, System.currentTimeMillis() - t0);
  }

  // ------------------------------------------------------------------ AARs
  static class Aar {
    /**
     * name is the extraction directory under out/aar; resDir, rTxt and pkg stay null when the AAR
     * has no usable resources, an empty or missing R.txt, or no manifest package.
     */
    String name; boolean main; Path resDir; Path rTxt; String pkg;
  }

  /**
   * Parses dependency:list output into AAR path to main-scope flag, e.g.
   * "androidx.core:core:aar:1.13.1:compile:/m2/core.aar" splits into six fields, p[4] is a known
   * scope, so scope index is 4 and the path is p[5]; lines with fewer than six fields or a type
   * other than aar are ignored.
   */
  static Map<Path, Boolean> readAarList(Path list) throws IOException {
    Map<Path, Boolean> m = new TreeMap<>();
    Set<String> scopes = Set.of("compile", "runtime", "provided", "system", "test");
    for (String line : Files.readAllLines(list)) {
      // Strips a trailing " -- ..." annotation so it does not end up in the path.
      line = line.trim().replaceFirst("\\s+--.*$", "");
      String[] p = line.split(":");
      if (p.length < 6 || !p[2].equals("aar")) continue;
      // With a classifier, as in g:a:aar:cls:1.0:test:/p.aar, p[4] is the version and not a scope,
      // so the scope index becomes 5.
      int si = scopes.contains(p[4]) ? 4 : 5; // g:a:aar[:classifier]:version:scope:path
      // Rejoining the remaining fields with ':' keeps a path that itself contains colons, such as
      // a Windows drive letter, intact.
      String path = String.join(":", Arrays.copyOfRange(p, si + 1, p.length));
      Path f = Paths.get(path);
      m.put(f, !p[si].equals("test"));
      // Filled as a side output for extractAar; e.g. androidx.core:core at 1.13.1 becomes
      // androidx.core_core-1.13.1.
      aarNames.put(f, p[0] + "_" + p[1] + "-" + p[si - 1]); // group_artifact-version: unique directory name
    }
    return m;
  }

  static Map<Path, String> aarNames = new HashMap<>();

  /**
   * Extracts one AAR incrementally: classes and resources are tracked by separate stamps, so
   * either half is redone alone when its stamp is missing, then resDir, rTxt and pkg are read from
   * the extracted tree.
   */
  static Aar extractAar(Path file, Path classesDest, boolean main) throws Exception {
    Aar a = new Aar();
    // An AAR not listed by readAarList falls back to its file name without the .aar suffix.
    a.name = aarNames.getOrDefault(file, file.getFileName().toString().replaceFirst("\\.aar$", ""));
    a.main = main;
    Path dir = out.resolve("aar").resolve(a.name);
    // The stamp name includes the scope and file size, so a changed scope or a different-sized AAR
    // at the same path forces the resource part to be re-extracted.
    Path stamp = dir.resolve(".extracted-" + (main ? "main" : "test") + "-" + Files.size(file));
    // This stamp lives inside the class directory, so wiping that directory in main also forces
    // the classes to be extracted again.
    Path classesStamp = classesDest.resolve("META-INF/aar-stamps/" + a.name);
    boolean haveRes = Files.exists(stamp), haveClasses = Files.exists(classesStamp);
    if (!haveRes) { deleteTree(dir); Files.createDirectories(dir); }
    if (!haveRes || !haveClasses) {
      try (ZipFile zf = new ZipFile(file.toFile())) {
        for (ZipEntry e : Collections.list(zf.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // classes.jar and every jar under libs/ are unpacked straight into the class directory;
          // when only the resource stamp is missing, this branch is skipped.
          if (!haveClasses && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
            try (InputStream in = zf.getInputStream(e)) { unzipJar(in, classesDest); }
          } else if (!haveRes && (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
            Path t = dir.resolve(n);
            Files.createDirectories(t.getParent());
            byte[] data = zf.getInputStream(e).readAllBytes();
            // Only values XML files are rewritten by fixValuesXml; layouts, drawables and other
            // resource files are copied byte for byte.
            if (n.startsWith("res/values") && n.endsWith(".xml")) data = fixValuesXml(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            Files.write(t, data);
          }
        }
      }
      // Both stamps are written only after the whole zip was read, so an interrupted extraction is
      // redone on the next run.
      if (!haveClasses) { Files.createDirectories(classesStamp.getParent()); Files.writeString(classesStamp, file.toString()); }
      if (!haveRes) Files.writeString(stamp, "");
    }
    Path res = dir.resolve("res");
    // An AAR whose res tree holds no real resource (see hasResourceFiles) is not passed to aapt as
    // an -S directory.
    if (Files.isDirectory(res) && hasResourceFiles(res)) a.resDir = res;
    if (Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) a.rTxt = dir.resolve("R.txt");
    if (Files.exists(dir.resolve("AndroidManifest.xml"))) {
      // The first package attribute in the manifest text is taken, without XML parsing.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
      if (m.find()) a.pkg = m.group(1);
    }
    return a;
  }

  /**
   * True when some file under res counts as a resource: any file that is not an XML inside a
   * values* directory counts, a values XML counts only if it contains "name=", and a file that
   * cannot be read counts too; e.g. a lone values/values.xml holding only <resources/> gives
   * false.
   */
  static boolean hasResourceFiles(Path res) throws IOException {
    try (var st = Files.walk(res)) {
      return st.filter(Files::isRegularFile).anyMatch(f -> {
        try {
          if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) return true;
          return Files.readString(f).contains("name=");
        } catch (IOException ex) { return true; }
      });
    }
  }

  static void unzipJar(InputStream in, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      // Directories, the jar manifest, module-info classes and signature files are not copied.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
      Path t = dest.resolve(n).normalize();
      // An entry whose normalized target falls outside dest, such as one named "../x.class", is
      // skipped.
      if (!t.startsWith(dest)) continue;
      Files.createDirectories(t.getParent());
      // Later entries overwrite existing files, so when two jars carry the same class the last one
      // unpacked wins.
      Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** aapt2-only syntax -> aapt v1. */
  static String fixValuesXml(String s) {
    // Both the self-closing and the empty-body forms are rewritten, e.g. <id name="tag"/> becomes
    // <item type="id" name="tag"/>.
    s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
    // framework attrs referenced by declare-styleable: not needed in the linked table (see class comment)
    s = s.replaceAll("<attr\\s+name=\"android:[^\"]+\"\\s*/>", "");
    // Whole overlayable and macro blocks are dropped; the reluctant match removes each block
    // separately instead of everything from the first opening to the last closing tag.
    s = s.replaceAll("(?s)<overlayable\\b.*?</overlayable>", "");
    s = s.replaceAll("(?s)<macro\\b.*?</macro>", "");
    return s;
  }

  // ------------------------------------------------------------------ manifest
  static final String TOOLS = "http://schemas.android.com/tools", ANDROID = "http://schemas.android.com/apk/res/android";
  /**
   * Element names of the components that processManifest collects from the app and copies from the
   * AARs.
   */
  static final Set<String> COMPONENTS = Set.of("activity", "activity-alias", "service", "receiver", "provider");

  /** A small subset of AGP's manifest merger, enough for Robolectric (which reads this text manifest):
   *  drops tools:node="remove" elements and tools:* attributes, replaces ${applicationId}, adds package /
   *  uses-sdk when missing, and copies the components (activity, service, receiver, provider) declared
   *  by the AARs' manifests - e.g. ui-test-manifest's ComponentActivity that createComposeRule() launches -
   *  unless the app declares or tools:node="remove"s the same name. (Robolectric does not instantiate
   *  manifest providers, so androidx.startup initializers never run under it anyway.) */
  static String processManifest(String m, String pkg, List<Aar> libs) throws Exception {
    var dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for the getAttributeNS lookups with TOOLS and ANDROID below;
    // without it those calls find no attributes.
    dbf.setNamespaceAware(true);
    org.w3c.dom.Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(m.getBytes(StandardCharsets.UTF_8)));
    org.w3c.dom.Element root = doc.getDocumentElement();
    if (pkg != null && !root.hasAttribute("package")) root.setAttribute("package", pkg);
    // DOM returns an empty string for a missing attribute, so without --package p is empty and
    // main then fails on the missing package.
    String p = root.getAttribute("package");
    Set<String> declared = new HashSet<>(), removed = new HashSet<>();
    org.w3c.dom.Element app = null;
    // If several application elements exist, the last one is used.
    for (org.w3c.dom.Node c = root.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof org.w3c.dom.Element ce && ce.getTagName().equals("application")) app = ce;
    if (app != null)
      for (org.w3c.dom.Node c = app.getFirstChild(); c != null; c = c.getNextSibling())
        if (c instanceof org.w3c.dom.Element ce && COMPONENTS.contains(ce.getTagName())) {
          String n = fqcn(ce.getAttributeNS(ANDROID, "name"), p);
          ("remove".equals(ce.getAttributeNS(TOOLS, "node")) ? removed : declared).add(n);
        }
    // Runs only after the names were collected, because it deletes the tools:node="remove"
    // elements and tools attributes the scan above reads.
    cleanTools(root, p);
    if (app != null) {
      for (Aar a : libs) {
        // Reads the manifest extracted by extractAar, so main must extract the AARs before
        // processing the manifest.
        Path lm = out.resolve("aar").resolve(a.name).resolve("AndroidManifest.xml");
        if (!Files.exists(lm)) continue;
        org.w3c.dom.Document ld = dbf.newDocumentBuilder().parse(lm.toFile());
        for (org.w3c.dom.Node la = ld.getDocumentElement().getFirstChild(); la != null; la = la.getNextSibling()) {
          if (!(la instanceof org.w3c.dom.Element lae) || !lae.getTagName().equals("application")) continue;
          for (org.w3c.dom.Node c = lae.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof org.w3c.dom.Element ce) || !COMPONENTS.contains(ce.getTagName())) continue;
            // Short names in a library manifest resolve against that library's package, not the
            // app's; e.g. ".Foo" in androidx.activity gives androidx.activity.Foo.
            String n = fqcn(ce.getAttributeNS(ANDROID, "name"), a.pkg);
            if (declared.contains(n) || removed.contains(n)) continue;
            // Recording the name means a component declared by several AARs is copied once, from
            // the first AAR in list order, which follows AAR path order.
            declared.add(n);
            org.w3c.dom.Element copy = (org.w3c.dom.Element) doc.importNode(ce, true);
            // The fully qualified name is written back so the short form is not later resolved
            // against the app's package.
            copy.setAttributeNS(ANDROID, "android:name", n);
            // Uses the app's package, so ${applicationId} in a library provider's authority
            // becomes the app's package.
            cleanTools(copy, p);
            app.appendChild(doc.createComment(" from " + a.name + " "));
            app.appendChild(copy);
          }
        }
      }
    }
    // getElementsByTagName searches the whole tree; uses-sdk is added only when --min-sdk is
    // given, with the target defaulting to the min value.
    if (root.getElementsByTagName("uses-sdk").getLength() == 0 && opt.containsKey("min-sdk")) {
      org.w3c.dom.Element u = doc.createElement("uses-sdk");
      u.setAttributeNS(ANDROID, "android:minSdkVersion", opt.get("min-sdk"));
      u.setAttributeNS(ANDROID, "android:targetSdkVersion", opt.getOrDefault("target-sdk", opt.get("min-sdk")));
      root.insertBefore(u, root.getFirstChild());
    }
    var tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(sw));
    return sw.toString();
  }

  /**
   * Resolves a component name, e.g. with pkg a.b: ".Main" and "Main" both give a.b.Main, while
   * "x.Y" stays unchanged.
   */
  static String fqcn(String name, String pkg) {
    if (name.startsWith(".")) return pkg + name;
    if (!name.contains(".")) return pkg + "." + name;
    return name;
  }

  static void cleanTools(org.w3c.dom.Element top, String pkg) {
    // Walks the subtree depth-first with an explicit stack; children are pushed only after their
    // parent was handled, so a removed element's subtree is never visited.
    Deque<org.w3c.dom.Element> todo = new ArrayDeque<>(List.of(top));
    while (!todo.isEmpty()) {
      org.w3c.dom.Element e = todo.pop();
      if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) { e.getParentNode().removeChild(e); continue; }
      var attrs = e.getAttributes();
      // Iterates backwards because removing an attribute shifts the indices of those after it.
      for (int i = attrs.getLength() - 1; i >= 0; i--) {
        org.w3c.dom.Node a = attrs.item(i);
        // Besides tools-namespace attributes, any xmlns prefix bound to the tools namespace is
        // removed too.
        if (TOOLS.equals(a.getNamespaceURI()) || (a.getNodeName().startsWith("xmlns:") && TOOLS.equals(a.getNodeValue()))) attrs.removeNamedItem(a.getNodeName());
        else if (a.getNodeValue().contains("${applicationId}")) a.setNodeValue(a.getNodeValue().replace("${applicationId}", pkg));
      }
      for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof org.w3c.dom.Element ce) todo.push(ce);
    }
  }

  // ------------------------------------------------------------------ R.java / symbols
  /** type/fieldName -> id of `public static (final) int` fields of the committed R.java. */
  static Map<String, Integer> parseRJava(Path rJava) throws IOException {
    Map<String, Integer> ids = new HashMap<>();
    // Comments are stripped first so commented-out fields are not picked up.
    String s = Files.readString(rJava).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
    Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(s);
    Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    List<int[]> spans = new ArrayList<>();
    List<String> types = new ArrayList<>();
    // For each class header the matching closing brace is found by counting depth; the outer R
    // span covers the nested classes, which is why R itself is skipped below.
    while (cls.find()) {
      int depth = 0, i = cls.end() - 1;
      for (; i < s.length(); i++) { char c = s.charAt(i); if (c == '{') depth++; else if (c == '}' && --depth == 0) break; }
      spans.add(new int[] {cls.end(), i});
      types.add(cls.group(1));
    }
    for (int k = 0; k < spans.size(); k++) {
      String type = types.get(k);
      // Styleable fields are int arrays and indices, not resource ids, so they are not pinned;
      // e.g. "int app_name = 0x7f0a0000;" inside class string yields string/app_name.
      if (type.equals("R") || type.equals("styleable")) continue;
      Matcher f = field.matcher(s.substring(spans.get(k)[0], spans.get(k)[1]));
      while (f.find()) ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)).intValue());
    }
    return ids;
  }

  /** type/fieldName -> real resource name (with dots) of the app's own resources. */
  static Map<String, String> appResourceNames(Path res) throws IOException {
    Map<String, String> names = new TreeMap<>();
    if (!Files.isDirectory(res)) return names;
    try (var dirs = Files.list(res)) {
      for (Path d : dirs.collect(Collectors.toList())) {
        // The type comes from the directory name before the first dash, e.g. drawable-hdpi gives
        // drawable and values-night gives values, so qualified variants collapse into one key.
        String type = d.getFileName().toString().split("-")[0];
        try (var files = Files.list(d)) {
          for (Path f : files.collect(Collectors.toList())) {
            String fn = f.getFileName().toString();
            if (type.equals("values")) {
              if (fn.equals("public.xml")) continue;
              String x = Files.readString(f).replaceAll("(?s)<!--.*?-->", "");
              // Matches opening tags only; the name attribute is then looked up inside each tag's
              // attribute text.
              Matcher m = Pattern.compile("<(string|color|dimen|style|bool|integer|drawable|plurals|string-array|integer-array|array|attr|declare-styleable|fraction|item)\\b([^>]*)>").matcher(x);
              while (m.find()) {
                Matcher nm = Pattern.compile("\\bname=\"([^\"]+)\"").matcher(m.group(2));
                if (!nm.find()) continue;
                String t = m.group(1);
                if (t.equals("item")) {
                  Matcher tm = Pattern.compile("\\btype=\"([^\"]+)\"").matcher(m.group(2));
                  if (!tm.find()) continue; // <item> inside a style / plurals
                  t = tm.group(1);
                }
                // string-array and integer-array map to array, and declare-styleable to styleable,
                // matching R's class names.
                if (t.endsWith("-array")) t = "array";
                if (t.equals("declare-styleable")) t = "styleable";
                // android: attrs belong to the framework and get no app id.
                if (t.equals("attr") && nm.group(1).startsWith("android:")) continue;
                names.put(t + "/" + nm.group(1).replace('.', '_'), nm.group(1));
              }
            } else {
              // File resources drop .9.png first and then the last extension, e.g. icon.9.png and
              // icon.png both give drawable/icon.
              String base = fn.replaceFirst("\\.9\\.png$", "").replaceFirst("\\.[^.]+$", "");
              names.put(type + "/" + base, base);
            }
          }
        }
      }
    }
    return names;
  }

  /**
   * In-memory form of an R.txt: plain ids, each styleable's id array, and each styleable's
   * children with their index.
   */
  static class Symbols {
    Map<String, Integer> ids = new HashMap<>();            // "type/name" -> id
    Map<String, int[]> styleableArrays = new LinkedHashMap<>(); // name -> ids
    Map<String, List<String[]>> styleableChildren = new LinkedHashMap<>(); // name -> [childField, index]

    static Symbols parse(Path rTxt) throws IOException {
      Symbols s = new Symbols();
      String current = null;
      for (String line : Files.readAllLines(rTxt)) {
        line = line.trim();
        if (line.isEmpty()) continue;
        // A limit of four fields keeps an array body such as "{ 0x010100d4, 0x7f030001 }" in one
        // piece.
        String[] p = line.split("\\s+", 4);
        if (p[0].equals("int[]") && p[1].equals("styleable")) {
          current = p[2];
          String body = p.length > 3 ? p[3].replaceAll("[{}\\s]", "") : "";
          int[] arr = body.isEmpty() ? new int[0] : Arrays.stream(body.split(",")).mapToInt(x -> Integer.decode(x.trim())).toArray();
          s.styleableArrays.put(current, arr);
          s.styleableChildren.put(current, new ArrayList<>());
        } else if (p[1].equals("styleable")) {
          // The child belongs to the last array if its name starts with that array's name and an
          // underscore, otherwise to the longest such prefix among arrays seen so far; e.g.
          // ActionBar_background after ActionBar_LayoutParams goes to ActionBar, and a child with
          // no owner is dropped.
          String owner = current != null && p[2].startsWith(current + "_") ? current : null;
          if (owner == null) for (String k : s.styleableArrays.keySet()) if (p[2].startsWith(k + "_") && (owner == null || k.length() > owner.length())) owner = k;
          if (owner != null) s.styleableChildren.get(owner).add(new String[] {p[2].substring(owner.length() + 1), p[3]});
        } else {
          // Every other line becomes a type/name id, e.g. "int string app_name 0x7f0a0000" gives
          // string/app_name.
          s.ids.put(p[1] + "/" + p[2], Integer.decode(p[3]));
        }
      }
      return s;
    }
  }

  /**
   * Placeholder ids start at 0x7fff0000 and increase across all R classes generated in one run, so
   * no two placeholders are equal.
   */
  static int syntheticNext = 0x7fff0000;
  static List<String> unlinked = new ArrayList<>();

  /**
   * Builds one R source for a package from all its AARs: field names come from each AAR's R.txt,
   * ids from the merged symbols, and types and fields are sorted by the TreeMaps.
   */
  static String generateR(String pkg, List<Aar> libs, Symbols merged) throws IOException {
    Map<String, TreeMap<String, String>> classes = new TreeMap<>();
    for (Aar a : libs) {
      Symbols lib = Symbols.parse(a.rTxt);
      for (String key : lib.ids.keySet()) {
        String[] tn = key.split("/", 2);
        // A field missing from the merged R.txt gets the next placeholder and is listed in
        // unlinked for main's report.
        Integer id = merged.ids.get(key);
        if (id == null) {
          id = syntheticNext++;
          unlinked.add(pkg + ".R." + tn[0] + "." + tn[1]);
        }
        classes.computeIfAbsent(tn[0], k -> new TreeMap<>()).put(tn[1], String.format("public static final int %s = 0x%08x;", tn[1], id));
      }
      for (var st : lib.styleableArrays.entrySet()) {
        String name = st.getKey();
        int[] libArr = st.getValue();
        List<long[]> attrs = new ArrayList<>(); // [finalId, childIndexInList]
        List<String> childNames = new ArrayList<>();
        for (String[] ch : lib.styleableChildren.get(name)) {
          int idx = Integer.parseInt(ch[1]);
          // A child index past the end of the library array gives 0, which takes the merged lookup
          // below.
          int libId = idx < libArr.length ? libArr[idx] : 0;
          int finalId;
          if (libId != 0 && (libId >>> 24) != 0x7f) finalId = libId; // framework (android:) attribute: id is stable
          else {
            // Attrs with a 0x7f package byte are renumbered by aapt when linking, so their final
            // id is looked up by name in the merged R.txt.
            Integer m = merged.ids.get("attr/" + ch[0]);
            if (m == null) {
              m = syntheticNext++;
              System.out.println("[android-prep] WARNING: attr " + ch[0] + " of styleable " + pkg + ".R.styleable." + name + " not linked, using synthetic id");
            }
            finalId = m;
          }
          // Ids are kept as unsigned 32-bit values in a long, so the sort below orders them as
          // unsigned numbers.
          attrs.add(new long[] {finalId & 0xffffffffL, childNames.size()});
          childNames.add(ch[0]);
        }
        List<long[]> sorted = new ArrayList<>(attrs);
        // The array is sorted ascending and each child's index is its position in it; e.g.
        // children a (0x7f030002) and b (0x01010000) give { 0x01010000, 0x7f030002 } with Name_b =
        // 0 and Name_a = 1.
        sorted.sort(Comparator.comparingLong(x -> x[0]));
        TreeMap<String, String> sc = classes.computeIfAbsent("styleable", k -> new TreeMap<>());
        sc.put(name, "public static final int[] " + name + " = { " + sorted.stream().map(x -> String.format("0x%08x", (int) x[0])).collect(Collectors.joining(", ")) + " };");
        for (int i = 0; i < sorted.size(); i++) {
          String child = childNames.get((int) sorted.get(i)[1]);
          sc.put(name + "_" + child, "public static final int " + name + "_" + child + " = " + i + ";");
        }
      }
    }
    StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java */\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
    for (var c : classes.entrySet()) {
      sb.append("  public static final class ").append(c.getKey()).append(" {\n    private ").append(c.getKey()).append("() {}\n");
      for (String f : c.getValue().values()) sb.append("    ").append(f).append('\n');
      sb.append("  }\n");
    }
    return sb.append("}\n").toString();
  }

  /**
   * Compiles the given sources into dest unless a stamp there holds the SHA-256 over their sorted
   * paths and contents; an empty list compiles nothing.
   */
  static void compileIfChanged(List<Path> sources, Path dest, String label) throws Exception {
    if (sources.isEmpty()) return;
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<Path> sorted = new ArrayList<>(sources);
    Collections.sort(sorted);
    for (Path s : sorted) { md.update(s.toString().getBytes()); md.update(Files.readAllBytes(s)); }
    String hash = HexFormat.of().formatHex(md.digest());
    // The stamp lives in dest, so wiping the class directories in main also forces recompilation.
    Path stamp = dest.resolve("META-INF/aar-stamps/R-classes-" + label);
    if (Files.exists(stamp) && Files.readString(stamp).equals(hash)) return;
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      // --release 8 emits Java 8 class files regardless of the JDK running the tool.
      List<String> o = List.of("-d", dest.toString(), "--release", "8", "-nowarn", "-Xlint:-options");
      boolean ok = jc.getTask(null, fm, null, o, null, fm.getJavaFileObjectsFromPaths(sorted)).call();
      if (!ok) throw new IllegalStateException("compiling generated R classes failed");
    }
    Files.createDirectories(stamp.getParent());
    Files.writeString(stamp, hash);
  }

  // ------------------------------------------------------------------ framework
  /** aapt v1 can't read API 35's resources.arsc (offset16/compact entries); use the given apk/jar or
   *  build framework.apk from an extracted resources.arsc (+ AndroidManifest.xml). */
  static Path frameworkApk() throws IOException {
    String fw = req("framework");
    Path f = Paths.get(fw);
    // A regular file given as --framework is used as the framework apk directly; otherwise the
    // option names a directory holding resources.arsc.
    if (Files.isRegularFile(f)) return f;
    Path apk = out.resolve("framework.apk");
    // A previously built apk is reused while it is at least as new as resources.arsc.
    if (Files.exists(apk) && Files.getLastModifiedTime(apk).compareTo(Files.getLastModifiedTime(f.resolve("resources.arsc"))) >= 0) return apk;
    try (ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(apk))) {
      for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
        Path src = f.resolve(n);
        if (!Files.exists(src)) continue;
        byte[] data = Files.readAllBytes(src);
        ZipEntry e = new ZipEntry(n);
        // For stored entries ZipOutputStream needs size and CRC before putNextEntry, hence their
        // computation here.
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        CRC32 crc = new CRC32(); crc.update(data); e.setCrc(crc.getValue());
        zo.putNextEntry(e); zo.write(data); zo.closeEntry();
      }
    }
    return apk;
  }

  // ------------------------------------------------------------------ utils
  static String req(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing --" + k);
    return v;
  }

  static void writeIfChanged(Path f, String text) throws IOException {
    if (Files.exists(f) && Files.readString(f).equals(text)) return;
    Files.createDirectories(f.getParent());
    Files.writeString(f, text);
  }

  /**
   * Deletes files first and each directory after its contents; a missing path is a no-op.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    Files.walkFileTree(p, new SimpleFileVisitor<>() {
      public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
      public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException { Files.delete(d); return FileVisitResult.CONTINUE; }
    });
  }

  /**
   * A missing source still yields an empty target directory; Files.walk visits parents before
   * children, so directories exist before their files are copied.
   */
  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
    try (var st = Files.walk(from)) {
      for (Path s : st.collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(s).toString());
        if (Files.isDirectory(s)) Files.createDirectories(t);
        else Files.copy(s, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
