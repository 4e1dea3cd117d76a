#!/usr/bin/env python3
"""Placeholder game data generator (not the game's art or texts).

The first commit reads its data from asset archives it does not hold: the index
head_normal.bfc and the bank 0.bfc, read through app/bits/AssetReader. This script writes
plain placeholders for the entries that start-up, the banner, the login screen and the island
read, in the layouts the readers expect:

  4278 sprite table (TextureManager.init)   textures of formats 12 and 3 (TextureManager.loadTexture)
  31687 sine table (TrigTable)              -9097 string table (StringTable)
  fonts 0-6 (TextLayout.loadFont)           music scripts (ScriptPlayer)
  animation timelines (SongPlayer)          island tile maps (app/tilemap/TileMap)

Art is one solid shape each in colours that tell things apart, buttons carry a word, text is a
5x7 pixel font, and strings are "<block>.<index>" or a short word. Run: python3 make_assets.py
(writes src/main/assets/head_normal.bfc and 0.bfc). Standard library only.
"""
import math
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "assets")

SPRITE_COUNT = 9439          # SpriteCache is sized 9439; fonts use sprites 9432-9438
TEX_ENTRY_BASE = -32000      # entry ids of texture data, kept clear of the ids the code names

# ---------------------------------------------------------------- colours and textures
PALETTE = [  # RGB; sprite i takes PALETTE[i % len(PALETTE)]
    (220, 60, 60), (240, 150, 40), (235, 215, 50), (80, 190, 80), (40, 170, 170), (60, 110, 220),
    (150, 80, 210), (230, 110, 180), (150, 100, 60), (140, 140, 140), (30, 110, 60), (40, 50, 130),
]
BLACK, WHITE, LAND, CLOUD, BUTTON = (0, 0, 0), (255, 255, 255), (90, 170, 70), (245, 245, 250), (60, 90, 170)

