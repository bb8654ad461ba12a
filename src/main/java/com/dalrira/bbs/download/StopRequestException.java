package com.dalrira.bbs.download;

/**
 * Carries the final status a download should end with, alongside the message; the status can be
 * changed after construction.
 */
public class StopRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    private int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        setFinalStatus(finalStatus);
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        setFinalStatus(finalStatus);
    }

    public int getFinalStatus() {
        return mFinalStatus;
    }

    public void setFinalStatus(int finalStatus) {
        mFinalStatus = finalStatus;
    }
}
