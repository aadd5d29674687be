package com.sms.nice.privatebox;

/**
 * Result reporting of the private-box tasks.
 */
public class ResultCallback {

    /**
     * Receives a private-box task's outcome as a code and optional data.
     */
    public interface ResultListener {
        /**
         * DeleteThreadsTask reports 1 on success, 2 on cancel and 4 on failure.
         */
        void onResult(int code, Object data);
    }
}
