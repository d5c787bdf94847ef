/* A plain stand-in for the update service's listener of check results. */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus);
}
