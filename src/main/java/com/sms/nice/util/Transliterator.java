/*
 * Rewrites text character by character, replacing Greek letters and accented Latin letters with
 * plainer forms from six per-language tables. The singleton built by getInstance fills the static
 * tableKeys array in its constructor. Each transliterate call then builds any missing tables
 * through loadTables and the load methods, caching them in tablesByKey, and passes the string
 * through replaceChars once per key in tableKeys order. Each table therefore sees the output of
 * the one before it. The public static enabled flag and tableKeys array are shared state read on
 * every call.
 */
package com.sms.nice.util;

import com.sms.nice.MmsApp;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *
 * Replaces Greek and accented Latin characters with simpler equivalents.
 *
 */
public class Transliterator {

    /**
     * Number of tables the load methods can produce; once tablesByKey holds this many, loadTables
     * skips its key scan entirely.
     */
    private static int maxTableCount = 6;

    /**
     * Ordered language keys applied by transliterate; null or empty means strings pass through
     * unchanged. The constructor sets it to Gr, Fr, Es, Pt, Po, Cz.
     */
    public static String[] tableKeys;
    public static String resourceKey = "RES";
    public static String stringKey = "STR";

    /**
     * Each key names both an entry in tableKeys and a cache slot in tablesByKey. loadTables
     * matches on these exact strings, so a key not listed there is never loaded and its lookup
     * yields null.
     */
    public static String greekKey = "Gr";
    public static String frenchKey = "Fr";
    public static String spanishKey = "Es";
    public static String portugueseKey = "Pt";
    public static String polishKey = "Po";
    public static String czechKey = "Cz";

    /**
     * When false, transliterate returns its input untouched; the constructor sets it back to true.
     */
    public static boolean enabled = true;

    private static Transliterator instance;

    /**
     * Cache from language key to a map of one-character strings to their replacements; filled
     * lazily and kept for the life of the instance.
     */
    private Hashtable<String,Hashtable<String,String>> tablesByKey
                       = new Hashtable<String,Hashtable<String,String>>();

    /**
     * Creates the instance on first call, which also runs initTableKeys; later calls return the
     * same object.
     */
    public static Transliterator getInstance() {

        if (instance == null) {
            instance = new Transliterator();
        }
        return instance;
    }

    /**
     * Returns str itself when disabled or when no keys are set. Example with all six keys: for
     * "ção", Greek changes nothing, French maps "ç" to give "cão", Spanish changes nothing, and
     * Portuguese maps "ã" to give "cao".
     */
    public String transliterate(String str) {

        if (enabled && tableKeys!=null && tableKeys.length!=0) {
            // Reads the static array once, so the whole call uses one key list even if tableKeys
            // is reassigned meanwhile.
            String[] tempTableKeys = tableKeys;
            loadTables(tempTableKeys);
            for (int i=0;i<tempTableKeys.length;i++) {
                // A key with no loaded table gives null here, which replaceChars treats as nothing
                // to replace.
                str = replaceChars(str, tablesByKey.get(tempTableKeys[i]));
            }
        }
        return str;
    }

    /**
     * Looks up each char as a one-character string; chars without a non-empty replacement are
     * copied as they are. It works on UTF-16 units, so a character stored as a surrogate pair
     * never matches.
     */
    private String replaceChars(String str, Hashtable<String,String> transMap) {

        // A null or empty map leaves str as it is; otherwise str must be non-null, since its
        // length is read.
        if (transMap!=null && transMap.size()!=0) {
            int len = str.length();
            StringBuilder strb = new StringBuilder(len);
            boolean bFound = false;
            char c;
            String s, newt;
            for(int i = 0; i < len; i++) {
                c = str.charAt(i);
                s = String.valueOf(c);
                newt = transMap.get(s);
                // An empty replacement counts as no mapping, so the original char is kept.
                if (newt!=null && newt.length()!=0) {
                    strb.append(newt);
                    bFound = true;
                }
                else {
                    strb.append(c);
                }
            }
            // Returns the original string object when nothing matched, so no copy is made.
            if (bFound) {
                str = strb.toString();
            }
        }
        return str;
    }


