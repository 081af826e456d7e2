/*
 * Static text conversions for message data. normalize escapes HTML-special characters to numeric
 * references, substituteBRTag turns line breaks into <br /> tags, restoration reverses both, and
 * getUnicodeString re-reads ISO-8859-1 request text as UTF-8. MessageBean stores text by applying
 * getUnicodeString, then normalize, then substituteBRTag, and reads it back through restoration.
 */
package bbs;

import java.io.UnsupportedEncodingException;

/**
 * データベースへの入出力の変換を行うクラスである.
 */
public class Convertor{
    /**
     * &,",',<,>を文字実体参照に変換する.
     */
    public static String normalize(String s) {
        // Null becomes an empty string, so callers get a non-null result.
        if(s == null) return "";

        StringBuffer ret = new StringBuffer();
        char ch;
        int len = s.length();
        for(int i=0; i < len; i++) {
            ch = s.charAt(i);
            switch(ch) {
              case '&':
                // Every replacement is six characters long, which restoration relies on; for
                // example "a<b" becomes "a&#060;b".
                ret.append("&#038;");
                break;
              case '"':
                ret.append("&#034;");
                break;
              case '\'':
                ret.append("&#039;");
                break;
              case '<':
                ret.append("&#060;");
                break;
              case '>':
                ret.append("&#062;");
                break;
              default:
                ret.append(ch);
                break;
            }
        }
        return new String(ret);
    }

    /**
     * 実体参照された文字を&,",',<,>に戻す.
     * '<'で始まるタグ(<br />)は改行に置き換える.
     */
    public static String restoration(String str) {
        StringBuffer sb = new StringBuffer();
        String temp;
        char ch;

        for(int i=0; i < str.length(); i++) {
            ch = str.charAt(i);
            if(ch == '&') {
                // Compares the six characters starting at '&' against the five references. On a
                // match, i += 5 plus the loop increment skips the whole reference; otherwise only
                // the '&' is copied.
                temp = str.substring(i, i + 6);
                if(temp.equals("&#060;")) {
                    sb.append('<');
                    i += 5;
                } else if(temp.equals("&#062;")) {
                    sb.append('>');
                    i += 5;
                } else if(temp.equals("&#038;")) {
                    sb.append('&');
                    i += 5;
                } else if(temp.equals("&#034;")) {
                    sb.append('"');
                    i += 5;
                } else if(temp.equals("&#039;")) {
                    sb.append('\'');
                    i += 5;
                } else {
                    sb.append(ch);
                }
            } else if(ch == '<') {
                // Any '<' is taken as the start of a six-character <br /> tag: " \n" is appended
                // and the next five characters are skipped, so "a<br />b" becomes "a \nb".
                sb.append(" \n");
                i += 5;
            } else {
                sb.append(ch);
            }
        }
        return new String(sb);
    }

    /**
     * \r, \n を<br />タグに変換する.
     * \r, \n, \r\nあるいは、\n\rの組み合わせを
     * <br />で置き換えている。ただし、\r\nや\n\rのパターンで現れた場合は
     * 2回置き換わるので, 余分なチェックをしている。
     * 例)
     * abc + \r\n + def => abc + <br /> + def
     * xyz + \r   + ghi => xyz + <br /> + ghi
     */
    public static String substituteBRTag(String src) {
        StringBuffer buf = new StringBuffer();
        char c;
        char c2;

        for(int i = 0; i < src.length(); i++) {
            c = src.charAt(i);
            if(c == '\r' || c == '\n') {
                buf.append("<br />");
                // A break at the very end has no following character to inspect, so the loop stops
                // here.
                if(i + 1 == src.length()) break;

                c2 = src.charAt(i + 1);
                // A following break of the other kind is consumed as one pair, so \r\n gives one
                // tag, while \n\n gives two because c equals c2.
                if((c2 == '\r' || c2 == '\n') && c != c2) i++;
            } else {
                buf.append(c);
            }
        }
        return new String(buf);
    }

    /**
     * ISO-8859-1として受け取った文字列をUTF-8として解釈し直す.
     */
    public static String getUnicodeString(String s) {
        String unicodeString;
        try {
            // Turns the text back into the bytes the container decoded as ISO-8859-1, then decodes
            // those bytes as UTF-8.
            unicodeString = new String(s.getBytes("8859_1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null result passed on to normalize becomes an empty string.
            return null;
        }
        return unicodeString;
    }
}
