/*
 * Carries a user name, an integer auth value and a deadline for one caller, filled from a UserInfo
 * by mkHeader. Equality and hashing use all three fields, and the Writable methods send them over
 * the wire in a fixed order.
 */
package org.apache.hadoop.security;

import com.lenovo.lps.hds.shared.client.UserInfo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableUtils;

public class SecurityHeader implements Writable {
	private String userName;
    private int auth;
    private long deadline;
    
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getAuth() {
		return auth;
	}
	public void setAuth(int auth) {
		this.auth = auth;
	}
	public long getDeadline() {
		return deadline;
	}
	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}
	
	public static SecurityHeader mkHeader(UserInfo info) {
		SecurityHeader header = new SecurityHeader();
		header.setAuth(info.getAuth());
		header.setDeadline(info.getDeadline());
		header.setUserName(info.getUserName());
		return header;
	}
	
	public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!(other instanceof SecurityHeader))
            return false;

        SecurityHeader header = (SecurityHeader) other;
        
        // A header whose user name is null is equal only to itself, since the identity check above
        // runs first; any other comparison returns false here.
        if(this.getUserName() == null || !this.getUserName().equals(header.getUserName()))
      	   return false;
        
        if (this.getDeadline() != header.getDeadline())
        	return false;
        
        if (this.getAuth() != header.getAuth())
        	return false;
		
        return true;
    }
	
	/**
     * Two contracts should be kept when rewriting the method:
     * 
     * 1) If two objects are equal, their returned hashcode should be the same
     * 2) If two objects are not equal, the chance in returning same hashcode should be negligible
     */
	public int hashCode() {
	    int result = 17;
	    result = 37 * result + (this.getUserName() == null ? 0 : this.getUserName().hashCode());
	    result = 37 * result + this.auth;
	    // The cast keeps only the low 32 bits of the deadline, so headers that differ only in the
	    // high bits collide, yet equal headers still hash alike.
	    result = 37 * result + (int) this.deadline;
	    return result;
	}
	
    /**
     * One shared instance: a setter called on it changes what every later createNullHeader caller
     * receives.
     */
    private static SecurityHeader nullHeader = new SecurityHeader();
    public static SecurityHeader createNullHeader() {
    	return nullHeader;
    }
    
    public static SecurityHeader createNewHeader() {
    	return new SecurityHeader();
    }
	
	@Override
	public void readFields(DataInput in) throws IOException {
	    // Fields must be read in the same order write emits them: name, variable-length int, then
	    // variable-length long.
	    userName = WritableUtils.readString(in);
	    auth = WritableUtils.readVInt(in);
	    deadline = WritableUtils.readVLong(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		WritableUtils.writeString(out, userName);
		WritableUtils.writeVInt(out, auth);
		WritableUtils.writeVLong(out, deadline);
	}
}
