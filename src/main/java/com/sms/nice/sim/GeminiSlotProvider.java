package com.sms.nice.sim;

/**
 * K-Touch 7296: a Gemini (MediaTek) device whose slots are the "phone"/"phone2" and
 * "isms"/"isms2" services, sent on through GeminiSmsManager.
 */
public class GeminiSlotProvider extends GeminiSimInfo {
}
