package com.gensee.player;

import com.gensee.routine.UserInfo;

/**
 * A module handle handed to the player's views (chat, Q&A, votes).
 */
public interface IPlayerModule {
    /**
     * Callers here treat null as no known self user, and GSQaView then uses id -1.
     */
    UserInfo getSelfInfo();
}
