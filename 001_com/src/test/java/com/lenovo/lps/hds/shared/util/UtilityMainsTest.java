package com.lenovo.lps.hds.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lenovo.lps.hds.shared.util.collection.QuotingTokenizer;
import com.lenovo.lps.hds.shared.util.ip.IPFormatException;
import com.lenovo.lps.hds.shared.util.ip.IPv4Address;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The utility mains, each run as a user runs it.
 */
public class UtilityMainsTest {

    private interface Main {
        void run() throws Exception;
    }

    private static String out(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void ipv4AddressParsesDottedQuads() throws Exception {
        String out = out(new Main() {
            public void run() {
                IPv4Address.main(new String[] { "10.1.2.3" });
            }
        });
        assertTrue(out, out.contains("Address is 10.1.2.3"));
        assertTrue(out, out.contains("Long value is 167838211"));
        assertEquals(new IPv4Address("10.1.0.0"), new IPv4Address("10.1", true));
        for (String bad : new String[] { "10.1.2", "10..2.3", "10.1.2.256", "10.1.2.3.4" }) {
            try {
                new IPv4Address(bad);
                fail(bad);
            } catch (IPFormatException expected) {
            }
        }
    }

    @Test
    public void quotingTokenizerKeepsQuotedSeparators() throws Exception {
        String out = out(new Main() {
            public void run() {
                QuotingTokenizer.main(new String[0]);
            }
        });
        assertTrue(out, out.contains("-set attr=\"val1,val2\""));
        QuotingTokenizer tokenizer = new QuotingTokenizer("a=\"1;2\";b=3", ";");
        assertEquals("a=\"1;2\"", tokenizer.nextToken());
        assertEquals("b=3", tokenizer.nextToken());
    }

    @Test
    public void versionUtilsAnswersWithoutVersionFiles() throws Exception {
        String out = out(new Main() {
            public void run() {
                VersionUtils.main(new String[] { "lfs" });
            }
        });
        assertTrue(out, out.contains("RPM product is '"));
    }

    @Test(timeout = 60000)
    public void portabilityTellsPidAndAddress() throws Exception {
        String out = out(new Main() {
            public void run() {
                Portability.main(new String[0]);
            }
        });
        // the pid comes from "ps": negative when several java processes run, as under Maven
        assertTrue(out, out.matches("(?s)Current PID:  -?\\d+\\s+IP Address:.*"));
        // more output than a pipe holds
        assertEquals(100000, Portability.captureOutput("seq 1 100000").length);
    }

    @Test
    public void dbUtilsKeepsObjects() throws Exception {
        DBUtils.main(new String[0]);
        assertEquals("Hello world!", DBUtils.getInstance().getObj("hi"));
        assertEquals("Hello world!", DBUtils.getInstance().getObj("hi", "other"));
    }
}