FONT = {  # 5x7 glyphs, rows top to bottom; an 8th row is the descender
    ' ': "", '!': "..#.. ..#.. ..#.. ..#.. ..#.. ..... ..#..", '"': ".#.#. .#.#.",
    '#': ".#.#. .#.#. ##### .#.#. ##### .#.#. .#.#.", '$': "..#.. .#### #.#.. .###. ..#.# ####. ..#..",
    '%': "##... ##..# ...#. ..#.. .#... #..## ...##", '&': ".##.. #..#. #.#.. .#... #.#.# #..#. .##.#",
    "'": "..#.. ..#.. .#...", '(': "...#. ..#.. .#... .#... .#... ..#.. ...#.",
    ')': ".#... ..#.. ...#. ...#. ...#. ..#.. .#...", '*': "..... ..#.. #.#.# .###. #.#.# ..#..",
    '+': "..... ..#.. ..#.. ##### ..#.. ..#..", ',': "..... ..... ..... ..... .##.. ..#.. .#...",
    '-': "..... ..... ..... #####", '.': "..... ..... ..... ..... ..... .##.. .##..",
    '/': "..... ....# ...#. ..#.. .#... #....", '0': ".###. #...# #..## #.#.# ##..# #...# .###.",
    '1': "..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.", '2': ".###. #...# ....# ...#. ..#.. .#... #####",
    '3': "##### ...#. ..#.. ...#. ....# #...# .###.", '4': "...#. ..##. .#.#. #..#. ##### ...#. ...#.",
    '5': "##### #.... ####. ....# ....# #...# .###.", '6': "..##. .#... #.... ####. #...# #...# .###.",
    '7': "##### ....# ...#. ..#.. .#... .#... .#...", '8': ".###. #...# #...# .###. #...# #...# .###.",
    '9': ".###. #...# #...# .#### ....# ...#. .##..", ':': "..... .##.. .##.. ..... .##.. .##..",
    ';': "..... .##.. .##.. ..... .##.. ..#.. .#...", '<': "...#. ..#.. .#... #.... .#... ..#.. ...#.",
    '=': "..... ..... ##### ..... #####", '>': ".#... ..#.. ...#. ....# ...#. ..#.. .#...",
    '?': ".###. #...# ....# ...#. ..#.. ..... ..#..", '@': ".###. #...# ....# .##.# #.#.# #.#.# .###.",
    'A': ".###. #...# #...# ##### #...# #...# #...#", 'B': "####. #...# #...# ####. #...# #...# ####.",
    'C': ".###. #...# #.... #.... #.... #...# .###.", 'D': "###.. #..#. #...# #...# #...# #..#. ###..",
    'E': "##### #.... #.... ####. #.... #.... #####", 'F': "##### #.... #.... ####. #.... #.... #....",
    'G': ".###. #...# #.... #.### #...# #...# .####", 'H': "#...# #...# #...# ##### #...# #...# #...#",
    'I': ".###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.", 'J': "..### ...#. ...#. ...#. ...#. #..#. .##..",
    'K': "#...# #..#. #.#.. ##... #.#.. #..#. #...#", 'L': "#.... #.... #.... #.... #.... #.... #####",
    'M': "#...# ##.## #.#.# #.#.# #...# #...# #...#", 'N': "#...# #...# ##..# #.#.# #..## #...# #...#",
    'O': ".###. #...# #...# #...# #...# #...# .###.", 'P': "####. #...# #...# ####. #.... #.... #....",
    'Q': ".###. #...# #...# #...# #.#.# #..#. .##.#", 'R': "####. #...# #...# ####. #.#.. #..#. #...#",
    'S': ".#### #.... #.... .###. ....# ....# ####.", 'T': "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..",
    'U': "#...# #...# #...# #...# #...# #...# .###.", 'V': "#...# #...# #...# #...# #...# .#.#. ..#..",
    'W': "#...# #...# #...# #.#.# #.#.# #.#.# .#.#.", 'X': "#...# #...# .#.#. ..#.. .#.#. #...# #...#",
    'Y': "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..", 'Z': "##### ....# ...#. ..#.. .#... #.... #####",
    '[': ".###. .#... .#... .#... .#... .#... .###.", '\\': "..... #.... .#... ..#.. ...#. ....#",
    ']': ".###. ...#. ...#. ...#. ...#. ...#. .###.", '^': "..#.. .#.#. #...#",
    '_': "..... ..... ..... ..... ..... ..... #####", '`': ".#... ..#.. ...#.",
    'a': "..... ..... .###. ....# .#### #...# .####", 'b': "#.... #.... #.##. ##..# #...# #...# ####.",
    'c': "..... ..... .###. #.... #.... #...# .###.", 'd': "....# ....# .##.# #..## #...# #...# .####",
    'e': "..... ..... .###. #...# ##### #.... .###.", 'f': "..##. .#..# .#... ###.. .#... .#... .#...",
    'g': "..... ..... .#### #...# #...# .#### ....# .###.", 'h': "#.... #.... #.##. ##..# #...# #...# #...#",
    'i': "..#.. ..... .##.. ..#.. ..#.. ..#.. .###.", 'j': "...#. ..... ..##. ...#. ...#. ...#. #..#. .##..",
    'k': "#.... #.... #..#. #.#.. ##... #.#.. #..#.", 'l': ".##.. ..#.. ..#.. ..#.. ..#.. ..#.. .###.",
    'm': "..... ..... ##.#. #.#.# #.#.# #...# #...#", 'n': "..... ..... #.##. ##..# #...# #...# #...#",
    'o': "..... ..... .###. #...# #...# #...# .###.", 'p': "..... ..... ####. #...# #...# ####. #.... #....",
    'q': "..... ..... .#### #...# #...# .#### ....# ....#", 'r': "..... ..... #.##. ##..# #.... #.... #....",
    's': "..... ..... .###. #.... .###. ....# ####.", 't': ".#... .#... ###.. .#... .#... .#..# ..##.",
    'u': "..... ..... #...# #...# #...# #..## .##.#", 'v': "..... ..... #...# #...# #...# .#.#. ..#..",
    'w': "..... ..... #...# #...# #.#.# #.#.# .#.#.", 'x': "..... ..... #...# .#.#. ..#.. .#.#. #...#",
    'y': "..... ..... #...# #...# #...# .#### ....# .###.", 'z': "..... ..... ##### ...#. ..#.. .#... #####",
    '{': "...#. ..#.. ..#.. .#... ..#.. ..#.. ...#.", '|': "..#.. ..#.. ..#.. ..#.. ..#.. ..#.. ..#..",
    '}': ".#... ..#.. ..#.. ...#. ..#.. ..#.. .#...", '~': "..... ..... .#... #.#.# ...#.",
}
CHARS = [chr(c) for c in range(32, 127)]
CELL_W, CELL_H = 7, 10       # glyph 5x8 with a 1-pixel dark outline
FONT_W = 256                 # glyphs are packed left to right with a 1-pixel gap (TextLayout.loadFont)


