package com.ralrebex.qgs.runnable;

import android.content.Context;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.service.UserService;

/**
 * The runnable which join in the Vote.
 */
public class VoteRunnable implements BaseRunnable{
    private static final String TAG = "VoteRunnable";
    private Context mContext;
    private String mVoteId;
    private String mOptionId;
    
    /**
     * Constructor.
     * @param c
     *              The context.
     * @param voteId
     *              The vote id
     * @param optionId
     *              The option id.
     */
    public VoteRunnable(Context c,String voteId,String optionId){
        mContext = c;
        mVoteId = voteId;
        mOptionId = optionId;
    }
    
    /**
     * run always takes the server path; loadLocal and save do nothing for a vote.
     */
    @Override
    public void run() {
        loadServer();
    }

    @Override
    public void loadLocal() {
        
    }

    /**
     * Runs the request on the calling thread. Any exception is only printed, so the caller gets no
     * signal of success or failure.
     */
    @Override
    public void loadServer() {
        UserService service = UserService.getService();
        try {
            service.joinVote(mContext, mVoteId, mOptionId);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
    }

    @Override
    public void save() {
        
    }

}
