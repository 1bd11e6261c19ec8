#!/usr/bin/env python3
"""The given R has anim as type 1 and attr as type 4 (aapt2's order); aapt v1 insists on attr as type 1.
pin-resources.py pinned them the other way round; this turns types 1 and 4 back into the given order
in the resource apk (resources.arsc and the compiled XML files) and in the generated R sources.
Usage: swap-types.py <resources.ap_> <file.java>..."""
import re, shutil, struct, sys, zipfile

A, B = 0x7f01, 0x7f04

def swap_words(data):
    out = bytearray(data)
    for i in range(0, len(out) - 3, 4):
        v = struct.unpack_from('<I', out, i)[0]
        if v >> 16 in (A, B):
            struct.pack_into('<I', out, i, (A + B - (v >> 16)) << 16 | v & 0xffff)
    return out

def swap_arsc(data):
    out = swap_words(data)
    pos = struct.unpack_from('<H', out, 2)[0]  # past the table header
    while pos < len(out):
        ctype, hsize, size = struct.unpack_from('<HHI', out, pos)
        if ctype == 0x0200:  # package: its type string pool, then typeSpec/type chunks
            sub = pos + hsize
            while sub < pos + size:
                stype, shsize, ssize = struct.unpack_from('<HHI', out, sub)
                if stype == 0x0001 and sub == pos + hsize:  # type names: swap "anim" and "attr" in place
                    chunk = bytes(out[sub:sub + ssize])
                    for enc in (lambda s: b'\x04\x00' + s.encode('utf-16-le') + b'\x00\x00',
                                lambda s: b'\x04\x04' + s.encode() + b'\x00'):
                        chunk = chunk.replace(enc('anim'), b'\xff' * len(enc('anim'))).replace(enc('attr'), enc('anim'))
                        chunk = chunk.replace(b'\xff' * len(enc('anim')), enc('attr'))
                    out[sub:sub + ssize] = chunk
                elif stype in (0x0201, 0x0202) and out[sub + 8] in (1, 4):
                    out[sub + 8] = 5 - out[sub + 8]
                sub += ssize
        pos += size
    return out

apk = sys.argv[1]
shutil.move(apk, apk + '.v1')
with zipfile.ZipFile(apk + '.v1') as zin, zipfile.ZipFile(apk, 'w') as zout:
    for info in zin.infolist():
        data = zin.read(info.filename)
        if info.filename == 'resources.arsc':
            data = swap_arsc(data)
        elif info.filename.endswith('.xml'):
            data = swap_words(data)
        zout.writestr(info, bytes(data))
for java in sys.argv[2:]:
    src = open(java, encoding='utf-8').read()
    src = re.sub(r'0x7f0([14])([0-9a-fA-F]{4})', lambda m: '0x7f0%d%s' % (5 - int(m.group(1)), m.group(2)), src)
    open(java, 'w', encoding='utf-8').write(src)
