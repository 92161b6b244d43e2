#!/usr/bin/env python3
"""Rewrites the two 'BEGIN generated' blocks of pom.xml. Run by hand from the repository root
after a direct dependency or its version changes:  python3 buildtools/depmgmt.py
(it needs mvn, which fetches into ~/.m2 the POMs it lacks).

Why: Google's POMs name exact-range versions the registry lacks, leave <type>aar</type> off
references to AAR-only artifacts, and let old versions win Maven's nearest-first choice. So every
group:artifact reached from the direct dependencies is pinned to the highest version that a
visited POM names (androidx siblings aligned through each POM's own dependencyManagement, the
imported BOM counted); a jar-typed reference to an AAR-only artifact is managed as a system-scope
placeholder jar, and that AAR becomes a direct <type>aar</type> dependency (the same for Kotlin
multiplatform roots, packaged as pom, as <type>pom</type>). Direct versions and
the hand-written dependencyManagement entries (outside the generated block) are kept as written.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET
from collections import defaultdict

REPO = os.path.expanduser('~/.m2/repository')
PLACEHOLDER = '${placeholder.jar}'  # a property: Maven warns on a literal ${project.basedir}
BLOCK = re.compile(r'(<!-- BEGIN generated (\S+)[^\n]*-->\n)(.*?)([ \t]*<!-- END generated -->)', re.S)
QUAL = {'alpha': 1, 'a': 1, 'beta': 2, 'b': 2, 'milestone': 3, 'm': 3, 'rc': 4, 'cr': 4,
        'snapshot': 5, '': 6, 'ga': 6, 'final': 6, 'release': 6, 'sp': 7}


class Missing(Exception):
    pass


def vkey(v):
    parts = re.findall(r'\d+|[a-zA-Z]+', v)
    key = [(1, int(p), '') if p.isdigit() else (0, QUAL.get(p.lower(), 0), p.lower()) for p in parts]
    while key and key[-1] == (1, 0, ''):
        key.pop()
    return key + [(0, 6, '')]


def plain(v):  # '[1.5.0]' -> '1.5.0'; '[1.0,2.0)' -> '1.0'
    if v and v[0] in '[(':
        lo, _, hi = v.strip('[]()').partition(',')
        return lo.strip() or hi.strip()
    return v


def load(path):
    root = ET.parse(path).getroot()
    for e in root.iter():
        if isinstance(e.tag, str) and '}' in e.tag:
            e.tag = e.tag.split('}', 1)[1]
    return root


def txt(e, name, default=None):
    c = e.find(name)
    return c.text.strip() if c is not None and c.text else default


def interp(s, props):
    for _ in range(10):
        if not s or '${' not in s:
            break
        s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
    return s


def deps_of(elem, props):
    out = []
    for d in elem.findall('dependency') if elem is not None else []:
        out.append(dict(g=interp(txt(d, 'groupId'), props), a=interp(txt(d, 'artifactId'), props),
                        v=interp(txt(d, 'version'), props), t=interp(txt(d, 'type', 'jar'), props),
                        s=interp(txt(d, 'scope', 'compile'), props), o=txt(d, 'optional') == 'true',
                        c=txt(d, 'classifier')))
    return out


models = {}


def model(g, a, v):
    """packaging, dependencies (versions filled from dependencyManagement), managed versions,
    and the same-group siblings that this POM itself manages."""
    if (g, a, v) in models:
        return models[g, a, v]
    path = pom_path(g, a, v)
    if not os.path.exists(path):
        raise Missing((g, a, v))
    root = load(path)
    props, dm, inherited = {}, {}, []
    par = root.find('parent')
    if par is not None:
        pm = model(txt(par, 'groupId'), txt(par, 'artifactId'), txt(par, 'version'))
        props.update(pm['props'])
        dm.update(pm['dm'])
        inherited = pm['deps']
    for p in root.find('properties') if root.find('properties') is not None else []:
        if isinstance(p.tag, str):
            props[p.tag] = (p.text or '').strip()
    for k in ('project.groupId', 'pom.groupId', 'groupId'):
        props[k] = g
    for k in ('project.version', 'pom.version', 'version'):
        props[k] = v
    props['project.artifactId'] = a
    if par is not None:
        props['project.parent.version'] = txt(par, 'version')
        props['project.parent.groupId'] = txt(par, 'groupId')
    own, imports = [], []
    for d in deps_of(root.find('dependencyManagement/dependencies'), props):
        if d['s'] == 'import':
            imports.append(d)
        else:
            dm[d['g'], d['a'], d['t']] = d['v']
            if d['g'] == g and d['v']:
                own.append((d['g'], d['a'], plain(d['v'])))
    for d in imports:
        for k, iv in model(d['g'], d['a'], d['v'])['dm'].items():
            dm.setdefault(k, iv)
    deps = list(inherited)
    for d in deps_of(root.find('dependencies'), props):
        d['v'] = d['v'] or dm.get((d['g'], d['a'], d['t'])) or dm.get((d['g'], d['a'], 'jar'))
        deps.append(d)
    m = dict(packaging=txt(root, 'packaging', 'jar'), props=props, dm=dm, deps=deps, own=own)
    models[g, a, v] = m
    return m


def pom_path(g, a, v):
    return f'{REPO}/{g.replace(".", "/")}/{a}/{v}/{a}-{v}.pom'


tried, need = set(), set()


def pick(g, a, versions):
    """The highest of versions whose POM the registry serves (None while one is still to fetch)."""
    for v in sorted(versions, key=vkey, reverse=True):
        if os.path.exists(pom_path(g, a, v)):
            return v
        if (g, a, v) not in tried:
            need.add((g, a, v))
            return None
    return None


def fetch():
    """Brings the needed POMs into ~/.m2 in one mvn run; those it can't get count as not served."""
    print(f'fetching {len(need)} POMs', file=sys.stderr)
    ex = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type>{ex}</dependency>' for g, a, v in sorted(need))
    with tempfile.TemporaryDirectory() as tmp:
        with open(f'{tmp}/pom.xml', 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>tmp</artifactId>'
                    f'<version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-B', '-q', '-f', f'{tmp}/pom.xml', 'dependency:resolve'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    tried.update(need)
    need.clear()


def main():
    text = open('pom.xml').read()
    bare = BLOCK.sub(lambda m: m.group(1) + m.group(4), text)
    root = ET.fromstring(bare.encode())
    for e in root.iter():
        if isinstance(e.tag, str) and '}' in e.tag:
            e.tag = e.tag.split('}', 1)[1]
    props = {p.tag: (p.text or '').strip() for p in root.find('properties')}
    fixed, floor, manual = {}, defaultdict(set), set()
    for d in deps_of(root.find('dependencyManagement/dependencies'), props):
        if d['s'] == 'import':
            for (g, a, _), v in model(d['g'], d['a'], d['v'])['dm'].items():
                if v:
                    floor[g, a].add(plain(v))
        else:
            fixed[d['g'], d['a']] = d['v']
            manual.add((d['g'], d['a']))
    roots = []
    for d in deps_of(root.find('dependencies'), props):
        if d['s'] in ('provided', 'system'):
            manual.add((d['g'], d['a']))
            continue
        if d['v']:
            fixed[d['g'], d['a']] = d['v']
        else:
            d['v'] = max(floor[d['g'], d['a']], key=vkey)
        roots.append((d['g'], d['a'], d['v'], d['t'], 'test' if d['s'] == 'test' else 'main'))
    direct = {(g, a) for g, a, *_ in roots}

    pins = {}
    for rnd in range(30):
        refs, types, reach = defaultdict(set), defaultdict(set), {}
        stack = list(roots)
        while stack:
            g, a, v, t, origin = stack.pop()
            refs[g, a].add(plain(v))
            types[g, a].add(t)
            if reach.get((g, a)) in ('main', origin):
                continue
            v = fixed.get((g, a)) or pick(g, a, refs[g, a] | floor[g, a] | {pins.get((g, a)) or plain(v)})
            if v is None:
                continue
            reach[g, a] = origin
            try:
                m = model(g, a, v)
            except Missing as e:
                if e.args[0] not in tried:
                    need.add(e.args[0])
                continue
            for sg, sa, sv in m['own']:
                floor[sg, sa].add(sv)
            for d in m['deps']:
                if d['s'] in ('test', 'provided', 'system') or d['o'] or d['t'] == 'test-jar':
                    continue
                if not d['v'] or '${' in d['v']:
                    print(f'no version: {d["g"]}:{d["a"]} in {g}:{a}', file=sys.stderr)
                    continue
                stack.append((d['g'], d['a'], d['v'], d['t'], origin))
        new = {ga: fixed.get(ga) or pick(*ga, vs | floor[ga]) for ga, vs in refs.items()}
        if need:
            fetch()
        elif new == pins:
            break
        pins = new
    else:
        sys.exit('did not settle')
    for ga, v in pins.items():
        if v is None:
            print(f'not served: {ga[0]}:{ga[1]} {sorted(refs[ga])}', file=sys.stderr)

    managed, aars = [], []
    for (g, a), v in sorted(pins.items()):
        if (g, a) in manual or v is None:
            continue
        head = f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        kind = model(g, a, v)['packaging']
        if kind == 'aar':
            managed.append(head + '<type>aar</type></dependency>')
        if kind in ('aar', 'pom') and types[g, a] - {kind}:
            # jar-typed references to an AAR (or to a Kotlin multiplatform root without a jar)
            managed.append(head + f'<scope>system</scope><systemPath>{PLACEHOLDER}</systemPath></dependency>')
            if (g, a) not in direct:
                scope = '' if reach[g, a] == 'main' else '<scope>test</scope>'
                aars.append(head.replace(f'<version>{v}</version>', f'<version>{v}</version>' if kind == 'pom' else '')
                            + f'<type>{kind}</type>{scope}</dependency>')
        elif kind != 'aar':
            managed.append(head + '</dependency>')
    blocks = {'by': managed, 'aar': aars}
    out = BLOCK.sub(lambda m: m.group(1) + ''.join(f'      {l}\n' for l in blocks[m.group(2)]) + m.group(4), text)
    open('pom.xml', 'w').write(out)
    print(f'{len(managed)} managed, {len(aars)} direct aar deps, {rnd + 1} rounds', file=sys.stderr)


if __name__ == '__main__':
    main()
