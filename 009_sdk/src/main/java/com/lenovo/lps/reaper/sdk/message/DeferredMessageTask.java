/*
 * Runnable that stores one key/value pair through MessageManager.addMessage and then calls
 * submitUploadTask(false). setKey and setValue must be called before run, or nulls are passed on.
 */
package com.lenovo.lps.reaper.sdk.message;

/**
 * Adds a key/value message and then submits an upload task.
 */
public final class DeferredMessageTask implements Runnable {

    private String key;

    private String value;
    
    public final void run() {
            MessageManager.getInstance().addMessage(key, value);
            MessageManager.getInstance().submitUploadTask(false);
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

}
