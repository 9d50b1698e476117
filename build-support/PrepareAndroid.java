import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Run by Maven (antrun) as: java PrepareAndroid.java AAR_DIR WORK_DIR CLASSES_DIR [R_GEN_DIR MANIFEST APP_RES FRAMEWORK_RES APK_OUT]
 * Unzips each aar into WORK_DIR and its jars into CLASSES_DIR; with all eight arguments it then runs
 * aapt over the app's res and every aar's res, writing R.java for each package and the resources apk.
 */
public class PrepareAndroid {
  public static void main(String[] a) throws Exception {
    Path aarDir = Paths.get(a[0]), work = Paths.get(a[1]), classes = Paths.get(a[2]);
    Files.createDirectories(classes);
    List<Path> aars = new ArrayList<>();
    // A missing AAR_DIR means no aars. Sorting keeps the unzip order and the -S order the same
    // from run to run.
    if (Files.isDirectory(aarDir)) try (Stream<Path> s = Files.list(aarDir)) {
      s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
    }
    List<String> cmd = new ArrayList<>();
    // Duplicate packages are dropped and first-seen order is kept for --extra-packages.
    Set<String> pkgs = new LinkedHashSet<>();
    Pattern pkgRe = Pattern.compile("\\spackage=\"([^\"]+)\"");
    for (Path aar : aars) {
      // For example, foo-1.2.aar unpacks to WORK_DIR/foo-1.2.
      Path dest = work.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      unzip(aar, dest);
      // Every jar lands in the one CLASSES_DIR, so a class in a later jar replaces the same class
      // from an earlier one.
      for (Path jar : jarsOf(dest)) unzip(jar, classes);
      Path res = dest.resolve("res");
      // Folders are dropped before the hasFiles check, so a res holding only -v30-and-up folders
      // never reaches aapt.
      if (Files.isDirectory(res)) dropNewerThan(res, 29);
      if (Files.isDirectory(res) && hasFiles(res)) {
        // This rewrites the unzipped copy in place; the aar itself is untouched.
        sanitize(res);
        cmd.add("-S"); cmd.add(res.toString());
      }
      Path m = dest.resolve("AndroidManifest.xml");
      // A missing manifest reads as empty text, so no package is added. The leading \s keeps names
      // like "xpackage=" from matching.
      Matcher mm = pkgRe.matcher(Files.exists(m) ? Files.readString(m) : "");
      if (mm.find()) pkgs.add(mm.group(1));
    }
    // With exactly three arguments only the unpacking is done.
    if (a.length == 3) return;
    Path apkOut = Paths.get(a[7]);
    Files.createDirectories(Paths.get(a[3]));
    Files.createDirectories(apkOut.getParent());
    // The app's res comes first on the command line because aapt takes the first match, left to
    // right. --auto-add-overlay adds resources found only in later folders instead of rejecting
    // them.
    cmd.addAll(0, List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", a[4], "-S", a[5]));
    // Packages are joined with ':', for example "a.b:c.d", and aapt writes an R.java for each.
    cmd.addAll(List.of("--extra-packages", String.join(":", pkgs), "-I", a[6], "-J", a[3], "-F", a[7]));
    // inheritIO puts aapt's messages in the Maven log.
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    // Exiting with aapt's own code fails the build.
    if (rc != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(rc); }
  }

  // aapt v1 cannot read what newer aapt2-built aars hold: <id name/>, formats on android: attrs,
  // percent dimens, macros, and forward references "@id/x" in layouts.
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  /**
   * This covers format-before-name; ATTR_FMT2 covers name-before-format. Either way, only format
   * is dropped and name is kept.
   */
  static final Pattern ATTR_FMT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
  static final Pattern ATTR_FMT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
  /**
   * For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
   * format="fraction">50%</item>.
   */
  static final Pattern PCT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  /**
   * The body may hold no markup. Trailing whitespace is consumed, so removing a macro leaves no
   * blank lines.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static void sanitize(Path res) throws IOException {
    List<Path> all;
    // All files are listed first, so a macro defined in one file resolves in every other.
    try (Stream<Path> s = Files.walk(res)) { all = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    for (Path f : all) {
      Matcher m = MACRO.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : all) {
      // Macro definitions are removed from every file, not just the one defining them.
      String x = Files.readString(f), y = MACRO.matcher(x).replaceAll("");
      // Up to five passes resolve macros that refer to other macros. An unknown name is left as
      // written, and after five passes whatever remains stays.
      for (int i = 0; i < 5 && y.contains("@macro/"); i++)
        y = MACRO_REF.matcher(y).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      // Any folder starting with "values" counts, such as values-v21 or values-night.
      if (f.getParent().getFileName().toString().startsWith("values")) {
        y = ID_TAG.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");
        y = PCT_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        y = ATTR_FMT.matcher(y).replaceAll("<attr name=\"$1\"");
        y = ATTR_FMT2.matcher(y).replaceAll("<attr name=\"$1\"");
      } else {
        // Outside values folders, a reference "@id/x" becomes "@+id/x", so aapt v1 creates the id
        // even when it is used before it is declared.
        y = y.replace("=\"@id/", "=\"@+id/");
      }
      // Only changed files are written.
      if (!y.equals(x)) Files.writeString(f, y);
    }
  }

  // Debian's framework-res.apk is API 29: folders qualified -v30 and up name what it lacks.
  static void dropNewerThan(Path res, int maxApi) throws IOException {
    // The qualifier must end the name. For example, drawable-night-v31 matches with 31.
    Pattern v = Pattern.compile(".*-v(\\d+)$");
    List<Path> dirs;
    try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
    for (Path d : dirs) {
      Matcher m = v.matcher(d.getFileName().toString());
      if (m.matches() && Integer.parseInt(m.group(1)) > maxApi) try (Stream<Path> w = Files.walk(d)) {
        // Reverse order deletes children before their folders, which must be empty to delete.
        for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
      }
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    // True if a regular file exists at any depth below dir.
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static List<Path> jarsOf(Path dest) throws IOException {
    List<Path> r = new ArrayList<>();
    if (Files.exists(dest.resolve("classes.jar"))) r.add(dest.resolve("classes.jar"));
    Path libs = dest.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
      s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(r::add);
    }
    return r;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Each jar's own manifest is kept out of the output, whatever its case.
        if (e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
        Path out = root.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, such as "../x", stops the unzip with an
        // IOException.
        if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        // Entries may arrive without their directory entries, so parents are created here.
        Files.createDirectories(out.getParent());
        // Only the current entry's bytes are read; an existing file is replaced.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
