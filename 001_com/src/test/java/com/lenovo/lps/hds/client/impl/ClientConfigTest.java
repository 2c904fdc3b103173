/*
 * Checks that a ClientConfig written to bytes reads back with its user clusters, per-cluster
 * settings, client log address and the same MD5. It then changes one byte inside the written user
 * name and expects readFields to reject the data with a fixed IOException message.
 */
package com.lenovo.lps.hds.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lenovo.lps.hds.shared.client.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;

/**
 * client.config is read back as written, and a changed file is refused.
 */
public class ClientConfigTest {

    @Test
    public void configRoundTripsAndRejectsTampering() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserName("alice");
        user.setLcsID("id");
        user.setLcsKey("key");
        user.setAuth(7);
        user.setDeadline(123L);
        user.setMaxFileSize(10L);
        user.setCluster(Arrays.asList("c1", "c2"));
        ClientConfig config = new ClientConfig();
        config.addUserInfo(user);
        // false skips the default resource files, so the cluster configuration holds only the one
        // key set below.
        Configuration cluster = new Configuration(false);
        cluster.set("dfs.nnc.zknode", "/lfs/c1");
        config.addConfiguration("c1", cluster);
        config.setAppCategory("app");
        config.setZkServer("127.0.0.1:2181");
        config.setClientlog("127.0.0.1:5678");
        config.setUpConf(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        config.write(new DataOutputStream(bytes));

        ClientConfig read = new ClientConfig();
        read.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(Arrays.asList("c1", "c2"), read.getUserInfo().get("alice").getCluster());
        assertEquals("/lfs/c1", read.getConfigs("c1").get("dfs.nnc.zknode"));
        assertEquals("127.0.0.1:5678", read.getClientlog());
        // Equal MD5 values show that reading does not change what the digest covers.
        assertEquals(config.getMD5(), read.getMD5());

        byte[] tampered = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the string index of the name is also its byte
        // offset.
        int at = new String(tampered, "ISO-8859-1").indexOf("alice");
        tampered[at] = 'b';
        try {
            new ClientConfig().readFields(new DataInputStream(new ByteArrayInputStream(tampered)));
            // Reaching this line means the altered bytes were accepted.
            fail();
        } catch (IOException e) {
            assertEquals("Config file is invalid!!", e.getMessage());
        }
    }
}
