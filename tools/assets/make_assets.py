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
# Sprites with their own look; every other sprite is a 32x32 square of PALETTE, anchored at its centre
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
TILE = 64

STRING_TABLE = -9097
# Copy A asks for blocks up to 77 (literals up to index 39, plus ids from tables and sums such as
# 0x4A0000 + slot), so every block up to STRING_BLOCKS holds at least STRINGS_PER_BLOCK texts.
STRING_BLOCKS, STRINGS_PER_BLOCK = 80, 64
STRINGS = [  # ids that start-up, banner, login screen and island ask for (block << 16 | index)
    131078, 131080, 131081,                       # GameScreen error text, ConfirmScreen
    262145, 262146, 262149, 262150,               # GameScreen status texts, GameState overlay
    3604492, 3604493, 3604494, 3604496,           # GameScreen.enter
    4456448,                                      # BannerScreen title
    3932160, 3997696, 3997697, 3997698, 3997699, 3997700, 3997701,  # LevelScreen2(12), island story
]
WORDS = {131078: "Network error", 262145: "Loading", 262150: "Update needed", 131081: "Update",
         1245222: "http://www.example.org/terms"}  # the legal text's link (MenuScreen), a placeholder address

TRIG = 31687
FONT_ADVANCE = [10510, -24027, 5157, -3613, 18721, -26359, 9666]
FONT_CODES = [26578, -4871, 23289, -16577, 2045, -10283, 27422]


def ranges(text):
    """'1 3..5 -7' -> [1, 3, 4, 5, -7]"""
    ids = []
    for part in text.split():
        first, _, last = part.partition("..")
        ids += range(int(first), int(last or first) + 1)
    return ids


