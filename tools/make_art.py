#!/usr/bin/python3
"""Writes placeholder art (res/drawable/*.png, one per R.drawable name) and sounds (res/raw/*.wav).
Run from the project root: /usr/bin/python3 tools/make_art.py   (needs python3-pil)."""
import math, os, random, re, struct, wave, zlib, colorsys
from PIL import Image, ImageDraw, ImageFont

FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
D, RAW = 'res/drawable', 'res/raw'
CLEAR, WHITE, BTN = (0, 0, 0, 0), (255, 255, 255, 255), (40, 90, 200, 255)
S = 2  # worded pictures are drawn at S x their on-screen layout size, then resized to the texture size

def F(px): return ImageFont.truetype(FONT, int(px * S))

def save(img, name): img.save(f'{D}/{name}.png')

def worded(name, size, layout, bg, items, window=None):
    """items: (kind, box-or-point in layout px, word, colour, font px). kind 'btn' = filled box + word,
    'txt' = word centred at a point, 'box' = outlined box + word. window = alpha-0 rectangle."""
    img = Image.new('RGBA', (layout[0] * S, layout[1] * S), bg)
    d = ImageDraw.Draw(img)
    if window:
        d.rectangle([v * S for v in window], fill=CLEAR)
    for kind, r, word, col, px in items:
        r = [v * S for v in r]
        if kind == 'txt':
            d.text(r, word, font=F(px), fill=col, anchor='mm')
            continue
        if kind == 'btn':
            d.rounded_rectangle(r, 6 * S, fill=col, outline=WHITE, width=S)
        else:
            d.rectangle(r, outline=col, width=2 * S)
        d.text(((r[0] + r[2]) / 2, (r[1] + min(r[3], layout[1] * S)) / 2), word, font=F(px), fill=WHITE, anchor='mm')
    save(img.resize(size, Image.LANCZOS), name)

def hue(name, s=0.75, v=0.85):
    r, g, b = colorsys.hsv_to_rgb((zlib.crc32(name.encode()) % 360) / 360, s, v)
    return (int(r * 255), int(g * 255), int(b * 255), 255)

