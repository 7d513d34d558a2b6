#!/usr/bin/env python3
"""The whole-tree report: compiles src/main/java, pending/src/main/java and stubs/ together, never fails,
and prints the errors per file (count, then the messages).

  python3 tools/report.py                 every file with errors, with its messages
  python3 tools/report.py -s              a line per file: its error count (and the total)
  python3 tools/report.py PART ...        only files whose path contains one of the PARTs
  python3 tools/report.py --buildable     also the files that compile together, with all they need:
                                          the pending/ files among them can move into the build

How: Maven (profile report) makes R and lists the class path; kotlinc compiles every .kt file (with the
.java files as sources); .kt files with errors are left out and kotlinc runs again until no new file fails;
then javac compiles every .java file against what Kotlin made (a Java file that uses a Kotlin class that
does not compile shows that as an error). Dagger's generated classes (kapt) are not made here.
Kotlin files are marked with the pass that first failed them: errors of pass 1 are the file's own; a later pass
shows what the file misses while a .kt file it uses is left out.
"""
import os, re, subprocess, sys
from collections import defaultdict

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args = [a for a in sys.argv[1:] if not a.startswith("-")]
summary, buildable = "-s" in sys.argv, "--buildable" in sys.argv
R = "target/report"
os.makedirs(R, exist_ok=True)

def run(cmd, log=None):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if log:
        open(log, "w").write(p.stdout)
    return p

kv = re.search(r"<kotlin.version>(.*?)</kotlin.version>", open("pom.xml").read()).group(1)
p = run(["mvn", "-B", "-q", "-Preport", "generate-sources"], f"{R}/mvn.log")
if not p.returncode:
    p = run(["mvn", "-B", "-q", "-Preport", "dependency:build-classpath", "-DincludeScope=compile", "-DexcludeTypes=aar",
             f"-Dmdep.outputFile={root}/{R}/cp.txt"], f"{R}/mvn-cp.log")
if p.returncode:
    sys.exit(f"report: maven failed, see {R}/mvn.log")
if not os.path.exists(f"{R}/kotlinc-cp.txt"):
    run(["mvn", "-B", "-q", "-f", "tools/kotlinc.xml", f"-Dkotlin.version={kv}", "dependency:build-classpath",
         f"-Dmdep.outputFile={root}/{R}/kotlinc-cp.txt"])
cp = "target/classes:" + open(f"{R}/cp.txt").read().strip()
kcp = open(f"{R}/kotlinc-cp.txt").read().strip()

def built(path):
    # a pending/ twin of a class that the build has (one copy is built): left out here as in the build
    base = os.path.splitext(path.replace("pending/", "", 1))[0]
    return path.startswith("pending/") and any(os.path.exists(base + e) for e in (".kt", ".java"))

def sources(ext):
    out = []
    for top in ("src/main/java", "pending/src/main/java", "stubs", "target/generated-sources/r"):
        for d, _, fs in os.walk(top):
            out += [os.path.join(d, f) for f in fs if f.endswith(ext) and not built(os.path.join(d, f))]
    return sorted(out)

ERR = re.compile(r"^(?:e: file://)?(/?[^\s:]+\.(?:kt|java)):(\d+):(?:\d+:)? error: (.*)$")
def parse(text, errs):
    cur = None
    for line in text.splitlines():
        m = ERR.match(line)
        if m:
            f = os.path.relpath(m.group(1), root) if m.group(1).startswith("/") else m.group(1)
            cur = [f"{m.group(2)}: {m.group(3)}"]
            errs[f].append(cur)
        elif cur and line.strip().startswith("symbol:"):
            cur[0] += "  (" + line.strip() + ")"
        elif not line.startswith(" "):
            cur = None
    return errs

def kotlinc(kts, javas, out):
    subprocess.run(["rm", "-rf", out])
    p = run(["java", "-Xmx4g", "-cp", kcp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect",
             "-jvm-target", "17", "-Xnullability-annotations=@android.annotation:warn", "-nowarn", "-cp", cp,
             "-d", out] + kts + javas, f"{out}.log")
    return parse(p.stdout, defaultdict(list))

def javac(javas, kt_out, out):
    subprocess.run(["rm", "-rf", out])
    open(f"{out}.args", "w").write("\n".join(javas))
    p = run(["javac", "-d", out, "-cp", f"{cp}:{kt_out}", "-proc:none", "-nowarn", "-encoding", "UTF-8",
             "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW", "-Xlint:none", f"@{out}.args"], f"{out}.log")
    return parse(p.stdout, defaultdict(list))

kts, javas = sources(".kt"), sources(".java")
errors = defaultdict(list)
left_out = set()
stage, kpass = {}, 0
while True:
    # Kotlin until no new .kt file fails, then Java against what Kotlin made
    while True:
        ks = [f for f in kts if f not in left_out]
        e = kotlinc(ks, [j for j in javas if j not in left_out], f"{R}/kt")
        kpass += 1
        for f, msgs in e.items():
            errors.setdefault(f, msgs)
            stage.setdefault(f, f"kotlin pass {kpass}")
        new = set(e) - left_out
        left_out |= new
        if not new or not ks:
            break
    e = javac([j for j in javas if j not in left_out or not buildable], f"{R}/kt", f"{R}/java")
    for f, msgs in e.items():
        errors.setdefault(f, msgs)
    new = set(e) - left_out
    left_out |= new
    if not buildable or not new:
        break

files = sorted(f for f in errors if not args or any(a in f for a in args))
total = 0
for f in files:
    n = len(errors[f]); total += n
    print(f"{n:6d}  {f}" + (f"  ({stage[f]})" if f in stage else ""))
    if not summary:
        for m in errors[f]:
            print("        " + m[0])
print(f"report: {total} errors in {len(files)} files of {len([f for f in kts + javas if not f.startswith('target/')])}")
if buildable:
    ok = [f for f in kts + javas if f not in left_out and not f.startswith("target/")]
    open(f"{R}/buildable.txt", "w").write("\n".join(ok) + "\n")
    pend = [f for f in ok if f.startswith("pending/")]
    print(f"report: {len(ok)} files compile together ({R}/buildable.txt); from pending/: {len(pend)}")
    for f in pend:
        print("  " + f)
