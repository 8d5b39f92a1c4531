#!/usr/bin/env python3
# Makes the dictionaries that util.Solver and Round.playBotRound read, from Debian's word lists
# (/usr/share/dict). Usage: wordlists.py <assets/dictionaries dir>
#   <xx>.jet          every word of 2 to 16 letters, sorted, one upper-case word a line, ISO-8859-1
#   botwords_<xx>.txt a subset of 3 to 8 letter words for the bot, same form
# Letters are spelled as Solver turns tiles into words: A-Z, plus the language's own letters
# below; other accented letters lose their accent, and words with anything else are left out.
import os
import re
import sys
import unicodedata

# Index order of Solver and Round: 0 en, 1 no, 2 nl, 3 da, 4 se, 5 de, 6 es, 7 fr, 8 br, 9 it.
LANGUAGES = [
    ("en", "american-english", ""),
    ("no", "bokmaal", "ÆØÅ"),
    ("nl", "dutch", ""),
    ("da", "danish", "ÆØÅ"),
    ("se", "swedish", "ÅÄÖ"),
    ("de", "ngerman", "ÄÖÜ"),
    ("es", "spanish", "Ñ"),
    ("fr", "french", ""),
    ("br", "brazilian", ""),
    ("it", "italian", ""),
]
# Solver opens these names for dictionary versions other than 1.
VERSION2 = {"nl": "nl-2", "da": "da-2", "se": "se-2"}
BOT_WORDS = 20000
DICT_DIR = "/usr/share/dict"


def letter_table(extra):
    # One byte table: ISO-8859-1 letters to upper case, accents dropped unless the letter is
    # the language's own; anything else stays as it is and fails the word pattern.
    table = bytearray(range(256))
    for code in range(256):
        upper = chr(code).upper()
        if len(upper) != 1:
            continue
        if upper not in extra:
            upper = unicodedata.normalize("NFD", upper)[0]
        if "A" <= upper <= "Z" or upper in extra:
            table[code] = ord(upper)
    return bytes(table)


def read_text(path):
    raw = open(path, "rb").read()
    try:
        return raw.decode("utf-8")
    except UnicodeDecodeError:
        return raw.decode("iso-8859-1")


def make(code, source, extra, out):
    lines = read_text(os.path.join(DICT_DIR, source)).replace("\r", "").split("\n")
    # Capitalised entries are names, except in German, where every noun is capitalised;
    # entries in capitals are abbreviations.
    if code == "de":
        lines = [line for line in lines if not line[1:2].isupper()]
    else:
        lines = [line for line in lines if not line[:1].isupper()]
    text = "\n".join(lines).replace("ß", "ss").replace("œ", "oe").replace("Œ", "OE")
    if "Æ" not in extra:
        text = text.replace("æ", "ae").replace("Æ", "AE")
    data = text.encode("iso-8859-1", "replace").translate(letter_table(extra))
    pattern = ("^[A-Z%s]{2,16}$" % extra).encode("iso-8859-1")
    # The source lists are nearly sorted already; keeping their order makes the sort quick.
    words = sorted(dict.fromkeys(re.findall(pattern, data, re.M)))
    data = b"\n".join(words) + b"\n"
    for name in [code] + ([VERSION2[code]] if code in VERSION2 else []):
        with open(os.path.join(out, name + ".jet"), "wb") as f:
            f.write(data)
    bot = [w for w in words if 3 <= len(w) <= 8]
    step = max(1, len(bot) // BOT_WORDS)
    with open(os.path.join(out, "botwords_%s.txt" % code), "wb") as f:
        f.write(b"\n".join(bot[::step]) + b"\n")


def main():
    out = sys.argv[1]
    os.makedirs(out, exist_ok=True)
    for code, source, extra in LANGUAGES:
        make(code, source, extra, out)


if __name__ == "__main__":
    main()