# Music and animation scripts ({0}: no sprite slots, no commands): every id copy A hands to
# ScriptPlayer.create, literally or through the id table given to MusicPlayer.start, startTrack or
# startWithLoop (GameState.payload, GameStateMachine.scriptIds, EventLog.introSequence,
# OwnHotelMinigame, ShopScreen, the minigames' tables, ...).
SCRIPTS = ranges("""
    12971..12980
    12893 12898 12925..12934 13136..13187 13194..13211 13213 13219..13230 13255..13262
    13272..13282 13300..13316 13319..13322 13336..13348 13509..13519 13521..13522 13551..13567
    14574..14576 14593..14594 14596..14597 15858..15878 16138..16140 16142..16143 16244..16270
    16434..16446 16539..16559
""")
# menus (part 3): music scripts the menus start through MusicPlayer.restoreAndStart
# (CreateAccountScreen, LevelSelectScreen, MenuScreen, RecordListScreen, PetInfoScreen, CafeMenuScreen)
SCRIPTS += [i for i in ranges("14577..14592 14595") if i not in SCRIPTS]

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
# Every other timeline id that copy A hands to new AnimatedActor(...) or SongPlayer.createPlayer,
# as a literal or through an id table (ItemSprite, Creature, RoomOverlay, CarWidget, StageNode,
# LevelScreen2, MinigameMenu, HelpPagesScreen, ZooLotView, RanchLotView, LevelScene, ...; the
# negative ones are name hashes). Each is a 32x32 square for one tick.
MORE_TIMELINES = ranges("""
    -32575 -32480 -32380 -32315 -32255 -32205 -32092 -32078 -32057 -32038 -31818 -31808 -31757
    -31723 -31288 -31143 -31089 -31003 -30835 -30734 -30521 -30388 -30386 -30377 -30319 -30260
    -30192 -30168 -30061 -30003 -29971 -29942 -29578 -29499 -29429 -29303 -28857 -28827 -28797
    -28771 -28761 -28675 -28641 -28570 -28552 -28418 -28325..-28323 -28188 -28160 -28131 -28013
    -27931 -27787 -27715 -27679 -27666 -27595 -27582 -27384 -27279 -27136 -27109 -27083 -26962
    -26765 -26738 -26508 -26394 -26360 -26259 -26257 -26155 -26131 -26120 -26103 -26063 -25984
    -25976 -25934 -25767 -25763 -25479 -25430 -25178 -25100 -25033 -24985 -24793 -24764 -24730
    -24602 -24558 -24346 -24250 -24104..-24103 -23915 -23866 -23789 -23713 -23668 -23550 -23429
    -23425 -23234 -23168 -23148 -23122 -23042 -23037 -22967 -22904 -22894 -22814 -22795 -22772
    -22766 -22702 -22636 -22588 -22456 -22436 -22360 -22253 -22234 -22211 -22144 -22104 -21970
    -21877 -21808 -21740..-21739 -21611 -21578 -21432 -21300 -21210 -21189 -21182 -21154 -20949
    -20870..-20869 -20867 -20856 -20786 -20679 -20642 -20584 -20520 -20351 -20319 -20315 -20261
    -20121 -20018 -19976 -19792 -19412 -19169 -18977 -18961 -18932 -18910 -18840 -18775 -18765
    -18732 -18637 -18526 -18507 -18307 -18261 -18196 -18134 -17699 -17679 -17507 -17484 -17331
    -17171 -17131 -17110 -17056 -17025 -17022 -16985 -16900 -16886 -16734 -16727 -16535 -16455
    -16409 -16312 -16298 -16120 -15901 -15891 -15846 -15690 -15219 -15048 -15040 -15004 -14987
    -14701 -14453 -14376 -14285 -14185 -14156 -13997 -13965 -13788 -13765 -13181 -13063 -13022
    -12963 -12901 -12838 -12833 -12807 -12760 -12731 -12676 -12633 -12459 -12322 -12183 -11991
    -11920 -11719 -10939 -10923 -10872 -10646 -10583 -10551 -10419 -10201 -10034 -9995 -9683
    -9526 -9442 -9054 -8957 -8805 -8802 -8793 -8774 -8611 -8599 -8592 -8457 -7857 -7580 -7551
    -7496 -7491 -7478 -7468 -7135 -7112 -6980 -6871 -6379 -6031 -5862 -5856 -5706 -5557 -5471
    -5458 -5320 -5091 -5086 -4833 -4819 -4522 -4481 -4418 -4396 -4228 -3981 -3826 -3711 -3533
    -3515 -3461 -3349 -2976 -2833 -2480 -2252 -2158 -2127 -1899 -1897 -1791 -1733 -1641 -1565
    -1430 -1184 -1115 -1109 -756 -624 -498 -309 -291 -163 -144 -9 273 302 334 460 616 1155 1272
    1346 1547 1836 1856 2190 2194 2315 2322 2356 2400 2784 2808 2885 3058 3173 3181 3445 3609
    3717 3743 3978..3979 3982 4259 4675 4681 4817 4819 5076 5110 5254 5282 5328 5534 5553
    5580..5581 5715 5782 5784 5865 5933 6078 6190 6248 6319 6421 6459 6483 6620 6694 6786 6792
    6817 7012 7244 7488 7508 7895 7936 8008 8077 8107 8143 8172 8230 8394 8425 8981 8987 9106
    9108 9472 9521 9845 9919 9955 9978 9992 10116 10251 10332 10350 10476 10563 10613 10672
    10936 10987 11168 11197 11254 11291 11346 11472 11486 11826 11861 12148 12436 12773 12899
    12901..12902 12904..12910 12912..12913 12916..12921 12923..12924 12935..12956 12958..12963
    12965..12970 12981..13087 13089..13095 13097..13105 13107..13115 13117..13125 13127..13135
    13188..13193 13231..13254 13264..13265 13290..13297 13323 13325..13326 13334..13335 13351
    13355..13508 13527..13550 13569..13570 13575..13580 13582..13590 13592..13594 13596..13609
    13611..13614 13616..13629 13631..13878 13880..13902 13918..13933 13936..13940 13950..13955
    13957 13961 13963..13965 13968 13970 13972 13974 13976 13978..13979 13982..14223
    14225..14279 14281 14283..14289 14291..14443 14446..14533 14535..14573 14598 14600..14608
    14610..14641 14643..14655 14657..14719 14721..14733 14735..14759 14761..14773 14775..14799
    14801..14813 14815..14839 14841..14853 14855..14879 14881..14893 14895..14919 14921..14933
    14935..14959 14961..14973 14975..14999 15001..15013 15015..15039 15041..15053 15055..15079
    15081..15093 15095..15119 15121..15133 15135..15159 15161..15173 15175..15285 15289..15291
    15295..15297 15301..15303 15306..15313 15316..15318 15321..15323 15326..15328 15331..15333
    15336..15338 15341..15343 15346..15348 15351..15353 15356..15461 15468..15475 15478..15491
    15493..15505 15544..15547 15549..15857 15879..15880 15882..16127 16129..16137 16144..16146
    16150..16157 16159..16160 16162..16172 16225..16243 16271..16335 16395..16433 16447..16455
    16457..16472 16474..16538 16560..16561 16563..16634 16736 16891 16906 16950 16960 17011
    17230 17390 17422 17766 17787 17819 17952 17958..17959 18205 18220 18236 18251 18276 18282
    18297 18490 18589 18611 18616 18760 18764 18773 19111 19191 19409 19422 19430 19490 19684
    19691 19875 19922 19953 19955 20115 20145 20403 20425 20498 20505 20563 20670 20687 20807
    21015 21074 21089 21301 21393 21912 21983 22285 22301 22347 22360 22378 22440 22497 22555
    22662 22681 22732 22744 22748 22776 22800 22815 23115 23495 23551 23562 23626 23958 23991
    24036 24040 24208 24242 24550 24623 24954 24977 25023 25236 25572 25607..25608 25874 26075
    26132 26160 26210 26340 26362 26528 26559 26590 26599 26613 26618 26622 27235 27385 27430
    27667 27816 27962 28146 28270 28416 28419 28470 28479 28533 28540 28542 28567 28686 28821
    29002 29019 29050 29066 29081 29086 29361 29397 29444 29519 29586..29587 29645 29729 29737
    29943 30003 30023 30161 30275 30371 30405 30427 30430 30593 30613 30622 30676 30681 30786
    30976..30977 30982 31296 31298 31325 31421 31494..31495 31539 31854..31855 31881 32075 32205
    32326 32335 32349 32477 32563 32607 32677 32726
""")
MORE_TIMELINES += ranges("14544..14566")   # PostcardMenuScene.postcardIds, computed from 0x38d1..0x38e6
# minigames (part 5): the platformer's timelines (app.game.play.Timeline.load in app/battle,
# app/camera/*, app/player/state, app/game/play, app/render/map/state) and the tile maps of the
# viewpoint search (a/a/a/d/j/game/hud/Layout) and of mini golf (app/game/hud DigitDisplay,
# CounterDisplay): entry id, first tile sprite, tile types, width, height (64-pixel tiles).
MORE_TIMELINES += ranges("12800..12817 12833..12837 12840..12850 12852..12859 12861 12863 12865..12867 12869..12891")
# the viewpoint's view spans the hiding places of a/a/a/d/j/game/hud/Spawner (up to 1466 x 1073 once halved)
# mini golf's backdrop (CounterDisplay) bounds its camera: the view (640x384) centres on the halved
# GameScreen.levelSizes points, up to 832,576, so it spans 1152 x 768 (18 x 12 tiles)
PART5_MAPS = [(7375, 1592, 46, 26, 20), (4678, 1495, 97, 26, 20), (10106, 1381, 114, 26, 20), (30928, 1327, 24, 18, 12)]
PART5_MAPS += [(m, f, t, 8, 6) for m, f, t in zip(
    ranges("-7736 -3607 -15990 -11861 -24244 -20115 -32498 -28369 24768 28897 -10504 -14631 -2374 -6501 -27012 -31139 -18882 -23009"),
    ranges("2147 2173 2202 2231 2258 2285 2314 2347 2374 2406 2435 2464 2495 2525 2549 2576 2608 2638"), [19] * 18)]
