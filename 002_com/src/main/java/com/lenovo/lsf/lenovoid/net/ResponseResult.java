/*
 * Immutable wrapper around one result code string, where success means the code is exactly "200".
 */
package com.lenovo.lsf.lenovoid.net;

/** Result of a code request: the server's error code, or the HTTP status when it sent none. */
public class ResponseResult {
    /**
     * Shared instance with a fixed code. That code is not "200", so isSuccess is false for it.
     */
    public static final ResponseResult EXCEPTION = new ResponseResult("USS-0x0203");

    private final String code;

    private ResponseResult(String code) {
        this.code = code;
    }

    public static ResponseResult getResponse(String code) {
        return new ResponseResult(code);
    }

    /**
     * A plain text comparison, so a null code or any other text counts as failure.
     */
    public boolean isSuccess() {
        return "200".equals(code);
    }

    public String getErrorMessage() {
        return code;
    }
}
