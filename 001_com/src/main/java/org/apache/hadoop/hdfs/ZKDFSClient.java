/*
 * Builds a DFSClient whose namenode address comes from an RLBNamenode rather than from the
 * configuration. The public constructor creates the finder, master() initialises it and rejects a
 * missing address, and only then is the superclass connected. The finder stays in dwnn for later
 * lookups of the read-write namenode, while getLoading and append use the connected namenode
 * proxy.
 */
package org.apache.hadoop.hdfs;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.protocol.ClientProtocol;
import org.apache.hadoop.zookeeper.zknn.DualWayNameNode;
import org.apache.hadoop.zookeeper.zknn.RLBNamenode;

/**
 * A stock 0.20.2 DFSClient with the members the in-house Hadoop's DFSClient had: it finds its
 * namenode through ZooKeeper (dfs.nnc.zkserver, dfs.nnc.zknode) and keeps that finder as dwnn,
 * tells a user's loading, and appends from other packages.
 */
public class ZKDFSClient extends DFSClient {

    public final DualWayNameNode dwnn;

    public ZKDFSClient(Configuration conf) throws IOException {
        // The finder is built in the this() argument so that one object can be passed to super and
        // also stored, which a single constructor could not do before its super call.
        this(new RLBNamenode(ClientProtocol.class, ClientProtocol.versionID, conf), conf);
    }

    private ZKDFSClient(DualWayNameNode dwnn, Configuration conf) throws IOException {
        // master runs before the superclass constructor, so init always happens before any
        // connection is made.
        super(master(dwnn), conf, null);
        this.dwnn = dwnn;
    }

    private static InetSocketAddress master(DualWayNameNode dwnn) throws IOException {
        dwnn.init();
        // With no address there is nothing to connect to, so construction fails here instead of
        // inside DFSClient.
        if (dwnn.address() == null)
            throw new IOException("No master namenode found in ZooKeeper");
        return dwnn.address();
    }

    /**
     * The master (read-write) namenode, or null while it is unknown.
     */
    public ClientProtocol requestrwnn() throws IOException {
        // Asks dwnn each time rather than using the connected proxy, so the result follows
        // whatever namenode dwnn currently reports.
        return (ClientProtocol) dwnn.namenode();
    }

    /**
     * A user's loading on this cluster: the bytes under the user's folders ("/<user>@<cluster>").
     */
    public long getLoading(String userName) throws IOException {
        long loading = 0;
        // Only top-level entries are checked, and the name must start with the user name plus "@":
        // for "bob", "bob@c1" matches but "bobby@c1" does not. Each matching folder adds its whole
        // subtree length.
        for (FileStatus root : namenode.getListing("/")) {
            if (root.getPath().getName().startsWith(userName + "@"))
                loading += namenode.getContentSummary(root.getPath().toUri().getPath()).getLength();
        }
        return loading;
    }

    /**
     * Opens src for appending; the stream's position starts at the file's length.
     */
    public FSDataOutputStream append(String src, int bufferSize) throws IOException {
        // The cast relies on the inherited append returning a DFSOutputStream.
        DFSOutputStream out = (DFSOutputStream) append(src, bufferSize, null);
        // Passing the initial length makes getPos count from the file's current end; for example,
        // a 100-byte file starts at position 100.
        return new FSDataOutputStream(out, null, out.getInitialLen());
    }
}
