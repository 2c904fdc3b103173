package com.lenovo.lsf.gamesdk;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;

/**
 * The game's callback for login and quit: onFinished(success, data).
 */
public interface IAuthResult extends OnAuthenListener {
}
