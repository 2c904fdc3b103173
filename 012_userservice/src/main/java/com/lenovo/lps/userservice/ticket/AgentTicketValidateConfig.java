/*
 * Plain settings bean that groups what a ticket check needs: a format indicator, an AES key, an
 * HMAC key, a realm name and a numeric realm id. It holds no logic. Callers set each field before
 * use; unset fields stay null or zero. The getters return the stored key objects themselves.
 */
package com.lenovo.lps.userservice.ticket;

import java.security.Key;

public class AgentTicketValidateConfig
{
    private TicketFormatIndeicator ticketFormatIndeicator;
    
    private Key aesKey;
    
    private Key hmacKey;
    
    private String realm;
    
    private int realmId;
    
    
    public int getRealmId()
    {
        return realmId;
    }

    public void setRealmId(int realmId)
    {
        this.realmId = realmId;
    }

    public TicketFormatIndeicator getTicketFormatIndeicator()
    {
        return ticketFormatIndeicator;
    }
    
    public void setTicketFormatIndeicator(TicketFormatIndeicator ticketFormatIndeicator)
    {
        this.ticketFormatIndeicator = ticketFormatIndeicator;
    }
    
    public Key getAesKey()
    {
        return aesKey;
    }
    
    public void setAesKey(Key aesKey)
    {
        this.aesKey = aesKey;
    }
    
    public Key getHmacKey()
    {
        return hmacKey;
    }
    
    public void setHmacKey(Key hmacKey)
    {
        this.hmacKey = hmacKey;
    }
    
    public String getRealm()
    {
        return realm;
    }
    
    public void setRealm(String realm)
    {
        this.realm = realm;
    }
        
}
