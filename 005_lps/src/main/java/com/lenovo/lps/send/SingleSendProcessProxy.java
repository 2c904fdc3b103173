package com.lenovo.lps.send;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SingleSendProcessProxy implements SingleSendProcess{

	private IBinder remote;
	
	SingleSendProcessProxy(IBinder remote){
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@Override
	public boolean send(String url) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			// Must match the stub's DESCRIPTOR; the receiver checks it with enforceInterface
			// before reading the URL.
			data.writeInterfaceToken("com.lenovo.lps.service.send.ISingleSendProcess");
			data.writeString(url);
				
			remote.transact(SingleSendProcessStub.TRANSACTION_send, data, reply, 0);
			
			// Rethrows any exception written by the remote side before the result is read; any
			// nonzero int is taken as true.
			reply.readException();
			result = reply.readInt() != 0x0;			
		}finally {
				reply.recycle();
				data.recycle();
		}
		return result;
	}
}
