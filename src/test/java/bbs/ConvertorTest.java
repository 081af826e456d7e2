/*
 * Checks the Convertor rules: five special characters escape to numeric entities and back, null
 * becomes an empty string, each line-break form becomes a br tag, and a mis-decoded string is
 * recovered.
 */
package bbs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Convertorの変換規則を確認する.
 */
public class ConvertorTest {
    @Test
    public void normalizeAndRestoration() {
        String normalized = Convertor.normalize("a&\"'<>b");
        assertEquals("a&#038;&#034;&#039;&#060;&#062;b", normalized);
        assertEquals("a&\"'<>b", Convertor.restoration(normalized));
        assertEquals("", Convertor.normalize(null));
        // <br />は改行に戻す.
        assertEquals("x \ny", Convertor.restoration("x<br />y"));
    }

    @Test
    public void substituteBRTag() {
        assertEquals("a<br />b", Convertor.substituteBRTag("a\r\nb"));
        assertEquals("a<br /><br />b", Convertor.substituteBRTag("a\n\nb"));
        assertEquals("a<br />", Convertor.substituteBRTag("a\r"));
    }

    @Test
    public void getUnicodeString() throws Exception {
        // Reading UTF-8 bytes as ISO-8859-1 imitates a parameter decoded with the wrong charset,
        // which getUnicodeString must undo.
        String latin1 = new String("掲示板".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("掲示板", Convertor.getUnicodeString(latin1));
    }
}
