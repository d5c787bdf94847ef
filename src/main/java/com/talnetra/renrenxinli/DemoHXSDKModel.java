/*
 * Configuration model that keeps DefaultHXSDKModel's behaviour, except that getUseHXRoster and
 * isDebugMode always return true.
 */
package com.talnetra.renrenxinli;

import android.content.Context;

import com.talnetra.renrenxinli.applib.model.DefaultHXSDKModel;

public class DemoHXSDKModel extends DefaultHXSDKModel {
    
    public DemoHXSDKModel(Context context) {
        super(context);
    }
    
    @Override
    public boolean getUseHXRoster() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }
    
}