PART5_MAPS += [(m, f, t, 8, 6) for m, f, t in zip(
    ranges("8206 12335 76 4205 24714 28843 -2593 20713 -24314 -20185 5950 1823 27843 10077 22458 18331 30712 26585"),
    ranges("2166 2192 2221 2250 2277 2304 2333 2366 2393 2425 2454 2483 2514 2544 2568 2595 2627 2657"),
    [7, 10, 10, 8, 8, 10, 14, 8, 13, 10, 10, 12, 11, 5, 8, 13, 11, 11])]
# mini golf's 18 courses (app/game/state2/PathLoader.levelTable)
PART5_PATHS = ranges("-27663 -23662 -19533 -15532 -11403 -7402 -3273 728 4857 -31531 -27404 -23401 -19274 -15279 -11152 -7149 -3022 1501")
for t in MORE_TIMELINES:
    TIMELINES.setdefault(t, (32, 32, 1))
TIMELINE_SPRITE_BASE = 12000   # timeline t shows sprite t - 12000 (or the next plain one): distinct colours


def sine_table():
    # TrigTable (and Easing, CurveTable, ScrollPanel) read it as cos(i): their eases then run 0 -> 1
    return b"".join(struct.pack(">h", int(round(math.cos(math.radians(i)) * 16384))) for i in range(360))


def string_table():
    """u8 encoding (1 = 8-bit), u8 block count, one i32 per block counted from the end of that
    table; a block is u16 n, n x (u16 length, u16 unused), then the characters."""
    blocks = {}
    for sid in STRINGS:
        blocks.setdefault(sid >> 16, set()).add(sid & 0xFFFF)
    count = max(blocks) + 1
    data, offsets = b"", []
    count = max(count, STRING_BLOCKS)
    for b in range(count):
        n = max(max(blocks.get(b, [-1])) + 1, STRINGS_PER_BLOCK)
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


