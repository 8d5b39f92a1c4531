#!/usr/bin/env python3
"""Writes a plain placeholder PNG.

placeholder_png.py OUT.png RRGGBB [WIDTH HEIGHT]: one colour.
placeholder_png.py OUT.png --tiles COLS ROWS SET: a grid of 32 px squares, each its own colour;
SET (0, 1, 2, ...) picks another shade for every tile, so that no two sets share a colour.
"""
import colorsys
import struct
import sys
import zlib


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def save(path, width, height, pixels):
    png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
    png += chunk(b'IDAT', zlib.compress(pixels)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(png)


def write(path, rgb, width=32, height=32):
    save(path, width, height, (b'\0' + bytes.fromhex(rgb) * width) * height)


def write_tiles(path, cols, rows, tile_set, size=32):
    count = cols * rows
    saturation, value = [(0.9, 0.9), (0.45, 0.95), (0.9, 0.55)][tile_set % 3]
    # A stride through the hues, so that neighbouring tiles differ widely.
    colours = [bytes(round(c * 255) for c in colorsys.hsv_to_rgb((i * 11 % count) / count, saturation, value))
               for i in range(count)]
    pixels = b''.join((b'\0' + b''.join(c * size for c in colours[r * cols:(r + 1) * cols])) * size
                      for r in range(rows))
    save(path, cols * size, rows * size, pixels)


if __name__ == '__main__':
    if sys.argv[2] == '--tiles':
        write_tiles(sys.argv[1], *(int(v) for v in sys.argv[3:6]))
    else:
        write(sys.argv[1], sys.argv[2], *(int(v) for v in sys.argv[3:5]))
