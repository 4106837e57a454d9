#!/usr/bin/env python3
"""Writes a solid-colour placeholder PNG: solid-png.py OUT.png WIDTH HEIGHT RRGGBB[AA]."""
import struct, sys, zlib

def png(path, w, h, rgba):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\0" + bytes(rgba) * w
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    out, w, h, hexcol = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
    hexcol = hexcol if len(hexcol) == 8 else hexcol + "ff"
    png(out, w, h, [int(hexcol[i:i + 2], 16) for i in range(0, 8, 2)])
