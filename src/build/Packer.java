/*
 * Packer: the build-time data packer.
 *
 * Reads the readable sources in a data folder (images.txt, sheets.txt, sets.txt, sounds.txt,
 * text.txt and dialogs/*.txt; each file documents its own line format at the top) and writes the
 * game's packed .bin files. Every .bin is a container: LE32 count, LE32 offset[count] counted
 * from the end of that table, then the entries. An entry read by length ends at the next offset,
 * the last one at the end of the file.
 *
 * Usage: java src/build/Packer.java <dataDir> <outDir>
 * A malformed source line stops the packer with its file and line number and exit status 1.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class Packer {

    /**
     * Shared by every pack step. outDir is set once in main before any writeBin call, and the two
     * counters add up each written file for the summary line.
     */
    static Path outDir;
    static int filesWritten;
    static long bytesWritten;

    /**
     * Order matters: packSheets must run before packSets, which checks each set's sheet number and
     * part indexes against the part counts it returns. A usage mistake exits with 2, a source or
     * I/O error with 1, and files written before the error stay in outDir.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java Packer.java <dataDir> <outDir>");
            System.exit(2);
        }
        try {
            Path data = Paths.get(args[0]);
            outDir = Paths.get(args[1]);
            // createDirectories also makes missing parents and does nothing when the folder
            // already exists.
            Files.createDirectories(outDir);
            packImages(data.resolve("images.txt"));
            int[] partCounts = packSheets(data.resolve("sheets.txt"));
            packSets(data.resolve("sets.txt"), partCounts);
            packSounds(data.resolve("sounds.txt"));
            packText(data.resolve("text.txt"));
            packDialogs(data.resolve("dialogs"));
        } catch (SourceError | IOException e) {
            System.err.println("Packer: " + e.getMessage());
            System.exit(1);
        }
        System.out.println("Packer: wrote " + filesWritten + " files, " + bytesWritten + " bytes, to " + outDir);
    }

    // ---- source lines ----

    /** A malformed source line. */
    static class SourceError extends RuntimeException {
        SourceError(String message) {
            super(message);
        }
    }

    /** One source line with its place, for error messages. */
    static class Line {
        /**
         * Holds "path:N", with N the 1-based line in the file. Dropped comment and blank lines are
         * counted too, so messages point at the real line.
         */
        final String where;
        final String text;

        Line(String where, String text) {
            this.where = where;
            this.text = text;
        }

        /**
         * Returns rather than throws, so callers write "throw line.error(...)" and the compiler
         * sees that branch end.
         */
        SourceError error(String message) {
            return new SourceError(where + ": " + message + ": " + text);
        }
    }

    /**
     * The lines of a UTF-8 source, without lines starting with '#'. In plain mode blank lines are
     * dropped and a trailing " # comment" is cut off; in raw mode (free text) both are kept.
     */
    static List<Line> readLines(Path file, boolean raw) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new SourceError(file + ": missing source file");
        }
        // Malformed UTF-8 makes readAllLines throw an IOException, which main reports like a
        // source error.
        List<String> all = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            String s = all.get(i);
            // The byte-order mark is dropped only from the first line, so a header or '#' at the
            // very start of a file saved with a BOM is still recognised.
            if (i == 0 && s.startsWith("\uFEFF")) {
                s = s.substring(1);
            }
            // Checked before trimming: in raw mode only a '#' in the first column drops a line. In
            // plain mode an indented "# ..." is cut by the " #" rule below and then dropped as
            // blank.
            if (s.startsWith("#")) {
                continue;
            }
            if (!raw) {
                // A comment needs a space before '#', so "a#b" stays whole while "12 # note"
                // becomes "12".
                int comment = s.indexOf(" #");
                if (comment >= 0) {
                    s = s.substring(0, comment);
                }
                s = s.trim();
                if (s.isEmpty()) {
                    continue;
                }
            }
            lines.add(new Line(file + ":" + (i + 1), s));
        }
        return lines;
    }

    /**
     * Parses a decimal int, with an optional leading sign, and checks min..max inclusive. Called
     * with min == max, it checks that an index written in the source equals the expected position,
     * e.g. the third image of a file must say 2.
     */
    static int num(Line line, String s, int min, int max) {
        int v;
        try {
            v = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw line.error("not a number '" + s + "'");
        }
        if (v < min || v > max) {
            throw line.error("'" + s + "' is outside " + min + ".." + max);
        }
        return v;
    }

    /** The value of a "key=value" token. */
    static String value(Line line, String token, String key) {
        // Needs the exact key followed by '='. "tempo=" gives an empty value, which num then
        // rejects.
        if (!token.startsWith(key + "=")) {
            throw line.error("expected " + key + "=...");
        }
        return token.substring(key.length() + 1);
    }

    /** Splits lines into sections, each a header line (starting with the given word) and its body. */
    static List<List<Line>> sections(List<Line> lines, String headerStart) {
        // The header line becomes element 0 of its section and the following lines its body, up to
        // the next header. Empty input gives an empty list.
        List<List<Line>> sections = new ArrayList<>();
        for (Line line : lines) {
            if (line.text.startsWith(headerStart)) {
                sections.add(new ArrayList<>());
            } else if (sections.isEmpty()) {
                // Blank lines reach here only in raw mode, since plain mode drops them earlier.
                if (line.text.isBlank()) {
                    continue;
                }
                throw line.error("expected a line starting with '" + headerStart + "' first");
            }
            sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    /** RRGGBB (opaque), AARRGGBB, or "clear" (transparent). */
    static int colour(Line line, String s) {
        if (s.equals("clear")) {
            return 0;
        }
        if (!s.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) {
            throw line.error("bad colour '" + s + "'");
        }
        // Long.parseLong is used because AARRGGBB values from 80000000 up overflow int; the cast
        // keeps the low 32 bits. "FF8800" becomes 0xFFFF8800 once alpha FF is added, and both
        // "clear" and "00000000" give 0.
        int v = (int) Long.parseLong(s, 16);
        return s.length() == 6 ? 0xFF000000 | v : v;
    }

    static int[] size(Line line, String s) {
        // split drops trailing empty strings, so "32x" yields one part and is rejected. "32x16"
        // gives {32, 16}, each checked against 1..1024.
        String[] wh = s.split("x");
        if (wh.length != 2) {
            throw line.error("expected WIDTHxHEIGHT");
        }
        return new int[] {num(line, wh[0], 1, 1024), num(line, wh[1], 1, 1024)};
    }

    // ---- output ----

    static void le16(ByteArrayOutputStream out, int v) {
        // write(int) keeps only the low 8 bits, so 0x1234 goes out as 34 12. Negative values come
        // out in two's complement, so -1 is FF FF.
        out.write(v);
        out.write(v >> 8);
    }

    static void le32(ByteArrayOutputStream out, int v) {
        // The low half goes first: 0x01020304 becomes 04 03 02 01.
        le16(out, v);
        le16(out, v >> 16);
    }

    /**
     * Writes a container. The same byte[] object given twice is stored once and both offsets point
     * at it.
     */
    static void writeBin(String name, List<byte[]> entries) throws IOException {
        // Offsets count from the end of the table of 4 + 4*count bytes. Entries [A, B, A] of 10
        // and 5 bytes give offsets 0, 10, 0 and a file of 4 + 12 + 15 = 31 bytes. An empty list
        // gives a 4-byte file holding count 0.
        int count = entries.size();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Matching is by identity, not content: two different arrays with equal bytes are both
        // stored. Only reusing one array object shares the bytes, as packDialogs does with its
        // fallback.
        Map<byte[], Integer> placed = new IdentityHashMap<>();
        int[] offsets = new int[count];
        for (int i = 0; i < entries.size(); i++) {
            byte[] entry = entries.get(i);
            Integer at = placed.get(entry);
            if (at == null) {
                at = data.size();
                placed.put(entry, at);
                data.write(entry, 0, entry.length);
            }
            offsets[i] = at;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le32(out, count);
        for (int offset : offsets) {
            le32(out, offset);
        }
        data.writeTo(out);
        // Files.write creates or truncates, so each run replaces earlier output of the same name.
        Files.write(outDir.resolve(name), out.toByteArray());
        filesWritten++;
        bytesWritten += out.size();
    }

    /** A PNG of the given size in one background colour, with optional filled rectangles {x,y,w,h,argb}. */
    static byte[] png(int width, int height, int background, List<int[]> fills) throws IOException {
        // The PNG gets an alpha channel only if the background or some fill is not fully opaque;
        // otherwise TYPE_INT_RGB is used and alpha is dropped.
        boolean opaque = (background >>> 24) == 0xFF;
        for (int[] f : fills) {
            opaque &= (f[4] >>> 24) == 0xFF;
        }
        BufferedImage image = new BufferedImage(width, height, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(new Color(background, true));
        g.clearRect(0, 0, width, height);
        // Fills are drawn in list order, so a later rectangle covers an earlier one where they
        // overlap.
        for (int[] f : fills) {
            g.setBackground(new Color(f[4], true));
            g.clearRect(f[0], f[1], f[2], f[3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- pictures: images.txt -> logo.bin, menu.bin, bkPng_N.bin, gameover.bin ----

    static void packImages(Path file) throws IOException {
        // Lines for different files may interleave. Each file name collects its own entries and
        // becomes NAME.bin, written in order of first appearance.
        Map<String, List<byte[]>> files = new LinkedHashMap<>();
        for (Line line : readLines(file, false)) {
            String[] t = line.text.split("\\s+");
            if (t.length != 4 || !t[0].matches("\\w+")) {
                throw line.error("expected FILE ENTRY WIDTHxHEIGHT COLOUR");
            }
            List<byte[]> entries = files.computeIfAbsent(t[0], k -> new ArrayList<>());
            // Entry numbers within each file must run 0, 1, 2 ... in source order.
            num(line, t[1], entries.size(), entries.size());
            int[] wh = size(line, t[2]);
            // Each picture is a plain rectangle in its one colour, with no fills.
            entries.add(png(wh[0], wh[1], colour(line, t[3]), List.of()));
        }
        for (Map.Entry<String, List<byte[]>> f : files.entrySet()) {
            writeBin(f.getKey() + ".bin", f.getValue());
        }
    }

    // ---- sprite sheets: sheets.txt -> t.bin, actorPng.bin ----

    static int[] packSheets(Path file) throws IOException {
        // Exactly 21 "sheet N" sections are required, and N must equal the section's position, so
        // sheet 7 is the eighth header.
        List<List<Line>> sheets = sections(readLines(file, false), "sheet ");
        if (sheets.size() != 21) {
            throw new SourceError(file + ": sheets 0..20 are needed, found " + sheets.size());
        }
        List<byte[]> table = new ArrayList<>();
        List<byte[]> atlases = new ArrayList<>();
        int[] partCounts = new int[sheets.size()];
        for (int id = 0; id < sheets.size(); id++) {
            List<Line> sheet = sheets.get(id);
            // substring(6) skips "sheet ", which sections guarantees is the start of the header.
            num(sheet.get(0), sheet.get(0).text.substring(6).trim(), id, id);
            // The header is element 0, so the part count is the rest of the section.
            partCounts[id] = sheet.size() - 1;
            if (partCounts[id] == 0) {
                throw sheet.get(0).error("a sheet needs at least one part");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Entry layout: two zero bytes, LE16 part count, then 6 bytes per part (LE16 x, LE16
            // y, byte width, byte height), then a page count byte.
            out.write(new byte[] {0, 0, (byte) partCounts[id], (byte) (partCounts[id] >> 8)}, 0, 4);
            int width = 1;
            int height = 1;
            List<int[]> fills = new ArrayList<>();
            for (int i = 1; i < sheet.size(); i++) {
                Line line = sheet.get(i);
                String[] t = line.text.split("\\s+");
                if (!t[0].equals("part") || t.length < 6 || t.length > 7) {
                    throw line.error("expected 'part INDEX X Y W H [COLOUR]'");
                }
                // Parts must be numbered 0, 1, 2 ... in order. x and y must be 0..4095, width and
                // height 0..255.
                num(line, t[1], i - 1, i - 1);
                int[] r = {num(line, t[2], 0, 4095), num(line, t[3], 0, 4095), num(line, t[4], 0, 255),
                        num(line, t[5], 0, 255), t.length == 7 ? colour(line, t[6]) : 0};
                le16(out, r[0]);
                le16(out, r[1]);
                out.write(r[2]);
                out.write(r[3]);
                // The atlas grows to hold every part: parts at 0,0 sized 16x16 and at 16,0 sized
                // 8x24 give a 24x24 image. With only zero-sized parts at the origin it stays 1x1.
                width = Math.max(width, r[0] + r[2]);
                height = Math.max(height, r[1] + r[3]);
                // Only a coloured part is painted. Parts with no colour or with "clear" stay
                // transparent on the background 0.
                if (r[4] != 0) {
                    fills.add(r);
                }
            }
            out.write(1); // one atlas page
            table.add(out.toByteArray());
            // Background 0 is not opaque, so every atlas is saved with an alpha channel.
            atlases.add(png(width, height, 0, fills));
        }
        writeBin("t.bin", table);
        writeBin("actorPng.bin", atlases);
        // Indexed by sheet id; packSets uses it for range checks.
        return partCounts;
    }

    // ---- sprite sets: sets.txt -> a.bin ----

    static void packSets(Path file, int[] partCounts) throws IOException {
        List<byte[]> sets = new ArrayList<>();
        for (List<Line> set : sections(readLines(file, false), "set ")) {
            Line header = set.get(0);
            String[] t = header.text.split("\\s+");
            // Token positions: 1 is the ID, 3 the sheet, 5 and 6 the origin, 8 and 9 the bounds.
            // The other words are checked as fixed keywords.
            if (t.length != 10 || !t[2].equals("sheet") || !t[4].equals("origin") || !t[7].equals("bounds")) {
                throw header.error("expected 'set ID sheet S origin X Y bounds W H'");
            }
            // Set IDs run 0, 1, 2 ... in order, matching their entry index in a.bin.
            num(header, t[1], sets.size(), sets.size());
            // The sheet range comes from packSheets, here 0..20.
            int sheet = num(header, t[3], 0, partCounts.length - 1);
            if ((sheet >= 10 && sheet <= 15) || sheet == 20) {
                throw header.error("sheets 10..15 and 20 belong to the interface and must not be named by a set");
            }
            ByteArrayOutputStream groups = new ByteArrayOutputStream();
            ByteArrayOutputStream anims = new ByteArrayOutputStream();
            int groupCount = 0;
            int animCount = 0;
            // Body lines are handled in order, and groupCount at each anim line bounds its frames.
            // So an anim may only name groups defined above it, and one before any group fails its
            // 0..-1 range.
            for (Line line : set.subList(1, set.size())) {
                String[] w = line.text.split("\\s+");
                if (w[0].equals("group") && w.length > 1) {
                    // Group layout: LE16 part count, then for each part an LE16 part index within
                    // the set's sheet and signed bytes dx and dy (-128..127).
                    le16(groups, w.length - 1);
                    for (int i = 1; i < w.length; i++) {
                        String[] pxy = w[i].split(":");
                        if (pxy.length != 3) {
                            throw line.error("expected PART:DX:DY");
                        }
                        le16(groups, num(line, pxy[0], 0, partCounts[sheet] - 1));
                        groups.write(num(line, pxy[1], -128, 127));
                        groups.write(num(line, pxy[2], -128, 127));
                    }
                    groupCount++;
                } else if ((w[0].equals("anim") && w.length > 1) || (w[0].equals("anims") && w.length > 2)) {
                    // "anim G ..." takes its frames from word 1. "anims N G ..." takes them from
                    // word 2 and writes N identical animations, so "anims 3 0 1" adds three
                    // animations with frames 0, 1.
                    int first = w[0].equals("anim") ? 1 : 2;
                    int copies = first == 1 ? 1 : num(line, w[1], 1, 1000);
                    for (int c = 0; c < copies; c++) {
                        // Animation layout: LE16 frame count, then one byte per group index.
                        le16(anims, w.length - first);
                        for (int i = first; i < w.length; i++) {
                            anims.write(num(line, w[i], 0, groupCount - 1));
                        }
                    }
                    animCount += copies;
                } else {
                    throw line.error("expected 'group PART:DX:DY ...', 'anim G ...' or 'anims N G ...'");
                }
            }
            // Rejects a body that has groups but no animation lines.
            if (groupCount == 0 || animCount == 0) {
                throw header.error("a set needs at least one group and one animation");
            }
            // Entry layout: byte 0, sheet byte, LE16 group count and groups, LE16 animation count
            // and animations, then LE16 origin x, y and bounds width, height. The header's numbers
            // are range-checked only now, after the body.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(sheet);
            le16(out, groupCount);
            groups.writeTo(out);
            le16(out, animCount);
            anims.writeTo(out);
            le16(out, num(header, t[5], -32768, 32767));
            le16(out, num(header, t[6], -32768, 32767));
            le16(out, num(header, t[8], 0, 32767));
            le16(out, num(header, t[9], 0, 32767));
            sets.add(out.toByteArray());
        }
        writeBin("a.bin", sets);
    }

    // ---- music: sounds.txt -> sound.bin (Standard MIDI Files, format 0) ----

    static void packSounds(Path file) throws IOException {
        List<byte[]> tunes = new ArrayList<>();
        for (Line line : readLines(file, false)) {
            int bar = line.text.indexOf('|');
            // Math.max keeps substring from throwing when there is no '|', so the check below can
            // report the missing bar together with its line.
            String[] t = line.text.substring(0, Math.max(bar, 0)).trim().split("\\s+");
            if (bar < 0 || t.length != 4 || !t[0].equals("tune")) {
                throw line.error("expected 'tune N tempo=BPM program=P | NOTES'");
            }
            // Tunes are numbered 0, 1, 2 ... in order. Everything after the first '|' is the note
            // list.
            num(line, t[1], tunes.size(), tunes.size());
            int bpm = num(line, value(line, t[2], "tempo"), 20, 300);
            int program = num(line, value(line, t[3], "program"), 0, 127);
            tunes.add(midi(line, bpm, program, line.text.substring(bar + 1).trim().split("\\s+")));
        }
        writeBin("sound.bin", tunes);
    }

    /**
     * Writes a MIDI variable-length quantity: 7 bits per byte, most significant first, with the
     * high bit set on all but the last byte. Leading zero groups are skipped, so 200 gives 81 48,
     * 0 gives 00 and 16384 gives 81 80 00. Starting at shift 21 covers values below 2^28.
     */
    static void varLen(ByteArrayOutputStream out, int v) {
        for (int shift = 21; shift > 0; shift -= 7) {
            if ((v >> shift) != 0) {
                out.write(0x80 | ((v >> shift) & 0x7F));
            }
        }
        out.write(v & 0x7F);
    }

    /** Notes are NAME[#]OCTAVE:LENGTH or R:LENGTH, the length in eighth notes; C4 is key 60. */
    static byte[] midi(Line line, int bpm, int program, String[] notes) throws IOException {
        // 48 ticks make an eighth, so a length of 1..64 eighths is 48..3072 ticks.
        final int eighth = 48; // ticks; 96 per quarter note
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Microseconds per quarter note: 120 BPM gives 500000, written as the three bytes 07 A1
        // 20.
        int tempo = 60000000 / bpm;
        // Writes two events at delta 0: the set-tempo meta event and a program change on channel
        // 0.
        track.write(new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo,
                0, (byte) 0xC0, (byte) program});
        int wait = 0;
        for (String note : notes) {
            String[] nl = note.split(":");
            if (nl.length != 2 || !nl[0].matches("R|[A-G]#?[0-8]")) {
                throw line.error("bad note '" + note + "'");
            }
            int ticks = num(line, nl[1], 1, 64) * eighth;
            // A rest writes nothing. Its ticks add to the delta time before the next note-on, or
            // before the end of the track.
            if (nl[0].equals("R")) {
                wait += ticks;
                continue;
            }
            // The letter's semitone is looked up by 'A'..'G' with C as 0, plus 1 for '#', plus 12
            // per octave above -1. So C4 is 0 + 12*5 = 60, A4 is 69 and G#8 is 7 + 1 + 108 = 116.
            int key = new int[] {9, 11, 0, 2, 4, 5, 7}[nl[0].charAt(0) - 'A'] + (nl[0].length() == 3 ? 1 : 0)
                    + 12 * (nl[0].charAt(nl[0].length() - 1) - '0' + 1);
            varLen(track, wait);
            // Note-on on channel 0 with velocity 90, held for the note's ticks and then turned
            // off, so notes never overlap.
            track.write(new byte[] {(byte) 0x90, (byte) key, 90});
            varLen(track, ticks);
            track.write(new byte[] {(byte) 0x80, (byte) key, 0});
            wait = 0;
        }
        varLen(track, wait);
        track.write(new byte[] {(byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("MThd".getBytes(StandardCharsets.US_ASCII));
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        out.write(new byte[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
        out.write("MTrk".getBytes(StandardCharsets.US_ASCII));
        // The track chunk length is big-endian, like every SMF size, unlike the little-endian
        // container.
        out.write(new byte[] {(byte) (track.size() >> 24), (byte) (track.size() >> 16), (byte) (track.size() >> 8), (byte) track.size()});
        track.writeTo(out);
        return out.toByteArray();
    }

    // ---- help and about: text.txt -> text.bin ----

    static void packText(Path file) throws IOException {
        List<byte[]> entries = new ArrayList<>();
        // Raw mode keeps spacing and blank lines inside the text, so a header must start with '@'
        // in the first column.
        for (List<Line> entry : sections(readLines(file, true), "@")) {
            Line header = entry.get(0);
            // The trim lets trailing spaces after the header's last token pass the five-token
            // check. "@3" gives 3 as the entry number.
            String[] t = header.text.trim().split("\\s+");
            if (t.length != 5) {
                throw header.error("expected '@N lines=L x=X y=Y height=H'");
            }
            // Entries must be numbered 0, 1, 2 ... in order.
            num(header, t[0].substring(1), entries.size(), entries.size());
            List<String> body = new ArrayList<>();
            for (Line line : entry.subList(1, entry.size())) {
                body.add(line.text.stripTrailing());
            }
            // Trailing blank lines of a body are removed, so the text ends at its last written
            // line; blank lines within it stay.
            while (!body.isEmpty() && body.get(body.size() - 1).isEmpty()) {
                body.remove(body.size() - 1);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Entry layout: LE16 own index, then bytes for lines, x, y and height (each within its
            // range), then the text string.
            le16(out, entries.size());
            out.write(num(header, value(header, t[1], "lines"), 1, 127));
            out.write(num(header, value(header, t[2], "x"), 0, 127));
            out.write(num(header, value(header, t[3], "y"), 0, 127));
            out.write(num(header, value(header, t[4], "height"), 1, 127));
            // Lines are joined with CRLF, so "ab" and "c" become "ab\r\nc".
            writeString(out, String.join("\r\n", body));
            entries.add(out.toByteArray());
        }
        writeBin("text.bin", entries);
    }

    /** LE16 byte count, then the UTF-16LE characters. */
    static void writeString(ByteArrayOutputStream out, String text) {
        // The count is in bytes, two per UTF-16 code unit: "Hi" becomes 04 00 48 00 69 00.
        byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
        le16(out, chars.length);
        out.write(chars, 0, chars.length);
    }

    // ---- dialogs: dialogs/*.txt -> dialog_N.bin (entry ID%10 of file ID/10) ----

    /** Events after which the game takes control away, so no further line is needed. */
    static final List<Integer> TERMINATORS = List.of(1, 5, 12, 20, 40, 46, 90, 91, 92, 93, 94, 95, 96, 97, 98, 111, 112);

    static void packDialogs(Path folder) throws IOException {
        List<Path> files;
        // Files.list throws if the folder is missing, which main reports like other I/O errors.
        // Sorting gives the same file order on every run, and only .txt files are kept.
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        // The TreeMaps keep file numbers and entry slots in ascending order. A file's map exists
        // only once an entry has been put into it.
        Map<Integer, TreeMap<Integer, byte[]>> byFile = new TreeMap<>();
        for (Path file : files) {
            for (List<Line> dialog : sections(readLines(file, true), "@")) {
                Line header = dialog.get(0);
                // The first token after '@' is the ID: "@537 note" gives 537, stored as entry 7 of
                // dialog_53.bin.
                int id = num(header, header.text.substring(1).trim().split("\\s+")[0], 0, 9999);
                List<Line> lines = new ArrayList<>();
                for (Line line : dialog.subList(1, dialog.size())) {
                    // Blank lines are dropped here, so line indexes for n= and for the e=4 check
                    // count only written lines.
                    if (!line.text.isBlank()) {
                        lines.add(line);
                    }
                }
                // put returns the previous entry, so an ID given twice, in one file or across
                // files, stops the packer.
                if (byFile.computeIfAbsent(id / 10, k -> new TreeMap<>()).put(id % 10, encodeDialog(header, lines)) != null) {
                    throw header.error("dialog " + id + " is given twice");
                }
            }
        }
        // One array object fills every gap, so writeBin stores it once per file. It is a one-line
        // dialog ending with e=1 and the text ".".
        byte[] fallback = encodeDialog(null, List.of(new Line("fallback", "e=1 | .")));
        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> f : byFile.entrySet()) {
            List<byte[]> entries = new ArrayList<>();
            // Slots from 0 to the file's highest ID are written. Missing ones get the fallback,
            // and no slot follows the last ID.
            for (int i = 0; i <= f.getValue().lastKey(); i++) {
                entries.add(f.getValue().getOrDefault(i, fallback));
            }
            writeBin("dialog_" + f.getKey() + ".bin", entries);
        }
    }

    /**
     * Lines are "[attributes] | text" with attributes e= o= s= x=A,B c=P,V[,P,V[,P,V]] cmd= p=K:ARG
     * i= n=. Checks that no path runs past the last line, then writes the layout read by
     * GameScreen.loadDialog: s8 count, then per line s8 index, string, six flagged blocks
     * (event, option count, clock, effect, affection choices, command) and s8 sprite, arg, info, next.
     */
    static byte[] encodeDialog(Line header, List<Line> lines) {
        // The line count is written as one signed byte, hence the limit of 1..127.
        if (lines.isEmpty() || lines.size() > 127) {
            throw header.error("a dialog needs 1..127 lines");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(lines.size());
        for (int index = 0; index < lines.size(); index++) {
            Line line = lines.get(index);
            int bar = line.text.indexOf('|');
            if (bar < 0) {
                throw line.error("expected '[attributes] | text'");
            }
            Map<String, int[]> a = new LinkedHashMap<>();
            // Attributes are the whitespace-separated tokens before the first '|'. The text after
            // it is written trimmed.
            for (String token : line.text.substring(0, bar).trim().split("\\s+")) {
                String[] kv = token.split("=", 2);
                // An empty attribute part splits into one empty token, which is skipped here.
                if (token.isEmpty()) {
                    continue;
                } else if (kv.length != 2 || !List.of("e", "o", "s", "x", "c", "cmd", "p", "i", "n").contains(kv[0])) {
                    throw line.error("unknown attribute '" + token + "'");
                } else if (a.put(kv[0], numbers(line, kv[1], kv[0].equals("p") ? ":" : ",")) != null) {
                    throw line.error("'" + kv[0] + "' given twice");
                }
            }
            int[] event = single(line, a, "e", -128, 127);
            int[] options = single(line, a, "o", 1, 127);
            int[] command = single(line, a, "cmd", 0, 11);
            // n= must name a line of this dialog, 0..count-1.
            int[] next = single(line, a, "n", 0, lines.size() - 1);
            // Without p= the sprite bytes are -1, 0.
            int[] sprite = a.getOrDefault("p", new int[] {-1, 0});
            int[] info = single(line, a, "i", -128, 127);
            int[] choices = a.get("c");
            if ((a.containsKey("x") && a.get("x").length != 2) || sprite.length != 2) {
                throw line.error("x= and p= take two numbers");
            }
            if (choices != null) {
                if (choices.length % 2 != 0 || choices.length > 6) {
                    throw line.error("c= takes one to three heroine,change pairs");
                }
                // Padding keeps the block at six bytes: c=1,5 writes 1, 5, -1, 0, -1, 0.
                int[] pairs = {-1, 0, -1, 0, -1, 0}; // a pair naming heroine -1 is skipped
                System.arraycopy(choices, 0, pairs, 0, choices.length);
                choices = pairs;
            }
            boolean ends = event != null && TERMINATORS.contains(event[0]);
            if (event != null && event[0] == 4 && index + (options == null ? 2 : options[0]) >= lines.size()) {
                throw line.error("the option lines of e=4 are missing");
            }
            // Only the last line is checked; earlier lines may simply run on to the next one.
            if (index == lines.size() - 1 && !ends && next == null) {
                throw line.error("the last line must end the dialog (e=1, 5, 12, 20, 40, 46, 90..98, 111 or 112) or jump with n=");
            }
            out.write(index);
            writeString(out, line.text.substring(bar + 1).trim());
            // Each block writes a flag byte: 0 with nothing after it when absent, else 1 followed
            // by its numbers. That is one number for e, o, s and cmd, two for x and six for c. s=
            // is range-checked only here.
            for (int[] block : List.of(opt(event), opt(options), opt(single(line, a, "s", -128, 127)), opt(a.get("x")), opt(choices), opt(command))) {
                out.write(block.length == 0 ? 0 : 1);
                for (int b : block) {
                    out.write(b);
                }
            }
            // Absent i= and n= are written as -1, which write stores as FF.
            out.write(new byte[] {(byte) sprite[0], (byte) sprite[1], (byte) (info == null ? -1 : info[0]), (byte) (next == null ? -1 : next[0])}, 0, 4);
        }
        return out.toByteArray();
    }

    static int[] opt(int[] block) {
        // Turns an absent attribute into an empty block, which the writer marks with flag 0.
        return block == null ? new int[0] : block;
    }

    /** The one number of attribute key, checked against min..max, or null when absent. */
    static int[] single(Line line, Map<String, int[]> a, String key, int min, int max) {
        int[] v = a.get(key);
        // Also rejects a list, so e=1,2 fails even though both numbers are in range.
        if (v != null && (v.length != 1 || v[0] < min || v[0] > max)) {
            throw line.error(key + "= takes one number in " + min + ".." + max);
        }
        return v;
    }

    static int[] numbers(Line line, String s, String separator) {
        // Limit -1 keeps empty parts, so "1,,2" or "1," fail in num instead of being silently
        // dropped.
        String[] parts = s.split(separator, -1);
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = num(line, parts[i], -128, 127);
        }
        return v;
    }
}
