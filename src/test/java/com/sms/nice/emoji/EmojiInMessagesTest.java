package com.sms.nice.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.ui.SmileyBottomPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiInMessagesTest {

    /**
     * Both code points lie above U+FFFF, so each emoji is a surrogate pair two chars long.
     */
    private static final String GRIN = new String(Character.toChars(0x1F600));
    private static final String DOG = new String(Character.toChars(0x1F436));

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each EmojiSpan as "start-end:drawable name", in text order. */
    private String spans(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StringBuilder sb = new StringBuilder();
        for (EmojiSpan s : spanned.getSpans(0, spanned.length(), EmojiSpan.class)) {
            // The resource entry name of the span's drawable shows which emoji image it draws.
            int resId = shadowOf(s.getDrawable()).getCreatedFromResId();
            sb.append(spanned.getSpanStart(s)).append('-').append(spanned.getSpanEnd(s)).append(':')
                    .append(context.getResources().getResourceEntryName(resId)).append(' ');
        }
        return sb.toString().trim();
    }

    private TextView bubbleText() {
        View bubble = LayoutInflater.from(context).inflate(R.layout.message_list_item_recv, null);
        return (TextView) bubble.findViewById(R.id.text_view);
    }

    @Test
    public void receivedSmsShowsItsEmojiAsImagesInTheBubble() {
        TextView body = bubbleText();
        // Plain text is set; the received-bubble layout's text view adds the spans itself.
        body.setText("Hi " + GRIN + " " + DOG);

        // "Hi " is 3 chars, so GRIN spans 3-5. After the space, DOG spans 6-8.
        assertEquals("3-5:emoji_u1f600 6-8:emoji_u1f436", spans(body.getText()));
        int size = context.getResources().getDimensionPixelSize(R.dimen.emoji_icon_size);
        // The emoji drawable is sized to emoji_icon_size.
        assertEquals(size, ((EmojiSpan) ((Spanned) body.getText()).getSpans(0, 5, EmojiSpan.class)[0])
                .getDrawable().getBounds().width());
    }

    @Test
    public void textWithoutEmojiIsShownUnchanged() {
        TextView body = bubbleText();
        body.setText("Hi there");

        assertEquals("Hi there", body.getText().toString());
        assertEquals("", spans(body.getText()));
    }

    @Test
    public void pickingTheDogFromTheAnimalsPageInsertsItAsAnImage() {
        final EditText editor = new EditText(context);
        editor.setText("Hi ");
        // Cursor at the end, so the emoji goes in after "Hi ".
        editor.setSelection(3);
        SmileyBottomPanel panel = new SmileyBottomPanel(context);
        panel.init();
        // The composer's own listener (ComposeMessageActivity.toggleSmileyPanel) does just this.
        panel.setOnSmileySelectedListener(new SmileyBottomPanel.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(String text) {
                EmojiManager.insertEmoji(context, editor, text);
            }
        });

        ((ViewGroup) panel.getChildAt(0)).getChildAt(1).performClick(); // the animals tab
        // The first item of the animals grid is the dog.
        panel.getGrid().performItemClick(null, 0, 0);

        assertEquals("Hi " + DOG, editor.getText().toString());
        // The inserted emoji carries a span at 3-5, just after "Hi ".
        assertEquals("3-5:emoji_u1f436", spans(editor.getText()));
    }
}