    /**
     * Private so that only getInstance creates it; table contents are built later, on the first
     * transliterate.
     */
    private Transliterator() {

        initTableKeys();
    }
    private void initTableKeys() {

        final MmsApp app = MmsApp.getInstance();
        app.getApplicationContext();
        enabled = true;
        // Every flag is true, so all six keys are added in the fixed order Greek, French, Spanish,
        // Portuguese, Polish, Czech. That order decides which table acts on a char first.
        boolean[] vals = {true, true, true, true, true, true};
        ArrayList<String> keyList = new ArrayList<String>();
        if (vals[0]) {
            keyList.add(greekKey);
        }
        if (vals[1]) {
            keyList.add(frenchKey);
        }
        if (vals[2]) {
            keyList.add(spanishKey);
        }
        if (vals[3]) {
            keyList.add(portugueseKey);
        }
        if (vals[4]) {
            keyList.add(polishKey);
        }
        if (vals[5]) {
            keyList.add(czechKey);
        }
        final int listSize = keyList.size();
        tableKeys = new String[listSize];
        for (int i=0; i < listSize; i++) {
            tableKeys[i] = keyList.get(i);
        }
    }
    /**
     * Dispatches each key to its loader and ignores unknown keys. Each loader returns early when
     * its table is already cached and non-empty, so repeated calls do no rebuilding.
     */
    private void loadTables(String[] keys) {

        // Once all six tables exist, this check stops the key rescan on every transliterate call.
        if (tablesByKey.size() < maxTableCount) {
            for (int i = 0;i < keys.length;i++){
                if ( greekKey.equals(keys[i]) ) {
                    loadGreek();
                }
                else if ( frenchKey.equals(keys[i]) ) {
                    loadFrench();
                }
                else if (spanishKey.equals(keys[i])) {
                    loadSpanish();
                }
                else if (portugueseKey.equals(keys[i])) {
                    loadPortuguese();
                }
                else if (polishKey.equals(keys[i])) {
                    loadPolish();
                }
                else if (czechKey.equals(keys[i])) {
                    loadCzech();
                }
            }
        }
    }

    /**
     * Builds the Greek table. Letters that look like Latin ones go to Latin capitals and the rest
     * go to Greek capitals, so lowercase input comes out upper case.
     */
    private void loadGreek() {
        Hashtable<String,String> greekTransMap = tablesByKey.get(greekKey);
        if (greekTransMap==null || greekTransMap.size() <= 0) {
            greekTransMap = new Hashtable<String,String>();
            greekTransMap.put("Ε", "E");
            greekTransMap.put("Ρ", "P");
            greekTransMap.put("Τ", "T");
            greekTransMap.put("Υ", "Y");
            greekTransMap.put("Ι", "I");
            greekTransMap.put("Ο", "O");
            greekTransMap.put("Α", "A");
            greekTransMap.put("Η", "H");
            greekTransMap.put("Κ", "K");
            greekTransMap.put("Ζ", "Z");
            greekTransMap.put("Χ", "X");
            greekTransMap.put("Β", "B");
            greekTransMap.put("Ν", "N");
            greekTransMap.put("Μ", "M");
            // lowercase
            greekTransMap.put("ε", "E");
            greekTransMap.put("ρ", "P");
            greekTransMap.put("τ", "T");
            greekTransMap.put("υ", "Y");
            greekTransMap.put("ύ", "Y");
            // Letters with no Latin look-alike stay Greek, as capitals: "θ" becomes "Θ".
            greekTransMap.put("θ", "Θ");
            greekTransMap.put("ι", "I");
            greekTransMap.put("ί", "I");
            greekTransMap.put("ο", "O");
            greekTransMap.put("ό", "O");
            greekTransMap.put("π", "Π");
            greekTransMap.put("α", "A");
            greekTransMap.put("ά", "A");
            greekTransMap.put("ς", "Σ");
            greekTransMap.put("σ", "Σ");
            greekTransMap.put("δ", "Δ");
            greekTransMap.put("φ", "Φ");
            greekTransMap.put("γ", "Γ");
            greekTransMap.put("η", "H");
            greekTransMap.put("ή", "H");
            greekTransMap.put("ξ", "Ξ");
            greekTransMap.put("λ", "Λ");
            greekTransMap.put("ζ", "Ζ");
            greekTransMap.put("χ", "Χ");
            greekTransMap.put("ψ", "Ψ");
            greekTransMap.put("ω", "Ω");
            greekTransMap.put("ώ", "Ω");
            greekTransMap.put("β", "B");
            greekTransMap.put("ν", "N");
            greekTransMap.put("μ", "M");
            greekTransMap.put("κ", "K");
            greekTransMap.put("ϊ", "I");
            greekTransMap.put("ΐ", "I");
            greekTransMap.put("έ", "E");
            greekTransMap.put("Έ", "E");
            greekTransMap.put("\u038e", "Y");
            greekTransMap.put("Ί", "I");
            greekTransMap.put("Ό", "O");
            greekTransMap.put("Ά", "A");
            greekTransMap.put("Ή", "H");
            greekTransMap.put("Ώ", "Ω");
            // These map to a space, so the char is replaced rather than dropped.
            greekTransMap.put("\u0385", " ");
            greekTransMap.put("\u0344", " ");
            greekTransMap.put("ΰ", "Y");
            greekTransMap.put("ϋ", "Y");
            greekTransMap.put("ϋ", "Y");
            greekTransMap.put("ζ", "Z");
            greekTransMap.put("χ", "X");
            greekTransMap.put("Ϋ", "Y");
            greekTransMap.put("Ϊ", "I");
            tablesByKey.put(greekKey, greekTransMap);
        }
    }

