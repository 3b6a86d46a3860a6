#!/usr/bin/env python3
"""Makes the Android libraries usable by a plain Maven build, then builds the app's resources.

Maven puts no AAR on a class path and stops on the exact version ranges of androidx POMs. This step, run
before every Maven build (it is idempotent), walks the POM graph of the project's androidx dependencies the
way Gradle does (highest version wins, a POM's dependencyManagement entries act as constraints), fetches the
POMs and AARs with `mvn dependency:copy`, writes each AAR's classes (classes.jar and libs/*.jar) as the
artifact's .jar beside the .aar in the local repository, drops `<type>aar</type>` from those POMs and writes a
BOM (com.raltalio.build:android-deps-bom:1) pinning the chosen versions, which pom.xml imports.
Then aapt makes one resource table (target/android/app.ap_) and the R classes (target/android/gen) for the
app and its libraries; Robolectric reads them through target/android/test-config/.
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET
import zipfile
from collections import defaultdict

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(TOP, "target", "android")
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
NS = "{http://maven.apache.org/POM/4.0.0}"


def local_repo():
    out = subprocess.run(["mvn", "-q", "-B", "help:evaluate", "-Dexpression=settings.localRepository",
                          "-DforceStdout"], capture_output=True, text=True, cwd=tempfile.gettempdir())
    path = out.stdout.strip().splitlines()[-1] if out.returncode == 0 and out.stdout.strip() else ""
    return path if path.startswith("/") else os.path.expanduser("~/.m2/repository")


REPO = local_repo()


def art_path(g, a, v, ext):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")


def vkey(v):
    parts = []
    for p in re.split(r"[.\-]", v):
        m = re.match(r"(\d+)(.*)", p)
        if m:
            parts.append((1, int(m.group(1)), m.group(2)))
        else:
            parts.append((0, 0, p))  # a qualifier (alpha01, rc01) sorts below a number
    return parts + [(1, 0, "")]  # "1.0" == "1.0.0"-ish, and a release above its qualifiers


def plain(v):
    return v.strip("[]()").split(",")[0].strip() if v else v


def fetch(items):
    """Downloads (group, artifact, version, type) items into the local repository, in one Maven run."""
    items = [i for i in items if not os.path.exists(art_path(i[0], i[1], i[2], i[3]))]
    if not items:
        return
    with tempfile.TemporaryDirectory() as tmp:
        entries = "".join(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                          f"<type>{t}</type></artifactItem>" for g, a, v, t in items)
        with open(os.path.join(tmp, "pom.xml"), "w") as f:
            f.write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>tmp</groupId><artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.6.1</version><executions><execution><id>f</id><phase>validate</phase><goals><goal>copy</goal></goals>
<configuration><outputDirectory>{tmp}/out</outputDirectory><artifactItems>{entries}</artifactItems></configuration>
</execution></executions></plugin></plugins></build></project>""")
        r = subprocess.run(["mvn", "-q", "-B", "validate"], cwd=tmp, capture_output=True, text=True)
        if r.returncode != 0:
            sys.stderr.write(r.stdout[-4000:] + r.stderr[-2000:])
            sys.exit("prepare-android: could not fetch " + ", ".join(":".join(i) for i in items))


def read_pom(g, a, v):
    root = ET.parse(art_path(g, a, v, "pom")).getroot()
    deps, constraints = [], []
    packaging = (root.findtext(NS + "packaging") or "jar").strip()
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        dv = d.findtext(NS + "version")
        if not dv or "${" in dv or (d.findtext(NS + "optional") or "").strip() == "true":
            continue
        if (d.findtext(NS + "scope") or "compile").strip() not in ("compile", "runtime"):
            continue
        deps.append((d.findtext(NS + "groupId").strip(), d.findtext(NS + "artifactId").strip(), plain(dv.strip()),
                     (d.findtext(NS + "type") or "jar").strip()))
    for d in root.findall(f"{NS}dependencyManagement/{NS}dependencies/{NS}dependency"):
        dv = d.findtext(NS + "version")
        if dv and "${" not in dv and (d.findtext(NS + "scope") or "") != "import":
            constraints.append((d.findtext(NS + "groupId").strip(), d.findtext(NS + "artifactId").strip(),
                                plain(dv.strip())))
    return packaging, deps, constraints


def project_roots():
    root = ET.parse(os.path.join(TOP, "pom.xml")).getroot()
    props = {p.tag[len(NS):]: (p.text or "").strip() for p in root.find(NS + "properties")}
    out = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        g, a, v = (d.findtext(NS + x).strip() for x in ("groupId", "artifactId", "version"))
        v = re.sub(r"\$\{([^}]+)\}", lambda m: props[m.group(1)], v)
        if g.startswith("androidx.") or (g, a) == ("org.robolectric", "robolectric"):
            out.append((g, a, v))
    return out


def walked(g):
    return g.startswith("androidx.") or g == "org.robolectric"


def resolve(roots):
    """Returns {(g, a): version} for the graph, walking androidx and Robolectric POMs to a fixpoint."""
    chosen = {}
    while True:
        requested = defaultdict(set)
        constraints = defaultdict(set)
        for g, a, v in roots:
            requested[(g, a)].add(v)
        seen, queue, missing = set(), list(requested), []
        while queue:
            ga = queue.pop()
            if ga in seen or not walked(ga[0]):
                continue
            seen.add(ga)
            v = chosen.get(ga) or max(requested[ga], key=vkey)
            if not os.path.exists(art_path(ga[0], ga[1], v, "pom")):
                missing.append((ga[0], ga[1], v, "pom"))
                continue
            _, deps, cons = read_pom(ga[0], ga[1], v)
            for dg, da, dv, _ in deps:
                if ga[0] == "org.robolectric" and not dg.startswith("androidx."):
                    continue  # Maven resolves Robolectric's own graph; only its androidx leaves matter here
                requested[(dg, da)].add(dv)
                queue.append((dg, da))
            for cg, ca, cv in cons:
                constraints[(cg, ca)].add(cv)
        if missing:
            fetch(missing)
            continue
        new = {}
        for ga, vs in requested.items():
            if ga[0] == "org.robolectric":
                continue
            vs = set(vs) | (constraints.get(ga, set()) if ga in requested else set())
            new[ga] = max(vs, key=vkey)
        if new == chosen:
            return chosen
        chosen = new


