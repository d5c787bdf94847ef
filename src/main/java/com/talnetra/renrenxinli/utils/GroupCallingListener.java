/*
 * Callback interface that receives a ChumGroupItem together with an int count.
 */
package com.talnetra.renrenxinli.utils;

import com.talnetra.renrenxinli.domain.ChumGroupItem;

public interface GroupCallingListener {
	public void calling(ChumGroupItem chumGroupItem, int sum);
}