def golf_path():
    """i32 point count (start and hole included), start x y, hole x y, then the wall polygon, all
    big-endian, in course pixels before ServiceConfig.pendingSync halves them (PathLoader.load):
    a walled rectangle inside the 8 x 6 tile course with the tee left and the hole right."""
    walls = [(64, 64), (960, 64), (960, 704), (64, 704)]
    pts = [(392, 384), (632, 384)] + walls
    return struct.pack(">i", len(pts)) + b"".join(struct.pack(">ii", x, y) for x, y in pts)


def island(x, y):
    """Type 1 (land) inside an ellipse around the TileBoard tiles, 0 (sea, the clear colour) outside."""
    cx, cy = (x + 0.5) * TILE, (y + 0.5) * TILE
    return 1 if ((cx - 700) / 620) ** 2 + ((cy - 300) / 230) ** 2 <= 1 else 0


def sky(x, y):
    return 1 if (x, y) in {(1, 0), (2, 0), (6, 1), (7, 1), (10, 0)} else 0


# Tile maps (app/tilemap/TileMap): entry id, first tile sprite, tile types, width and height in
# 64-pixel tiles, tile type per cell, colour of type 1. The code sizes its scrolling from them.
MAPS = [
    (31132, 1052, 33, 21, 8, island, LAND),            # island: app/game/view/Turrets, left
    (-20328, 1085, 22, 12, 3, sky, CLOUD),             # island: Turrets, right (20% parallax)
    # hotel: HudLayout left; it spans both buildings (HudLayout.rightX + gridSpacing, halved: 1055)
    (-1558, 2912, 114, 18, 4, lambda x, y: 1 if y >= 2 else 0, (200, 170, 120)),
    (9514, 4888, 62, 14, 2, lambda x, y: 1 if y >= 1 else 0, (110, 150, 70)),      # hotel: HudLayout right
]
MAPS += [(m, f, t, w, h, lambda x, y: 1 + (x + y) % 2, (120, 160, 200)) for m, f, t, w, h in PART5_MAPS]  # minigames (part 5)
# band (tile 12): app/game/view3/Backdrop's background and foreground layers (the camera pans
# over the background less 640x384; HudOverlay's title and panel stand near y 500, so 16x10 tiles)
MAPS += [(-27442, 8181, 90, 16, 10, lambda x, y: 1 if y >= 7 else 0, (150, 90, 160)),
         (18446, 8271, 59, 16, 6, lambda x, y: 1 if y >= 5 else 0, (90, 60, 110))]
# areas (zoo, horse ranch): the zoo's app/game/scene/layers/MinimapPanel and the ranch's
# app/game/hud/panel/EmitterLayer strips; the camera pans over the second strip 33.8 times over,
# less 640x384; 12 tiles high, down to the balloons and horses (Entity.offsets, RanchRoamer.sizes, halved)
MAPS += [(30955, 6176, 26, 10, 12, lambda x, y: 1 if y >= 2 else 0, (120, 170, 90)),
         (-23509, 6011, 165, 2, 12, lambda x, y: 1 if y >= 2 else 0, (120, 170, 90)),
         (27901, 8707, 26, 10, 12, lambda x, y: 1 if y >= 2 else 0, (150, 190, 80)),
         (-20419, 8648, 59, 2, 12, lambda x, y: 1 if y >= 2 else 0, (150, 190, 80))]

# minigames (part 5), games2: the platformer's levels (app/battle/LevelLoader reads the entry whose
# id is the CRC-16 of a LevelScreen.levelFiles name, AssetReader.openAsset) and its two parallax
# strips (BattleAssets.layerEntries: i16 columns, i16 rows, then i16 cells, 0 empty, n sprite n-1).
PLATFORMER_LEVELS = ["D1W01L01.bin", "D1W01L02.bin", "D1W01L03.bin", "D1W01L04.bin", "D2W01L01_CRC.bin", "D2W01L02.bin",
                     "D2W01L03.bin", "D2W01L04.bin", "D3W01L01.bin", "D3W01L02.bin", "D3W01L03.bin", "D3W01L04.bin"]
PLATFORMER_STRIPS = [12860, 12862]
for t in ranges("12818..12824 12827..12832"):       # the player's timelines (app/player/state CutsceneSequencer, ...)
    TIMELINES.setdefault(t, (32, 32, 1))


