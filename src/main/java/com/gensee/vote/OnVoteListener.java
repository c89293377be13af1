package com.gensee.vote;

/**
 * 投票回调
 */
public interface OnVoteListener {

    /**
     * 收到发布的投票
     */
    void onVotePublish(VotePlayerGroup voteGroup);

    /**
     * 收到发布的投票结果
     */
    void onVotePublishResult(VotePlayerGroup voteGroup);

    /**
     * 投票提交被拒绝：1 强制投票有题目未作答，2 非强制投票一题都未作答
     */
    void onVoteSubmitRet(int retCode);
}
