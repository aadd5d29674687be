/*
 * Turns emoji code points in message text into inline images. It keeps two static tables that map
 * a code point to a drawable id: one is built from this app's resources and one from a separate
 * plugin package. It attaches EmojiSpan objects over the characters that match.
 * MmsApp.usePluginEmoji picks, on each lookup, which table getDrawableId fills and reads, and the
 * other table is emptied. applyEmojiSpans walks a Spannable by code point and spans each one whose
 * lookup gives a positive id. insertEmoji runs that pass on new text before placing it at the
 * cursor, and loadEmojiIds builds a table once with Resources.getIdentifier.
 */
package com.sms.nice.emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.sms.nice.MmsApp;
import com.sms.nice.R;

/**
 * Holds no instance state: both tables and the plugin context are static, so every caller in the
 * process shares one cache. A mode switch made through MmsApp.usePluginEmoji affects every later
 * call at once.
 */
public final class EmojiManager {

    /**
     * Code point to drawable id for the plugin package, filled by loadEmojiIds only when plugin
     * mode is on, and cleared whenever getDrawableId runs in own mode. The 846 passed in is just
     * the starting capacity; SparseIntArray grows past it, keeps its keys sorted for binary
     * search, and get returns 0 for any key it does not hold, which callers read as no image.
     */
    private static final SparseIntArray pluginEmojiIds = new SparseIntArray(846);

    /**
     * Same mapping for drawables bundled in this app's own package, filled using the package name
     * of the passed or application context. getDrawableId clears it when plugin mode is on, so a
     * later switch back to own mode makes loadEmojiIds rebuild it from scratch.
     */
    private static final SparseIntArray ownEmojiIds = new SparseIntArray(846);

    /**
     * Returns the shared table itself, not a copy, so anything a caller puts or clears here
     * changes what every later getDrawableId call returns in own mode. The table is empty if no
     * own-mode lookup has run yet or if a plugin-mode lookup emptied it.
     */
    public static SparseIntArray getOwnEmojiIds() {
        return ownEmojiIds;
    }

    /**
     * Returns the live plugin table, not a copy. It is empty until a plugin-mode lookup has
     * created the plugin context and loaded it, and any own-mode lookup empties it again.
     */
    public static SparseIntArray getPluginEmojiIds() {
        return pluginEmojiIds;
    }

    /**
     * Context for the plugin package, created on the first plugin-mode lookup and kept for later
     * ones, since getDrawableId only creates it while it is null. It stays null while the plugin
     * package cannot be found, so each plugin-mode lookup retries the creation. Being public and
     * static, any assignment to it changes which resources loadEmojiIds reads in plugin mode.
     */
    public static Context appContext;

    /**
     * Returns the drawable id for one code point, or 0 when there is none, after making sure the
     * table for the current mode is loaded. The mode is read from MmsApp.usePluginEmoji on every
     * call, so flipping the flag takes effect on the next character, and the other mode's table is
     * cleared so only one is held. In plugin mode there is no fallback: a code point missing from
     * the plugin table gives 0 even if this app's own drawables would have it.
     */
    private static int getDrawableId(Context context, int codePoint) {

        // Set in each branch to the table that branch just loaded, so the final get reads the
        // table for the current mode.
        SparseIntArray ids = null;

        // Plugin mode needs Resources that belong to the plugin package, so it works through a
        // package context rather than the caller's context.
        if (MmsApp.usePluginEmoji) {
            // createPackageContext throws NameNotFoundException when the package is not installed.
            // In that case loadEmojiIds is skipped, the table stays empty, and the method returns
            // 0 below, so characters stay plain text.
            try {
                // The context is created once and reused. While appContext is still null, the
                // passed context must be non-null, because it is the one asked to create the
                // package context.
                if (appContext == null) {
                    // Flags value 0 asks for a plain context without the include-code or
                    // ignore-security options, which is enough for reading the package's
                    // resources.
                    appContext = context.createPackageContext("com.kksms.emoji.plugins", 0);
                }
                // Runs on every plugin-mode lookup but returns early once the table is loaded. The
                // package name passed must match the package of appContext, because getIdentifier
                // resolves names inside that package's resource table and the ids it returns are
                // meaningful only there.
                loadEmojiIds(appContext, pluginEmojiIds, "com.kksms.emoji.plugins");

            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only logged. Control falls through to the empty-table check,
                // which turns a missing plugin into a 0 result rather than an exception for the
                // caller.
                e.printStackTrace();
            }
            // Assigned even when loading failed, so the emptiness test below still looks at the
            // plugin table.
            ids = pluginEmojiIds;
            // Emptying the own table while plugin mode is active frees it and also marks it for
            // reload: the size check in loadEmojiIds will see 0 the next time own mode runs.
            if (ownEmojiIds.size() > 0) {
                ownEmojiIds.clear();
            }
            // An empty table means the plugin package is absent or lacks the probe drawable that
            // loadEmojiIds checks first. Returning 0 here makes applyEmojiSpans leave the
            // character unspanned.
            if (pluginEmojiIds == null || pluginEmojiIds.size() == 0) {
                return 0;
            }

        } else {
            // Own mode accepts a null context by falling back to the application context from
            // MmsApp; only the plugin branch relies on the caller's context.
            if (context == null) {
                context = MmsApp.getContext();
            }
            // Uses the context's own package name, so resource names resolve against this app's
            // drawables and the ids stored belong to this package.
            loadEmojiIds(context, ownEmojiIds, context.getPackageName());
            ids = ownEmojiIds;
            // Mirror of the plugin-mode step: the plugin table is dropped, so a later switch back
            // to plugin mode reloads it through loadEmojiIds.
            if (pluginEmojiIds.size() > 0) {
                pluginEmojiIds.clear();
            }
            // Empty here means this package lacks the probe drawable, so every character is left
            // as text.
            if (ownEmojiIds == null || ownEmojiIds.size() == 0) {
                return 0;
            }
        }
        // SparseIntArray.get returns 0 for a key that was never put, and a key whose getIdentifier
        // lookup failed also holds 0, so callers see one value for both cases. For example, once
        // loaded, get(128516) returns whatever id getIdentifier gave for emoji_u1f604, while
        // get(20013), which no line below puts, returns 0.
        return ids.get(codePoint);
    }

    /**
     * Convenience form that spans the whole text at the default size from R.dimen.emoji_icon_size:
     * start 0 and end -1 select everything, and largeText false means the pass runs. context must
     * be non-null here, because its resources are read before the inner overload gets a chance to
     * replace a null context.
     */
    public static void applyEmojiSpans(Context context, Spannable body) {
        applyEmojiSpans(context, body, context.getResources().getDimensionPixelOffset(R.dimen.emoji_icon_size), 0, -1, false);
    }

