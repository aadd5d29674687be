/*
 * Wraps an emoji as a string in the inherited unicode field and is built only through the static
 * factories. equals and hashCode use that string, so an emoji from fromCodePoint equals one from
 * fromString with the same text.
 */
package com.sms.nice.emoji.data;

import com.sms.nice.ui.BaseItem;

import java.io.Serializable;

public class Emojicon extends BaseItem implements Serializable {

    private Emojicon() { }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon e = new Emojicon();
        e.unicode = codePointToString(codePoint);
        return e;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon e = new Emojicon();
        e.unicode = Character.toString(ch);
        return e;
    }

    public static Emojicon fromString(String str) {
        Emojicon e = new Emojicon();
        e.unicode = str;
        return e;
    }

    public String getUnicode() {
        return unicode;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Emojicon && unicode.equals(((Emojicon) o).unicode));
    }

    @Override
    public int hashCode() {
        return unicode.hashCode();
    }

    public static final String codePointToString(int codePoint) {
        // Code points in the basic plane need one char, others a surrogate pair: 0x2B50 gives one
        // char, 0x1F436 gives two.
        return Character.charCount(codePoint) == 1 ? String.valueOf((char) codePoint) : new String(Character.toChars(codePoint));
    }
}
