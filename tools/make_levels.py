#!/usr/bin/env python3
"""Writes the game's data into res/raw: 3DMSTC meshes (*.3dm), MAGLEV levels (*.lev) and the
camera settings (ustawienia.cfg). Formats: shared notes formats.md sections 3-5.
Run from anywhere: python3 tools/make_levels.py
File frame: left-handed, x right, y up, z forward; the game negates z on load. A face is visible
from the side its collision normal (Meshx: cross(v2-v0, v1-v0) after the z flip) points to."""
import math, os, struct

RAW = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'res', 'raw')
F = lambda *a: struct.pack('<%df' % len(a), *a)
I = lambda *a: struct.pack('<%di' % len(a), *a)


# ---------------------------------------------------------------- meshes
def facing(p0, p1, p2, n):  # > 0 when triangle (p0,p1,p2) shows its front toward n
    a = [p2[k] - p0[k] for k in range(3)]; b = [p1[k] - p0[k] for k in range(3)]
    a[2], b[2] = -a[2], -b[2]
    c = (a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0])
    return c[0] * n[0] + c[1] * n[1] - c[2] * n[2]

def quad(s, pts, n, uv=((0, 0), (1, 0), (1, 1), (0, 1)), uv2=None):
    """Adds a 4-corner face (corners in order around it) to surface s, front side toward n."""
    b = len(s[1])
    for k in range(4):
        s[1].append((pts[k], n, uv[k], (uv2 or uv)[k]))
    if facing(pts[0], pts[1], pts[2], n) > 0:
        s[2] += [(b, b + 1, b + 2), (b, b + 2, b + 3)]
    else:
        s[2] += [(b, b + 2, b + 1), (b, b + 3, b + 2)]

def box(tex, hx, hy, hz, cy=0.0, inward=False):
    s = [tex, [], []]
    sg = -1 if inward else 1
    for ax in range(3):
        for side in (-1, 1):
            u, v = [k for k in range(3) if k != ax]
            h = (hx, hy, hz)
            pts = []
            for cu, cv in ((-1, 1), (1, 1), (1, -1), (-1, -1)):
                p = [0.0, cy, 0.0]
                p[ax] += side * h[ax]; p[u] += cu * h[u]; p[v] += cv * h[v]
                pts.append(tuple(p))
            n = [0, 0, 0]; n[ax] = side * sg
            quad(s, pts, tuple(n))
    return [s]

def flat(tex, w, d, y=0.0):  # horizontal quad facing up, w along x, d along z
    s = [tex, [], []]
    quad(s, [(-w / 2, y, -d / 2), (-w / 2, y, d / 2), (w / 2, y, d / 2), (w / 2, y, -d / 2)], (0, 1, 0))
    return [s]

def sign(tex, w, h):  # vertical quad facing file -z (toward the menu camera / the start)
    s = [tex, [], []]
    quad(s, [(-w / 2, h, 0), (w / 2, h, 0), (w / 2, 0, 0), (-w / 2, 0, 0)], (0, 0, -1))
    return [s]

def mesh_bytes(surfs):
    out = bytearray(b'3DMSTC'.ljust(10, b'\0') + b'1.0'.ljust(10, b'\0') + I(len(surfs)))
    for tex, verts, tris in surfs:
        out += (tex + '.png').encode().ljust(128, b'\0') + I(len(verts))
        for p, n, uv, uv2 in verts:
            out += F(*p, *n, *uv, *uv2)
        out += I(len(tris)) + b''.join(I(*t) for t in tris)
    return bytes(out)


# ---------------------------------------------------------------- tracks and road rings
LANES = (25.0, 50.0, 75.0)   # lane rows 0..2 each side; row 2 is the road edge
W = LANES[2]
TRACK_Y = 10.0

def rail(pts, d):  # closed polyline offset by d to the driver's left (mitred corners)
    out, n = [], len(pts)
    for i in range(n):
        (ax, az), (bx, bz), (cx, cz) = pts[i - 1], pts[i], pts[(i + 1) % n]
        l1 = (-(bz - az), bx - ax); l1 = [c / math.hypot(*l1) for c in l1]
        l2 = (-(cz - bz), cx - bx); l2 = [c / math.hypot(*l2) for c in l2]
        m = (l1[0] + l2[0], l1[1] + l2[1]); m = [c / math.hypot(*m) for c in m]
        k = d / (m[0] * l1[0] + m[1] * l1[1])
        out.append((bx + m[0] * k, bz + m[1] * k))
    return out

