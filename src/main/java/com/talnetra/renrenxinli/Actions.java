package com.talnetra.renrenxinli;

/**
 * Broadcast action strings shared by senders and receivers. A filter matches only the exact text,
 * so changing a value stops delivery to any listener still registered under the old string.
 */
public final class Actions {

    
    // CHANGING
    public static final String CHANGE_GROUP_CREATE = "com.talnetra.yaoji.CHANGE_GROUP_CREATE";
    /**
     * Every value here uses the com.talnetra.yaoji prefix, not this class's package name. Only the
     * full string matters to a filter, so copy the prefix exactly when adding an action.
     */
    public static final String CHANGE_GROUP_REJECT = "com.talnetra.yaoji.CHANGE_GROUP_REJECT";
    
    public static final String CHANGE_GROUP_QUIT = "com.talnetra.yaoji.CHANGE_GROUP_QUIT";
    public static final String CHANGE_GROUP_JOIN = "com.talnetra.yaoji.CHANGE_GROUP_JOIN";
    
    public static final String CHANGE_SISTERS_CREATE = "com.talnetra.yaoji.CHANGE_SISTERS_CREATE";
    public static final String CHANGE_SISTERS_DELETE = "com.talnetra.yaoji.CHANGE_SISTERS_DELETE";
    
    public static final String CHANGE_SISTERS_QUIT = "com.talnetra.yaoji.CHANGE_SISTERS_QUIT";
    public static final String CHANGE_SISTERS_JOIN = "com.talnetra.yaoji.CHANGE_SISTERS_JOIN";
    
    //circle status change
    public static final String CHANGE_CIRCLE_STATUS_REJECT = "com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_REJECT";
    /**
     * JOIN, OUT and REJECT are separate actions, so a receiver hears only the ones it adds to its
     * filter.
     */
    public static final String CHANGE_CIRCLE_STATUS_JOIN = "com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_JOIN";
    public static final String CHANGE_CIRCLE_STATUS_OUT = "com.talnetra.yaoji.CHANGE_CIRCLE_STATUS_OUT";
    
    // chat account
    public static final String OUT_ACCOUNT = "com.talnetra.yaoji.OUT_ACCOUNT";
    public static final String CHAT_ACCOUNT_REMOVED = "com.talnetra.yaoji.CHAT_ACCOUNT_REMOVED";
    
    //connection conflict
    public static final String CONNECTION_CONFLICT = "com.talnetra.yaoji.CONNECTION_CONFLICT";
    
    //remove from black list
    public static final String REMOVE_BLACK_LIST = "com.talnetra.yaoji.REMOVE_BLACK_LIST";
    
    //audio playback state
    public static final String AUDIO_PREPARED = "com.talnetra.yaoji.AUDIO_PREPARED";
    public static final String AUDIO_COMPLETION = "com.talnetra.yaoji.AUDIO_COMPLETION";
    
    //check user login status when onclick
    public static final String CHECK_USER_LOGIN_STATUS_ONCLICK = "com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_ONCLICK";
    
    //check user login status when pagers
    public static final String CHECK_USER_LOGIN_STATUS_PAGER = "com.talnetra.yaoji.CHECK_USER_LOGIN_STATUS_PAGER";
    
  //check user login status when mood pagers
    public static final String MOOD_USER_LOGIN_STATUS_PAGER = "com.talnetra.yaoji.MOOD_USER_LOGIN_STATUS_PAGER";
    
    public static final String DIANDI_CHANGE = "com.talnetra.yaoji.DIANDI_CHANGE";
    
    public static final String LOGIN_SUCCESS = "com.talnetra.yaoji.LOGIN_SUCCESS";
    
    //miquan detail
    public static final String MIQUAN_DETAIL = "com.talnetra.yaoji.MIQUAN_DETAIL";
}
