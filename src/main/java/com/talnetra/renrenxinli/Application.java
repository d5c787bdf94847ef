/*
 * Sets up process-wide state when the app starts. It registers the AccountInfo and Cache domain
 * types and opens the database singleton. It then publishes itself through static fields,
 * initializes the shared SDK helper and stores a display name for the "admin" user.
 */
package com.talnetra.renrenxinli;

import android.content.Context;

import com.talnetra.renrenxinli.dao.DbDao;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.Cache;
import com.talnetra.renrenxinli.utils.UserUtils;

import me.joesupper.core.android.ActivityGlobal;
import me.joesupper.core.dao.StoreRegistrar;

public class Application extends ActivityGlobal{

    public static Context applicationContext;
    private static Application instance;
    
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册领域模型
        StoreRegistrar.registerDomain(AccountInfo.class, Cache.class);
        // 初始化数据库
        DbDao.getInstance();

        applicationContext = this;
        instance = this;
        
        // Runs after the static assignments because it is passed applicationContext.
        hxSDKHelper.onInit(applicationContext);
        UserUtils.getInstance(this).putMobileUserName("admin", "系统");
    }

    public static Application getInstance() {
        return instance;
    }
    
}
