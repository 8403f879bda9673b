/*
 * Hosts only the fragment opened through the WHAT_KEY_FRAG_JUMP extras. It supplies no layout, so
 * the jump fragment added to android.R.id.content fills the screen, and it finishes itself when no
 * fragment was added.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class SingleActivity extends UltimateActivity
{
    @Override
    public int setContentView()
    {
        return 0;
    }

    @Override
    public void initView()
    {

    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        // The jump commit runs asynchronously, so pending transactions are executed first for
        // getFragments to include it.
        getSupportFragmentManager().executePendingTransactions();
        if (UltimateUtils.isCollectionEmpty(getSupportFragmentManager().getFragments())) {
            UltimateLogger.w("must have a fragment to show,see UltimateActivity.WHAT_JUMP_CLASS,prepare finish.");
            finish();
        }
    }
}
