/*
 * HomeFragment implements this by restarting its game list download, and registers itself with the
 * host activity in onResume.
 */
package com.zaldetro.tappmc;

public interface OnGameListener {
    public void onGameRefresh();
}