    /**
     * Removes every existing EmojiSpan from body, then re-adds spans for code points in a window
     * that begins at start. end is a character count measured from start; any negative value, or a
     * count that reaches past the text, means up to the end of body. desiredSize is handed
     * unchanged to each new EmojiSpan. With largeText true nothing happens at all, not even the
     * removal, so spans from an earlier pass stay in place.
     */
    public static void applyEmojiSpans(Context context, Spannable body, final int desiredSize, final int start, int end, boolean largeText) {
        if (largeText) {
            return;
        }

        // A null context is replaced with the application context, so the lookups below still have
        // resources to read.
        if (context == null) {
            context = MmsApp.getContext();
        }
        int len = body.length();
        // Converts end from a count into an absolute index. With a body of 10 chars and start 2:
        // end -1 gives 10; end 8 meets 8 >= 10 - 2 and gives 10; end 3 gives 2 + 3 = 5, so indices
        // 2, 3 and 4 are scanned. start itself is not checked, so it must lie between 0 and the
        // length of body.
        if (end < 0 || end >= len - start) {
            end = len;
        } else {
            end += start;
        }

        // Every EmojiSpan over the whole body is removed, not just those inside the window, so
        // running the pass twice does not stack duplicate images. With a 10-char body, start 2 and
        // end 3, a span on index 0 is removed and, being outside indices 2 to 4, is not put back.
        EmojiSpan[] spans = body.getSpans(0, len, EmojiSpan.class);
        for (int i = 0; i < spans.length; i++) {
            body.removeSpan(spans[i]);
        }

        // The index moves by the width of each code point rather than by one, so the second half
        // of a surrogate pair is never looked up on its own. If the window ends between the halves
        // of a pair, the pair is still read whole, and i lands one past end, which also ends the
        // loop.
        for (int i = start; i < end; ) {
            // Combines a high and a low surrogate into one value. For example, 128516 (0x1F604) is
            // stored as the two chars 0xD83D and 0xDE04, and codePointAt at the first of them
            // returns 128516; at a lone surrogate it returns that char's own value.
            int codePoint = Character.codePointAt(body, i);
            // Gives 1 for code points up to 0xFFFF and 2 above that. So 9786 (0x263A) takes one
            // char, while 128516 and 1042476 (0xFE82C) take two, and the span set below then
            // covers both chars of the pair.
            int charCount = Character.charCount(codePoint);

            // Only single code points above Latin-1 are looked up
            int id = 0;
            // Skipping the lookup here also means a body of plain ASCII or Latin-1 text never
            // reaches getDrawableId, so this pass alone never triggers loading a table or creating
            // the plugin context for such text.
            if (codePoint > 0xFF) {
                id = getDrawableId(context, codePoint);
            }

            // id > 0 treats both a code point absent from the table and one whose drawable could
            // not be resolved as plain text.
            if (id > 0) {
                // A new EmojiSpan is built for each match. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // typed right before or after the emoji from being absorbed into the span. The
                // span runs from i to i + charCount, so 128516 at index 4 is covered from 4 to 6.
                body.setSpan(new EmojiSpan(context, id, desiredSize), i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Advancing by charCount also happens for characters that got no span, keeping i on
            // code point boundaries.
            i = i + charCount;
        }
    }

    /**
     * Inserts string at the start of the EditText's selection, with emoji spans applied to the new
     * text only; spans elsewhere in the field are left as they were. Any null argument makes the
     * call return without doing anything.
     */
    public static void insertEmoji(Context context, EditText composeView, String string) {
        if (context == null || composeView == null || string == null) {
            return;
        }
        // getEditableText gives the live text of the view, so inserting into it updates the field
        // directly.
        Editable body = composeView.getEditableText();
        // A SpannableStringBuilder wraps the string so spans can be attached to it before it joins
        // the field; a plain String cannot carry spans.
        SpannableStringBuilder stringToInsert = new SpannableStringBuilder(string);
        // Only the selection start is used, so with a range selected the new text goes in front of
        // it and the selected text is kept.
        int where = composeView.getSelectionStart();
        // Runs the two-argument pass on the new text alone, at the default icon size, so its cost
        // depends on the inserted string rather than on the whole message.
        applyEmojiSpans(context, stringToInsert);
        // Editable.insert copies the spans of a Spanned argument into the body, so the images
        // arrive together with their characters.
        body.insert(where, stringToInsert);
    }

    /**
     * Fills ids with code point to drawable id pairs by looking up resource names of type drawable
     * inside packageName. Each name is emoji_u followed by the code point in lowercase hex.
     * context must give access to that package's resources, so for a plugin it is the plugin's
     * package context. Nothing is stored when context is null or when the first probe name is
     * missing, which leaves ids empty and makes getDrawableId return 0. SparseIntArray.put
     * replaces an existing value, so refilling a partly filled table only overwrites it.
     */
    public static void loadEmojiIds(Context context, SparseIntArray ids, String packageName) {
        // The table counts as loaded only when it is non-empty and the two sample keys 128516 and
        // 128545 both hold non-zero ids. Because these values are checked, not just the size, a
        // table that a caller filled with other entries still gets the full set.
        if (ids.size() > 0 && ids.get(128516) != 0 && ids.get(128545) != 0) {
            return; // Already loaded
        }

        // id first holds the result for the probe name; 0 means getIdentifier found no drawable by
        // that name in packageName.
        int id = 0;
        // A null context makes the method return before touching ids, so the table keeps whatever
        // it held.
        if (context != null) {
            // emoji_u1f604 is the probe: if the target package has no drawable by this name, the
            // whole block below is skipped. Its id is then stored first under 128516, which is
            // 0x1F604 written in decimal.
            id = context.getResources().getIdentifier("emoji_u1f604", "drawable", packageName);
        } else {
            return;
        }

        // Every line in this block follows one rule: the key is the code point in decimal, and the
        // resource name is emoji_u followed by the same value in lowercase hex. A mismatch would
        // show one image for another code point, so a new line needs both numbers checked, for
        // example 128516 = 65536 + 62980 = 0x1F604. The package must also ship the named drawable,
        // or getIdentifier stores 0 and the code point stays as text.
        if (id != 0) {
            // Reuses the probe result instead of calling getIdentifier again; this key is also one
            // of the two that the early return checks.
            ids.put(128516, id);
            // Each further line reads context.getResources() anew and performs a name lookup, so
            // filling the table costs one lookup per line. That cost is paid again whenever
            // getDrawableId clears and rebuilds the table after a mode switch.
            ids.put(128515, context.getResources().getIdentifier("emoji_u1f603", "drawable", packageName));
            ids.put(128512, context.getResources().getIdentifier("emoji_u1f600", "drawable", packageName));
            ids.put(128522, context.getResources().getIdentifier("emoji_u1f60a", "drawable", packageName));
            // 9786 is 0x263A, a code point below 0x10000, so it is a single char in a Java string
            // and applyEmojiSpans gives its span a width of one.
            ids.put(9786, context.getResources().getIdentifier("emoji_u263a", "drawable", packageName));
            ids.put(128521, context.getResources().getIdentifier("emoji_u1f609", "drawable", packageName));
            ids.put(128525, context.getResources().getIdentifier("emoji_u1f60d", "drawable", packageName));
            // 128536 (0x1F618) is 128512 for 0x1F600 plus 24. Every key in the 0x1F600 block
            // checks the same way, so 128538 on the next line is 128512 + 26 = 0x1F61A.
            ids.put(128536, context.getResources().getIdentifier("emoji_u1f618", "drawable", packageName));
            ids.put(128538, context.getResources().getIdentifier("emoji_u1f61a", "drawable", packageName));
            ids.put(128535, context.getResources().getIdentifier("emoji_u1f617", "drawable", packageName));
            ids.put(128537, context.getResources().getIdentifier("emoji_u1f619", "drawable", packageName));
            ids.put(128540, context.getResources().getIdentifier("emoji_u1f61c", "drawable", packageName));
            ids.put(128541, context.getResources().getIdentifier("emoji_u1f61d", "drawable", packageName));
            // Line order does not change lookups: SparseIntArray keeps keys sorted and inserts
            // each one in place, so lines can be grouped freely. A key placed out of order, like
            // 128539 after 128541, only shifts existing entries in the backing arrays.
            ids.put(128539, context.getResources().getIdentifier("emoji_u1f61b", "drawable", packageName));
            ids.put(128563, context.getResources().getIdentifier("emoji_u1f633", "drawable", packageName));
            ids.put(128513, context.getResources().getIdentifier("emoji_u1f601", "drawable", packageName));
            ids.put(128532, context.getResources().getIdentifier("emoji_u1f614", "drawable", packageName));
            ids.put(128524, context.getResources().getIdentifier("emoji_u1f60c", "drawable", packageName));
            // A failed lookup still takes a slot: put stores 0, the table size grows, and get
            // later returns 0 for that code point, the same as for a key that was never put.
            ids.put(128530, context.getResources().getIdentifier("emoji_u1f612", "drawable", packageName));
            ids.put(128542, context.getResources().getIdentifier("emoji_u1f61e", "drawable", packageName));
            ids.put(128547, context.getResources().getIdentifier("emoji_u1f623", "drawable", packageName));
            ids.put(128546, context.getResources().getIdentifier("emoji_u1f622", "drawable", packageName));
            ids.put(128514, context.getResources().getIdentifier("emoji_u1f602", "drawable", packageName));
            ids.put(128557, context.getResources().getIdentifier("emoji_u1f62d", "drawable", packageName));
            // 128554 is 0x1F62A (128512 + 42). Within this block the lines jump around inside
            // 0x1F600 to 0x1F637, and the sorted insertion in put absorbs that.
            ids.put(128554, context.getResources().getIdentifier("emoji_u1f62a", "drawable", packageName));
            ids.put(128549, context.getResources().getIdentifier("emoji_u1f625", "drawable", packageName));
            ids.put(128560, context.getResources().getIdentifier("emoji_u1f630", "drawable", packageName));
            ids.put(128517, context.getResources().getIdentifier("emoji_u1f605", "drawable", packageName));
            ids.put(128531, context.getResources().getIdentifier("emoji_u1f613", "drawable", packageName));
            ids.put(128553, context.getResources().getIdentifier("emoji_u1f629", "drawable", packageName));
            ids.put(128555, context.getResources().getIdentifier("emoji_u1f62b", "drawable", packageName));
            ids.put(128552, context.getResources().getIdentifier("emoji_u1f628", "drawable", packageName));
            ids.put(128561, context.getResources().getIdentifier("emoji_u1f631", "drawable", packageName));
            ids.put(128544, context.getResources().getIdentifier("emoji_u1f620", "drawable", packageName));
            // 128545 (0x1F621) is the second key the early return checks; once getIdentifier finds
            // this name too, later calls skip the whole block.
            ids.put(128545, context.getResources().getIdentifier("emoji_u1f621", "drawable", packageName));
            ids.put(128548, context.getResources().getIdentifier("emoji_u1f624", "drawable", packageName));
            ids.put(128534, context.getResources().getIdentifier("emoji_u1f616", "drawable", packageName));
            ids.put(128518, context.getResources().getIdentifier("emoji_u1f606", "drawable", packageName));
            ids.put(128523, context.getResources().getIdentifier("emoji_u1f60b", "drawable", packageName));
            ids.put(128567, context.getResources().getIdentifier("emoji_u1f637", "drawable", packageName));
            ids.put(128526, context.getResources().getIdentifier("emoji_u1f60e", "drawable", packageName));
            // 128564 and 128565 are 0x1F634 and 0x1F635 (128512 + 52 and + 53); any line added to
            // this block can be checked against 128512 the same way.
            ids.put(128564, context.getResources().getIdentifier("emoji_u1f634", "drawable", packageName));
            ids.put(128565, context.getResources().getIdentifier("emoji_u1f635", "drawable", packageName));
            ids.put(128562, context.getResources().getIdentifier("emoji_u1f632", "drawable", packageName));
            ids.put(128543, context.getResources().getIdentifier("emoji_u1f61f", "drawable", packageName));
            ids.put(128550, context.getResources().getIdentifier("emoji_u1f626", "drawable", packageName));
            ids.put(128551, context.getResources().getIdentifier("emoji_u1f627", "drawable", packageName));
            ids.put(128520, context.getResources().getIdentifier("emoji_u1f608", "drawable", packageName));
            // 128127 is 0x1F47F, computed as 65536 + 61440 + 1024 + 127. Like every key from
            // 0x10000 up, it spans two chars, so the span set for it covers both halves of the
            // surrogate pair.
            ids.put(128127, context.getResources().getIdentifier("emoji_u1f47f", "drawable", packageName));
            ids.put(128558, context.getResources().getIdentifier("emoji_u1f62e", "drawable", packageName));
            ids.put(128556, context.getResources().getIdentifier("emoji_u1f62c", "drawable", packageName));
            ids.put(128528, context.getResources().getIdentifier("emoji_u1f610", "drawable", packageName));
            ids.put(128533, context.getResources().getIdentifier("emoji_u1f615", "drawable", packageName));
            ids.put(128559, context.getResources().getIdentifier("emoji_u1f62f", "drawable", packageName));
            ids.put(128566, context.getResources().getIdentifier("emoji_u1f636", "drawable", packageName));
            ids.put(128519, context.getResources().getIdentifier("emoji_u1f607", "drawable", packageName));
            ids.put(128527, context.getResources().getIdentifier("emoji_u1f60f", "drawable", packageName));
            ids.put(128529, context.getResources().getIdentifier("emoji_u1f611", "drawable", packageName));
            // From here the keys leave the 0x1F600 block for the 0x1F400 range; the table does not
            // depend on keys being contiguous, since lookups match exact keys.
            ids.put(128114, context.getResources().getIdentifier("emoji_u1f472", "drawable", packageName));
            ids.put(128115, context.getResources().getIdentifier("emoji_u1f473", "drawable", packageName));
            ids.put(128110, context.getResources().getIdentifier("emoji_u1f46e", "drawable", packageName));
            ids.put(128119, context.getResources().getIdentifier("emoji_u1f477", "drawable", packageName));
            ids.put(128130, context.getResources().getIdentifier("emoji_u1f482", "drawable", packageName));
            ids.put(128118, context.getResources().getIdentifier("emoji_u1f476", "drawable", packageName));
            ids.put(128102, context.getResources().getIdentifier("emoji_u1f466", "drawable", packageName));
            ids.put(128103, context.getResources().getIdentifier("emoji_u1f467", "drawable", packageName));
            // 128104 and 128105 are 0x1F468 and 0x1F469 (128000 + 104 and + 105), since 0x1F400 is
            // 128000.
            ids.put(128104, context.getResources().getIdentifier("emoji_u1f468", "drawable", packageName));
            ids.put(128105, context.getResources().getIdentifier("emoji_u1f469", "drawable", packageName));
            ids.put(128116, context.getResources().getIdentifier("emoji_u1f474", "drawable", packageName));
            ids.put(128117, context.getResources().getIdentifier("emoji_u1f475", "drawable", packageName));
            ids.put(128113, context.getResources().getIdentifier("emoji_u1f471", "drawable", packageName));
            ids.put(128124, context.getResources().getIdentifier("emoji_u1f47c", "drawable", packageName));
            ids.put(128120, context.getResources().getIdentifier("emoji_u1f478", "drawable", packageName));
            // Keys 128568 to 128576 (0x1F638 to 0x1F640, that is 128512 + 56 to + 64) appear here
            // out of numeric order, which is fine because put places each key in sorted position.
            ids.put(128570, context.getResources().getIdentifier("emoji_u1f63a", "drawable", packageName));
            ids.put(128568, context.getResources().getIdentifier("emoji_u1f638", "drawable", packageName));
            ids.put(128571, context.getResources().getIdentifier("emoji_u1f63b", "drawable", packageName));
            ids.put(128573, context.getResources().getIdentifier("emoji_u1f63d", "drawable", packageName));
            ids.put(128572, context.getResources().getIdentifier("emoji_u1f63c", "drawable", packageName));
            ids.put(128576, context.getResources().getIdentifier("emoji_u1f640", "drawable", packageName));
            ids.put(128575, context.getResources().getIdentifier("emoji_u1f63f", "drawable", packageName));
            ids.put(128569, context.getResources().getIdentifier("emoji_u1f639", "drawable", packageName));
            ids.put(128574, context.getResources().getIdentifier("emoji_u1f63e", "drawable", packageName));
            ids.put(128121, context.getResources().getIdentifier("emoji_u1f479", "drawable", packageName));
            ids.put(128122, context.getResources().getIdentifier("emoji_u1f47a", "drawable", packageName));
            ids.put(128584, context.getResources().getIdentifier("emoji_u1f648", "drawable", packageName));
            ids.put(128585, context.getResources().getIdentifier("emoji_u1f649", "drawable", packageName));
            ids.put(128586, context.getResources().getIdentifier("emoji_u1f64a", "drawable", packageName));
            ids.put(128128, context.getResources().getIdentifier("emoji_u1f480", "drawable", packageName));
            ids.put(128125, context.getResources().getIdentifier("emoji_u1f47d", "drawable", packageName));
            // Each value is an int resource id from the resolving package; ids read through the
            // plugin context are ids in the plugin package, not in this app.
            ids.put(128169, context.getResources().getIdentifier("emoji_u1f4a9", "drawable", packageName));
            ids.put(128293, context.getResources().getIdentifier("emoji_u1f525", "drawable", packageName));
            // 10024 is 0x2728 (8192 + 1792 + 32 + 8), a single-char code point mixed in among
            // two-char ones. Mixing is fine because the span width comes from Character.charCount
            // during the pass, not from the table.
            ids.put(10024, context.getResources().getIdentifier("emoji_u2728", "drawable", packageName));
            ids.put(127775, context.getResources().getIdentifier("emoji_u1f31f", "drawable", packageName));
            ids.put(128171, context.getResources().getIdentifier("emoji_u1f4ab", "drawable", packageName));
            ids.put(128165, context.getResources().getIdentifier("emoji_u1f4a5", "drawable", packageName));
            ids.put(128162, context.getResources().getIdentifier("emoji_u1f4a2", "drawable", packageName));
            ids.put(128166, context.getResources().getIdentifier("emoji_u1f4a6", "drawable", packageName));
            ids.put(128167, context.getResources().getIdentifier("emoji_u1f4a7", "drawable", packageName));
            ids.put(128164, context.getResources().getIdentifier("emoji_u1f4a4", "drawable", packageName));
            ids.put(128168, context.getResources().getIdentifier("emoji_u1f4a8", "drawable", packageName));
            // The 0x1F44x keys from here, such as 128066 = 128000 + 66 = 0x1F442, use names
            // written with lowercase hex digits, as every line does. Keep that form, since the
            // lookup is by exact name.
            ids.put(128066, context.getResources().getIdentifier("emoji_u1f442", "drawable", packageName));
            ids.put(128064, context.getResources().getIdentifier("emoji_u1f440", "drawable", packageName));
            ids.put(128067, context.getResources().getIdentifier("emoji_u1f443", "drawable", packageName));
            ids.put(128069, context.getResources().getIdentifier("emoji_u1f445", "drawable", packageName));
            ids.put(128068, context.getResources().getIdentifier("emoji_u1f444", "drawable", packageName));
            ids.put(128077, context.getResources().getIdentifier("emoji_u1f44d", "drawable", packageName));
            // 128078 is 0x1F44E (128000 + 78). A wrong digit on either side of such a line would
            // show another drawable or store 0, with no error raised.
            ids.put(128078, context.getResources().getIdentifier("emoji_u1f44e", "drawable", packageName));
            ids.put(128076, context.getResources().getIdentifier("emoji_u1f44c", "drawable", packageName));
            ids.put(128074, context.getResources().getIdentifier("emoji_u1f44a", "drawable", packageName));
            // 9994 (0x270A), 9996 (0x270C) and 9995 (0x270B) sit among larger keys; each is 9984
            // for 0x2700 plus its low byte.
            ids.put(9994, context.getResources().getIdentifier("emoji_u270a", "drawable", packageName));
            ids.put(9996, context.getResources().getIdentifier("emoji_u270c", "drawable", packageName));
            ids.put(128075, context.getResources().getIdentifier("emoji_u1f44b", "drawable", packageName));
            ids.put(9995, context.getResources().getIdentifier("emoji_u270b", "drawable", packageName));
            ids.put(128080, context.getResources().getIdentifier("emoji_u1f450", "drawable", packageName));
            ids.put(128070, context.getResources().getIdentifier("emoji_u1f446", "drawable", packageName));
            ids.put(128071, context.getResources().getIdentifier("emoji_u1f447", "drawable", packageName));
            ids.put(128073, context.getResources().getIdentifier("emoji_u1f449", "drawable", packageName));
            ids.put(128072, context.getResources().getIdentifier("emoji_u1f448", "drawable", packageName));
            ids.put(128588, context.getResources().getIdentifier("emoji_u1f64c", "drawable", packageName));
            ids.put(128591, context.getResources().getIdentifier("emoji_u1f64f", "drawable", packageName));
            // 9757 is 0x261D (9728 for 0x2600, plus 29). Name suffixes have at least four hex
            // digits, and five for keys from 0x10000 up.
            ids.put(9757, context.getResources().getIdentifier("emoji_u261d", "drawable", packageName));
            ids.put(128079, context.getResources().getIdentifier("emoji_u1f44f", "drawable", packageName));
            ids.put(128170, context.getResources().getIdentifier("emoji_u1f4aa", "drawable", packageName));
            // 128694 (0x1F6B6) and 127939 (0x1F3C3) show that neighbouring lines need not share a
            // range; each line stands alone.
            ids.put(128694, context.getResources().getIdentifier("emoji_u1f6b6", "drawable", packageName));
            ids.put(127939, context.getResources().getIdentifier("emoji_u1f3c3", "drawable", packageName));
            ids.put(128131, context.getResources().getIdentifier("emoji_u1f483", "drawable", packageName));
            ids.put(128107, context.getResources().getIdentifier("emoji_u1f46b", "drawable", packageName));
            ids.put(128106, context.getResources().getIdentifier("emoji_u1f46a", "drawable", packageName));
            ids.put(128108, context.getResources().getIdentifier("emoji_u1f46c", "drawable", packageName));
            ids.put(128109, context.getResources().getIdentifier("emoji_u1f46d", "drawable", packageName));
            ids.put(128143, context.getResources().getIdentifier("emoji_u1f48f", "drawable", packageName));
            // 128145 is 0x1F491 (128000 + 145). Names that getIdentifier cannot find raise no
            // exception; they only yield 0.
            ids.put(128145, context.getResources().getIdentifier("emoji_u1f491", "drawable", packageName));
            ids.put(128111, context.getResources().getIdentifier("emoji_u1f46f", "drawable", packageName));
            ids.put(128582, context.getResources().getIdentifier("emoji_u1f646", "drawable", packageName));
            ids.put(128581, context.getResources().getIdentifier("emoji_u1f645", "drawable", packageName));
            ids.put(128129, context.getResources().getIdentifier("emoji_u1f481", "drawable", packageName));
            ids.put(128587, context.getResources().getIdentifier("emoji_u1f64b", "drawable", packageName));
            ids.put(128134, context.getResources().getIdentifier("emoji_u1f486", "drawable", packageName));
            ids.put(128135, context.getResources().getIdentifier("emoji_u1f487", "drawable", packageName));
            ids.put(128133, context.getResources().getIdentifier("emoji_u1f485", "drawable", packageName));
            ids.put(128112, context.getResources().getIdentifier("emoji_u1f470", "drawable", packageName));
            ids.put(128590, context.getResources().getIdentifier("emoji_u1f64e", "drawable", packageName));
            ids.put(128589, context.getResources().getIdentifier("emoji_u1f64d", "drawable", packageName));
            ids.put(128583, context.getResources().getIdentifier("emoji_u1f647", "drawable", packageName));
            ids.put(127913, context.getResources().getIdentifier("emoji_u1f3a9", "drawable", packageName));
            // Any key in the 0x1F4xx range is 128000 plus its last two hex digits: 128081 is
            // 128000 + 0x51 = 128000 + 81, matching emoji_u1f451.
            ids.put(128081, context.getResources().getIdentifier("emoji_u1f451", "drawable", packageName));
            ids.put(128082, context.getResources().getIdentifier("emoji_u1f452", "drawable", packageName));
            ids.put(128095, context.getResources().getIdentifier("emoji_u1f45f", "drawable", packageName));
            ids.put(128094, context.getResources().getIdentifier("emoji_u1f45e", "drawable", packageName));
            ids.put(128097, context.getResources().getIdentifier("emoji_u1f461", "drawable", packageName));
            ids.put(128096, context.getResources().getIdentifier("emoji_u1f460", "drawable", packageName));
            ids.put(128098, context.getResources().getIdentifier("emoji_u1f462", "drawable", packageName));
            // 128085 is 0x1F455 (128000 + 85). The lines from here to 128083 stay within 0x1F452
            // to 0x1F462, apart from 127933 (0x1F3BD = 127744 + 189) and 128188 (0x1F4BC = 128000
            // + 188).
            ids.put(128085, context.getResources().getIdentifier("emoji_u1f455", "drawable", packageName));
            ids.put(128084, context.getResources().getIdentifier("emoji_u1f454", "drawable", packageName));
            ids.put(128090, context.getResources().getIdentifier("emoji_u1f45a", "drawable", packageName));
            ids.put(128087, context.getResources().getIdentifier("emoji_u1f457", "drawable", packageName));
            ids.put(127933, context.getResources().getIdentifier("emoji_u1f3bd", "drawable", packageName));
            ids.put(128086, context.getResources().getIdentifier("emoji_u1f456", "drawable", packageName));
            ids.put(128088, context.getResources().getIdentifier("emoji_u1f458", "drawable", packageName));
            ids.put(128089, context.getResources().getIdentifier("emoji_u1f459", "drawable", packageName));
            ids.put(128188, context.getResources().getIdentifier("emoji_u1f4bc", "drawable", packageName));
            ids.put(128092, context.getResources().getIdentifier("emoji_u1f45c", "drawable", packageName));
            ids.put(128093, context.getResources().getIdentifier("emoji_u1f45d", "drawable", packageName));
            ids.put(128091, context.getResources().getIdentifier("emoji_u1f45b", "drawable", packageName));
            ids.put(128083, context.getResources().getIdentifier("emoji_u1f453", "drawable", packageName));
            // 127872 is 0x1F380: 0x1F300 is 127744, and 0x80 adds 128. 127746 just below is 127744
            // + 2, matching emoji_u1f302.
            ids.put(127872, context.getResources().getIdentifier("emoji_u1f380", "drawable", packageName));
            ids.put(127746, context.getResources().getIdentifier("emoji_u1f302", "drawable", packageName));
            ids.put(128132, context.getResources().getIdentifier("emoji_u1f484", "drawable", packageName));
            ids.put(128155, context.getResources().getIdentifier("emoji_u1f49b", "drawable", packageName));
            ids.put(128153, context.getResources().getIdentifier("emoji_u1f499", "drawable", packageName));
            ids.put(128156, context.getResources().getIdentifier("emoji_u1f49c", "drawable", packageName));
            ids.put(128154, context.getResources().getIdentifier("emoji_u1f49a", "drawable", packageName));
            // 10084 is 0x2764 (9984 for 0x2700, plus 100). When text carries this character
            // followed by the selector 0xFE0F (65039), that second code point has no key here,
            // gets 0 and stays as text, while only the base character receives a span.
            ids.put(10084, context.getResources().getIdentifier("emoji_u2764", "drawable", packageName));
            ids.put(128148, context.getResources().getIdentifier("emoji_u1f494", "drawable", packageName));
            ids.put(128151, context.getResources().getIdentifier("emoji_u1f497", "drawable", packageName));
            ids.put(128147, context.getResources().getIdentifier("emoji_u1f493", "drawable", packageName));
            ids.put(128149, context.getResources().getIdentifier("emoji_u1f495", "drawable", packageName));
            ids.put(128150, context.getResources().getIdentifier("emoji_u1f496", "drawable", packageName));
            ids.put(128158, context.getResources().getIdentifier("emoji_u1f49e", "drawable", packageName));
            ids.put(128152, context.getResources().getIdentifier("emoji_u1f498", "drawable", packageName));
            ids.put(128140, context.getResources().getIdentifier("emoji_u1f48c", "drawable", packageName));
            ids.put(128139, context.getResources().getIdentifier("emoji_u1f48b", "drawable", packageName));
            ids.put(128141, context.getResources().getIdentifier("emoji_u1f48d", "drawable", packageName));
            ids.put(128142, context.getResources().getIdentifier("emoji_u1f48e", "drawable", packageName));
            ids.put(128100, context.getResources().getIdentifier("emoji_u1f464", "drawable", packageName));
            ids.put(128101, context.getResources().getIdentifier("emoji_u1f465", "drawable", packageName));
            ids.put(128172, context.getResources().getIdentifier("emoji_u1f4ac", "drawable", packageName));
            ids.put(128099, context.getResources().getIdentifier("emoji_u1f463", "drawable", packageName));
            ids.put(128173, context.getResources().getIdentifier("emoji_u1f4ad", "drawable", packageName));
            // The run that follows holds keys between 128000 (0x1F400) and 128063 (0x1F43F); each
            // equals 128000 plus its last two hex digits, for example 128054 = 128000 + 0x36 =
            // 128000 + 54.
            ids.put(128054, context.getResources().getIdentifier("emoji_u1f436", "drawable", packageName));
            ids.put(128058, context.getResources().getIdentifier("emoji_u1f43a", "drawable", packageName));
            ids.put(128049, context.getResources().getIdentifier("emoji_u1f431", "drawable", packageName));
            ids.put(128045, context.getResources().getIdentifier("emoji_u1f42d", "drawable", packageName));
            ids.put(128057, context.getResources().getIdentifier("emoji_u1f439", "drawable", packageName));
            ids.put(128048, context.getResources().getIdentifier("emoji_u1f430", "drawable", packageName));
            ids.put(128056, context.getResources().getIdentifier("emoji_u1f438", "drawable", packageName));
            ids.put(128047, context.getResources().getIdentifier("emoji_u1f42f", "drawable", packageName));
            ids.put(128040, context.getResources().getIdentifier("emoji_u1f428", "drawable", packageName));
            ids.put(128059, context.getResources().getIdentifier("emoji_u1f43b", "drawable", packageName));
            ids.put(128055, context.getResources().getIdentifier("emoji_u1f437", "drawable", packageName));
            ids.put(128061, context.getResources().getIdentifier("emoji_u1f43d", "drawable", packageName));
            ids.put(128046, context.getResources().getIdentifier("emoji_u1f42e", "drawable", packageName));
            ids.put(128023, context.getResources().getIdentifier("emoji_u1f417", "drawable", packageName));
            ids.put(128053, context.getResources().getIdentifier("emoji_u1f435", "drawable", packageName));
            ids.put(128018, context.getResources().getIdentifier("emoji_u1f412", "drawable", packageName));
            ids.put(128052, context.getResources().getIdentifier("emoji_u1f434", "drawable", packageName));
            ids.put(128017, context.getResources().getIdentifier("emoji_u1f411", "drawable", packageName));
            ids.put(128024, context.getResources().getIdentifier("emoji_u1f418", "drawable", packageName));
            ids.put(128060, context.getResources().getIdentifier("emoji_u1f43c", "drawable", packageName));
            // 128039 is 0x1F427 (128000 + 39); 128013 and the smaller keys further down in this
            // run fall in 0x1F40x and 0x1F41x.
            ids.put(128039, context.getResources().getIdentifier("emoji_u1f427", "drawable", packageName));
            ids.put(128038, context.getResources().getIdentifier("emoji_u1f426", "drawable", packageName));
            ids.put(128036, context.getResources().getIdentifier("emoji_u1f424", "drawable", packageName));
            ids.put(128037, context.getResources().getIdentifier("emoji_u1f425", "drawable", packageName));
            ids.put(128035, context.getResources().getIdentifier("emoji_u1f423", "drawable", packageName));
            ids.put(128020, context.getResources().getIdentifier("emoji_u1f414", "drawable", packageName));
            ids.put(128013, context.getResources().getIdentifier("emoji_u1f40d", "drawable", packageName));
            ids.put(128034, context.getResources().getIdentifier("emoji_u1f422", "drawable", packageName));
            ids.put(128027, context.getResources().getIdentifier("emoji_u1f41b", "drawable", packageName));
            ids.put(128029, context.getResources().getIdentifier("emoji_u1f41d", "drawable", packageName));
            ids.put(128028, context.getResources().getIdentifier("emoji_u1f41c", "drawable", packageName));
            ids.put(128030, context.getResources().getIdentifier("emoji_u1f41e", "drawable", packageName));
            ids.put(128012, context.getResources().getIdentifier("emoji_u1f40c", "drawable", packageName));
            ids.put(128025, context.getResources().getIdentifier("emoji_u1f419", "drawable", packageName));
            ids.put(128026, context.getResources().getIdentifier("emoji_u1f41a", "drawable", packageName));
            ids.put(128032, context.getResources().getIdentifier("emoji_u1f420", "drawable", packageName));
            ids.put(128031, context.getResources().getIdentifier("emoji_u1f41f", "drawable", packageName));
            ids.put(128044, context.getResources().getIdentifier("emoji_u1f42c", "drawable", packageName));
            ids.put(128051, context.getResources().getIdentifier("emoji_u1f433", "drawable", packageName));
            ids.put(128011, context.getResources().getIdentifier("emoji_u1f40b", "drawable", packageName));
            // 128004 is 0x1F404. 128000 and the keys near it are placed in no numeric order, and
            // each is resolved separately, so one missing drawable leaves only that key at 0.
            ids.put(128004, context.getResources().getIdentifier("emoji_u1f404", "drawable", packageName));
            ids.put(128015, context.getResources().getIdentifier("emoji_u1f40f", "drawable", packageName));
            ids.put(128000, context.getResources().getIdentifier("emoji_u1f400", "drawable", packageName));
            ids.put(128003, context.getResources().getIdentifier("emoji_u1f403", "drawable", packageName));
            ids.put(128005, context.getResources().getIdentifier("emoji_u1f405", "drawable", packageName));
            ids.put(128007, context.getResources().getIdentifier("emoji_u1f407", "drawable", packageName));
            ids.put(128009, context.getResources().getIdentifier("emoji_u1f409", "drawable", packageName));
            ids.put(128014, context.getResources().getIdentifier("emoji_u1f40e", "drawable", packageName));
            ids.put(128016, context.getResources().getIdentifier("emoji_u1f410", "drawable", packageName));
            ids.put(128019, context.getResources().getIdentifier("emoji_u1f413", "drawable", packageName));
            ids.put(128021, context.getResources().getIdentifier("emoji_u1f415", "drawable", packageName));
            ids.put(128022, context.getResources().getIdentifier("emoji_u1f416", "drawable", packageName));
            ids.put(128001, context.getResources().getIdentifier("emoji_u1f401", "drawable", packageName));
            ids.put(128002, context.getResources().getIdentifier("emoji_u1f402", "drawable", packageName));
            ids.put(128050, context.getResources().getIdentifier("emoji_u1f432", "drawable", packageName));
            ids.put(128033, context.getResources().getIdentifier("emoji_u1f421", "drawable", packageName));
            ids.put(128010, context.getResources().getIdentifier("emoji_u1f40a", "drawable", packageName));
            ids.put(128043, context.getResources().getIdentifier("emoji_u1f42b", "drawable", packageName));
            ids.put(128042, context.getResources().getIdentifier("emoji_u1f42a", "drawable", packageName));
            ids.put(128006, context.getResources().getIdentifier("emoji_u1f406", "drawable", packageName));
            ids.put(128008, context.getResources().getIdentifier("emoji_u1f408", "drawable", packageName));
            ids.put(128041, context.getResources().getIdentifier("emoji_u1f429", "drawable", packageName));
            ids.put(128062, context.getResources().getIdentifier("emoji_u1f43e", "drawable", packageName));
            ids.put(128144, context.getResources().getIdentifier("emoji_u1f490", "drawable", packageName));
            // 127800 is 0x1F338 (127744 + 56). The keys from here through 127804 all come from the
            // span 0x1F330 to 0x1F344, that is 127792 to 127812.
            ids.put(127800, context.getResources().getIdentifier("emoji_u1f338", "drawable", packageName));
            ids.put(127799, context.getResources().getIdentifier("emoji_u1f337", "drawable", packageName));
            ids.put(127808, context.getResources().getIdentifier("emoji_u1f340", "drawable", packageName));
            ids.put(127801, context.getResources().getIdentifier("emoji_u1f339", "drawable", packageName));
            ids.put(127803, context.getResources().getIdentifier("emoji_u1f33b", "drawable", packageName));
            ids.put(127802, context.getResources().getIdentifier("emoji_u1f33a", "drawable", packageName));
            ids.put(127809, context.getResources().getIdentifier("emoji_u1f341", "drawable", packageName));
            ids.put(127811, context.getResources().getIdentifier("emoji_u1f343", "drawable", packageName));
            ids.put(127810, context.getResources().getIdentifier("emoji_u1f342", "drawable", packageName));
            ids.put(127807, context.getResources().getIdentifier("emoji_u1f33f", "drawable", packageName));
            ids.put(127806, context.getResources().getIdentifier("emoji_u1f33e", "drawable", packageName));
            ids.put(127812, context.getResources().getIdentifier("emoji_u1f344", "drawable", packageName));
            ids.put(127797, context.getResources().getIdentifier("emoji_u1f335", "drawable", packageName));
            ids.put(127796, context.getResources().getIdentifier("emoji_u1f334", "drawable", packageName));
            ids.put(127794, context.getResources().getIdentifier("emoji_u1f332", "drawable", packageName));
            ids.put(127795, context.getResources().getIdentifier("emoji_u1f333", "drawable", packageName));
            ids.put(127792, context.getResources().getIdentifier("emoji_u1f330", "drawable", packageName));
            ids.put(127793, context.getResources().getIdentifier("emoji_u1f331", "drawable", packageName));
            ids.put(127804, context.getResources().getIdentifier("emoji_u1f33c", "drawable", packageName));
            // 127760 is 0x1F310 (127744 + 16). A little further down, lines for 127761 through
            // 127768 appear in rising order, each name ending in the matching digits 311 to 318.
            ids.put(127760, context.getResources().getIdentifier("emoji_u1f310", "drawable", packageName));
            ids.put(127774, context.getResources().getIdentifier("emoji_u1f31e", "drawable", packageName));
            ids.put(127773, context.getResources().getIdentifier("emoji_u1f31d", "drawable", packageName));
            ids.put(127770, context.getResources().getIdentifier("emoji_u1f31a", "drawable", packageName));
            ids.put(127761, context.getResources().getIdentifier("emoji_u1f311", "drawable", packageName));
            ids.put(127762, context.getResources().getIdentifier("emoji_u1f312", "drawable", packageName));
            ids.put(127763, context.getResources().getIdentifier("emoji_u1f313", "drawable", packageName));
            ids.put(127764, context.getResources().getIdentifier("emoji_u1f314", "drawable", packageName));
            ids.put(127765, context.getResources().getIdentifier("emoji_u1f315", "drawable", packageName));
            ids.put(127766, context.getResources().getIdentifier("emoji_u1f316", "drawable", packageName));
            ids.put(127767, context.getResources().getIdentifier("emoji_u1f317", "drawable", packageName));
            ids.put(127768, context.getResources().getIdentifier("emoji_u1f318", "drawable", packageName));
            ids.put(127772, context.getResources().getIdentifier("emoji_u1f31c", "drawable", packageName));
            ids.put(127771, context.getResources().getIdentifier("emoji_u1f31b", "drawable", packageName));
            // 127769 is 0x1F319 (127744 + 25); with the lines around it, the keys 127757 to 127776
            // come from 0x1F30D to 0x1F320.
            ids.put(127769, context.getResources().getIdentifier("emoji_u1f319", "drawable", packageName));
            ids.put(127757, context.getResources().getIdentifier("emoji_u1f30d", "drawable", packageName));
            ids.put(127758, context.getResources().getIdentifier("emoji_u1f30e", "drawable", packageName));
            ids.put(127759, context.getResources().getIdentifier("emoji_u1f30f", "drawable", packageName));
            ids.put(127755, context.getResources().getIdentifier("emoji_u1f30b", "drawable", packageName));
            ids.put(127756, context.getResources().getIdentifier("emoji_u1f30c", "drawable", packageName));
            ids.put(127776, context.getResources().getIdentifier("emoji_u1f320", "drawable", packageName));
            // 11088 is 0x2B50 (8192 + 2816 + 80). Like 9728 (0x2600) and 9925 (0x26C5 = 9728 +
            // 197) after it, it is one char wide.
            ids.put(11088, context.getResources().getIdentifier("emoji_u2b50", "drawable", packageName));
            ids.put(9728, context.getResources().getIdentifier("emoji_u2600", "drawable", packageName));
            ids.put(9925, context.getResources().getIdentifier("emoji_u26c5", "drawable", packageName));
            ids.put(9729, context.getResources().getIdentifier("emoji_u2601", "drawable", packageName));
            ids.put(9889, context.getResources().getIdentifier("emoji_u26a1", "drawable", packageName));
            ids.put(9748, context.getResources().getIdentifier("emoji_u2614", "drawable", packageName));
            ids.put(10052, context.getResources().getIdentifier("emoji_u2744", "drawable", packageName));
            ids.put(9924, context.getResources().getIdentifier("emoji_u26c4", "drawable", packageName));
            ids.put(127744, context.getResources().getIdentifier("emoji_u1f300", "drawable", packageName));
            ids.put(127745, context.getResources().getIdentifier("emoji_u1f301", "drawable", packageName));
            ids.put(127752, context.getResources().getIdentifier("emoji_u1f308", "drawable", packageName));
            ids.put(127754, context.getResources().getIdentifier("emoji_u1f30a", "drawable", packageName));
            // Keys in the 0x1F380 area, such as 127885 (0x1F38D = 127744 + 141), are mixed with
            // 128157 (0x1F49D = 128000 + 157); again only exact keys matter.
            ids.put(127885, context.getResources().getIdentifier("emoji_u1f38d", "drawable", packageName));
            ids.put(128157, context.getResources().getIdentifier("emoji_u1f49d", "drawable", packageName));
            ids.put(127886, context.getResources().getIdentifier("emoji_u1f38e", "drawable", packageName));
            ids.put(127890, context.getResources().getIdentifier("emoji_u1f392", "drawable", packageName));
            ids.put(127891, context.getResources().getIdentifier("emoji_u1f393", "drawable", packageName));
            ids.put(127887, context.getResources().getIdentifier("emoji_u1f38f", "drawable", packageName));
            ids.put(127878, context.getResources().getIdentifier("emoji_u1f386", "drawable", packageName));
            ids.put(127879, context.getResources().getIdentifier("emoji_u1f387", "drawable", packageName));
            ids.put(127888, context.getResources().getIdentifier("emoji_u1f390", "drawable", packageName));
            ids.put(127889, context.getResources().getIdentifier("emoji_u1f391", "drawable", packageName));
            // 127875 is 0x1F383 (127744 + 131), and 128123 on the next line is 0x1F47B (128000 +
            // 123).
            ids.put(127875, context.getResources().getIdentifier("emoji_u1f383", "drawable", packageName));
            ids.put(128123, context.getResources().getIdentifier("emoji_u1f47b", "drawable", packageName));
            ids.put(127877, context.getResources().getIdentifier("emoji_u1f385", "drawable", packageName));
            ids.put(127876, context.getResources().getIdentifier("emoji_u1f384", "drawable", packageName));
            ids.put(127873, context.getResources().getIdentifier("emoji_u1f381", "drawable", packageName));
            ids.put(127883, context.getResources().getIdentifier("emoji_u1f38b", "drawable", packageName));
            ids.put(127881, context.getResources().getIdentifier("emoji_u1f389", "drawable", packageName));
            ids.put(127882, context.getResources().getIdentifier("emoji_u1f38a", "drawable", packageName));
            ids.put(127880, context.getResources().getIdentifier("emoji_u1f388", "drawable", packageName));
            ids.put(127884, context.getResources().getIdentifier("emoji_u1f38c", "drawable", packageName));
            // 128302 is 0x1F52E, that is 128256 for 0x1F500 plus 0x2E = 46.
            ids.put(128302, context.getResources().getIdentifier("emoji_u1f52e", "drawable", packageName));
            ids.put(127909, context.getResources().getIdentifier("emoji_u1f3a5", "drawable", packageName));
            ids.put(128247, context.getResources().getIdentifier("emoji_u1f4f7", "drawable", packageName));
            ids.put(128249, context.getResources().getIdentifier("emoji_u1f4f9", "drawable", packageName));
            ids.put(128252, context.getResources().getIdentifier("emoji_u1f4fc", "drawable", packageName));
            ids.put(128191, context.getResources().getIdentifier("emoji_u1f4bf", "drawable", packageName));
            ids.put(128192, context.getResources().getIdentifier("emoji_u1f4c0", "drawable", packageName));
            ids.put(128189, context.getResources().getIdentifier("emoji_u1f4bd", "drawable", packageName));
            ids.put(128190, context.getResources().getIdentifier("emoji_u1f4be", "drawable", packageName));
            ids.put(128187, context.getResources().getIdentifier("emoji_u1f4bb", "drawable", packageName));
            ids.put(128241, context.getResources().getIdentifier("emoji_u1f4f1", "drawable", packageName));
            // 9742 (0x260E = 9728 + 14) is a single-char key among two-char ones; the charCount
            // call in applyEmojiSpans handles both widths with the same table.
            ids.put(9742, context.getResources().getIdentifier("emoji_u260e", "drawable", packageName));
            ids.put(128222, context.getResources().getIdentifier("emoji_u1f4de", "drawable", packageName));
            ids.put(128223, context.getResources().getIdentifier("emoji_u1f4df", "drawable", packageName));
            ids.put(128224, context.getResources().getIdentifier("emoji_u1f4e0", "drawable", packageName));
            ids.put(128225, context.getResources().getIdentifier("emoji_u1f4e1", "drawable", packageName));
            ids.put(128250, context.getResources().getIdentifier("emoji_u1f4fa", "drawable", packageName));
            ids.put(128251, context.getResources().getIdentifier("emoji_u1f4fb", "drawable", packageName));
            // 128266 down to 128263 are 0x1F50A down to 0x1F507 (128256 + 10 down to + 7); put
            // sorts them regardless of this falling order.
            ids.put(128266, context.getResources().getIdentifier("emoji_u1f50a", "drawable", packageName));
            ids.put(128265, context.getResources().getIdentifier("emoji_u1f509", "drawable", packageName));
            ids.put(128264, context.getResources().getIdentifier("emoji_u1f508", "drawable", packageName));
            ids.put(128263, context.getResources().getIdentifier("emoji_u1f507", "drawable", packageName));
            ids.put(128276, context.getResources().getIdentifier("emoji_u1f514", "drawable", packageName));
            ids.put(128277, context.getResources().getIdentifier("emoji_u1f515", "drawable", packageName));
            ids.put(128226, context.getResources().getIdentifier("emoji_u1f4e2", "drawable", packageName));
            ids.put(128227, context.getResources().getIdentifier("emoji_u1f4e3", "drawable", packageName));
            // 9203 (0x23F3), 8987 (0x231B = 8192 + 768 + 16 + 11), 9200 (0x23F0) and 8986 (0x231A)
            // are all above 0xFF, so applyEmojiSpans looks them up like the larger keys.
            ids.put(9203, context.getResources().getIdentifier("emoji_u23f3", "drawable", packageName));
            ids.put(8987, context.getResources().getIdentifier("emoji_u231b", "drawable", packageName));
            ids.put(9200, context.getResources().getIdentifier("emoji_u23f0", "drawable", packageName));
            ids.put(8986, context.getResources().getIdentifier("emoji_u231a", "drawable", packageName));
            ids.put(128275, context.getResources().getIdentifier("emoji_u1f513", "drawable", packageName));
            ids.put(128274, context.getResources().getIdentifier("emoji_u1f512", "drawable", packageName));
            // 128271 to 128273 are 0x1F50F to 0x1F511 (128256 + 15 to + 17), and 128270 a few
            // lines down is 0x1F50E.
            ids.put(128271, context.getResources().getIdentifier("emoji_u1f50f", "drawable", packageName));
            ids.put(128272, context.getResources().getIdentifier("emoji_u1f510", "drawable", packageName));
            ids.put(128273, context.getResources().getIdentifier("emoji_u1f511", "drawable", packageName));
            ids.put(128270, context.getResources().getIdentifier("emoji_u1f50e", "drawable", packageName));
            ids.put(128161, context.getResources().getIdentifier("emoji_u1f4a1", "drawable", packageName));
            ids.put(128294, context.getResources().getIdentifier("emoji_u1f526", "drawable", packageName));
            ids.put(128262, context.getResources().getIdentifier("emoji_u1f506", "drawable", packageName));
            ids.put(128261, context.getResources().getIdentifier("emoji_u1f505", "drawable", packageName));
            ids.put(128268, context.getResources().getIdentifier("emoji_u1f50c", "drawable", packageName));
            ids.put(128267, context.getResources().getIdentifier("emoji_u1f50b", "drawable", packageName));
            ids.put(128269, context.getResources().getIdentifier("emoji_u1f50d", "drawable", packageName));
            // 128705 is 0x1F6C1 (128640 for 0x1F680, plus 0x41 = 65); the 0x1F6xx keys can all be
            // checked with that base.
            ids.put(128705, context.getResources().getIdentifier("emoji_u1f6c1", "drawable", packageName));
            ids.put(128704, context.getResources().getIdentifier("emoji_u1f6c0", "drawable", packageName));
            ids.put(128703, context.getResources().getIdentifier("emoji_u1f6bf", "drawable", packageName));
            ids.put(128701, context.getResources().getIdentifier("emoji_u1f6bd", "drawable", packageName));
            ids.put(128295, context.getResources().getIdentifier("emoji_u1f527", "drawable", packageName));
            ids.put(128297, context.getResources().getIdentifier("emoji_u1f529", "drawable", packageName));
            ids.put(128296, context.getResources().getIdentifier("emoji_u1f528", "drawable", packageName));
            ids.put(128682, context.getResources().getIdentifier("emoji_u1f6aa", "drawable", packageName));
            ids.put(128684, context.getResources().getIdentifier("emoji_u1f6ac", "drawable", packageName));
            ids.put(128163, context.getResources().getIdentifier("emoji_u1f4a3", "drawable", packageName));
            ids.put(128299, context.getResources().getIdentifier("emoji_u1f52b", "drawable", packageName));
            ids.put(128298, context.getResources().getIdentifier("emoji_u1f52a", "drawable", packageName));
            ids.put(128138, context.getResources().getIdentifier("emoji_u1f48a", "drawable", packageName));
            ids.put(128137, context.getResources().getIdentifier("emoji_u1f489", "drawable", packageName));
            // 128176 is 0x1F4B0 (128000 + 176); the run to 128184 covers 0x1F4B0 to 0x1F4B8 in
            // mixed order.
            ids.put(128176, context.getResources().getIdentifier("emoji_u1f4b0", "drawable", packageName));
            ids.put(128180, context.getResources().getIdentifier("emoji_u1f4b4", "drawable", packageName));
            ids.put(128181, context.getResources().getIdentifier("emoji_u1f4b5", "drawable", packageName));
            ids.put(128183, context.getResources().getIdentifier("emoji_u1f4b7", "drawable", packageName));
            ids.put(128182, context.getResources().getIdentifier("emoji_u1f4b6", "drawable", packageName));
            ids.put(128179, context.getResources().getIdentifier("emoji_u1f4b3", "drawable", packageName));
            ids.put(128184, context.getResources().getIdentifier("emoji_u1f4b8", "drawable", packageName));
            ids.put(128242, context.getResources().getIdentifier("emoji_u1f4f2", "drawable", packageName));
            // 128231 is 0x1F4E7 (128000 + 231), and 128239 a few lines down is 0x1F4EF (128000 +
            // 239).
            ids.put(128231, context.getResources().getIdentifier("emoji_u1f4e7", "drawable", packageName));
            ids.put(128229, context.getResources().getIdentifier("emoji_u1f4e5", "drawable", packageName));
            ids.put(128228, context.getResources().getIdentifier("emoji_u1f4e4", "drawable", packageName));
            // 9993 is 0x2709 (9984 + 9), one char wide.
            ids.put(9993, context.getResources().getIdentifier("emoji_u2709", "drawable", packageName));
            ids.put(128233, context.getResources().getIdentifier("emoji_u1f4e9", "drawable", packageName));
            ids.put(128232, context.getResources().getIdentifier("emoji_u1f4e8", "drawable", packageName));
            ids.put(128239, context.getResources().getIdentifier("emoji_u1f4ef", "drawable", packageName));
            ids.put(128235, context.getResources().getIdentifier("emoji_u1f4eb", "drawable", packageName));
            ids.put(128234, context.getResources().getIdentifier("emoji_u1f4ea", "drawable", packageName));
            ids.put(128236, context.getResources().getIdentifier("emoji_u1f4ec", "drawable", packageName));
            ids.put(128237, context.getResources().getIdentifier("emoji_u1f4ed", "drawable", packageName));
            ids.put(128238, context.getResources().getIdentifier("emoji_u1f4ee", "drawable", packageName));
            ids.put(128230, context.getResources().getIdentifier("emoji_u1f4e6", "drawable", packageName));
            // 128221 (0x1F4DD = 128000 + 221) begins a run whose keys lie in 0x1F4C1 to 0x1F4DD;
            // put keeps them sorted whatever the line order.
            ids.put(128221, context.getResources().getIdentifier("emoji_u1f4dd", "drawable", packageName));
            ids.put(128196, context.getResources().getIdentifier("emoji_u1f4c4", "drawable", packageName));
            ids.put(128195, context.getResources().getIdentifier("emoji_u1f4c3", "drawable", packageName));
            ids.put(128209, context.getResources().getIdentifier("emoji_u1f4d1", "drawable", packageName));
            ids.put(128202, context.getResources().getIdentifier("emoji_u1f4ca", "drawable", packageName));
            ids.put(128200, context.getResources().getIdentifier("emoji_u1f4c8", "drawable", packageName));
            ids.put(128201, context.getResources().getIdentifier("emoji_u1f4c9", "drawable", packageName));
            ids.put(128220, context.getResources().getIdentifier("emoji_u1f4dc", "drawable", packageName));
            ids.put(128203, context.getResources().getIdentifier("emoji_u1f4cb", "drawable", packageName));
            ids.put(128197, context.getResources().getIdentifier("emoji_u1f4c5", "drawable", packageName));
            ids.put(128198, context.getResources().getIdentifier("emoji_u1f4c6", "drawable", packageName));
            ids.put(128199, context.getResources().getIdentifier("emoji_u1f4c7", "drawable", packageName));
            ids.put(128193, context.getResources().getIdentifier("emoji_u1f4c1", "drawable", packageName));
            ids.put(128194, context.getResources().getIdentifier("emoji_u1f4c2", "drawable", packageName));
            // 9986 (0x2702), 10002 (0x2712) and 9999 (0x270F) are each 9984 plus their last two
            // hex digits: 2, 18 and 15.
            ids.put(9986, context.getResources().getIdentifier("emoji_u2702", "drawable", packageName));
            ids.put(128204, context.getResources().getIdentifier("emoji_u1f4cc", "drawable", packageName));
            ids.put(128206, context.getResources().getIdentifier("emoji_u1f4ce", "drawable", packageName));
            ids.put(10002, context.getResources().getIdentifier("emoji_u2712", "drawable", packageName));
            ids.put(9999, context.getResources().getIdentifier("emoji_u270f", "drawable", packageName));
            ids.put(128207, context.getResources().getIdentifier("emoji_u1f4cf", "drawable", packageName));
            ids.put(128208, context.getResources().getIdentifier("emoji_u1f4d0", "drawable", packageName));
            ids.put(128213, context.getResources().getIdentifier("emoji_u1f4d5", "drawable", packageName));
            ids.put(128215, context.getResources().getIdentifier("emoji_u1f4d7", "drawable", packageName));
            ids.put(128216, context.getResources().getIdentifier("emoji_u1f4d8", "drawable", packageName));
            ids.put(128217, context.getResources().getIdentifier("emoji_u1f4d9", "drawable", packageName));
            ids.put(128211, context.getResources().getIdentifier("emoji_u1f4d3", "drawable", packageName));
            ids.put(128212, context.getResources().getIdentifier("emoji_u1f4d4", "drawable", packageName));
            ids.put(128210, context.getResources().getIdentifier("emoji_u1f4d2", "drawable", packageName));
            ids.put(128218, context.getResources().getIdentifier("emoji_u1f4da", "drawable", packageName));
            ids.put(128214, context.getResources().getIdentifier("emoji_u1f4d6", "drawable", packageName));
            ids.put(128278, context.getResources().getIdentifier("emoji_u1f516", "drawable", packageName));
            ids.put(128219, context.getResources().getIdentifier("emoji_u1f4db", "drawable", packageName));
            // 128300 and 128301 are 0x1F52C and 0x1F52D, that is 128256 + 44 and + 45.
            ids.put(128300, context.getResources().getIdentifier("emoji_u1f52c", "drawable", packageName));
            ids.put(128301, context.getResources().getIdentifier("emoji_u1f52d", "drawable", packageName));
            ids.put(128240, context.getResources().getIdentifier("emoji_u1f4f0", "drawable", packageName));
            ids.put(127912, context.getResources().getIdentifier("emoji_u1f3a8", "drawable", packageName));
            ids.put(127916, context.getResources().getIdentifier("emoji_u1f3ac", "drawable", packageName));
            ids.put(127908, context.getResources().getIdentifier("emoji_u1f3a4", "drawable", packageName));
            ids.put(127911, context.getResources().getIdentifier("emoji_u1f3a7", "drawable", packageName));
            // 127932 is 0x1F3BC (127744 + 188); the keys 127925 to 127931 below it are 0x1F3B5 to
            // 0x1F3BB.
            ids.put(127932, context.getResources().getIdentifier("emoji_u1f3bc", "drawable", packageName));
            ids.put(127925, context.getResources().getIdentifier("emoji_u1f3b5", "drawable", packageName));
            ids.put(127926, context.getResources().getIdentifier("emoji_u1f3b6", "drawable", packageName));
            ids.put(127929, context.getResources().getIdentifier("emoji_u1f3b9", "drawable", packageName));
            ids.put(127931, context.getResources().getIdentifier("emoji_u1f3bb", "drawable", packageName));
            ids.put(127930, context.getResources().getIdentifier("emoji_u1f3ba", "drawable", packageName));
            ids.put(127927, context.getResources().getIdentifier("emoji_u1f3b7", "drawable", packageName));
            ids.put(127928, context.getResources().getIdentifier("emoji_u1f3b8", "drawable", packageName));
            ids.put(128126, context.getResources().getIdentifier("emoji_u1f47e", "drawable", packageName));
            ids.put(127918, context.getResources().getIdentifier("emoji_u1f3ae", "drawable", packageName));
            // 127183 is 0x1F0CF (65536 + 61440 + 207), and 126980 two lines down is 0x1F004 (65536
            // + 61440 + 4); these are the two smallest keys above 0xFFFF in the table.
            ids.put(127183, context.getResources().getIdentifier("emoji_u1f0cf", "drawable", packageName));
            ids.put(127924, context.getResources().getIdentifier("emoji_u1f3b4", "drawable", packageName));
            ids.put(126980, context.getResources().getIdentifier("emoji_u1f004", "drawable", packageName));
            ids.put(127922, context.getResources().getIdentifier("emoji_u1f3b2", "drawable", packageName));
            ids.put(127919, context.getResources().getIdentifier("emoji_u1f3af", "drawable", packageName));
            ids.put(127944, context.getResources().getIdentifier("emoji_u1f3c8", "drawable", packageName));
            ids.put(127936, context.getResources().getIdentifier("emoji_u1f3c0", "drawable", packageName));
            // 9917 (0x26BD = 9728 + 189) and 9918 (0x26BE) are single-char keys; 127934 after them
            // is 0x1F3BE (127744 + 190).
            ids.put(9917, context.getResources().getIdentifier("emoji_u26bd", "drawable", packageName));
            ids.put(9918, context.getResources().getIdentifier("emoji_u26be", "drawable", packageName));
            ids.put(127934, context.getResources().getIdentifier("emoji_u1f3be", "drawable", packageName));
            ids.put(127921, context.getResources().getIdentifier("emoji_u1f3b1", "drawable", packageName));
            ids.put(127945, context.getResources().getIdentifier("emoji_u1f3c9", "drawable", packageName));
            ids.put(127923, context.getResources().getIdentifier("emoji_u1f3b3", "drawable", packageName));
            ids.put(9971, context.getResources().getIdentifier("emoji_u26f3", "drawable", packageName));
            // 128693 and 128692 are 0x1F6B5 and 0x1F6B4 (128640 + 53 and + 52).
            ids.put(128693, context.getResources().getIdentifier("emoji_u1f6b5", "drawable", packageName));
            ids.put(128692, context.getResources().getIdentifier("emoji_u1f6b4", "drawable", packageName));
            ids.put(127937, context.getResources().getIdentifier("emoji_u1f3c1", "drawable", packageName));
            ids.put(127943, context.getResources().getIdentifier("emoji_u1f3c7", "drawable", packageName));
            ids.put(127942, context.getResources().getIdentifier("emoji_u1f3c6", "drawable", packageName));
            ids.put(127935, context.getResources().getIdentifier("emoji_u1f3bf", "drawable", packageName));
            ids.put(127938, context.getResources().getIdentifier("emoji_u1f3c2", "drawable", packageName));
            ids.put(127946, context.getResources().getIdentifier("emoji_u1f3ca", "drawable", packageName));
            ids.put(127940, context.getResources().getIdentifier("emoji_u1f3c4", "drawable", packageName));
            ids.put(127907, context.getResources().getIdentifier("emoji_u1f3a3", "drawable", packageName));
            // 9749 is 0x2615 (9728 + 21). The keys that follow, from 127861 onward, sit near
            // 0x1F375, since 127861 is 127744 + 117.
            ids.put(9749, context.getResources().getIdentifier("emoji_u2615", "drawable", packageName));
            ids.put(127861, context.getResources().getIdentifier("emoji_u1f375", "drawable", packageName));
            ids.put(127862, context.getResources().getIdentifier("emoji_u1f376", "drawable", packageName));
            ids.put(127868, context.getResources().getIdentifier("emoji_u1f37c", "drawable", packageName));
            ids.put(127866, context.getResources().getIdentifier("emoji_u1f37a", "drawable", packageName));
            ids.put(127867, context.getResources().getIdentifier("emoji_u1f37b", "drawable", packageName));
            ids.put(127864, context.getResources().getIdentifier("emoji_u1f378", "drawable", packageName));
            ids.put(127865, context.getResources().getIdentifier("emoji_u1f379", "drawable", packageName));
            ids.put(127863, context.getResources().getIdentifier("emoji_u1f377", "drawable", packageName));
            ids.put(127860, context.getResources().getIdentifier("emoji_u1f374", "drawable", packageName));
            // 127829 is 0x1F355 (127744 + 85); the keys on the lines from here to 127859 all fall
            // in 0x1F354 to 0x1F373.
            ids.put(127829, context.getResources().getIdentifier("emoji_u1f355", "drawable", packageName));
            ids.put(127828, context.getResources().getIdentifier("emoji_u1f354", "drawable", packageName));
            ids.put(127839, context.getResources().getIdentifier("emoji_u1f35f", "drawable", packageName));
            ids.put(127831, context.getResources().getIdentifier("emoji_u1f357", "drawable", packageName));
            ids.put(127830, context.getResources().getIdentifier("emoji_u1f356", "drawable", packageName));
            ids.put(127837, context.getResources().getIdentifier("emoji_u1f35d", "drawable", packageName));
            ids.put(127835, context.getResources().getIdentifier("emoji_u1f35b", "drawable", packageName));
            ids.put(127844, context.getResources().getIdentifier("emoji_u1f364", "drawable", packageName));
            ids.put(127857, context.getResources().getIdentifier("emoji_u1f371", "drawable", packageName));
            ids.put(127843, context.getResources().getIdentifier("emoji_u1f363", "drawable", packageName));
            ids.put(127845, context.getResources().getIdentifier("emoji_u1f365", "drawable", packageName));
            ids.put(127833, context.getResources().getIdentifier("emoji_u1f359", "drawable", packageName));
            ids.put(127832, context.getResources().getIdentifier("emoji_u1f358", "drawable", packageName));
            ids.put(127834, context.getResources().getIdentifier("emoji_u1f35a", "drawable", packageName));
            ids.put(127836, context.getResources().getIdentifier("emoji_u1f35c", "drawable", packageName));
            ids.put(127858, context.getResources().getIdentifier("emoji_u1f372", "drawable", packageName));
            ids.put(127842, context.getResources().getIdentifier("emoji_u1f362", "drawable", packageName));
            ids.put(127841, context.getResources().getIdentifier("emoji_u1f361", "drawable", packageName));
            ids.put(127859, context.getResources().getIdentifier("emoji_u1f373", "drawable", packageName));
            ids.put(127838, context.getResources().getIdentifier("emoji_u1f35e", "drawable", packageName));
            // 127849 is 0x1F369 (127744 + 105), and 127874 a few lines down is 0x1F382 (127744 +
            // 130).
            ids.put(127849, context.getResources().getIdentifier("emoji_u1f369", "drawable", packageName));
            ids.put(127854, context.getResources().getIdentifier("emoji_u1f36e", "drawable", packageName));
            ids.put(127846, context.getResources().getIdentifier("emoji_u1f366", "drawable", packageName));
            ids.put(127848, context.getResources().getIdentifier("emoji_u1f368", "drawable", packageName));
            ids.put(127847, context.getResources().getIdentifier("emoji_u1f367", "drawable", packageName));
            ids.put(127874, context.getResources().getIdentifier("emoji_u1f382", "drawable", packageName));
            ids.put(127856, context.getResources().getIdentifier("emoji_u1f370", "drawable", packageName));
            ids.put(127850, context.getResources().getIdentifier("emoji_u1f36a", "drawable", packageName));
            ids.put(127851, context.getResources().getIdentifier("emoji_u1f36b", "drawable", packageName));
            ids.put(127852, context.getResources().getIdentifier("emoji_u1f36c", "drawable", packageName));
            ids.put(127853, context.getResources().getIdentifier("emoji_u1f36d", "drawable", packageName));
            ids.put(127855, context.getResources().getIdentifier("emoji_u1f36f", "drawable", packageName));
            // 127822 is 0x1F34E (127744 + 78); the keys on the lines through 127805 stay within
            // 0x1F33D to 0x1F360.
            ids.put(127822, context.getResources().getIdentifier("emoji_u1f34e", "drawable", packageName));
            ids.put(127823, context.getResources().getIdentifier("emoji_u1f34f", "drawable", packageName));
            ids.put(127818, context.getResources().getIdentifier("emoji_u1f34a", "drawable", packageName));
            ids.put(127819, context.getResources().getIdentifier("emoji_u1f34b", "drawable", packageName));
            ids.put(127826, context.getResources().getIdentifier("emoji_u1f352", "drawable", packageName));
            ids.put(127815, context.getResources().getIdentifier("emoji_u1f347", "drawable", packageName));
            ids.put(127817, context.getResources().getIdentifier("emoji_u1f349", "drawable", packageName));
            ids.put(127827, context.getResources().getIdentifier("emoji_u1f353", "drawable", packageName));
            ids.put(127825, context.getResources().getIdentifier("emoji_u1f351", "drawable", packageName));
            ids.put(127816, context.getResources().getIdentifier("emoji_u1f348", "drawable", packageName));
            ids.put(127820, context.getResources().getIdentifier("emoji_u1f34c", "drawable", packageName));
            ids.put(127824, context.getResources().getIdentifier("emoji_u1f350", "drawable", packageName));
            ids.put(127821, context.getResources().getIdentifier("emoji_u1f34d", "drawable", packageName));
            ids.put(127840, context.getResources().getIdentifier("emoji_u1f360", "drawable", packageName));
            ids.put(127814, context.getResources().getIdentifier("emoji_u1f346", "drawable", packageName));
            ids.put(127813, context.getResources().getIdentifier("emoji_u1f345", "drawable", packageName));
            ids.put(127805, context.getResources().getIdentifier("emoji_u1f33d", "drawable", packageName));
            // 127968 is 0x1F3E0 (127744 + 224). The 0x1F3E0 to 0x1F3F0 keys here mix with 9962
            // (0x26EA = 9728 + 234) and other single-char keys.
            ids.put(127968, context.getResources().getIdentifier("emoji_u1f3e0", "drawable", packageName));
            ids.put(127969, context.getResources().getIdentifier("emoji_u1f3e1", "drawable", packageName));
            ids.put(127979, context.getResources().getIdentifier("emoji_u1f3eb", "drawable", packageName));
            ids.put(127970, context.getResources().getIdentifier("emoji_u1f3e2", "drawable", packageName));
            ids.put(127971, context.getResources().getIdentifier("emoji_u1f3e3", "drawable", packageName));
            ids.put(127973, context.getResources().getIdentifier("emoji_u1f3e5", "drawable", packageName));
            ids.put(127974, context.getResources().getIdentifier("emoji_u1f3e6", "drawable", packageName));
            ids.put(127978, context.getResources().getIdentifier("emoji_u1f3ea", "drawable", packageName));
            ids.put(127977, context.getResources().getIdentifier("emoji_u1f3e9", "drawable", packageName));
            ids.put(127976, context.getResources().getIdentifier("emoji_u1f3e8", "drawable", packageName));
            ids.put(128146, context.getResources().getIdentifier("emoji_u1f492", "drawable", packageName));
            ids.put(9962, context.getResources().getIdentifier("emoji_u26ea", "drawable", packageName));
            ids.put(127980, context.getResources().getIdentifier("emoji_u1f3ec", "drawable", packageName));
            ids.put(127972, context.getResources().getIdentifier("emoji_u1f3e4", "drawable", packageName));
            ids.put(127751, context.getResources().getIdentifier("emoji_u1f307", "drawable", packageName));
            ids.put(127750, context.getResources().getIdentifier("emoji_u1f306", "drawable", packageName));
            ids.put(127983, context.getResources().getIdentifier("emoji_u1f3ef", "drawable", packageName));
            ids.put(127984, context.getResources().getIdentifier("emoji_u1f3f0", "drawable", packageName));
            ids.put(9978, context.getResources().getIdentifier("emoji_u26fa", "drawable", packageName));
            ids.put(127981, context.getResources().getIdentifier("emoji_u1f3ed", "drawable", packageName));
            // 128508 is 0x1F5FC (128256 + 252).
            ids.put(128508, context.getResources().getIdentifier("emoji_u1f5fc", "drawable", packageName));
            ids.put(128510, context.getResources().getIdentifier("emoji_u1f5fe", "drawable", packageName));
            ids.put(128507, context.getResources().getIdentifier("emoji_u1f5fb", "drawable", packageName));
            ids.put(127748, context.getResources().getIdentifier("emoji_u1f304", "drawable", packageName));
            ids.put(127749, context.getResources().getIdentifier("emoji_u1f305", "drawable", packageName));
            ids.put(127747, context.getResources().getIdentifier("emoji_u1f303", "drawable", packageName));
            ids.put(128509, context.getResources().getIdentifier("emoji_u1f5fd", "drawable", packageName));
            ids.put(127753, context.getResources().getIdentifier("emoji_u1f309", "drawable", packageName));
            ids.put(127904, context.getResources().getIdentifier("emoji_u1f3a0", "drawable", packageName));
            ids.put(127905, context.getResources().getIdentifier("emoji_u1f3a1", "drawable", packageName));
            ids.put(9970, context.getResources().getIdentifier("emoji_u26f2", "drawable", packageName));
            ids.put(127906, context.getResources().getIdentifier("emoji_u1f3a2", "drawable", packageName));
            // 128674 is 0x1F6A2 (128640 + 34), and 9973 on the next line is 0x26F5 (9728 + 245).
            ids.put(128674, context.getResources().getIdentifier("emoji_u1f6a2", "drawable", packageName));
            ids.put(9973, context.getResources().getIdentifier("emoji_u26f5", "drawable", packageName));
            ids.put(128676, context.getResources().getIdentifier("emoji_u1f6a4", "drawable", packageName));
            ids.put(128675, context.getResources().getIdentifier("emoji_u1f6a3", "drawable", packageName));
            ids.put(9875, context.getResources().getIdentifier("emoji_u2693", "drawable", packageName));
            // 128640 is exactly 0x1F680; 9992 after it is 0x2708 (9984 + 8), again one char wide.
            ids.put(128640, context.getResources().getIdentifier("emoji_u1f680", "drawable", packageName));
            ids.put(9992, context.getResources().getIdentifier("emoji_u2708", "drawable", packageName));
            ids.put(128186, context.getResources().getIdentifier("emoji_u1f4ba", "drawable", packageName));
            ids.put(128641, context.getResources().getIdentifier("emoji_u1f681", "drawable", packageName));
            ids.put(128642, context.getResources().getIdentifier("emoji_u1f682", "drawable", packageName));
            ids.put(128650, context.getResources().getIdentifier("emoji_u1f68a", "drawable", packageName));
            ids.put(128649, context.getResources().getIdentifier("emoji_u1f689", "drawable", packageName));
            // 128670 is 0x1F69E (128640 + 30); the keys after it run across 0x1F683 to 0x1F69D in
            // mixed order.
            ids.put(128670, context.getResources().getIdentifier("emoji_u1f69e", "drawable", packageName));
            ids.put(128646, context.getResources().getIdentifier("emoji_u1f686", "drawable", packageName));
            ids.put(128644, context.getResources().getIdentifier("emoji_u1f684", "drawable", packageName));
            ids.put(128645, context.getResources().getIdentifier("emoji_u1f685", "drawable", packageName));
            ids.put(128648, context.getResources().getIdentifier("emoji_u1f688", "drawable", packageName));
            ids.put(128647, context.getResources().getIdentifier("emoji_u1f687", "drawable", packageName));
            ids.put(128669, context.getResources().getIdentifier("emoji_u1f69d", "drawable", packageName));
            ids.put(128651, context.getResources().getIdentifier("emoji_u1f68b", "drawable", packageName));
            ids.put(128643, context.getResources().getIdentifier("emoji_u1f683", "drawable", packageName));
            ids.put(128654, context.getResources().getIdentifier("emoji_u1f68e", "drawable", packageName));
            ids.put(128652, context.getResources().getIdentifier("emoji_u1f68c", "drawable", packageName));
            ids.put(128653, context.getResources().getIdentifier("emoji_u1f68d", "drawable", packageName));
            ids.put(128665, context.getResources().getIdentifier("emoji_u1f699", "drawable", packageName));
            ids.put(128664, context.getResources().getIdentifier("emoji_u1f698", "drawable", packageName));
            ids.put(128663, context.getResources().getIdentifier("emoji_u1f697", "drawable", packageName));
            ids.put(128661, context.getResources().getIdentifier("emoji_u1f695", "drawable", packageName));
            ids.put(128662, context.getResources().getIdentifier("emoji_u1f696", "drawable", packageName));
            ids.put(128667, context.getResources().getIdentifier("emoji_u1f69b", "drawable", packageName));
            ids.put(128666, context.getResources().getIdentifier("emoji_u1f69a", "drawable", packageName));
            // 128680 is 0x1F6A8 (128640 + 40). A name missing from the target package stores 0
            // here without affecting the neighbouring keys.
            ids.put(128680, context.getResources().getIdentifier("emoji_u1f6a8", "drawable", packageName));
            ids.put(128659, context.getResources().getIdentifier("emoji_u1f693", "drawable", packageName));
            ids.put(128660, context.getResources().getIdentifier("emoji_u1f694", "drawable", packageName));
            ids.put(128658, context.getResources().getIdentifier("emoji_u1f692", "drawable", packageName));
            ids.put(128657, context.getResources().getIdentifier("emoji_u1f691", "drawable", packageName));
            ids.put(128656, context.getResources().getIdentifier("emoji_u1f690", "drawable", packageName));
            // 128690 is 0x1F6B2 (128640 + 50); 128673, 128671 and 128672 below are + 33, + 31 and
            // + 32.
            ids.put(128690, context.getResources().getIdentifier("emoji_u1f6b2", "drawable", packageName));
            ids.put(128673, context.getResources().getIdentifier("emoji_u1f6a1", "drawable", packageName));
            ids.put(128671, context.getResources().getIdentifier("emoji_u1f69f", "drawable", packageName));
            ids.put(128672, context.getResources().getIdentifier("emoji_u1f6a0", "drawable", packageName));
            ids.put(128668, context.getResources().getIdentifier("emoji_u1f69c", "drawable", packageName));
            ids.put(128136, context.getResources().getIdentifier("emoji_u1f488", "drawable", packageName));
            ids.put(128655, context.getResources().getIdentifier("emoji_u1f68f", "drawable", packageName));
            ids.put(127915, context.getResources().getIdentifier("emoji_u1f3ab", "drawable", packageName));
            ids.put(128678, context.getResources().getIdentifier("emoji_u1f6a6", "drawable", packageName));
            ids.put(128677, context.getResources().getIdentifier("emoji_u1f6a5", "drawable", packageName));
            // 9888 (0x26A0 = 9728 + 160) and 9981 (0x26FD = 9728 + 253) appear among two-char
            // keys; all are looked up the same way.
            ids.put(9888, context.getResources().getIdentifier("emoji_u26a0", "drawable", packageName));
            ids.put(128679, context.getResources().getIdentifier("emoji_u1f6a7", "drawable", packageName));
            ids.put(128304, context.getResources().getIdentifier("emoji_u1f530", "drawable", packageName));
            ids.put(9981, context.getResources().getIdentifier("emoji_u26fd", "drawable", packageName));
            ids.put(127982, context.getResources().getIdentifier("emoji_u1f3ee", "drawable", packageName));
            ids.put(127920, context.getResources().getIdentifier("emoji_u1f3b0", "drawable", packageName));
            ids.put(9832, context.getResources().getIdentifier("emoji_u2668", "drawable", packageName));
            // 128511 is 0x1F5FF (128256 + 255), the last value before 0x1F600.
            ids.put(128511, context.getResources().getIdentifier("emoji_u1f5ff", "drawable", packageName));
            ids.put(127914, context.getResources().getIdentifier("emoji_u1f3aa", "drawable", packageName));
            ids.put(127917, context.getResources().getIdentifier("emoji_u1f3ad", "drawable", packageName));
            ids.put(128205, context.getResources().getIdentifier("emoji_u1f4cd", "drawable", packageName));
            ids.put(128681, context.getResources().getIdentifier("emoji_u1f6a9", "drawable", packageName));
            // 1041645 is 0xFE4ED: 983040 for 0xF0000, plus 57344, 1024 and 237. Keys this large
            // lie above 0xFFFF, so each takes two chars, and the names keep all five hex digits
            // after emoji_u.
            ids.put(1041645, context.getResources().getIdentifier("emoji_ufe4ed", "drawable", packageName));
            ids.put(1041637, context.getResources().getIdentifier("emoji_ufe4e5", "drawable", packageName));
            ids.put(1041638, context.getResources().getIdentifier("emoji_ufe4e6", "drawable", packageName));
            ids.put(1041639, context.getResources().getIdentifier("emoji_ufe4e7", "drawable", packageName));
            ids.put(1041640, context.getResources().getIdentifier("emoji_ufe4e8", "drawable", packageName));
            ids.put(1041641, context.getResources().getIdentifier("emoji_ufe4e9", "drawable", packageName));
            ids.put(1041642, context.getResources().getIdentifier("emoji_ufe4ea", "drawable", packageName));
            ids.put(1041643, context.getResources().getIdentifier("emoji_ufe4eb", "drawable", packageName));
            ids.put(1041644, context.getResources().getIdentifier("emoji_ufe4ec", "drawable", packageName));
            // With this line, the run 1041637 to 1041646 (0xFE4E5 to 0xFE4EE) is complete, 1041645
            // having been put first.
            ids.put(1041646, context.getResources().getIdentifier("emoji_ufe4ee", "drawable", packageName));
            ids.put(128287, context.getResources().getIdentifier("emoji_u1f51f", "drawable", packageName));
            ids.put(128290, context.getResources().getIdentifier("emoji_u1f522", "drawable", packageName));
            ids.put(128291, context.getResources().getIdentifier("emoji_u1f523", "drawable", packageName));
            // 11014, 11015 and 11013 are 0x2B06, 0x2B07 and 0x2B05 (11008 for 0x2B00, plus 6, 7
            // and 5); 10145 below is 0x27A1 (9984 + 161).
            ids.put(11014, context.getResources().getIdentifier("emoji_u2b06", "drawable", packageName));
            ids.put(11015, context.getResources().getIdentifier("emoji_u2b07", "drawable", packageName));
            ids.put(11013, context.getResources().getIdentifier("emoji_u2b05", "drawable", packageName));
            ids.put(10145, context.getResources().getIdentifier("emoji_u27a1", "drawable", packageName));
            ids.put(128288, context.getResources().getIdentifier("emoji_u1f520", "drawable", packageName));
            ids.put(128289, context.getResources().getIdentifier("emoji_u1f521", "drawable", packageName));
            ids.put(128292, context.getResources().getIdentifier("emoji_u1f524", "drawable", packageName));
            // 8599 is 0x2197 (8192 + 256 + 151); 8598, 8600 and 8601 are its neighbours, and 8596
            // and 8597 are 0x2194 and 0x2195.
            ids.put(8599, context.getResources().getIdentifier("emoji_u2197", "drawable", packageName));
            ids.put(8598, context.getResources().getIdentifier("emoji_u2196", "drawable", packageName));
            ids.put(8600, context.getResources().getIdentifier("emoji_u2198", "drawable", packageName));
            ids.put(8601, context.getResources().getIdentifier("emoji_u2199", "drawable", packageName));
            ids.put(8596, context.getResources().getIdentifier("emoji_u2194", "drawable", packageName));
            ids.put(8597, context.getResources().getIdentifier("emoji_u2195", "drawable", packageName));
            // 128260 is 0x1F504 (128256 + 4); it keeps a five-digit suffix, like all keys from
            // 0x10000 up.
            ids.put(128260, context.getResources().getIdentifier("emoji_u1f504", "drawable", packageName));
            // 9664 (0x25C0) and 9654 (0x25B6) are 9472 for 0x2500, plus 192 and 182.
            ids.put(9664, context.getResources().getIdentifier("emoji_u25c0", "drawable", packageName));
            ids.put(9654, context.getResources().getIdentifier("emoji_u25b6", "drawable", packageName));
            ids.put(128316, context.getResources().getIdentifier("emoji_u1f53c", "drawable", packageName));
            ids.put(128317, context.getResources().getIdentifier("emoji_u1f53d", "drawable", packageName));
            // 8617 and 8618 are 0x21A9 and 0x21AA (8448 for 0x2100, plus 169 and 170); 8505 is
            // 0x2139 (8448 + 57).
            ids.put(8617, context.getResources().getIdentifier("emoji_u21a9", "drawable", packageName));
            ids.put(8618, context.getResources().getIdentifier("emoji_u21aa", "drawable", packageName));
            ids.put(8505, context.getResources().getIdentifier("emoji_u2139", "drawable", packageName));
            ids.put(9194, context.getResources().getIdentifier("emoji_u23ea", "drawable", packageName));
            ids.put(9193, context.getResources().getIdentifier("emoji_u23e9", "drawable", packageName));
            ids.put(9195, context.getResources().getIdentifier("emoji_u23eb", "drawable", packageName));
            ids.put(9196, context.getResources().getIdentifier("emoji_u23ec", "drawable", packageName));
            ids.put(10549, context.getResources().getIdentifier("emoji_u2935", "drawable", packageName));
            ids.put(10548, context.getResources().getIdentifier("emoji_u2934", "drawable", packageName));
            // 127383 is 0x1F197 (0x1F100 = 127232, plus 151); the 0x1F19x keys here and below use
            // the same base.
            ids.put(127383, context.getResources().getIdentifier("emoji_u1f197", "drawable", packageName));
            ids.put(128256, context.getResources().getIdentifier("emoji_u1f500", "drawable", packageName));
            ids.put(128257, context.getResources().getIdentifier("emoji_u1f501", "drawable", packageName));
            ids.put(128258, context.getResources().getIdentifier("emoji_u1f502", "drawable", packageName));
            ids.put(127381, context.getResources().getIdentifier("emoji_u1f195", "drawable", packageName));
            ids.put(127385, context.getResources().getIdentifier("emoji_u1f199", "drawable", packageName));
            ids.put(127378, context.getResources().getIdentifier("emoji_u1f192", "drawable", packageName));
            ids.put(127379, context.getResources().getIdentifier("emoji_u1f193", "drawable", packageName));
            ids.put(127382, context.getResources().getIdentifier("emoji_u1f196", "drawable", packageName));
            ids.put(128246, context.getResources().getIdentifier("emoji_u1f4f6", "drawable", packageName));
            ids.put(127910, context.getResources().getIdentifier("emoji_u1f3a6", "drawable", packageName));
            // 127489 is 0x1F201 (0x1F200 = 127488, plus 1); the 0x1F2xx keys that follow, for
            // example 127535 = 127488 + 47 = 0x1F22F, share that base.
            ids.put(127489, context.getResources().getIdentifier("emoji_u1f201", "drawable", packageName));
            ids.put(127535, context.getResources().getIdentifier("emoji_u1f22f", "drawable", packageName));
            ids.put(127539, context.getResources().getIdentifier("emoji_u1f233", "drawable", packageName));
            ids.put(127541, context.getResources().getIdentifier("emoji_u1f235", "drawable", packageName));
            ids.put(127540, context.getResources().getIdentifier("emoji_u1f234", "drawable", packageName));
            ids.put(127538, context.getResources().getIdentifier("emoji_u1f232", "drawable", packageName));
            ids.put(127568, context.getResources().getIdentifier("emoji_u1f250", "drawable", packageName));
            ids.put(127545, context.getResources().getIdentifier("emoji_u1f239", "drawable", packageName));
            ids.put(127546, context.getResources().getIdentifier("emoji_u1f23a", "drawable", packageName));
            ids.put(127542, context.getResources().getIdentifier("emoji_u1f236", "drawable", packageName));
            ids.put(127514, context.getResources().getIdentifier("emoji_u1f21a", "drawable", packageName));
            // 128699 is 0x1F6BB (128640 + 59); 128697 to 128702 around it are + 57 to + 62.
            ids.put(128699, context.getResources().getIdentifier("emoji_u1f6bb", "drawable", packageName));
            ids.put(128697, context.getResources().getIdentifier("emoji_u1f6b9", "drawable", packageName));
            ids.put(128698, context.getResources().getIdentifier("emoji_u1f6ba", "drawable", packageName));
            ids.put(128700, context.getResources().getIdentifier("emoji_u1f6bc", "drawable", packageName));
            ids.put(128702, context.getResources().getIdentifier("emoji_u1f6be", "drawable", packageName));
            ids.put(128688, context.getResources().getIdentifier("emoji_u1f6b0", "drawable", packageName));
            ids.put(128686, context.getResources().getIdentifier("emoji_u1f6ae", "drawable", packageName));
            // 127359 is 0x1F17F (127232 + 127), and 9855 on the next line is 0x267F (9728 + 127).
            ids.put(127359, context.getResources().getIdentifier("emoji_u1f17f", "drawable", packageName));
            ids.put(9855, context.getResources().getIdentifier("emoji_u267f", "drawable", packageName));
            ids.put(128685, context.getResources().getIdentifier("emoji_u1f6ad", "drawable", packageName));
            ids.put(127543, context.getResources().getIdentifier("emoji_u1f237", "drawable", packageName));
            ids.put(127544, context.getResources().getIdentifier("emoji_u1f238", "drawable", packageName));
            ids.put(127490, context.getResources().getIdentifier("emoji_u1f202", "drawable", packageName));
            // 9410 is 0x24C2 (9216 for 0x2400, plus 194).
            ids.put(9410, context.getResources().getIdentifier("emoji_u24c2", "drawable", packageName));
            ids.put(128706, context.getResources().getIdentifier("emoji_u1f6c2", "drawable", packageName));
            ids.put(128708, context.getResources().getIdentifier("emoji_u1f6c4", "drawable", packageName));
            ids.put(128709, context.getResources().getIdentifier("emoji_u1f6c5", "drawable", packageName));
            ids.put(128707, context.getResources().getIdentifier("emoji_u1f6c3", "drawable", packageName));
            ids.put(127569, context.getResources().getIdentifier("emoji_u1f251", "drawable", packageName));
            // 12953 and 12951 are 0x3299 and 0x3297 (12288 for 0x3000, plus 153 and 151).
            ids.put(12953, context.getResources().getIdentifier("emoji_u3299", "drawable", packageName));
            ids.put(12951, context.getResources().getIdentifier("emoji_u3297", "drawable", packageName));
            ids.put(127377, context.getResources().getIdentifier("emoji_u1f191", "drawable", packageName));
            ids.put(127384, context.getResources().getIdentifier("emoji_u1f198", "drawable", packageName));
            ids.put(127380, context.getResources().getIdentifier("emoji_u1f194", "drawable", packageName));
            ids.put(128683, context.getResources().getIdentifier("emoji_u1f6ab", "drawable", packageName));
            // 128286 is 0x1F51E (128256 + 30), and 128245 is 0x1F4F5 (128000 + 245).
            ids.put(128286, context.getResources().getIdentifier("emoji_u1f51e", "drawable", packageName));
            ids.put(128245, context.getResources().getIdentifier("emoji_u1f4f5", "drawable", packageName));
            ids.put(128687, context.getResources().getIdentifier("emoji_u1f6af", "drawable", packageName));
            ids.put(128689, context.getResources().getIdentifier("emoji_u1f6b1", "drawable", packageName));
            ids.put(128691, context.getResources().getIdentifier("emoji_u1f6b3", "drawable", packageName));
            ids.put(128695, context.getResources().getIdentifier("emoji_u1f6b7", "drawable", packageName));
            ids.put(128696, context.getResources().getIdentifier("emoji_u1f6b8", "drawable", packageName));
            // 9940 is 0x26D4 (9728 + 212); 10035, 10055 and 10062 after it are 9984 plus 51, 71
            // and 78, matching 2733, 2747 and 274e.
            ids.put(9940, context.getResources().getIdentifier("emoji_u26d4", "drawable", packageName));
            ids.put(10035, context.getResources().getIdentifier("emoji_u2733", "drawable", packageName));
            ids.put(10055, context.getResources().getIdentifier("emoji_u2747", "drawable", packageName));
            ids.put(10062, context.getResources().getIdentifier("emoji_u274e", "drawable", packageName));
            ids.put(9989, context.getResources().getIdentifier("emoji_u2705", "drawable", packageName));
            ids.put(10036, context.getResources().getIdentifier("emoji_u2734", "drawable", packageName));
            ids.put(128159, context.getResources().getIdentifier("emoji_u1f49f", "drawable", packageName));
            ids.put(127386, context.getResources().getIdentifier("emoji_u1f19a", "drawable", packageName));
            ids.put(128243, context.getResources().getIdentifier("emoji_u1f4f3", "drawable", packageName));
            ids.put(128244, context.getResources().getIdentifier("emoji_u1f4f4", "drawable", packageName));
            // 127344 is 0x1F170 (127232 + 112); 127345, 127374 and 127358 below are + 113, + 142
            // and + 126.
            ids.put(127344, context.getResources().getIdentifier("emoji_u1f170", "drawable", packageName));
            ids.put(127345, context.getResources().getIdentifier("emoji_u1f171", "drawable", packageName));
            ids.put(127374, context.getResources().getIdentifier("emoji_u1f18e", "drawable", packageName));
            ids.put(127358, context.getResources().getIdentifier("emoji_u1f17e", "drawable", packageName));
            ids.put(128160, context.getResources().getIdentifier("emoji_u1f4a0", "drawable", packageName));
            // 10175 is 0x27BF (9984 + 191), and 9851 is 0x267B (9728 + 123).
            ids.put(10175, context.getResources().getIdentifier("emoji_u27bf", "drawable", packageName));
            ids.put(9851, context.getResources().getIdentifier("emoji_u267b", "drawable", packageName));
            // 9800 through 9811 are 0x2648 through 0x2653, twelve consecutive keys put in rising
            // order, each 9728 plus 72 to 83.
            ids.put(9800, context.getResources().getIdentifier("emoji_u2648", "drawable", packageName));
            ids.put(9801, context.getResources().getIdentifier("emoji_u2649", "drawable", packageName));
            ids.put(9802, context.getResources().getIdentifier("emoji_u264a", "drawable", packageName));
            ids.put(9803, context.getResources().getIdentifier("emoji_u264b", "drawable", packageName));
            ids.put(9804, context.getResources().getIdentifier("emoji_u264c", "drawable", packageName));
            ids.put(9805, context.getResources().getIdentifier("emoji_u264d", "drawable", packageName));
            ids.put(9806, context.getResources().getIdentifier("emoji_u264e", "drawable", packageName));
            ids.put(9807, context.getResources().getIdentifier("emoji_u264f", "drawable", packageName));
            ids.put(9808, context.getResources().getIdentifier("emoji_u2650", "drawable", packageName));
            ids.put(9809, context.getResources().getIdentifier("emoji_u2651", "drawable", packageName));
            ids.put(9810, context.getResources().getIdentifier("emoji_u2652", "drawable", packageName));
            ids.put(9811, context.getResources().getIdentifier("emoji_u2653", "drawable", packageName));
            ids.put(9934, context.getResources().getIdentifier("emoji_u26ce", "drawable", packageName));
            ids.put(128303, context.getResources().getIdentifier("emoji_u1f52f", "drawable", packageName));
            // 127975 is 0x1F3E7 (127744 + 231); 128185, 128178 and 128177 are 0x1F4B9, 0x1F4B2 and
            // 0x1F4B1 (128000 + 185, 178 and 177).
            ids.put(127975, context.getResources().getIdentifier("emoji_u1f3e7", "drawable", packageName));
            ids.put(128185, context.getResources().getIdentifier("emoji_u1f4b9", "drawable", packageName));
            ids.put(128178, context.getResources().getIdentifier("emoji_u1f4b2", "drawable", packageName));
            ids.put(128177, context.getResources().getIdentifier("emoji_u1f4b1", "drawable", packageName));
            ids.put(169, context.getResources().getIdentifier("emoji_u00a9", "drawable", packageName));
            ids.put(174, context.getResources().getIdentifier("emoji_u00ae", "drawable", packageName));
            // 8482 is 0x2122 (8448 + 34); like the other keys below 0x10000, it takes one char, so
            // its span covers a single index.
            ids.put(8482, context.getResources().getIdentifier("emoji_u2122", "drawable", packageName));
            ids.put(10060, context.getResources().getIdentifier("emoji_u274c", "drawable", packageName));
            // 8252 is 0x203C (8192 + 60), and 8265 on the next line is 0x2049 (8192 + 73).
            ids.put(8252, context.getResources().getIdentifier("emoji_u203c", "drawable", packageName));
            ids.put(8265, context.getResources().getIdentifier("emoji_u2049", "drawable", packageName));
            // 10071, 10067, 10069 and 10068 are 0x2757, 0x2753, 0x2755 and 0x2754 (9984 + 87, 83,
            // 85 and 84).
            ids.put(10071, context.getResources().getIdentifier("emoji_u2757", "drawable", packageName));
            ids.put(10067, context.getResources().getIdentifier("emoji_u2753", "drawable", packageName));
            ids.put(10069, context.getResources().getIdentifier("emoji_u2755", "drawable", packageName));
            ids.put(10068, context.getResources().getIdentifier("emoji_u2754", "drawable", packageName));
            ids.put(11093, context.getResources().getIdentifier("emoji_u2b55", "drawable", packageName));
            // 128285, 128282, 128281, 128283 and 128284 are 0x1F519 to 0x1F51D in mixed order
            // (128256 + 25 to + 29).
            ids.put(128285, context.getResources().getIdentifier("emoji_u1f51d", "drawable", packageName));
            ids.put(128282, context.getResources().getIdentifier("emoji_u1f51a", "drawable", packageName));
            ids.put(128281, context.getResources().getIdentifier("emoji_u1f519", "drawable", packageName));
            ids.put(128283, context.getResources().getIdentifier("emoji_u1f51b", "drawable", packageName));
            ids.put(128284, context.getResources().getIdentifier("emoji_u1f51c", "drawable", packageName));
            ids.put(128259, context.getResources().getIdentifier("emoji_u1f503", "drawable", packageName));
            // 128336 to 128359 are 0x1F550 to 0x1F567 (128256 + 80 through + 103); these lines put
            // them in interleaved rather than rising order, which does not change lookups.
            ids.put(128347, context.getResources().getIdentifier("emoji_u1f55b", "drawable", packageName));
            ids.put(128359, context.getResources().getIdentifier("emoji_u1f567", "drawable", packageName));
            ids.put(128336, context.getResources().getIdentifier("emoji_u1f550", "drawable", packageName));
            ids.put(128348, context.getResources().getIdentifier("emoji_u1f55c", "drawable", packageName));
            ids.put(128337, context.getResources().getIdentifier("emoji_u1f551", "drawable", packageName));
            ids.put(128349, context.getResources().getIdentifier("emoji_u1f55d", "drawable", packageName));
            ids.put(128338, context.getResources().getIdentifier("emoji_u1f552", "drawable", packageName));
            ids.put(128350, context.getResources().getIdentifier("emoji_u1f55e", "drawable", packageName));
            ids.put(128339, context.getResources().getIdentifier("emoji_u1f553", "drawable", packageName));
            ids.put(128351, context.getResources().getIdentifier("emoji_u1f55f", "drawable", packageName));
            ids.put(128340, context.getResources().getIdentifier("emoji_u1f554", "drawable", packageName));
            ids.put(128352, context.getResources().getIdentifier("emoji_u1f560", "drawable", packageName));
            ids.put(128341, context.getResources().getIdentifier("emoji_u1f555", "drawable", packageName));
            ids.put(128342, context.getResources().getIdentifier("emoji_u1f556", "drawable", packageName));
            ids.put(128343, context.getResources().getIdentifier("emoji_u1f557", "drawable", packageName));
            ids.put(128344, context.getResources().getIdentifier("emoji_u1f558", "drawable", packageName));
            ids.put(128345, context.getResources().getIdentifier("emoji_u1f559", "drawable", packageName));
            ids.put(128346, context.getResources().getIdentifier("emoji_u1f55a", "drawable", packageName));
            ids.put(128353, context.getResources().getIdentifier("emoji_u1f561", "drawable", packageName));
            ids.put(128354, context.getResources().getIdentifier("emoji_u1f562", "drawable", packageName));
            ids.put(128355, context.getResources().getIdentifier("emoji_u1f563", "drawable", packageName));
            ids.put(128356, context.getResources().getIdentifier("emoji_u1f564", "drawable", packageName));
            ids.put(128357, context.getResources().getIdentifier("emoji_u1f565", "drawable", packageName));
            ids.put(128358, context.getResources().getIdentifier("emoji_u1f566", "drawable", packageName));
            // 10006, 10133, 10134 and 10135 are 0x2716, 0x2795, 0x2796 and 0x2797, each 9984 plus
            // its last two hex digits.
            ids.put(10006, context.getResources().getIdentifier("emoji_u2716", "drawable", packageName));
            ids.put(10133, context.getResources().getIdentifier("emoji_u2795", "drawable", packageName));
            ids.put(10134, context.getResources().getIdentifier("emoji_u2796", "drawable", packageName));
            ids.put(10135, context.getResources().getIdentifier("emoji_u2797", "drawable", packageName));
            // 9824, 9829, 9827 and 9830 are 0x2660, 0x2665, 0x2663 and 0x2666 (9728 + 96, 101, 99
            // and 102).
            ids.put(9824, context.getResources().getIdentifier("emoji_u2660", "drawable", packageName));
            ids.put(9829, context.getResources().getIdentifier("emoji_u2665", "drawable", packageName));
            ids.put(9827, context.getResources().getIdentifier("emoji_u2663", "drawable", packageName));
            ids.put(9830, context.getResources().getIdentifier("emoji_u2666", "drawable", packageName));
            ids.put(128174, context.getResources().getIdentifier("emoji_u1f4ae", "drawable", packageName));
            ids.put(128175, context.getResources().getIdentifier("emoji_u1f4af", "drawable", packageName));
            // 10004 is 0x2714 (9984 + 20), and 9745 is 0x2611 (9728 + 17).
            ids.put(10004, context.getResources().getIdentifier("emoji_u2714", "drawable", packageName));
            ids.put(9745, context.getResources().getIdentifier("emoji_u2611", "drawable", packageName));
            ids.put(128280, context.getResources().getIdentifier("emoji_u1f518", "drawable", packageName));
            ids.put(128279, context.getResources().getIdentifier("emoji_u1f517", "drawable", packageName));
            ids.put(10160, context.getResources().getIdentifier("emoji_u27b0", "drawable", packageName));
            // 12336 is 0x3030 (12288 + 48), and 12349 is 0x303D (12288 + 61); their names keep
            // four hex digits.
            ids.put(12336, context.getResources().getIdentifier("emoji_u3030", "drawable", packageName));
            ids.put(12349, context.getResources().getIdentifier("emoji_u303d", "drawable", packageName));
            ids.put(128305, context.getResources().getIdentifier("emoji_u1f531", "drawable", packageName));
            // 9724 and 9723 are 0x25FC and 0x25FB; 9642 and 9643 below are 0x25AA and 0x25AB, each
            // 9472 plus its low byte.
            ids.put(9724, context.getResources().getIdentifier("emoji_u25fc", "drawable", packageName));
            ids.put(9723, context.getResources().getIdentifier("emoji_u25fb", "drawable", packageName));
            ids.put(9726, context.getResources().getIdentifier("emoji_u25fe", "drawable", packageName));
            ids.put(9725, context.getResources().getIdentifier("emoji_u25fd", "drawable", packageName));
            ids.put(9642, context.getResources().getIdentifier("emoji_u25aa", "drawable", packageName));
            ids.put(9643, context.getResources().getIdentifier("emoji_u25ab", "drawable", packageName));
            // 128314 is 0x1F53A (128256 + 58). 128306, 128307, 128308, 128309 and 128315 below are
            // 0x1F532 to 0x1F535 and 0x1F53B, and 9899 and 9898 among them are 0x26AB and 0x26AA.
            ids.put(128314, context.getResources().getIdentifier("emoji_u1f53a", "drawable", packageName));
            ids.put(128306, context.getResources().getIdentifier("emoji_u1f532", "drawable", packageName));
            ids.put(128307, context.getResources().getIdentifier("emoji_u1f533", "drawable", packageName));
            ids.put(9899, context.getResources().getIdentifier("emoji_u26ab", "drawable", packageName));
            ids.put(9898, context.getResources().getIdentifier("emoji_u26aa", "drawable", packageName));
            ids.put(128308, context.getResources().getIdentifier("emoji_u1f534", "drawable", packageName));
            ids.put(128309, context.getResources().getIdentifier("emoji_u1f535", "drawable", packageName));
            ids.put(128315, context.getResources().getIdentifier("emoji_u1f53b", "drawable", packageName));
            // 11036 and 11035 are 0x2B1C and 0x2B1B (11008 + 28 and + 27).
            ids.put(11036, context.getResources().getIdentifier("emoji_u2b1c", "drawable", packageName));
            ids.put(11035, context.getResources().getIdentifier("emoji_u2b1b", "drawable", packageName));
            // 128310 to 128313 are 0x1F536 to 0x1F539 (128256 + 54 to + 57), the last keys before
            // the 0xFE8xx group.
            ids.put(128310, context.getResources().getIdentifier("emoji_u1f536", "drawable", packageName));
            ids.put(128311, context.getResources().getIdentifier("emoji_u1f537", "drawable", packageName));
            ids.put(128312, context.getResources().getIdentifier("emoji_u1f538", "drawable", packageName));
            ids.put(128313, context.getResources().getIdentifier("emoji_u1f539", "drawable", packageName));

            // 1042476 is 0xFE82C (983040 + 57344 + 2048 + 44). Key 1042477, 0xFE82D, has no line
            // in this table, so get returns 0 for it and applyEmojiSpans leaves it as text, while
            // 1042478 onward each have a line.
            ids.put(1042476, context.getResources().getIdentifier("emoji_ufe82c", "drawable", packageName));
            ids.put(1042478, context.getResources().getIdentifier("emoji_ufe82e", "drawable", packageName));
            ids.put(1042479, context.getResources().getIdentifier("emoji_ufe82f", "drawable", packageName));
            ids.put(1042480, context.getResources().getIdentifier("emoji_ufe830", "drawable", packageName));
            ids.put(1042481, context.getResources().getIdentifier("emoji_ufe831", "drawable", packageName));
            ids.put(1042482, context.getResources().getIdentifier("emoji_ufe832", "drawable", packageName));
            ids.put(1042483, context.getResources().getIdentifier("emoji_ufe833", "drawable", packageName));
            ids.put(1042484, context.getResources().getIdentifier("emoji_ufe834", "drawable", packageName));
            ids.put(1042485, context.getResources().getIdentifier("emoji_ufe835", "drawable", packageName));
            ids.put(1042486, context.getResources().getIdentifier("emoji_ufe836", "drawable", packageName));
            // 1042487 (0xFE837 = 1042432 + 55) is the last entry. A code point added after it
            // needs a drawable with the matching name in each package the table may be built from,
            // or it resolves to 0 in that mode.
            ids.put(1042487, context.getResources().getIdentifier("emoji_ufe837", "drawable", packageName));

        }

    }
}
