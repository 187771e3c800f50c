#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for.

Unpacks the AARs that maven-dependency-plugin copied to target/aars (their classes into
target/classes, test AARs into target/test-classes), compiles their resources and the app's with
Debian's aapt2, links them into the resources apk that Robolectric loads and generates R for the
app and for each library package, and writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")
WORK = os.path.join(TARGET, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "me.obratix.obratix"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
# AARs that only tests use: their classes go beside the test classes.
TEST_AARS = ("monitor-", "espresso-idling-resource-")


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def copy_res(src, dst):
    """Copies a res folder without the folders aapt2 2.19 can't take, expanding <macro>s."""
    for folder in os.listdir(src):
        level = re.search(r"-v(\d+)$", folder)
        if level and int(level.group(1)) > 29:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
    macros = {}
    for path in glob.glob(os.path.join(dst, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
    if not macros:
        return
    for path in glob.glob(os.path.join(dst, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def lstar_apk():
    """A one-attribute package `android` giving android:attr/lStar (API 31) its real id."""
    base = os.path.join(WORK, "lstar")
    os.makedirs(os.path.join(base, "res/values"), exist_ok=True)
    with open(os.path.join(base, "res/values/attrs.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    with open(os.path.join(base, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run("aapt2", "compile", "--dir", os.path.join(base, "res"), "-o", os.path.join(base, "res.zip"))
    apk = os.path.join(base, "lstar.apk")
    run("aapt2", "link", "-o", apk, "--manifest", os.path.join(base, "AndroidManifest.xml"),
        "-x", os.path.join(base, "res.zip"))
    return apk


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(WORK)
    flats, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(WORK, "aar", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        classes = os.path.join(TARGET, "test-classes" if name.startswith(TEST_AARS) else "classes")
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    # Kotlin finds top-level functions through META-INF/*.kotlin_module.
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")
                                           or n.endswith(".kotlin_module")])
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            copied = os.path.join(WORK, "res", name)
            copy_res(res, copied)
            flat = os.path.join(WORK, "flat", name + ".zip")
            os.makedirs(os.path.dirname(flat), exist_ok=True)
            run("aapt2", "compile", "--dir", copied, "-o", flat)
            flats.append(flat)
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    app_res = os.path.join(ROOT, "src/main/res")
    if os.path.isdir(app_res):
        flat = os.path.join(WORK, "flat", "app.zip")
        run("aapt2", "compile", "--dir", app_res, "-o", flat)
        flats.append(flat)
    r_src = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_src, ignore_errors=True)
    os.makedirs(r_src)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt2", "link", "-o", apk, "--manifest", MANIFEST, "-I", FRAMEWORK, "-I", lstar_apk(),
           "--auto-add-overlay", "--java", r_src, "--custom-package", PACKAGE]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages) - {PACKAGE}))]
    ids = os.path.join(ROOT, "build", "stable-ids.txt")
    if os.path.exists(ids):
        cmd += ["--stable-ids", ids]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for flat in flats:
        cmd += ["-R", flat]
    run(*cmd)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, apk, PACKAGE))


if __name__ == "__main__":
    main()
