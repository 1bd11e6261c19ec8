#!/usr/bin/env python3
"""Makes target/framework-stub/: an aapt v1 'android' package holding the public
framework resources that the API 29 framework-res.apk lacks (android:attr/lStar,
@android:color/system_*, ...), each pinned to its real id read from android.R of
the android-all jar. Usage: framework-stub.py <android-all.jar> <framework-res.apk> <outdir>"""
import os, re, subprocess, sys

jar, fw, out = sys.argv[1:4]
known = set()
dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout
for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:([a-z]+)/([A-Za-z0-9_.]+)', dump):
    known.add((m.group(1), m.group(2)))

types = ['attr', 'color', 'dimen', 'string', 'integer', 'bool', 'style', 'id']
jp = subprocess.run(['javap', '-constants', '-cp', jar] + ['android.R$' + t for t in types],
                    capture_output=True, text=True, check=True).stdout
publics, values, cls = [], [], None
for line in jp.splitlines():
    m = re.search(r'class android\.R\$(\w+)', line)
    if m:
        cls = m.group(1); continue
    m = re.search(r'public static final int (\w+) = (-?\d+);', line)
    if not m or cls is None:
        continue
    name, rid = m.group(1), int(m.group(2)) & 0xffffffff
    if cls == 'style':
        name = name.replace('_', '.')
    if (cls, name) in known or name.startswith('__removed'):
        continue
    publics.append('  <public type="%s" name="%s" id="0x%08x"/>' % (cls, name, rid))
    values.append({
        'attr': '  <attr name="%s"/>', 'color': '  <color name="%s">#00000000</color>',
        'dimen': '  <dimen name="%s">0dp</dimen>', 'string': '  <string name="%s"></string>',
        'integer': '  <integer name="%s">0</integer>', 'bool': '  <bool name="%s">false</bool>',
        'style': '  <style name="%s"/>', 'id': '  <item type="id" name="%s"/>'}[cls] % name)

os.makedirs(os.path.join(out, 'res', 'values'), exist_ok=True)
with open(os.path.join(out, 'res', 'values', 'public.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(publics) + '\n</resources>\n')
with open(os.path.join(out, 'res', 'values', 'values.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(values) + '\n</resources>\n')
with open(os.path.join(out, 'AndroidManifest.xml'), 'w') as f:
    f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
print('framework stub: %d resources newer than %s' % (len(publics), os.path.basename(fw)))