def write_jar_from_aar(g, a, v):
    aar, jar = art_path(g, a, v, "aar"), art_path(g, a, v, "jar")
    if os.path.exists(jar) and os.path.getmtime(jar) >= os.path.getmtime(aar):
        return
    with zipfile.ZipFile(aar) as z:
        names = set()
        tmp = jar + ".tmp"
        with zipfile.ZipFile(tmp, "w", zipfile.ZIP_DEFLATED) as out:
            for inner in ["classes.jar"] + sorted(n for n in z.namelist() if re.match(r"libs/[^/]+\.jar$", n)):
                if inner not in z.namelist():
                    continue
                with tempfile.NamedTemporaryFile(suffix=".jar") as t:
                    t.write(z.read(inner))
                    t.flush()
                    with zipfile.ZipFile(t.name) as cj:
                        for info in cj.infolist():
                            if info.filename not in names and not info.is_dir():
                                names.add(info.filename)
                                out.writestr(info.filename, cj.read(info))
    os.replace(tmp, jar)


def rewrite_pom(g, a, v):
    path = art_path(g, a, v, "pom")
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r"\s*<type>aar</type>", "", text)
    new = new.replace("<scope>runtime</scope>", "<scope>compile</scope>")
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def write_bom(chosen):
    d = os.path.join(REPO, "com", "raltalio", "build", "android-deps-bom", "1")
    os.makedirs(d, exist_ok=True)
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>\n"
                   for (g, a), v in sorted(chosen.items()))
    text = f"""<?xml version="1.0" encoding="UTF-8"?>
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>com.raltalio.build</groupId><artifactId>android-deps-bom</artifactId><version>1</version>
<packaging>pom</packaging><dependencyManagement><dependencies>
{deps}</dependencies></dependencyManagement></project>
"""
    path = os.path.join(d, "android-deps-bom-1.pom")
    if not os.path.exists(path) or open(path).read() != text:
        with open(path, "w") as f:
            f.write(text)


def fix_library_res(src, dst):
    """Debian's aapt (Android 10) reads neither <id name=.../> nor android:lStar: rewrite those."""
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for name in files:
            with open(os.path.join(dirpath, name), "rb") as f:
                data = f.read()
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
                text = re.sub(r'<item\s+name="android:lStar"[^>]*>[^<]*</item>', "", text)
                text = re.sub(r'<attr\s+name="android:lStar"\s*/>', "", text)
                data = text.encode("utf-8")
            with open(os.path.join(dst, rel, name), "wb") as f:
                f.write(data)


def main():
    chosen = resolve(project_roots())
    walked_set = {ga: v for ga, v in chosen.items() if walked(ga[0])}
    fetch([(g, a, v, "pom") for (g, a), v in walked_set.items()])
    aars = [(g, a, v) for (g, a), v in walked_set.items() if read_pom(g, a, v)[0] == "aar"]
    fetch([(g, a, v, "aar") for g, a, v in aars])
    for (g, a), v in walked_set.items():
        rewrite_pom(g, a, v)
    # Robolectric's own POMs name androidx.test:monitor as an AAR too.
    for root in [r for r in project_roots() if r[0] == "org.robolectric"]:
        pending = [root]
        done = set()
        while pending:
            g, a, v = pending.pop()
            if (g, a) in done:
                continue
            done.add((g, a))
            if not os.path.exists(art_path(g, a, v, "pom")):
                fetch([(g, a, v, "pom")])
            rewrite_pom(g, a, v)
            for dg, da, dv, _ in read_pom(g, a, v)[1]:
                if dg == "org.robolectric":
                    pending.append((dg, da, dv))
    write_bom(chosen)

    libres = os.path.join(OUT, "lib-res")
    shutil.rmtree(libres, ignore_errors=True)
    res_dirs, packages = [], []
    for g, a, v in sorted(aars):
        write_jar_from_aar(g, a, v)
        with zipfile.ZipFile(art_path(g, a, v, "aar")) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
            if res:
                tmp = os.path.join(OUT, "lib-res-raw", f"{g}_{a}")
                shutil.rmtree(tmp, ignore_errors=True)
                for n in res:
                    z.extract(n, tmp)
                fix_library_res(os.path.join(tmp, "res"), os.path.join(libres, f"{g}_{a}"))
                res_dirs.append(os.path.join(libres, f"{g}_{a}"))
            if rtxt.strip() and pkg not in packages:
                packages.append(pkg)

    gen = os.path.join(OUT, "gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(OUT, "assets")
    os.makedirs(assets, exist_ok=True)
    manifest = os.path.join(TOP, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-S", os.path.join(TOP, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK_RES, "-J", gen, "--extra-packages", ":".join(packages),
            "-F", os.path.join(OUT, "app.ap_")]
    subprocess.run(cmd, check=True)
    cfg = os.path.join(OUT, "test-config", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={os.path.join(OUT, 'app.ap_')}\n"
                f"android_merged_assets={assets}\nandroid_custom_package=com.raltalio.app\n")


if __name__ == "__main__":
    main()
