/*
 * Share callback that blanks the text for every platform except CustomPlatform instances, whose
 * parameters pass through unchanged.
 */
package com.talnetra.renrenxinli.shareDemo;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;

import sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (platform instanceof CustomPlatform) {

		} else {
			paramsToShare.setText("");
		}
		
	}

}
