/*
 * Error codes for the management layer, held as int constants on an interface extending
 * HadesErrorCode. The ranges group them: 2xxxx for management and alert operations, 3xxxx for
 * database, 4xxxx for HTTP and SSH connections to LFS, and 9xxxx for security.
 */
package com.lenovo.lps.hds.shared.exception.mgm;

import com.lenovo.lps.hds.shared.exception.HadesErrorCode;

public interface MgmErrorCode extends HadesErrorCode
{
    /**
     * These values equal LfsErrorCode's ERROR_SECURITY_NOHEADER and ERROR_SECURITY_INVALIDUSER, so
     * where both interfaces are in scope, as in Error, the number alone does not say which
     * constant was meant.
     */
    public final int SECURITY_SESSION_TIMEOUT = 90001;
    public final int SECURITY_UFS_CERTIFICATEKEY_FALSE = 90002;

    public final int LFS_HTTP_CONNECT_ERROR = 40001;
    public final int LFS_SSH_ERROR = 40002;
    public final int LFS_SSH_CONNECT_ERROR = 40003;

    public final int LFSMGM_DATABASE_ERROR = 30001;

    public final int LFSMGM_LOGIN_NOT_ACCOUNT = 20001;

    public final int LFSMGM_UPDATE_ADMIN_PASSWORD_OLDPASSWORD_ERROR = 20002;

    public final int LFSMGM_DATANODE_EXITS = 20003;

    public final int ALERT_EMAIL_ERROR = 20004;

    public final int ALERT_USERSPACEOF_EVENT_ERROR = 20005;

    public final int ALERT_COMMAND_NOTFIND = 20006;

    public final int ALERT_EMAIL_INVALID = 20007;

    public final int LFSMGM_GET_ADMIN_EMAIL_ERROR = 20008;

    public final int LFSMGM_CREATE_DATANODE_IP_BARRIER = 20009;

    public final int LFSMGM_CREATE_DATANODE_LFS_IS_NOT_PROPERLY_DEPLOYED = 20010;

    public final int LFSMGM_CREATE_DATANODE_START_FAILURE = 20011;

    public final int LFSMGM_CREATE_DATANODE_STOP_FAILURE = 20012;

    /**
     * Here static changes nothing, since interface fields are static and final either way.
     */
    public static final int LFSMGM_LFS_ACTION_CONNECT_ERROR = 20013;

    public static final int LFSMGM_LFS_ACTION_RUN_ERROR = 20014;

    public static final int LFSMGM_USER_EMAIL_NOT_CONFIG_ERROR = 20015;
}
