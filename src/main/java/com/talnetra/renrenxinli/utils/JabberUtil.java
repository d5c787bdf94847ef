/*
 * Helpers over the EaseMob chat SDK. They total unread counts, split by a per-user "master_" flag
 * kept in shared preferences, and map between app user ids and chat usernames through a "jabber"
 * prefix. They also send a text message tagged as a gift.
 */
package com.talnetra.renrenxinli.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnetra.renrenxinli.Application;

import java.util.Hashtable;

import me.joesupper.core.android.ActivityGlobal;

/**
 * 环信会话与消息相关工具
 */
public final class JabberUtil {

    private static final String JABBER_PREFIX = "jabber";

    /**
     * Sums unread messages over every conversation whose stored master flag equals master. A
     * username with no stored flag counts as not master.
     */
    public static int getUnreadMsgCountTotal(boolean master) {
        int unreadMsgCountTotal = 0;
        Hashtable<String, EMConversation> allConversations = EMChatManager.getInstance().getAllConversations();
        for (EMConversation conversation : allConversations.values()) {
            boolean isMaster = Application.getSpBoolean("master_" + conversation.getUserName(), false);
            if (master) {
                if (isMaster) {
                    unreadMsgCountTotal += conversation.getUnreadMsgCount();
                }
            } else {
                if (!isMaster) {
                    unreadMsgCountTotal += conversation.getUnreadMsgCount();
                }
            }
        }
        return unreadMsgCountTotal;
    }
    
    /**
     * Prefixes the id, so "42" becomes "jabber42"; toUid reverses this.
     */
    public static String toUsername(String uid) {
    	return JABBER_PREFIX + uid;
    }
    
    public static String toUid(String jabberId) {
    	// The check uses contains, not startsWith, so any id holding "jabber" anywhere loses its
    	// first six characters.
    	if (jabberId.contains(JABBER_PREFIX)) {
    		return jabberId.substring(JABBER_PREFIX.length());
    	} else {
    		return jabberId;
    	}
    }
    
    /**
     * Builds a text message marked as a gift that carries both display names, with the sender's
     * name read from the stored user_name. It adds the message to the local conversation for to,
     * then sends it; callBack receives the result.
     */
    public static void sendGiftMessage(String to, String toName, String text, EMCallBack callBack) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(to);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setAttribute("is_gift_message", true);
        message.setAttribute("to_user_name", toName);
        message.setAttribute("from_user_name", ActivityGlobal.getSpString("user_name", ""));
        message.addBody(new TextMessageBody(text));
        message.setReceipt(to);
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, callBack);
    }
}
