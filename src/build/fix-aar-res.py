#!/usr/bin/env python3
"""Rewrites AAR res/ folders (written for aapt2) so that aapt v1 accepts them.
Usage: fix-aar-res.py <dir containing unpacked AARs>"""
import glob, os, re, sys

root = sys.argv[1]
files = glob.glob(os.path.join(root, '*', 'res', 'values*', '*.xml'))

# aapt2 <macro> (material >= 1.6): collect every macro, then inline @macro/ refs
macros = {}
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>', re.S)
for f in files:
    for name, value in MACRO.findall(open(f, encoding='utf-8').read()):
        macros[name] = value.strip()

def expand(value, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)',
                  lambda m: expand(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), value)

all_files = glob.glob(os.path.join(root, '*', 'res', '*', '*.xml'))
for f in all_files:
    src = open(f, encoding='utf-8').read()
    out = src
    if '/values' in f.replace(os.sep, '/'):
        out = MACRO.sub('', out)
        # <id name="x"/>  ->  <item type="id" name="x"/>
        out = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', out)
        out = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', out)
        # a fraction in <dimen> (aapt v1 takes it only as <item type="dimen">)
        out = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', out)
        # a format on a framework attr inside declare-styleable is a redefinition for aapt v1
        out = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', out)
        out = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', out)
    else:
        # aapt v1 wants an id defined before an @id/ reference; aapt2 doesn't
        out = out.replace('"@id/', '"@+id/')
    if '@macro/' in out:
        out = expand(out)
    if out != src:
        open(f, 'w', encoding='utf-8').write(out)
