/* A plain stand-in for the sharing dialog's hook that adjusts what is shared on each platform. */
package sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
