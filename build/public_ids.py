#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource of src/main/res that the given R classes
name keeps the id they give it, ids declared here too (aapt v1 honours <public> lines; one for a missing resource is an
error, so only existing resources are listed)."""
import glob, os, re

RES = "src/main/res"
R_FILES = ["src/main/java/com/talmevan/calculator/R.java"]

def existing():
    have = set()
    for path in glob.glob(RES + "/*/*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.splitext(os.path.basename(path))[0]
        if folder != "values":
            have.add((folder, name))
        if not path.endswith(".xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for m in re.finditer(r'@\+id/([A-Za-z0-9_]+)', text):
            have.add(("id", m.group(1)))
        if folder == "values" and not path.endswith("public.xml"):
            for m in re.finditer(r'<(string|color|style|dimen|drawable)\s+name="([^"]+)"', text):
                have.add((m.group(1), m.group(2).replace(".", "_")))
            for m in re.finditer(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                have.add((m.group(1), m.group(2)))
    return have

def main():
    have = existing()
    lines = []
    for rf in R_FILES:
        kind = None
        for line in open(rf, encoding="utf-8"):
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'static int (\w+) = (\d+);', line)
            if m and kind and (kind, m.group(1)) in have:
                name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
                lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(m.group(2))))
                if kind == "id":  # aapt reads this file before the layouts that declare @+id
                    lines.append('    <item type="id" name="%s"/>' % name)
    out = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/public_ids.py. -->\n<resources>\n' \
        + "\n".join(sorted(lines)) + "\n</resources>\n"
    path = RES + "/values/public.xml"
    if not os.path.exists(path) or open(path, encoding="utf-8").read() != out:
        open(path, "w", encoding="utf-8").write(out)

main()