class Image:
    """RGBA pixels, premultiplied (text and sprites are drawn with GL_ONE, ONE_MINUS_SRC_ALPHA)."""

    def __init__(self, w, h, rgb=None):
        self.w, self.h = w, h
        self.px = [(rgb + (255,)) if rgb else (0, 0, 0, 0) for _ in range(w * h)]

    def set(self, x, y, rgba):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y * self.w + x] = rgba

    def glyph(self, x0, y0, ch, rgb=WHITE):
        """One glyph cell with its top-left at x0,y0: dark outline first, then the glyph."""
        rows = FONT.get(ch, FONT['?']).split()
        dots = [(x0 + 1 + gx, y0 + 1 + gy) for gy, row in enumerate(rows) for gx, c in enumerate(row) if c == '#']
        for x, y in dots:
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    self.set(x + dx, y + dy, (0, 0, 0, 255))
        for x, y in dots:
            self.set(x, y, rgb + (255,))

    def text(self, x0, y0, s):
        for n, ch in enumerate(s):
            self.glyph(x0 + n * (CELL_W + 1), y0, ch)

    def raw(self):
        """Texture formats 11-13: u16 width and height little-endian, then packed rows."""
        return struct.pack("<HH", self.w, self.h) + bytes(b for p in self.px for b in p)


def font_atlas():
    """Glyph cells packed left to right with a 1-pixel gap, wrapping the way TextLayout.loadFont
    does; each line is CELL_H + 1 high, so loadFont's baseline comes out as CELL_H."""
    x, line, pos = 0, 0, []
    for _ in CHARS:
        if x + CELL_W > FONT_W:
            x, line = 0, line + 1
        pos.append((x, line))
        x += CELL_W + 1
    img = Image(FONT_W, (line + 1) * (CELL_H + 1))
    for ch, (x, line) in zip(CHARS, pos):
        img.glyph(x, line * (CELL_H + 1), ch)
    return img


def button(word, rgb):
    img = Image(len(word) * (CELL_W + 1) + 7, CELL_H + 8, rgb)
    img.text(4, 4, word)
    return img


# ---------------------------------------------------------------- what the code reads
# Sprites with their own look: index -> (texture key, width, height, anchor at the centre?)
FONT_SPRITES = range(9432, 9439)                       # GameState.initialize: TextLayout.loadFont
LABELS = {  # button sprites that show a word (key: sprite index), from what their code does
    4677: "Close",   # BannerRotator close button
    4661: "OK",      # Dialog confirm
    4662: "Close",   # Dialog / LevelScreen2 close
    4723: "Next",    # LevelScreen2 next page
    4629: "Shop",    # island Hud.isPlayHit -> GameStateMachine state 5 (shop)
    4719: "Exit",    # island Hud.isSoundHit -> setTarget(-1)
}
TOP_LEFT_BUTTONS = {4629, 4719}                        # Hud places these by their top-left corner
BANNER_SPRITE = 7385                                   # BannerRotator: filled from the banner image
FADE_SPRITE = 467                                      # ChargeGauge: 6x4 drawn 80 times larger
ISLAND_MAP, ISLAND_FIRST, ISLAND_TYPES = 31132, 1052, 33    # app/game/view/Turrets
SKY_MAP, SKY_FIRST, SKY_TYPES = -20328, 1085, 22
TILE = 64

STRING_TABLE = -9097
STRINGS = [  # ids that start-up, banner, login screen and island ask for (block << 16 | index)
    131078, 131080, 131081,                       # GameScreen error text, ConfirmScreen
    262145, 262146, 262149, 262150,               # GameScreen status texts, GameState overlay
    3604492, 3604493, 3604494, 3604495, 3604496,  # GameScreen.enter
    4456448,                                      # BannerScreen title
    3932160, 3997696, 3997697, 3997698, 3997699, 3997700, 3997701,  # LevelScreen2(12), island story
]
WORDS = {131078: "Network error", 262145: "Loading", 262150: "Update needed", 131081: "Update"}

