#!/usr/bin/env python3
"""Build step for Maven (generate-sources): puts the Android libraries' classes on the class
paths and links the app's resources with Debian's aapt into the apk that Robolectric loads.

- Each AAR copied to target/aar/main (or target/aar/test) has its classes.jar and libs/*.jar
  unpacked into target/classes (or target/test-classes).
- Their res folders are rewritten where aapt 1 cannot read them, then linked with src/main/res,
  whose values/public.xml is generated from R.java so that every id keeps its number.
- The libraries' R classes go to target/generated-sources/aapt; the app's own R is R.java.
- test_config.properties tells Robolectric where the manifest and resource apk are.
"""
import io, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "cz.tellabex.tokeny"
MANIFEST = os.path.join(root, "src/main/AndroidManifest.xml")
R_JAVA = os.path.join(root, "src/main/java/cz/tellabex/tokeny/R.java")


def unpack_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.startswith("META-INF/versions/") or \
                    name.endswith("module-info.class") or name == "META-INF/MANIFEST.MF":
                continue
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(name))


def rewrite(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return re.sub(r'<attr name="android:lStar"\s*/>', "", text)


def unpack_aars():
    res_dirs, packages = [], []
    for scope, classes in (("main", "classes"), ("test", "test-classes")):
        folder = os.path.join(target, "aar", scope)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                names = z.namelist()
                for name in names:
                    if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                        unpack_jar(z.read(name), os.path.join(target, classes))
                res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
                if not res:
                    continue
                out = os.path.join(target, "aar-res", aar[:-4])
                shutil.rmtree(out, ignore_errors=True)
                for name in res:
                    path = os.path.join(out, name)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(name)
                    if name.endswith(".xml"):
                        data = rewrite(data.decode("utf-8")).encode("utf-8")
                    with open(path, "wb") as f:
                        f.write(data)
                res_dirs.append(os.path.join(out, "res"))
                if "R.txt" in names and z.read("R.txt").strip():
                    manifest = z.read("AndroidManifest.xml").decode("utf-8")
                    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return res_dirs, packages


def r_java_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (0x[0-9a-f]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def app_res(ids):
    out = os.path.join(target, "app-res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(os.path.join(root, "src/main/res"), out)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for (kind, name), value in ids.items():
            name = name.replace("_", ".") if kind == "style" else name
            f.write(f'    <public type="{kind}" name="{name}" id="{value}"/>\n')
        f.write("</resources>\n")
    return out


def main():
    res_dirs, packages = unpack_aars()
    ids = r_java_ids()
    gen = os.path.join(target, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(target, "aapt")
    os.makedirs(symbols, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", MANIFEST, "-I", FRAMEWORK, "-S", app_res(ids)]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-F", apk, "-J", gen, "--output-text-symbols", symbols,
            "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, *PACKAGE.split("."), "R.java"))
    linked = {}
    for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
        parts = line.split()
        if len(parts) == 4 and parts[0] == "int":
            linked[(parts[1], parts[2])] = parts[3]
    moved = [f"{k}.{n} {v} -> {linked.get((k, n))}" for (k, n), v in ids.items() if linked.get((k, n)) != v]
    if moved:
        sys.exit("R.java ids that aapt did not keep:\n" + "\n".join(moved))
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={apk}\n"
                f"android_custom_package={PACKAGE}\n")


main()
