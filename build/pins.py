"""Pins the ids of the hand-written R.java files in a public.xml, for each resource that aapt's
first pass found (aapt names a style A.B as A_B in R). With --check, verifies that every pin held."""
import re
import sys


def dumped(path):
    found = {}
    for m in re.finditer(r'resource (0x[0-9a-f]+) [\w.]+:(\w+)/([\w.]+)', open(path).read()):
        found[(m.group(2), m.group(3).replace('.', '_'))] = (int(m.group(1), 16), m.group(3))
    return found


if sys.argv[1] == '--check':
    found = dumped(sys.argv[2])
    wrong = [(t, n, i) for t, n, i in re.findall(r'type="(\w+)" name="([\w.]+)" id="(0x[0-9a-f]+)"',
                                                 open(sys.argv[3]).read())
             if found.get((t, n.replace('.', '_')), (None,))[0] != int(i, 16)]
    if wrong:
        sys.exit('pins not held: %s' % wrong)
    sys.exit(0)

found = dumped(sys.argv[1])
seen = set()
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for java in sys.argv[2:]:
    tipo = None
    for line in open(java):
        m = re.search(r'class (\w+)', line)
        if m:
            tipo = m.group(1)
        m = re.search(r'int (\w+) = (\d+);', line)
        if m and (tipo, m.group(1)) in found and (tipo, m.group(1)) not in seen:
            seen.add((tipo, m.group(1)))
            name = found[(tipo, m.group(1))][1]
            if tipo == 'id':
                print('    <item type="id" name="%s"/>' % name)
            print('    <public type="%s" name="%s" id="0x%08x"/>' % (tipo, name, int(m.group(2))))
print('</resources>')