TRIG = 31687
FONT_ADVANCE = [10510, -24027, 5157, -3613, 18721, -26359, 9666]
FONT_CODES = [26578, -4871, 23289, -16577, 2045, -10283, 27422]
SCRIPTS = [12898] + list(range(12971, 12981))          # GameState music, GameStateMachine scripts

# Timelines (SongPlayer): id -> (width, height, length in 10 ms ticks); each shows one sprite
# stretched over that box, centred on the actor.
TIMELINES = {12899: (120, 80, 150), 12901: (120, 80, 150),             # GameScreen intro
             12912: (16, 16, 1), 12913: (16, 16, 1),                   # HudCounters icons
             14537: (100, 20, 1), 14538: (100, 20, 1), 14539: (100, 20, 1),
             14605: (32, 32, 1),                                       # AnimatedActor default set
             14600: (64, 16, 1), 14601: (64, 16, 1), 14602: (64, 16, 1), 14603: (64, 16, 1),  # Hud bars
             12960: (160, 100, 1), 12961: (160, 100, 1), 16408: (160, 100, 1), 16409: (160, 100, 1)}
ISLAND_TILES = [  # TileBoard m_frames and m_dimensions (halved, as ServiceConfig.pendingSync is set)
    ((12945, 12956), (280, 393)), ((12935, 12946), (230, 300)), ((12936, 12947), (220, 312)),
    ((12937, 12948), (282, 148)), ((12938, 12949), (300, 180)), ((12939, 12950), (450, 160)),
    ((12940, 12951), (148, 129)), ((12941, 12952), (420, 150)), ((12942, 12953), (340, 204)),
    ((12943, 12954), (300, 220)), ((12958, 12959), (300, 220)), ((12944, 12955), (300, 220)),
    ((12962, 12963), (300, 250)), ((12965, 12966), (170, 200)), ((12967, 12968), (170, 200)),
    ((12969, 12970), (350, 180))]
