package com.LorreLio.potobase.utils.font;

import com.LorreLio.potobase.base.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads a TrueType or OpenType font's full name from its name table.
 */
public class FontNameResolver {

    private static final int FULL_NAME = 4;
    private static final int FAMILY_NAME = 1;

    /**
     * The full name (else the family name) of the font file, an absolute path or an asset under
     * fonts/; null when the file cannot be read or holds no name.
     */
    public static String resolveName(String fileName) {
        try {
            ByteBuffer font = ByteBuffer.wrap(read(fileName));
            int tables = font.getShort(4) & 0xFFFF;
            for (int i = 0; i < tables; i++) {
                int record = 12 + 16 * i;
                if (font.getInt(record) == 0x6E616D65) {
                    String name = findName(font, font.getInt(record + 8), FULL_NAME);
                    return name != null ? name : findName(font, font.getInt(record + 8), FAMILY_NAME);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A Windows (UTF-16) or Macintosh (Roman) record of that name id.
     */
    private static String findName(ByteBuffer font, int table, int nameId) {
        int count = font.getShort(table + 2) & 0xFFFF;
        int strings = table + (font.getShort(table + 4) & 0xFFFF);
        for (int i = 0; i < count; i++) {
            int record = table + 6 + 12 * i;
            int platform = font.getShort(record) & 0xFFFF;
            if ((font.getShort(record + 6) & 0xFFFF) != nameId || (platform != 3 && platform != 1)) {
                continue;
            }
            int length = font.getShort(record + 8) & 0xFFFF;
            byte[] bytes = new byte[length];
            font.position(strings + (font.getShort(record + 10) & 0xFFFF));
            font.get(bytes);
            return new String(bytes, Charset.forName(platform == 3 ? "UTF-16BE" : "ISO-8859-1"));
        }
        return null;
    }

    private static byte[] read(String fileName) throws IOException {
        try (InputStream in = new File(fileName).isAbsolute() ? new FileInputStream(fileName)
                : ResourceUtil.getAppContext().getAssets().open("fonts/" + fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
