/*
 * A package-private IOException subtype that carries only a message.
 */
package org.apache.hadoop.hdfs.server.namenode.sync;

import java.io.IOException;

class NNCException extends IOException {
	
	private static final long serialVersionUID = 1L;
	
	NNCException(String msg) {
		super(msg);
	}

}