def strips(pts, step=100.0):
    """Quads (l0, r0, v0, l1, r1, v1) of the closed road ring: rail points and length run, v."""
    L, R, cut, run = rail(pts, W), rail(pts, -W), [], 0.0
    for i in range(len(pts)):
        j = (i + 1) % len(pts)
        seg = math.dist(pts[i], pts[j]); k = max(1, math.ceil(seg / step))
        for t in range(k):
            f = t / k
            at = lambda a: (a[i][0] + (a[j][0] - a[i][0]) * f, a[i][1] + (a[j][1] - a[i][1]) * f)
            cut.append((at(L), at(R), run + seg * f))
        run += seg
    cut.append((cut[0][0], cut[0][1], run))
    return [cut[r] + cut[r + 1] for r in range(len(cut) - 1)]

def ring(tex, pts, y, uv2box=None):
    s = [tex, [], []]
    for l0, r0, v0, l1, r1, v1 in strips(pts):
        p = [(l0[0], y, l0[1]), (l1[0], y, l1[1]), (r1[0], y, r1[1]), (r0[0], y, r0[1])]
        uv = [(0, v0 / 150), (0, v1 / 150), (1, v1 / 150), (1, v0 / 150)]
        quad(s, p, (0, 1, 0), uv, uv2box and [uv2box(q) for q in p])
    return s

def walls(tex, pts, h=15.0):
    s = [tex, [], []]
    for l0, r0, v0, l1, r1, v1 in strips(pts):
        for a, b, o in ((l0, l1, r0), (r0, r1, l0)):
            uv = [(v0 / 60, 1), (v1 / 60, 1), (v1 / 60, 0), (v0 / 60, 0)]
            quad(s, [(a[0], 0, a[1]), (b[0], 0, b[1]), (b[0], h, b[1]), (a[0], h, a[1])],
                 (o[0] - a[0], 0, o[1] - a[1]), uv)
    return s

def scenery(pts, road, wall, ground):
    xs = [p[0] for p in pts]; zs = [p[1] for p in pts]
    x0, x1, z0, z1 = min(xs) - 300, max(xs) + 300, min(zs) - 300, max(zs) + 300
    box2 = lambda q: ((q[0] - x0) / (x1 - x0), (z1 - q[2]) / (z1 - z0))  # light map u2,v2
    g = [ground, [], []]
    gp = [(x0, -10, z0), (x0, -10, z1), (x1, -10, z1), (x1, -10, z0)]
    quad(g, gp, (0, 1, 0), [((q[0] - x0) / 200, (z1 - q[2]) / 200) for q in gp], [box2(q) for q in gp])
    return [ring(road, pts, 0.0, box2), walls(wall, pts), g]

def track(pts):
    n = len(pts) + 1
    blocks = [[(x, TRACK_Y, z) for x, z in pts + pts[:1]]]
    for d in [*LANES, *[-l for l in LANES]]:
        r = rail(pts, d); blocks.append([(x, TRACK_Y, z) for x, z in r + r[:1]])
    return s8('track') + I(3, n) + b''.join(F(*p) for b in blocks for p in b) + F(*[0.0] * n)


# ---------------------------------------------------------------- levels
def s8(t):
    return bytes([len(t)]) + t.encode()

def obj(cls, oid, name, path, pos, rot=(0, 0, 0)):
    return s8(cls) + I(oid) + s8(name) + s8(path) + F(*pos, *rot, 1, 1, 1) + I(0, 0, 0, 0, 0)

def sky(enable):
    return I(0) + s8('sky') + F(0) + I(0) + s8('clouds') + I(*[0] * 7) + I(enable)

PHYS = struct.pack('<BBBbBf', 1, 1, 1, 0, 1, 0.0) + F(-8, -3, -12, 8, 3, 12)

