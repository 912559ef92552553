#!/usr/bin/env python3
"""Does the Android build's part that Maven has no plugin for here (run by exec-maven-plugin in
generate-sources, from the project's root):
- unpacks each AAR listed in target/aars.txt and puts its classes.jar and libs/*.jar into target/classes;
- patches the AAR's res/ so that Debian's aapt v1 reads it;
- runs aapt once: R for the app and for every library package, and target/resources.ap_;
- writes the test_config.properties through which Robolectric finds the manifest and resources.
"""
import glob, os, re, shutil, subprocess, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = os.path.abspath("target")
AAR_DIR = os.path.join(T, "aar")


def sub_files(pattern, fn):
    for path in glob.glob(pattern):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = fn(text)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def patch_res(res):
    for d in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(d)
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()))

    def values(text):
        text = re.sub(r"<id ", '<item type="id" ', text).replace("</id>", "</item>")
        text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
        text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
        text = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
        return re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)

    def inline(text):
        return re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)

    sub_files(os.path.join(res, "values*", "*.xml"), values)
    sub_files(os.path.join(res, "layout*", "*.xml"), lambda t: t.replace('"@id/', '"@+id/'))
    if macros:
        sub_files(os.path.join(res, "*", "*.xml"), inline)


def android_ext():
    """A second "android" package holding android:lStar, which API 29's framework-res lacks."""
    ext = os.path.join(T, "android-ext")
    os.makedirs(os.path.join(ext, "res", "values"), exist_ok=True)
    with open(os.path.join(ext, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(ext, "res", "values", "public.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    apk = os.path.join(T, "android-ext.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(ext, "AndroidManifest.xml"),
                    "-S", os.path.join(ext, "res"), "-F", apk], check=True)
    return apk


def main():
    shutil.rmtree(AAR_DIR, ignore_errors=True)
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    with open(os.path.join(T, "aars.txt")) as f:
        aars = [a for a in f.read().strip().split(os.pathsep) if a]
    for aar in aars:
        d = os.path.join(AAR_DIR, os.path.basename(aar)[:-4])
        zipfile.ZipFile(aar).extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        if os.path.isdir(os.path.join(d, "res")):
            patch_res(os.path.join(d, "res"))
            res_dirs += ["-S", os.path.join(d, "res")]
        r_txt = os.path.join(d, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as m:
                packages.append(re.search(r'package="([^"]+)"', m.read()).group(1))

    manifest = os.path.abspath("src/main/AndroidManifest.xml")
    gen = os.path.join(T, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(T, "resources.ap_")
    aapt = subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
                           "-I", FRAMEWORK, "-I", android_ext(), "-S", os.path.abspath("src/main/res")] + res_dirs +
                          ["-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", apk],
                          stderr=subprocess.PIPE, text=True)
    # The android:lStar entry that android-ext adds makes aapt warn once per use: those lines are dropped.
    print("".join(l for l in aapt.stderr.splitlines(True) if "ResourceType W" not in l), end="")
    aapt.check_returncode()

    tools = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n" % (manifest, apk))


if __name__ == "__main__":
    main()
