/*
 * The service-side Binder for SingleSendProcess. Subclasses implement send, onTransact decodes
 * incoming calls into it, and asInterface gives clients either the local object or a
 * SingleSendProcessProxy. The descriptor and the transaction code here are shared with the proxy,
 * so both sides must change together.
 */
package com.lenovo.lps.send;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SingleSendProcessStub extends Binder implements SingleSendProcess{

	private static final String DESCRIPTOR = "com.lenovo.lps.service.send.ISingleSendProcess";
	
	/**
	 * The proxy uses this same code, so the two ends agree on which call is meant.
	 */
	static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION);
		
	/**
	 * Returns null for a null binder. In the same process it returns the local object directly;
	 * otherwise it wraps the binder in a proxy.
	 */
	static public SingleSendProcess asInterface(IBinder obj){
		if(obj == null)
			return null;
		
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if(iin != null && (iin instanceof SingleSendProcess))
			return (SingleSendProcess) iin;
		
		return new SingleSendProcessProxy(obj);
	}

    @Override  
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  
            throws RemoteException {
    	boolean result = true;
    	
    	switch (code) {  
	    	case INTERFACE_TRANSACTION: {  
		        reply.writeString(DESCRIPTOR);
		        break;
	        }
	        case TRANSACTION_send: {  
		        // Reads in the order the proxy writes: the token is checked first, then the URL.
		        data.enforceInterface(DESCRIPTOR);
		        String url = data.readString();
		        result = this.send(url);
		        // Written before the result so that the proxy's readException followed by readInt
		        // lines up.
		        reply.writeNoException();
		        reply.writeInt(result ? 1 : 0);  
		        break;  
		    }
		    default: {  
			    result = super.onTransact(code, data, reply, flags);
		    }
	    }
	    
	    return result;
    }  
 
}
