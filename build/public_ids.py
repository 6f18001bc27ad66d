#!/usr/bin/env python3
# Writes RES/values/public.xml, pinning every resource defined in RES to its id in the committed
# R.java, and prints the R names that the code uses and RES does not define yet.
# usage: public_ids.py RES R.java SRC
import os
import re
import sys

res, rjava, src = sys.argv[1:4]

ids = {}
kind = None
for line in open(rjava, encoding="utf-8"):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
		continue
	m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
	if m and kind != "styleable":
		ids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
values_tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
	"integer": "integer", "drawable": "drawable", "attr": "attr", "string-array": "array"}
for folder in sorted(os.listdir(res)):
	kind = folder.split("-")[0]
	for name in sorted(os.listdir(os.path.join(res, folder))):
		path = os.path.join(res, folder, name)
		text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
		if kind == "values":
			for tag, name_ in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
				if tag == "item":
					continue
				if tag in values_tags:
					defined.add((values_tags[tag], name_.replace(".", "_")))
			for item in re.findall(r"<item\s+[^>]*>", text):
				t = re.search(r"type=\"(\w+)\"", item)
				n = re.search(r"name=\"(\w+)\"", item)
				if t and n:
					defined.add((t.group(1), n.group(1)))
		else:
			defined.add((kind, name.split(".")[0]))
		layout_ids.update(re.findall(r"@\+id/(\w+)", text))
defined.update(("id", i) for i in layout_ids)

out = ["<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<resources>"]
for i in sorted(layout_ids):
	out.append("\t<item type=\"id\" name=\"%s\"/>" % i)
for kind, name in sorted(defined):
	if (kind, name) in ids:
		out.append("\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>" % (kind, name, ids[(kind, name)]))
out.append("</resources>")
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
	f.write("\n".join(out) + "\n")

used = set()
for root, _, files in os.walk(src):
	for name in files:
		if name.endswith(".java") and name != "R.java":
			text = open(os.path.join(root, name), encoding="utf-8", errors="ignore").read()
			used.update(re.findall(r"(?<![\w.])R\.(\w+)\.(\w+)", text))
missing = sorted("R.%s.%s" % u for u in used - defined if u[0] != "styleable")
if missing:
	print("R names used and not defined in res/ yet (%d): %s" % (len(missing), " ".join(missing)))
