package com.lenovo.lps.userservice.authentication;

import com.lenovo.lps.userservice.authentication.principal.User;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Holds information about an authenticated user.
 * 
 */
public interface Authentication extends Serializable {

    /**
     * Returns the authenticated user.
     * 
     * @return the user.
     */
    User getUser();

    /**
     * Returns the date of authentication.
     * 
     * @return when this was authenticated.
     */
    Date getAuthenticatedDate();

    /**
     * Returns all the attributes for this authentication.
     * 
     * @return the attributes for this authentication.
     */
    Map<String, Object> getAttributes();

}
