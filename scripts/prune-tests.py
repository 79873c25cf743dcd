#!/usr/bin/env python3
"""For dev-test.sh copies only: deletes the test files that do not compile against the main classes
that compute-excludes.py found compiling (OUT/fix-classes), so the rest of the tests can run."""
import glob, os, re, subprocess, sys
out = sys.argv[1]
cp = ':'.join([out + '/fix-classes'] + sorted(glob.glob('target/aar/*/classes.jar') + glob.glob('target/aar/*/libs/*.jar')))
cp += ':' + open('target/cp.txt').read().strip()
tests = set(subprocess.run(['find', 'src/test/java', '-name', '*.java'], capture_output=True, text=True).stdout.split())
while tests:
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-d', out + '/test-check', '-cp', cp] + sorted(tests),
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M)} & tests
    if r.returncode == 0 or not bad:
        break
    for f in bad:
        print('dev-test: test left out (does not compile yet): ' + f, file=sys.stderr)
        os.remove(f)
    tests -= bad
