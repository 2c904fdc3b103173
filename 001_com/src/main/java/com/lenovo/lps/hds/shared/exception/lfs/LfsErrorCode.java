/*
 * Error codes for the LFS layer, held as int constants on an interface extending HadesErrorCode.
 * Interface fields are implicitly static, so each is read as LfsErrorCode.NAME. The ranges group
 * them: 0 for success, 5xxxx for namenode, 6xxxx for datanode and 9xxxx for security.
 */
package com.lenovo.lps.hds.shared.exception.lfs;

import com.lenovo.lps.hds.shared.exception.HadesErrorCode;

public interface LfsErrorCode extends HadesErrorCode {

    public final int OK = 0;

    public final int ERROR_NAMENODE_USER_CHECK_FAILED = 50001;
    
    public final int ERROR_NAMENODE_USER_NAME_ISNULL = 50002;
    
    public final int ERROR_NAMENODE_NOT_START = 50003;
    
    public final int ERROR_NAMENODE_USER_NOT_ENOUGH_REMAINSPACE = 50004;
    
    public final int ERROR_NAMENODE_USER_FILE_NOTFOUND = 50005;
    
    public final int ERROR_NAMENODE_RUNNING_HAS_TASK = 50006;
    
    public final int ERROR_NAMENODE_NOTRUNNING_HAS_FSIMAGE = 50007;
    
    public final int ERROR_NAMENODE_SET_QUOTA_EXCEED = 50008;

    public final int ERROR_NAMENODE_INFO_ERROR = 50009;
    
    public final int ERROR_DATANODE = 60000;
    
    public final int ERROR_DATANODE_NOT_START = 60001;

    /**
     * MgmErrorCode also uses 90001 and 90002, under other names.
     */
    public final int ERROR_SECURITY_NOHEADER =90001;
    
    public final int ERROR_SECURITY_INVALIDUSER = 90002;
    
    public final int ERROR_SECURITY_DEADUSER = 90003;

    public final int ERROR_SECURITY_INVALIDAUTH = 90004;
}