def lev(chunks):  # chunks: (ClassID, BaseClassID, payload); the last Next is the file length
    out = bytearray(b'MAGLEV\0')
    for cls, base, pl in chunks:
        out += struct.pack('<hhii', cls, base, len(pl), len(out) + 12 + len(pl)) + pl
    return bytes(out)

LANE_X = (-75, -50, -25, 0, 25, 50, 75)   # lane 0..6 across the start line (start heads file +z)
STADIUM = [(0, 0), (0, 500), (146, 854), (500, 1000), (854, 854), (1000, 500),
           (1000, -500), (854, -854), (500, -1000), (146, -854), (0, -500)]
# raw, level class, sky, scenery, mask, (road, wall, ground) textures, centre line, opponents (lane, speed)
LEVELS = [
    ('mars01lev', 'CLevelMars1', 1, 'mars01', 'mars01_maska', ('droga2', 'banda1', 'mars_2'),
     [(0, 0), (0, 700), (200, 900), (1200, 900), (1400, 700), (1400, -700), (1200, -900), (200, -900), (0, -700)],
     [(1, 0.8), (5, 0.85), (3, 0.75)]),
    ('kopalnia2lev', 'CLevelKopalnia2', 0, 'kopalnia02', 'kopalnia02_maska',
     ('kopalnia_2trasa', 'kopalnia_banda1', 'kopalnia_rock'), STADIUM, [(1, 0.8), (5, 0.85)]),
    ('baza01lev2', 'CLevelBaza', 0, 'baza01_budynek', 'baza01_maska', ('baza_trasa1', 'bandy3', 'baza_floor'),
     [(0, 0), (0, 800), (600, 800), (600, 200), (1500, 200), (1500, -700), (750, -700), (0, -700)],
     [(1, 0.8), (5, 0.85)]),
    ('fabrykalev', 'CLevelFabryka', 1, 'fabryka', 'fabryka_maska', ('trasa05', 'sciana03', 'betondark'),
     [(0, 0), (0, 700), (700, 1200), (1400, 700), (1400, -700), (700, -1200), (0, -700)],
     [(2, 0.85), (4, 0.8), (3, 0.9)]),
    ('colonylev', 'CLevelColony', 1, 'colony', 'colony_mask', ('colony_road', 'colony_banda', 'kolonia1'),
     [(0, 0), (0, 600), (300, 900), (1100, 900), (1700, 300), (1700, -400), (1300, -800), (300, -800), (0, -500)],
     [(1, 0.85), (5, 0.8), (3, 0.9)]),
    ('kanalylev', 'CLevelKanaly', 0, 'kanaly', 'kanaly_maska', ('kanal_road1', 'kanal_wall2', 'woda'),
     [(0, 0), (0, 900), (500, 900), (500, 300), (1000, 300), (1000, 900), (1500, 900), (1500, -600), (0, -600)],
     [(1, 0.8), (5, 0.85)]),
]

def race_level(raw, cls, sky_on, scen, mask, tex, pts, opps):
    ch = [(0, 9, s8(cls)), (0, 8, sky(sky_on)), (0, 46, track(pts)),
          (10, 57, obj('CRoad', 1, 'road', mask + '.3dm', (0, 0, 0))),
          (57, 57, obj('CMagMeshObject', 2, 'level', scen + '.3dm', (0, 0, 0))),
          (57, 57, obj('CMagMeshObject', 3, 'meta', 'meta_szachownica.3dm', (0, 1, 0)))]
    if raw == 'colonylev':
        ch.append((57, 57, obj('CMagMeshObject', 4, 'budynek', 'colony_02.3dm', (850, -10, 50))))
    ch += [(10, 57, obj('CHoverVehicle2', 10, 'player', 'latacz.3dm', (0, 14, 40))), (10, 34, PHYS)]
    for k, (lane, speed) in enumerate(opps):
        oid = 11 + k
        ch += [(10, 57, obj('CCar', oid, 'car%d' % k, ('latacz02.3dm', 'latacz03.3dm', 'latacz.3dm')[k],
                            (LANE_X[lane], 14, (110, 110, 180)[k]))),
               (oid, 15, F(speed, 0) + I(lane)), (oid, 34, PHYS)]
    return lev(ch)

