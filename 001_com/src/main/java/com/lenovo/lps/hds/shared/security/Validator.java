/*
 * Static checks that callers run before a file operation. They cover a user's rights (deadline,
 * permission bits, allowed cluster, size limit) and the shape of a path (absolute, no "." or "..",
 * no special characters). Every failure throws a HadesException subtype with its own numeric code.
 * A passing check returns normally, or true in the case of isValidName. The path checks chain
 * together: verifyPath(path, namespace) calls verifyPath(path), which calls isValidName, which
 * calls checkSpecChar for each segment.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;
import com.lenovo.lps.hds.shared.exception.client.ClientUserException;
import com.lenovo.lps.hds.shared.exception.lfs.LfsException;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * verify the user right & file meta
 * 
 */
public class Validator {

    public static final String SEPARATOR = "/";

    /**
     * A segment is rejected if it contains even one of these characters, including the typographic
     * quote marks.
     */
    public static final String EXP_SPECIAL_CHARACTER = "[$~^=!+?%#*&:;/|,`‘“]+";

    /**
     * The checks run in a fixed order: missing user, then size, then deadline, then permission,
     * and the first failure wins.
     */
    @Deprecated
    public static void verifyUserInfo(UserInfo user, String namespace,
            long fileSize, Permission op) throws HadesException {

        if (user == null) {
            throw new ClientUserException(
                    70023L,
                    String.format("[LFS Client] don't support user %s !",
                            namespace));
        } else {
            verifySize(fileSize, user.getMaxFileSize());
            if (user.getDeadline() < System.currentTimeMillis()) {
                throw new ClientUserException(
                        70022L, String.format(
                                "[LFS Client] user %s beyond deadline!",
                                namespace));
            }

            // The op bits must all be set in the user's auth mask; for example auth 3 with an op
            // value of 2 gives 3 & 2 = 2 and passes. Reads fail with 70021 and any other op fails
            // with 70020.
            if ((user.getAuth() & op.getValue()) != op.getValue()) {
                if (op.equals(Permission.READ)) {
                    throw new ClientUserException(
                            70021L,
                            String.format(
                                    "[LFS Client] user %s doesn't have read auth!",
                                    namespace));
                } else {
                    throw new ClientUserException(
                            70020L,
                            String.format(
                                    "[LFS Client] user %s doesn't have write auth!",
                                    namespace));
                }
            }
        }
    }

    /**
     * Runs all the checks above first, so a null user is rejected before getCluster is reached;
     * then the cluster name must appear in the user's list, with an exact match.
     */
    public static void verifyUserInfo(UserInfo user, String clusterName,
            String namespace, long fileSize, Permission op)
            throws HadesException {
        verifyUserInfo(user, namespace, fileSize, op);
        List<String> list = user.getCluster();
        if (!list.contains(clusterName)) {
            throw new ClientUserException(
                    70023L,
                    "[LFS Client] have no right access the cluster of the path!");
        }

    }

    /**
     * Same deadline and bit-mask test as above, but with a raw access mask and LfsException codes
     * 90003 and 90004; there is no size check.
     */
    public static void verifyUserInfo(UserInfo user, String namespace, int access) throws HadesException {
        
        if (user.getDeadline() < System.currentTimeMillis()) {
            throw new LfsException(90003L,
                    String.format(
                            "[LFS Client] user %s beyond deadline!",
                            namespace));
        }

        if ((user.getAuth() & access) != access) {
            throw new LfsException(90004L,
                    String.format(
                            "[LFS Client] user %s doesn't have auth!",
                            namespace));
        }
    }

    public static boolean isValidName(String src) {
        // Path must be absolute.
        if (!src.startsWith(SEPARATOR)) {
            return false;
        }

        // Check for "..", "." and special characters
        StringTokenizer tokens = new StringTokenizer(src, SEPARATOR);
        while (tokens.hasMoreTokens()) {
            String element = tokens.nextToken();
            if (element.equals("..") || element.equals(".")
                    || checkSpecChar(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A zero or negative value means the limit is not checked; for example a size of 10 against a
     * maximum of 5 throws, but against a maximum of 0 it passes.
     */
    public static void verifySize(long fileSize, long maxSize)
            throws HadesException {
        if ((fileSize > 0) && (maxSize > 0)
                && (maxSize < fileSize)) {
            throw new ClientArgumentException(
                    70031L,
                    "[LFS Client] file size more than maxium size!");
        }
    }

    public static void verifyPath(String path) throws HadesException {
        if ((path == null) || (path.length() == 0)) {
            throw new ClientArgumentException(
                    70030L, String.format(
                            "[LFS Client] file path %s is null!", path));
        }
        if (!isValidName(path)) {
            throw new ClientArgumentException(70030L,
                    "Pathname " + path + " is not a valid LFS filename.");
        }
    }
    
    /**
     * The first segment after the leading slash is the cluster part; when it has the form "x@y" it
     * may not be the whole path. For example, "/x@y" splits into ["", "x@y"], which has length 2
     * and is rejected, while "/x@y/f" has length 3 and passes.
     */
    public static void verifyPath(String path, boolean namespace) throws HadesException {
        verifyPath(path);
        String[] splited = path.split(SEPARATOR);
        String clusterInfo = splited[1];
        String[] clusters = clusterInfo.split("@");
        if(clusters != null && clusters.length == 2){
            if(splited.length == 2){
                throw new ClientArgumentException(70030L, String
                        .format("[LFS Client] file path %s dot't allow to use the name ,it equals FileSystem's Namespace!", path));
            }
        }
    }
    
    public static void verifyLength(long length) throws HadesException {
        if (length <= 0)
            throw new ClientArgumentException(
                    70030L, String.format(
                            "[LFS Client] file max size %s <= 0", length));

    }

    /**
     * The local path must name an existing regular file, not a directory. Its length on disk is
     * compared with the user's limit, and a limit of zero or less means no limit.
     */
    public static void verifyLocalFile(String localPath, UserInfo user)
            throws HadesException {
        if (user == null) {
            throw new ClientUserException(70023L,
                    "[LFS Client] user doesn't exist!");
        }
        // check local file
        File f = new File(localPath);
        if (!f.isFile()) {
            throw new ClientArgumentException(
                    70032L, String.format(
                            "[LFS Client] local file path %s is not a valid path!",
                            localPath));
        }

        if ((user.getMaxFileSize() > 0) && (user.getMaxFileSize() < f.length())) {
            throw new ClientArgumentException(
                    70031L, String.format(
                            "[LFS Client] local file %s is too large!",
                            localPath));
        }
    }

    /**
     * find() looks for a match anywhere in the value, so a single special character in the middle
     * of a segment is enough to return true.
     */
    private static boolean checkSpecChar(String value) {
        Pattern pattern = Pattern.compile(EXP_SPECIAL_CHARACTER);
        Matcher match = pattern.matcher(value);
        if (match.find()) {
            return true;
        }
        return false;
    }

}
