/*
 * Vote module handle: submits the player's answers for one vote group.
 */
package com.gensee.player;

import com.gensee.vote.VotePlayerGroup;

public interface IPlayerVote extends IPlayerModule {
    void voteSubmit(VotePlayerGroup voteGroup);
}