def menu_level():
    cam, d = (6.29, 38.92, 76.42), (0.027, -0.4349, -0.9)
    dl = math.sqrt(sum(c * c for c in d))
    p = [cam[k] + 75 * d[k] / dl for k in range(3)]           # 75 units down the camera axis
    pos = (p[0], p[1], -p[2])                                   # runtime -> file z
    ch = [(0, 9, s8('CLevelMenu')), (0, 8, sky(0)),
          (10, 57, obj('CMenuHover', 1, 'menu', 'latacz_menu.3dm', (0, 0, 0))),
          (57, 57, obj('CMagMeshObject', 2, 'floor', 'plane.3dm', (pos[0], pos[1] - 8, pos[2])))]
    for oid, m in ((3, 'latacz02.3dm'), (4, 'latacz03.3dm'), (5, 'latacz.3dm')):
        ch += [(10, 57, obj('CRotateObject', oid, 'hover%d' % oid, m, pos)), (oid, 15, F(0, 30, 0))]
    return lev(ch)


# ---------------------------------------------------------------- camera settings
USTAWIENIA = """DirDelay = 0.1
XZPosDelay = 0.05
YPosDelay = 0.1
MaxMultipleDist = 1.5
AddObservedY = 10
Distance = 60
Angle = 15
LookAtAngle = -8
FOV = 60
"""


def main():
    os.makedirs(RAW, exist_ok=True)
    meshes = {
        'latacz': box('latacz01', 8, 3, 12), 'latacz02': box('latacz02', 8, 3, 12),
        'latacz03': box('enemy03', 8, 3, 12), 'latacz_menu': box('latacz01', 8, 3, 12),
        'rakieta': box('grey', 1.5, 1.5, 5), 'rocketbox': box('rocketbox_2', 6, 6, 6),
        'minabox': box('minabox_1', 6, 6, 6), 'mina': box('mina', 4, 1.5, 4),
        'hud': [['hud', [((0, 0, 0), (0, 0, 1), (0, 0), (0, 0)), ((0, 2, 0), (0, 0, 1), (0, 1), (0, 1)),
                         ((2, 0, 0), (0, 0, 1), (1, 0), (1, 0))], [(0, 1, 2)]]],
        'sky_mars01': box('sky01', 1000, 1000, 1000, inward=True),
        'fabryka_sky': box('fabryka_sky01', 1000, 1000, 1000, inward=True),
        'colony_skybox': box('niebo_colony01', 1000, 1000, 1000, inward=True),
        'box': box('box', 10, 10, 10), 'plane': flat('plane', 60, 60), 'logo1': sign('logorat', 64, 32),
        'monitor_level1': sign('level1', 40, 30), 'meta_pasy': flat('meta', 150, 8),
        'meta_szachownica': flat('meta', 150, 16), 'meta_szachownica2': sign('meta', 150, 20),
        'meta_position': sign('znaki', 20, 10), 'meta_pozycja': sign('znaki2', 20, 10),
        'meta_swiatelko': box('swiatlo', 2, 2, 2), 'wiatrak_2': sign('wiatrak2', 60, 60),
        'patrol': box('patrol11', 10, 5, 10), 'enemy1': box('enemygreen', 5, 10, 5, cy=10),
        'colony_02': box('kolonia2', 150, 75, 150, cy=75),
    }
    for raw, cls, sky_on, scen, mask, tex, pts, opps in LEVELS:
        meshes[scen] = scenery(pts, *tex)
        meshes[mask] = [ring(tex[0], pts, 0.0)]
    for name, surfs in meshes.items():
        with open(os.path.join(RAW, name + '.3dm'), 'wb') as f:
            f.write(mesh_bytes(surfs))
    levels = {L[0]: race_level(*L) for L in LEVELS}
    levels['baza01lev'] = levels['baza01lev2']
    levels['menuh'] = menu_level()
    for name, data in levels.items():
        with open(os.path.join(RAW, name + '.lev'), 'wb') as f:
            f.write(data)
    with open(os.path.join(RAW, 'ustawienia.cfg'), 'w') as f:
        f.write(USTAWIENIA)
    print('wrote %d meshes, %d levels and ustawienia.cfg to %s' % (len(meshes), len(levels), os.path.normpath(RAW)))


if __name__ == '__main__':
    main()
