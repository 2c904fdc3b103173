/*
 * Holds one process-wide error code and message for the last operation in a lazily created
 * singleton. Every accessor is synchronized on that instance, so a code and its message are
 * written and read as a pair. setError stores both values as given and logs them first.
 * loadMessage stores the code and takes the message from the string resources of the calling
 * context's package. The getters return whatever the latest of these calls left, and null before
 * any call.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.res.Resources;

public final class ErrorManager {

    private static ErrorManager instance = null;

    private String errorCode;

    private String errorMessage;

    private ErrorManager() {
    }

    /**
     * The whole method is synchronized on the class, so concurrent first calls still create a
     * single instance.
     */
    public synchronized static ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * Set the error code and message.
     * 
     * @param errorCode The error code.
     * @param errorMessage The error message.
     */
    public final synchronized void setError(String errorCode, String errorMessage) {
        LenovoLog.debugTagged("ErrorManager", "Error code = " + errorCode + ";Error message = "
                + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * @return The error code for the previous operation.
     */
    public final synchronized String getErrorCode() {
        return errorCode;
    }

    /**
     * @return The error message for the previous operation.
     */
    public final synchronized String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Load corresponding error message by error code.
     * 
     * @param errorCode The error code that global error and service error can be included.
     * @param context The context of the application.
     */
    public final synchronized void loadMessage(String errorCode, Context context) {
    	String packgeName;
    	Resources res;
        // A null context, or a failure while reading its package name or resources, prints the
        // trace and returns early, so the code and message from the previous error are kept.
        try {
        	packgeName = context.getPackageName();
        	res = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        
        // errorCode must not be null, because the comparisons below call methods on it after this
        // assignment.
        this.errorCode = errorCode;
        int messageId = -1;
        // Matching ignores case, and several codes share one text: for example "100", "103" and
        // "135" all resolve to com_lenovo_lsf_psauthen_error3.
        if (errorCode.equalsIgnoreCase("-1")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error1", null, null);
        } else if (errorCode.equalsIgnoreCase("101")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error4", null, null);
        } else if (errorCode.equalsIgnoreCase("100") || errorCode.equalsIgnoreCase("103")
                || errorCode.equalsIgnoreCase("135")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error3", null, null);
        } else if (errorCode.equalsIgnoreCase("105")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error5", null, null);
        } else if (errorCode.equalsIgnoreCase("111")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error6", null, null);
        } else if (errorCode.equalsIgnoreCase("151")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error7", null, null);
        } else if (errorCode.equalsIgnoreCase("200")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null);
        } else if (errorCode.equalsIgnoreCase("202")) {
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error2", null, null);
        } else if (errorCode.equalsIgnoreCase("204")) {
            // The codes "204", "999", "120" and "104" resolve their ids through ResourceLookup
            // instead of a package-qualified name built here.
            messageId = ResourceLookup.getIdentifier(context, "string",
                    "psauthen_error10");
        } else if (errorCode.equalsIgnoreCase("999")) {
            messageId = ResourceLookup.getIdentifier(context, "string",
                    "psauthen_text20");
        } else if (errorCode.equalsIgnoreCase("120")) {
            messageId = ResourceLookup.getIdentifier(context, "string", 
                    "tgt_error");
        } else if (errorCode.equalsIgnoreCase("104")) {
            messageId = ResourceLookup.getIdentifierRaw(context, "string", 
                    "com_lenovo_lsf_error_uss_0104");
        } else {
            // Every code not listed above gets the same error8 text as "200".
            messageId = res.getIdentifier(packgeName
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null);
        }
        // The message is read from this application's resources for the id chosen above. Only -1
        // or 0 gives the fixed fallback text.
        if (messageId != -1 && messageId != 0) {
            errorMessage = res.getString(messageId);
        } else {
            errorMessage = "unknown error";
        }
    }
}
