#!/usr/bin/env python3
"""Pins every app resource to the id the checked-in R.java gives it.
Writes values/pinned_public.xml and values/pinned_ids.xml into a copy of the app's res folder:
every R.id name is declared (aapt v1 wants an id named in public.xml declared in values), and every
other R entry whose resource the res folder defines gets a <public> line.
Usage: pin-resources.py <R.java> <res copy>"""
import glob, os, re, sys

rjava, res = sys.argv[1:3]
SWAP = {0x7f01: 0x7f04, 0x7f04: 0x7f01}
given, cls = [], None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);', line)
    if m and cls and cls != 'styleable':
        given.append((cls, m.group(1), int(m.group(2), 0) & 0xffffffff))

defined, styles = set(), {}  # R.java writes a style's dots as underscores
for f in glob.glob(os.path.join(res, '*', '*')):
    folder = os.path.basename(os.path.dirname(f)).split('-')[0]
    if folder != 'values':
        defined.add((folder, os.path.basename(f).split('.')[0]))
        continue
    text = open(f, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string|color|dimen|style|integer|bool|array|string-array|integer-array|attr|item)\s[^>]*?name="([^"]+)"', text):
        if tag == 'item':
            t = re.search(r'<item\s[^>]*?name="%s"[^>]*?type="(\w+)"' % re.escape(name), text) or \
                re.search(r'<item\s[^>]*?type="(\w+)"[^>]*?name="%s"' % re.escape(name), text)
            tag = t.group(1) if t else None
        elif tag.endswith('-array'):
            tag = 'array'
        if tag and not name.startswith('android:'):
            defined.add((tag, name.replace('.', '_')))
            if tag == 'style':
                styles[name.replace('.', '_')] = name

publics, ids = [], []
for cls, name, rid in given:
    if cls == 'id':
        ids.append('  <item type="id" name="%s"/>' % name)
    elif (cls, name) not in defined:
        continue
    real = styles.get(name, name) if cls == 'style' else name
    if rid >> 16 in SWAP:  # aapt v1 wants attr as type 1: swap-types.py turns anim/attr back after it
        rid = SWAP[rid >> 16] << 16 | rid & 0xffff
    publics.append('  <public type="%s" name="%s" id="0x%08x"/>' % (cls, real, rid))

with open(os.path.join(res, 'values', 'pinned_public.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(publics) + '\n</resources>\n')
with open(os.path.join(res, 'values', 'pinned_ids.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(ids) + '\n</resources>\n')
print('pinned %d resources (%d ids)' % (len(publics), len(ids)))
