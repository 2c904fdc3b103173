/*
 * Exercises Validator's user, local-file and path checks. expect runs a check and passes only if
 * it throws HadesException with the given error code, failing if the check returns normally. user
 * builds a user of one cluster, c1, with a 100-byte limit, so each case below changes one input
 * from a passing call.
 */
package com.lenovo.lps.hds.shared.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules a user and a path must meet before the client touches a cluster.
 */
public class ValidatorTest {

    private static UserInfo user(int auth, long deadline) {
        UserInfo user = new UserInfo();
        user.setUserName("u");
        user.setAuth(auth);
        user.setDeadline(deadline);
        user.setMaxFileSize(100);
        user.setCluster(Arrays.asList("c1"));
        return user;
    }

    private interface Check {
        void run() throws HadesException;
    }

    private static void expect(long code, Check check) {
        try {
            check.run();
            // fail throws AssertionError, which the catch doesn't take, so a check that returns
            // normally ends as a test failure.
            fail("expected " + code);
        } catch (HadesException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void userNeedsRightDeadlineClusterAndSize() throws HadesException {
        final long later = System.currentTimeMillis() + 60000;
        final UserInfo reader = user(Permission.READ.getValue(), later);
        // A size equal to the limit passes, while 101 below gives 70031, so the limit is
        // inclusive.
        Validator.verifyUserInfo(reader, "c1", "u", 100, Permission.READ);
        // Read rights alone don't cover a write request.
        expect(70020, new Check() {
            public void run() throws HadesException {
                Validator.verifyUserInfo(reader, "c1", "u", 0, Permission.WRITE);
            }
        });
        expect(70023, new Check() {
            public void run() throws HadesException {
                // A cluster not in the user's list gives the same code as a null user.
                Validator.verifyUserInfo(reader, "c2", "u", 0, Permission.READ);
            }
        });
        expect(70031, new Check() {
            public void run() throws HadesException {
                Validator.verifyUserInfo(reader, "c1", "u", 101, Permission.READ);
            }
        });
        expect(70022, new Check() {
            public void run() throws HadesException {
                // A deadline one millisecond in the past fails even with auth 7.
                Validator.verifyUserInfo(user(7, System.currentTimeMillis() - 1), "c1", "u", 0, Permission.READ);
            }
        });
        expect(70023, new Check() {
            public void run() throws HadesException {
                Validator.verifyUserInfo(null, "c1", "u", 0, Permission.READ);
            }
        });
    }

    @Test
    public void localFileOfUserWithoutSizeLimitIsAccepted() throws Exception {
        File f = File.createTempFile("local", ".txt");
        f.deleteOnExit();
        // The 200-byte file exceeds the 100 limit set by user, which a maxFileSize of 0 lifts.
        Files.write(f.toPath(), new byte[200]);
        UserInfo unlimited = user(7, System.currentTimeMillis() + 60000);
        unlimited.setMaxFileSize(0);
        Validator.verifyLocalFile(f.getPath(), unlimited);
    }

    @Test
    public void pathsMustBeAbsoluteAndPlain() throws HadesException {
        Validator.verifyPath("/u@c1/a/b.txt");
        // Relative, dot-segment, query-like and empty paths all give 70030.
        for (final String bad : new String[] { "a/b", "/a/../b", "/a/./b", "/a/b?c", "" }) {
            expect(70030, new Check() {
                public void run() throws HadesException {
                    Validator.verifyPath(bad);
                }
            });
        }
        // a file can't take the name of a user's namespace itself
        expect(70030, new Check() {
            public void run() throws HadesException {
                Validator.verifyPath("/u@c1", true);
            }
        });
    }
}
