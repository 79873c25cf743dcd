#!/usr/bin/env python3
"""Finds the largest set of source files that compiles together: compiles everything, drops each
file that javac reports an error in, and repeats until the rest compiles. With --write, puts the
dropped files into the pom's exclude list. Run scripts/dev-compile.sh once first (it makes OUT/r)."""
import os, re, subprocess, sys, glob
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
out = sys.argv[sys.argv.index('--out') + 1] if '--out' in sys.argv else '/tmp/dev-build'
cp = ':'.join(sorted(glob.glob('target/aar/*/classes.jar') + glob.glob('target/aar/*/libs/*.jar')))
cp += ':' + open('target/cp.txt').read().strip()
main = sorted(subprocess.run(['find', 'src/main/java', '-name', '*.java'], capture_output=True, text=True).stdout.split())
stubs = sorted(subprocess.run(['find', 'stubs', '-name', '*.java'], capture_output=True, text=True).stdout.split()) if os.path.isdir('stubs') else []
gen = sorted(subprocess.run(['find', out + '/r', '-name', '*.java'], capture_output=True, text=True).stdout.split())
keep = set(main + stubs)
while True:
    with open(out + '/fix-sources.txt', 'w') as f:
        f.write('\n'.join(sorted(keep) + gen))
    subprocess.run(['rm', '-rf', out + '/fix-classes'])
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                        '-proc:none', '-d', out + '/fix-classes', '-cp', cp, '@' + out + '/fix-sources.txt'],
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M)}
    bad &= keep
    if r.returncode == 0 or not bad:
        break
    print('dropping %d files' % len(bad), file=sys.stderr)
    keep -= bad
excluded = sorted(f[len('src/main/java/'):] for f in main if f not in keep)
bad_stubs = [f for f in stubs if f not in keep]
print('compiles: %d of %d main files; excluded %d; stubs failing: %s' % (len(main) - len(excluded), len(main), len(excluded), bad_stubs), file=sys.stderr)
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    start = pom.index('<excludes>') + len('<excludes>')
    end = pom.index('</excludes>')
    body = '\n            <!-- Files that do not compile yet (see README): this list only shrinks. -->\n'
    body += ''.join('            <exclude>%s</exclude>\n' % e for e in excluded) + '          '
    open('pom.xml', 'w').write(pom[:start] + body + pom[end:])
else:
    print('\n'.join(excluded))
