<%@ page contentType="text/plain; charset=UTF-8" %>userId=${userId}
deviceId=${deviceId}
credentialType=${credentialType}
bindpid=${bindpid}
