#!/usr/bin/env python3
"""Pins every resource that res/ defines to the id the checked-in R.java gives it.

Writes res/values/public.xml and res/values/ids.xml; fails naming any resource R.java lacks.
--check: runs aapt into /tmp/aaptr and fails naming any resource whose id there differs from R.java.
"""
import glob, os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
VALUE_TYPES = {"string-array": "array", "integer-array": "array"}
NOT_RESOURCES = ("declare-styleable", "enum", "flag", "skip", "eat-comment")


def read_r(path):
	ids, kind = {}, None
	for line in open(path, encoding="utf-8"):
		m = re.search(r"class (\w+)", line)
		if m:
			kind = m.group(1)
		m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
		if m:
			ids[(kind, m.group(1))] = int(m.group(2), 16)
	return ids


def defined():
	res = set()
	for d in glob.glob("res/*/"):
		kind = os.path.basename(d.rstrip("/")).split("-")[0]
		for f in sorted(os.listdir(d)):
			if kind != "values":
				res.add((kind, f.split(".")[0]))
			elif f.endswith(".xml") and f not in ("public.xml", "ids.xml"):
				text = open(d + f, encoding="utf-8").read()
				for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?\bname=\"[^\"]+\"[^>]*)>", text):
					name = re.search(r"\bname=\"([^\"]+)\"", attrs).group(1)
					t = re.search(r"\btype=\"([^\"]+)\"", attrs)
					if tag == "item" and t:
						res.add((t.group(1), name))
					elif tag != "item" and tag not in NOT_RESOURCES:
						res.add((VALUE_TYPES.get(tag, tag), name))
	for f in glob.glob("res/layout*/*.xml") + glob.glob("res/menu*/*.xml"):
		res.update(("id", n) for n in re.findall(r"@\+id/(\w+)", open(f, encoding="utf-8").read()))
	return res


r_ids = read_r("src/main/java/minodex/lektz/R.java")
res = defined()
key = lambda k, n: (k, n.replace(".", "_"))
missing = sorted("%s/%s" % kn for kn in res if key(*kn) not in r_ids)
if missing:
	sys.exit("Not in R.java: " + ", ".join(missing))

if "--check" in sys.argv:
	os.makedirs("/tmp/aaptr", exist_ok=True)
	subprocess.run(["aapt", "package", "-f", "-m", "-M", "AndroidManifest.xml", "-S", "res", "-A", "assets",
			"-I", "/usr/share/android-framework-res/framework-res.apk", "-J", "/tmp/aaptr", "-F", "/tmp/res.ap_"], check=True)
	aapt_ids = read_r("/tmp/aaptr/minodex/lektz/R.java")
	bad = sorted("%s/%s (aapt %s, R.java 0x%08x)" % (k, n, hex(aapt_ids[key(k, n)]) if key(k, n) in aapt_ids else "none",
			r_ids[key(k, n)]) for k, n in res if aapt_ids.get(key(k, n)) != r_ids[key(k, n)])
	if bad:
		sys.exit("aapt and R.java disagree: " + ", ".join(bad))
	print("aapt agrees with R.java for all %d resources" % len(res))
	sys.exit(0)

public = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
public += ['    <public type="%s" name="%s" id="0x%08x"/>' % (k, n, r_ids[key(k, n)]) for k, n in sorted(res)]
ids = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
ids += ['    <item type="id" name="%s"/>' % n for k, n in sorted(res) if k == "id"]
open("res/values/public.xml", "w").write("\n".join(public + ["</resources>", ""]))
open("res/values/ids.xml", "w").write("\n".join(ids + ["</resources>", ""]))
print("pinned %d resources" % len(res))
