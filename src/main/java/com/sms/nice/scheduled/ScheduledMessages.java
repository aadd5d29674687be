package com.sms.nice.scheduled;

/**
 * A scheduled message keeps its send time in its stored body, as a leading "[scheduled:millis]"
 * tag before the text.
 */
public final class ScheduledMessages {
    private static final String TAG_START = "[scheduled:";

    private ScheduledMessages() {
    }

    /** The body to store for text sent at time (ms). */
    public static String build(String text, long time) {
        // An existing tag is stripped first, so tags never stack. For example, build("hi", 1000)
        // gives "[scheduled:1000]hi".
        return TAG_START + time + "]" + getText(text);
    }

    /** The send time in the body, 0 when it is not a scheduled message. */
    public static long getScheduledTime(String body) {
        if (body == null || !body.startsWith(TAG_START)) {
            return 0;
        }
        // The first ']' ends the tag. With none, end is -1, substring throws, and the catch
        // returns 0.
        int end = body.indexOf(']');
        try {
            return Long.parseLong(body.substring(TAG_START.length(), end));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The text of the body without its tag. */
    public static String getText(String body) {
        // Only a positive time counts as a tag. A body like "[scheduled:0]x", or a malformed one,
        // is returned whole.
        return getScheduledTime(body) > 0 ? body.substring(body.indexOf(']') + 1) : body;
    }
}
