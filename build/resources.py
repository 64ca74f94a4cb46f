#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, their classes into
target/classes, and has Debian's aapt make R (com.win379.app and each AAR's package) and target/resources.ap_."""
import glob, io, os, re, subprocess, zipfile

packages, res_dirs = set(), []
for aar in sorted(glob.glob("target/aars/*.aar")):
    res_dir = "target/aar-res/" + os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        packages.add(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                zipfile.ZipFile(io.BytesIO(z.read(name))).extractall("target/classes")
            elif name.startswith("res/") and not name.endswith("/"):
                data = z.read(name)
                if name.endswith(".xml"):  # Debian's aapt is aapt 1: no <id/> element, no android:lStar
                    text = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', data.decode())
                    data = "".join(l for l in text.splitlines(True) if "android:lStar" not in l).encode()
                path = os.path.join(res_dir, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                open(path, "wb").write(data)
    if os.path.isdir(res_dir + "/res"):
        res_dirs.append(res_dir + "/res")

os.makedirs("target/generated-sources/r", exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for res_dir in res_dirs:
    command += ["-S", res_dir]
command += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", "target/generated-sources/r",
            "-F", "target/resources.ap_", "--extra-packages", ":".join(sorted(packages - {"com.win379.app"}))]
subprocess.run(command, check=True)