    /**
     * French table: accented letters to unaccented ASCII, keeping case. Letters not listed pass on
     * to later tables; "é", for example, is only converted by the Czech table at the end.
     */
    private void loadFrench() {
        Hashtable<String,String> frenchTransMap = tablesByKey.get(frenchKey);
        if (frenchTransMap==null || frenchTransMap.size() <= 0) {
            frenchTransMap = new Hashtable<String,String>();
            frenchTransMap.put("ô", "o");
            frenchTransMap.put("Ô", "O");
            frenchTransMap.put("î", "i");
            frenchTransMap.put("Î", "I");
            frenchTransMap.put("Ï", "I");
            frenchTransMap.put("ï", "i");
            frenchTransMap.put("û", "u");
            frenchTransMap.put("Û", "U");
            frenchTransMap.put("Ù", "U");
            frenchTransMap.put("È", "E");
            frenchTransMap.put("ê", "e");
            frenchTransMap.put("Ê", "E");
            frenchTransMap.put("ë", "e");
            frenchTransMap.put("Ë", "E");
            frenchTransMap.put("À", "A");
            frenchTransMap.put("â", "a");
            frenchTransMap.put("ç", "c");
            tablesByKey.put(frenchKey, frenchTransMap);
        }
    }

    /**
     * Spanish table: acute vowels to plain vowels in both cases. "ñ" isn't listed here or in any
     * other table, so it passes through unchanged.
     */
    private void loadSpanish() {
        Hashtable<String,String> spanishTransMap = tablesByKey.get(spanishKey);
        if (spanishTransMap==null || spanishTransMap.size() <= 0) {
            spanishTransMap = new Hashtable<String,String>();
            spanishTransMap.put("á", "a");
            spanishTransMap.put("í", "i");
            spanishTransMap.put("ó", "o");
            spanishTransMap.put("ú", "u");
            spanishTransMap.put("Á", "A");
            spanishTransMap.put("Í", "I");
            spanishTransMap.put("Ú", "U");
            spanishTransMap.put("Ó", "O");
            tablesByKey.put(spanishKey, spanishTransMap);
        }
    }

