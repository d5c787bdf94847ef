/*
 * Callback receiving a MiQuanItem together with an int position.
 */
package com.talnetra.renrenxinli.utils;

import com.talnetra.renrenxinli.domain.MiQuanItem;

public interface CallingListener {
   public void calling(MiQuanItem item,int position);
}