for frames, (w, h) in ISLAND_TILES:
    for t in frames:
        TIMELINES[t] = (w // 2, h // 2, 1)
TIMELINE_SPRITE_BASE = 12000   # timeline t shows sprite t - 12000: distinct colours per timeline


def sine_table():
    return b"".join(struct.pack(">h", int(round(math.sin(math.radians(i)) * 16384))) for i in range(360))


def string_table():
    """u8 encoding (1 = 8-bit), u8 block count, one i32 per block counted from the end of that
    table; a block is u16 n, n x (u16 length, u16 unused), then the characters."""
    blocks = {}
    for sid in STRINGS:
        blocks.setdefault(sid >> 16, set()).add(sid & 0xFFFF)
    count = max(blocks) + 1
    data, offsets = b"", []
    for b in range(count):
        n = max(blocks[b]) + 1 if b in blocks else 0
        texts = [WORDS.get(b << 16 | i, "%d.%d" % (b, i)).encode("latin-1") for i in range(n)]
        offsets.append(len(data))
        data += struct.pack(">H", n) + b"".join(struct.pack(">HH", len(t), 0) for t in texts) + b"".join(texts)
    return struct.pack(">BB", 1, count) + b"".join(struct.pack(">i", o) for o in offsets) + data


def timeline(sprite, w, h, length):
    """i16 length, u8 flags, u8 channels, i16 active slots, u16 command shorts, then commands.
    Channel 0 at tick 0: sprite (parameter 0), x scale (9) and y scale (10), 4096 = 1.0."""
    cmds = [0x00F0, 0, sprite, 0x00F9, 0, w * 4096 // 32, 0x00FA, 0, h * 4096 // 32]
    return struct.pack(">hBBhH", length, 0, 1, 0, len(cmds)) + b"".join(struct.pack(">h", c) for c in cmds)


def tile_map(width, height, cell):
    """i32 width and height, then rows of u16 tile types, all little-endian (TileMap.loadTiles)."""
    out = struct.pack("<ii", width, height)
    for y in range(height):
        for x in range(width):
            out += struct.pack("<H", cell(x, y))
    return out


def island(x, y):
    """Type 1 (land) inside an ellipse around the TileBoard tiles, 0 (sea, the clear colour) outside."""
    cx, cy = (x + 0.5) * TILE, (y + 0.5) * TILE
    return 1 if ((cx - 700) / 620) ** 2 + ((cy - 300) / 230) ** 2 <= 1 else 0


def sky(x, y):
    return 1 if (x, y) in {(1, 0), (2, 0), (6, 1), (7, 1), (10, 0)} else 0


def build():
    textures = []          # (flags, entry id or None, payload)

    def texture(flags, payload):
        textures.append((flags, TEX_ENTRY_BASE + len(textures) if payload else 0, payload))
        return len(textures) - 1

    palette = [texture(12, Image(1, 1, c).raw()) for c in PALETTE]
    black, land, cloud = (texture(12, Image(1, 1, c).raw()) for c in (BLACK, LAND, CLOUD))
    atlas = font_atlas()
    font_tex = texture(12, atlas.raw())
    banner_tex = texture(3, None)   # mutable: PMMutable file or memory copy once the banner loads

    sprites = []
    for i in range(SPRITE_COUNT):   # charCode (texture), width, height, advance (-256 = 0xFF00 plain), xOffset, yOffset, left, top
        sprites.append([palette[i % len(palette)], 32, 32, -256, 0, 0, 16, 16])
    for i in FONT_SPRITES:
        sprites[i] = [font_tex, atlas.w, atlas.h, -256, 0, 0, 0, 0]
    for i, word in sorted(LABELS.items()):
        img = button(word, BUTTON)
        top_left = i in TOP_LEFT_BUTTONS
        sprites[i] = [texture(12, img.raw()), img.w, img.h, -256, 0, 0,
                      0 if top_left else img.w // 2, 0 if top_left else img.h // 2]
    sprites[BANNER_SPRITE] = [banner_tex, 432, 288, -256, 0, 0, 0, 0]
    sprites[FADE_SPRITE] = [black, 6, 4, -256, 0, 0, 0, 0]
    for first, types, tex in ((ISLAND_FIRST, ISLAND_TYPES, land), (SKY_FIRST, SKY_TYPES, cloud)):
        for i in range(first, first + types):
            sprites[i] = [tex if i == first + 1 else sprites[i][0], TILE, TILE, -256, 0, 0, 0, 0]
    for t in TIMELINES:
        assert t - TIMELINE_SPRITE_BASE not in set(LABELS) | {BANNER_SPRITE, FADE_SPRITE}

    table = struct.pack(">hh", SPRITE_COUNT, len(textures))
    table += b"".join(struct.pack(">8h", *s) for s in sprites)
    table += b"".join(struct.pack(">Bhh", f, e, min(len(p) if p else 0, 32767)) for f, e, p in textures)

    entries = [(4278, table), (TRIG, sine_table()), (STRING_TABLE, string_table())]
    entries += [(e, p) for f, e, p in textures if p]
    advance, codes = bytes([CELL_W] * len(CHARS)), b"".join(struct.pack(">h", ord(c)) for c in CHARS)
    entries += [(i, advance) for i in FONT_ADVANCE] + [(i, codes) for i in FONT_CODES]
    entries += [(i, struct.pack(">h", 0)) for i in SCRIPTS]       # no sprite slots, no commands
    entries += [(t, timeline(t - TIMELINE_SPRITE_BASE, *TIMELINES[t])) for t in sorted(TIMELINES)]
    entries += [(ISLAND_MAP, tile_map(21, 8, island)), (SKY_MAP, tile_map(12, 3, sky))]

    ids = [e for e, _ in entries]
    assert len(ids) == len(set(ids)), "duplicate entry id"
    bank, index, where = b"", b"", {}
    for eid, payload in entries:
        if payload not in where:          # equal payloads share one place (and one cache buffer)
            where[payload] = len(bank)
            bank += payload
        off, size = where[payload], len(payload)
        assert off < 1 << 24 and 0 < size < 1 << 24
        # u16 id, i8 cache flag (0: load whole entry on first select), u24 offset, u8 bank, u24 size
        index += struct.pack(">HbBHBBH", eid & 0xFFFF, 0, off >> 16, off & 0xFFFF, 0, size >> 16, size & 0xFFFF)
    return struct.pack(">H", len(entries)) + index, bank


if __name__ == "__main__":
    head, bank = build()
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "head_normal.bfc"), "wb") as f:
        f.write(head)
    with open(os.path.join(OUT, "0.bfc"), "wb") as f:
        f.write(bank)
    print("head_normal.bfc %d bytes, 0.bfc %d bytes" % (len(head), len(bank)))