    /**
     * Portuguese table overlaps the French and Spanish ones. By the time it runs, those tables
     * have already replaced letters such as "á", so its repeats only take effect if those keys are
     * removed from tableKeys.
     */
    private void loadPortuguese() {
        Hashtable<String,String> portugueseTransMap = tablesByKey.get(portugueseKey);
        if (portugueseTransMap==null || portugueseTransMap.size() <= 0) {
            portugueseTransMap = new Hashtable<String,String>();
            portugueseTransMap.put("À", "A");
            portugueseTransMap.put("Á", "A");
            portugueseTransMap.put("Â", "A");
            portugueseTransMap.put("Ã", "A");
            portugueseTransMap.put("È", "E");
            portugueseTransMap.put("Ê", "E");
            portugueseTransMap.put("Ì", "I");
            portugueseTransMap.put("Î", "I");
            portugueseTransMap.put("Í", "I");
            portugueseTransMap.put("Ò", "O");
            portugueseTransMap.put("Ó", "O");
            portugueseTransMap.put("Ô", "O");
            portugueseTransMap.put("Õ", "O");
            portugueseTransMap.put("Ú", "U");
            portugueseTransMap.put("Ù", "U");
            portugueseTransMap.put("Û", "U");
            portugueseTransMap.put("á", "a");
            portugueseTransMap.put("â", "a");
            portugueseTransMap.put("ã", "a");
            portugueseTransMap.put("ê", "e");
            portugueseTransMap.put("í", "i");
            portugueseTransMap.put("î", "i");
            portugueseTransMap.put("ó", "o");
            portugueseTransMap.put("ô", "o");
            portugueseTransMap.put("õ", "o");
            portugueseTransMap.put("ú", "u");
            portugueseTransMap.put("û", "u");
            portugueseTransMap.put("ç", "c");
            tablesByKey.put(portugueseKey, portugueseTransMap);
        }
    }

    /**
     * Polish table: letters with diacritics to base ASCII letters, keeping case.
     */
    private void loadPolish() {
        Hashtable<String,String> polishTransMap = tablesByKey.get(polishKey);
        if (polishTransMap==null || polishTransMap.size() <= 0) {
            polishTransMap = new Hashtable<String,String>();
            polishTransMap.put("ą", "a");
            polishTransMap.put("ć", "c");
            polishTransMap.put("ę", "e");
            polishTransMap.put("ł", "l");
            polishTransMap.put("ń", "n");
            polishTransMap.put("ó", "o");
            polishTransMap.put("ś", "s");
            polishTransMap.put("ź", "z");
            polishTransMap.put("ż", "z");
            polishTransMap.put("Ą", "A");
            polishTransMap.put("Ć", "C");
            polishTransMap.put("Ę", "E");
            polishTransMap.put("Ł", "L");
            polishTransMap.put("Ń", "N");
            polishTransMap.put("Ó", "O");
            polishTransMap.put("Ś", "S");
            polishTransMap.put("Ź", "Z");
            polishTransMap.put("Ż", "Z");
            tablesByKey.put(polishKey, polishTransMap);
        }
    }

    /**
     * Czech table, applied last: letters with diacritics to base ASCII letters, keeping case. It
     * is the only table that maps "é", "É", "ý" and "ě".
     */
    private void loadCzech() {
        Hashtable<String,String> czechTransMap = tablesByKey.get(czechKey);
        if (czechTransMap==null || czechTransMap.size() <= 0) {
            czechTransMap = new Hashtable<String,String>();
            czechTransMap.put("ě", "e");
            czechTransMap.put("š", "s");
            czechTransMap.put("č", "c");
            czechTransMap.put("ř", "r");
            czechTransMap.put("ž", "z");
            czechTransMap.put("ď", "d");
            czechTransMap.put("ť", "t");
            czechTransMap.put("ň", "n");
            czechTransMap.put("á", "a");
            czechTransMap.put("é", "e");
            czechTransMap.put("í", "i");
            czechTransMap.put("é", "e");
            czechTransMap.put("ó", "o");
            czechTransMap.put("ý", "y");
            czechTransMap.put("ú", "u");
            czechTransMap.put("ů", "u");
            czechTransMap.put("Ě", "E");
            czechTransMap.put("Š", "S");
            czechTransMap.put("Č", "C");
            czechTransMap.put("Ř", "R");
            czechTransMap.put("Ž", "Z");
            czechTransMap.put("Ď", "D");
            czechTransMap.put("Ť", "T");
            czechTransMap.put("Ň", "N");
            czechTransMap.put("Á", "A");
            czechTransMap.put("É", "E");
            czechTransMap.put("Í", "I");
            czechTransMap.put("Ó", "O");
            czechTransMap.put("Ý", "Y");
            czechTransMap.put("Ú", "U");
            czechTransMap.put("Ů", "U");
            tablesByKey.put(czechKey, czechTransMap);
        }
    }
}
