package com.sms.nice.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    /**
     * Both code points lie above U+FFFF, so each occupies two chars.
     */
    private static final String SMILE = new String(Character.toChars(0x1F604));
    private static final String ANGRY = new String(Character.toChars(0x1F621));

    private static String spanned(SpannableStringBuilder body) {
        StringBuilder sb = new StringBuilder();
        for (EmojiSpan s : body.getSpans(0, body.length(), EmojiSpan.class)) {
            sb.append(body.getSpanStart(s)).append('-').append(body.getSpanEnd(s)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void spansCoverWholeCodePointsWithinTheCountedRange() {
        Context context = RuntimeEnvironment.getApplication();
        // "hi " + U+1F604 + " " + U+1F621 + " " + U+2603 (not in the tables: no span)
        SpannableStringBuilder body = new SpannableStringBuilder("hi " + SMILE + " " + ANGRY + " \u2603");

        EmojiManager.applyEmojiSpans(context, body);
        // "hi " puts SMILE at 3-5 and ANGRY at 6-8. U+2603 gets no span.
        assertEquals("3-5 6-8", spanned(body));

        // From index 5 for a count of 3 chars: only the second emoji is inside, and the earlier
        // span is dropped by the rescan.
        EmojiManager.applyEmojiSpans(context, body, 20, 5, 3, false);
        assertEquals("6-8", spanned(body));
    }
}