def plain(name, fg, bg, size=64, circle=False):
    img = Image.new('RGBA', (size, size), bg)
    shape = ImageDraw.Draw(img).ellipse if circle else ImageDraw.Draw(img).rectangle
    shape([size // 8, size // 8, size - size // 8 - 1, size - size // 8 - 1], fill=fg)
    save(img, name)

def font_sheet():
    # BitmapFont: char c -> column c%16; v runs up (t=0 is the bitmap's top row), so row (from top) 15-c//16.
    # The 0.01 inset hides 2.56 px at the top and bottom of each 16 px cell, and each glyph is drawn one unit
    # wide, so every glyph is drawn big once, then squeezed into a 14x10 box at (1,3) of its cell.
    img, f, chars = Image.new('RGBA', (256, 256), (255, 255, 255, 0)), ImageFont.truetype(FONT, 40), range(33, 127)
    boxes = [f.getbbox(chr(c), anchor='ms') for c in chars]
    top, bot = min(b[1] for b in boxes), max(b[3] for b in boxes)
    for c, b in zip(chars, boxes):  # box as wide as 'N' (wider glyphs are squeezed)
        w = max(b[2] - b[0], f.getbbox('N')[2]) + 4
        g = Image.new('RGBA', (w, bot - top), (255, 255, 255, 0))
        ImageDraw.Draw(g).text((w / 2, -top), chr(c), font=f, fill=WHITE, anchor='ms')
        img.alpha_composite(g.resize((14, 10), Image.LANCZOS), (c % 16 * 16 + 1, (15 - c // 16) * 16 + 3))
    save(img, 'font')

def back(): return ('btn', (5, 280, 105, 325), 'Back', BTN, 18)

def screens():
    full, wide = (512, 512), (512, 256)
    L = (480, 320)
    title = lambda w, y=24, px=26: ('txt', (240, y), w, (255, 220, 80, 255), px)
    line = lambda y, w: ('txt', (240, y), w, WHITE, 16)
    worded('logorat', wide, L, (10, 10, 10, 255), [title('Logo', 140, 48), line(200, 'presents')])
    worded('tytul', wide, L, (110, 20, 20, 255), [title('Hover Racing', 140, 48), line(200, '3-D hover races')])
    steer = [line(120, 'Tilt the device to steer'), line(160, 'Hold the D-pad centre key to thrust'),
             line(200, 'Rocket / Mine buttons fire weapons')]
    worded('steering', full, L, (10, 70, 70, 255), [title('Steering: tilt to steer, D-pad centre to thrust', 40, 15)] + steer)
    worded('steering_back', full, L, (80, 50, 20, 255), [title('Steering', 40)] + steer + [back()])
    worded('main_menu', full, L, (15, 20, 60, 255), [title('Main menu')] +
           [('btn', (165, y, 315, y + 35), w, BTN, 20)
            for y, w in ((55, 'Play'), (125, 'Options'), (183, 'Credits'), (243, 'Exit'))])
    worded('optionsmenu', full, L, (15, 60, 25, 255), [title('Options'),
           ('box', (310, 72, 360, 122), 'off', (200, 200, 200, 255), 14), ('txt', (255, 97), 'Sound', WHITE, 20),
           ('box', (310, 145, 360, 195), 'off', (200, 200, 200, 255), 14), ('txt', (240, 170), 'Vibration', WHITE, 20),
           ('btn', (80, 220, 210, 260), 'Steering', BTN, 20), back()])
    worded('credits', full, L, (60, 20, 70, 255), [title('Credits'), line(100, 'Hover racing game'),
           line(140, 'Placeholder art and sounds'), line(180, 'made by tools/make_art.py'), back()])
    # Window (alpha 0) over the level-preview rectangle 70.5..312.5 x 70.5..237.5 and the screen centre,
    # clear of the Left/Accept/Right/Back buttons (y >= 250) and the info text centred at x=400 (x >= 334).
    worded('menu_levels', full, L, (30, 30, 45, 255), [title('Choose vehicle / level', 24, 22),
           ('btn', (110, 255, 160, 290), 'Left', BTN, 14), ('btn', (300, 255, 350, 290), 'Right', BTN, 14),
           ('btn', (180, 250, 280, 285), 'Accept', (30, 140, 60, 255), 18), back()], window=(60, 50, 325, 245))
    for n, w in (('histoty', 'Mars'), ('loading_mars01', 'Mars'), ('loading_kopalnia', 'Mine'), ('loading', ''),
                 ('loading_baza', 'Base'), ('loading_fabryka', 'Factory'), ('loading_colony', 'Colony'),
                 ('loading_kanaly', 'Channels')):
        worded(n, wide, L, hue(n, 0.6, 0.35), [title('Loading...', 120, 40), ('txt', (240, 200), w, WHITE, 30)])
    for n, w in (('menu_mars01', 'Mine1 (Mars)'), ('menu_kopalnia', 'Mine2'), ('menu_baza', 'Base'),
                 ('menu_fabryka', 'Factory'), ('menu_colony', 'Colony'), ('menu_kanaly', 'Channels')):
        worded(n, (256, 128), (242, 167), hue(n, 0.7, 0.8), [('btn', (20, 50, 222, 117), w, hue(n, 0.8, 0.35), 24)])
    worded('locklev', (256, 128), (242, 167), CLEAR, [('btn', (10, 60, 232, 107), 'Locked', (200, 20, 20, 255), 26)])
    # race_info: 400x200 sprite at (50,10) with SRC_ALPHA blending; hit areas Restart 50..170 x 155..190 and
    # Main menu 340..460 (sprite ends at 450); result numbers drawn by the code at x 110/295/390, y 120.
    worded('race_info', wide, (400, 200), (10, 10, 30, 225), [('txt', (200, 25), 'Race results', (255, 220, 80, 255), 24),
           ('txt', (60, 85), 'Position', WHITE, 14), ('txt', (245, 85), 'Best lap', WHITE, 14),
           ('txt', (340, 85), 'Race time', WHITE, 14), ('btn', (2, 145, 120, 180), 'Restart', BTN, 16),
           ('btn', (290, 145, 398, 180), 'Main menu', BTN, 16)])
    for n, w, c in (('start3', '3', (220, 40, 40, 255)), ('start2', '2', (230, 130, 20, 255)), ('start1', '1', (170, 140, 0, 255)),
                    ('startgo', 'GO', (30, 180, 50, 255)), ('wrongway', 'Wrong way', (200, 0, 0, 255)),
                    ('lastlap', 'Last lap', (40, 90, 220, 255))):
        worded(n, (128, 128), (128, 128), CLEAR, [('btn', (4, 24, 124, 104), w, c, 42 if len(w) < 3 else 20)])
    # HUD weapon buttons, 64x64 sprites at (385,55) and (385,122), unblended: alpha-0 corners are cut by alpha test
    worded('fire_pressed', (64, 64), (64, 64), CLEAR, [('btn', (1, 1, 63, 63), 'Rocket', (200, 30, 30, 255), 14)])
    worded('mina_released', (64, 64), (64, 64), CLEAR, [('btn', (1, 1, 63, 63), 'Mine', (160, 90, 0, 255), 16)])
    worded('pstryczek', (64, 64), (64, 64), (0, 90, 0, 255), [('btn', (6, 6, 58, 58), 'ON', (60, 230, 60, 255), 20)])

def tiles(names):
    named = {'black': (0, 0, 0), 'blue': (30, 60, 220), 'blue1': (80, 140, 255), 'green': (0, 200, 0),
             'bgreen': (120, 255, 120), 'grey': (128, 128, 128), 'yellow': (240, 220, 0)}
    effects = re.compile(r'^(fx01|wybuch\d+|glow.*|iskr.*|fire\d|boom2|blob|dym)$')
    for n in names:
        if os.path.exists(f'{D}/{n}.png'): continue
        if n in named:
            c = named[n] + (255,); plain(n, c, tuple(v // 2 for v in c[:3]) + (255,))
        elif n == 'button_fx':  # drawn additively (ONE,ONE): black adds nothing, the yellow box brightens
            plain(n, (110, 110, 30, 255), (0, 0, 0, 255))
        elif n == 'hud':  # HUD mesh, alpha-blended
            plain(n, (20, 200, 220, 160), CLEAR, 128)
        elif effects.match(n):  # billboards, additive: transparent black around a bright disc
            k = int(n[6:]) if n.startswith('wybuch') else 0
            plain(n, hue(n, 0.8, 1.0) if not k else (255, 255 - k * 22, 40, 255), CLEAR, 64, True)
        elif n.endswith('lmp'):  # light maps are multiplied in: keep them bright
            plain(n, hue(n, 0.15, 1.0), hue(n, 0.2, 0.8))
        else:
            plain(n, hue(n), hue(n, 0.6, 0.4))

def tone(name, secs, parts, rate=22050):
    """parts: (start s, length s, freq Hz or 0 for noise, kind 'sin'|'saw'). Mono 16-bit PCM."""
    out, rnd = [0.0] * int(secs * rate), random.Random(3)
    for t0, ln, f, kind in parts:
        n, prev = int(ln * rate), 0.0
        for i in range(n):
            env = min(1, i / 200, (n - i) / 200)
            if f == 0:
                prev = 0.7 * prev + 0.3 * rnd.uniform(-1, 1); env *= (1 - i / n) ** 2; s = prev * 2
            elif kind == 'saw':
                s = 2 * ((i * f / rate) % 1) - 1
            else:
                s = math.sin(2 * math.pi * f * i / rate)
            out[int(t0 * rate) + i] += 0.4 * env * s
    with wave.open(f'{RAW}/{name}.wav', 'wb') as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        w.writeframes(b''.join(struct.pack('<h', int(max(-1, min(1, v)) * 32000)) for v in out))

def sounds():
    tone('muzatlo1', 2.0, [(i * 0.5, 0.5, f, 'sin') for i, f in enumerate((262, 330, 392, 330))])
    tone('race1', 1.6, [(i * 0.2, 0.2, f, 'saw') for i, f in enumerate((110, 165, 220, 165, 131, 196, 262, 196))])
    tone('sndprzycisk', 0.08, [(0, 0.08, 1200, 'sin')])
    tone('startsnd', 3.5, [(0, 0.2, 660, 'sin'), (1, 0.2, 660, 'sin'), (2, 0.2, 660, 'sin'), (3, 0.5, 1320, 'sin')])
    tone('explode3', 0.9, [(0, 0.9, 0, 'noise')])
    for n, f, ln in (('silniksnd', 90, 1.0), ('sndsilnik', 120, 1.2), ('sndsilnik2', 150, 0.8)):
        tone(n, ln, [(0, ln, f, 'saw')])

if __name__ == '__main__':
    src = open('src/main/java/SyvaRa/SpeedForge/R.java').read()
    names = re.findall(r'int (\w+)=', src.split('class drawable')[1].split('}')[0])
    os.makedirs(D, exist_ok=True); os.makedirs(RAW, exist_ok=True)
    for f in os.listdir(D):
        if f.endswith('.png'): os.remove(f'{D}/{f}')
    screens(); font_sheet(); tiles(names); sounds()
    made = sorted(f[:-4] for f in os.listdir(D))
    assert made == sorted(names), set(made) ^ set(names)
    print(len(made), 'drawables,', len(os.listdir(RAW)), 'files in res/raw')
