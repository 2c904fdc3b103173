/*
 * Binder interface with a single call that sends a URL string and returns a boolean, throwing
 * RemoteException when the cross-process call fails.
 */
package com.lenovo.lps.send;

import android.os.IInterface;
import android.os.RemoteException;

public interface SingleSendProcess extends IInterface{

	public boolean send(String orinalUrl) throws RemoteException;
		
}