def asset_id(name):
    """CRC-16 (polynomial 0x1021, start 0xFFFF) of the name, two bytes per character, high first."""
    crc = 0xFFFF
    for byte in name.encode("utf-16-be"):
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021 if crc & 0x8000 else crc << 1) & 0xFFFF
    return crc - 0x10000 if crc & 0x8000 else crc


def platform_level():
    """One flat run, 16-pixel tiles (i32 fields, positions in 16.16): ground tiles in the two bottom
    rows with a ground path on top, a one-tile wall at column 16, the start at column 3 and the goal
    at column 40, four stars."""
    w, h = 48, 12
    solid = lambda x, y: y >= 10 or (x, y) == (16, 9)
    ints = [1, w, h, 0, 2]
    ints += [1 if solid(x, y) else 0 for y in range(h) for x in range(w)]       # walkable
    ints += [9 if solid(x, y) else 0 for y in range(h) for x in range(w)]       # ground tile
    # one ground path (GameWorld.raycast lands on it): its end points 0 and 3 only bound the caps
    ground = [(-16, 160), (0, 160), (w * 16, 160), (w * 16 + 16, 160)]
    ints += [1, 0, len(ground)] + [v for x, y in ground for v in (x << 16, y << 16)]
    ints += [1 << 16, 0] * 3 + [16 << 16, w * 16 << 16, 16 << 16] + [0]      # directions, lengths, no loop
    ints += [0]                              # sprites
    ints += [48 << 16, 160 << 16, 0]         # start, no checkpoints
    ints += [640 << 16, 160 << 16]           # goal
    ints += [0, 0, 0]                        # cells, gems, coins
    stars = [(8, 152), (12, 152), (24, 152), (30, 152)]
    ints += [len(stars)] + [v for x, y in stars for v in (x * 16 << 16, y << 16)]
    ints += [0] * 12                         # dims, enemies (six kinds), timers, types, weights, rects, pivots
    return b"".join(struct.pack(">i", v) for v in ints)


def strip():
    return struct.pack(">hh", 6, 4) + b"".join(struct.pack(">h", 1 + (x + y) % 8 if y >= 2 else 0) for y in range(4) for x in range(6))


def build():
    textures = []          # (flags, entry id or None, payload)

    def texture(flags, payload):
        textures.append((flags, TEX_ENTRY_BASE + len(textures) if payload else 0, payload))
        return len(textures) - 1

    palette = [texture(12, Image(1, 1, c).raw()) for c in PALETTE]
    black = texture(12, Image(1, 1, BLACK).raw())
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
    for _, first, types, _, _, _, colour in MAPS:
        tex = texture(12, Image(1, 1, colour).raw())
        for i in range(first, first + types):
            sprites[i] = [tex if i == first + 1 else sprites[i][0], TILE, TILE, -256, 0, 0, 0, 0]
    special = set(LABELS) | {BANNER_SPRITE, FADE_SPRITE} | set(FONT_SPRITES)
    timeline_sprite = {}
    for t in TIMELINES:
        sprite = (t - TIMELINE_SPRITE_BASE) % FONT_SPRITES[0]
        while sprite in special:
            sprite = (sprite + 1) % FONT_SPRITES[0]
        timeline_sprite[t] = sprite

    table = struct.pack(">hh", SPRITE_COUNT, len(textures))
    table += b"".join(struct.pack(">8h", *s) for s in sprites)
    table += b"".join(struct.pack(">Bhh", f, e, min(len(p) if p else 0, 32767)) for f, e, p in textures)

    entries = [(4278, table), (TRIG, sine_table()), (STRING_TABLE, string_table())]
    entries += [(e, p) for f, e, p in textures if p]
    advance, codes = bytes([CELL_W] * len(CHARS)), b"".join(struct.pack(">h", ord(c)) for c in CHARS)
    entries += [(i, advance) for i in FONT_ADVANCE] + [(i, codes) for i in FONT_CODES]
    entries += [(i, struct.pack(">h", 0)) for i in SCRIPTS]       # no sprite slots, no commands
    entries += [(t, timeline(timeline_sprite[t], *TIMELINES[t])) for t in sorted(TIMELINES)]
    entries += [(m, tile_map(w, h, cell)) for m, _, _, w, h, cell, _ in MAPS]
    entries += [(i, golf_path()) for i in PART5_PATHS]   # minigames (part 5)
    entries += [(asset_id(n), platform_level()) for n in PLATFORMER_LEVELS] + [(e, strip()) for e in PLATFORMER_STRIPS]  # games2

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
