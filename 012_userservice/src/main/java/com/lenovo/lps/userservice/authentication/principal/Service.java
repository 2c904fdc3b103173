package com.lenovo.lps.userservice.authentication.principal;

import java.io.Serializable;

/**
 * Represents an Application that a user has logged into, and at a minimum has
 * an id. Must be serializable.
 * 
 */
public interface Service extends Serializable {

    /**
     * Returns an id for this listener.
     * 
     * @return identify for this listener.
     */
    String getId();

    /**
     * Sets the user of this service.
     * 
     * @param user
     */
    void setUser(User user);

    /**
     * Logs a user out of this service.
     * 
     * @return if the user was logged out.
     */
    boolean logOutOfService(String sessionIdentifier);

    /**
     * 
     * @param service
     * @return if the new service matches the current one.
     */
    boolean matches(Service service);
}
