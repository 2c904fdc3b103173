/*
 * Holds string constants that name the elements of an error record. Code that builds or reads such
 * records can use these shared fields in place of repeated literals.
 */
package com.lenovo.lps.userservice.xsd;

/**
 * Element names of a system Error.
 */
public class XsdError {
    // ----------------------------------------------------------------------------------------------------------------
    // Library-wide Constants Definition
    // ----------------------------------------------------------------------------------------------------------------
    public final static String Error = "Error";
    /**
     * Each field's name matches its string value exactly.
     */
    public final static String Code = "Code";
    public final static String Timestamp = "Timestamp";
    public final static String Message = "Message";
    public final static String Detail = "Detail";
    public final static String Source = "Source";
    public final static String URL = "URL";
}
