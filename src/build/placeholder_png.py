#!/usr/bin/env python3
"""Writes a plain one-colour placeholder PNG: placeholder_png.py OUT.png RRGGBB [WIDTH HEIGHT]."""
import struct
import sys
import zlib


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def write(path, rgb, width=32, height=32):
    row = b'\0' + bytes.fromhex(rgb) * width
    png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
    png += chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(png)


if __name__ == '__main__':
    write(sys.argv[1], sys.argv[2], *(int(v) for v in sys.argv[3:5]))
