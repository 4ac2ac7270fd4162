/*
 * Process-wide store of the signed-in account: session id, user profile, chat account, visitor
 * flag, device hash and user agent. Values live in fields or MemoryCache and are mirrored to
 * SpUtils storage, except that a visitor's session and profile are blanked on disk and the visitor
 * flag is never persisted. The runIf methods gate an action on login state and open the login
 * route otherwise, and clear() resets the account on logout.
 */
package com.ixnetro.base.provider;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.callback.AuthorizedAction;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.HashUtils;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.MemoryCache;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AccountProvider {

    private UserModel user;
    private String userAgent;
    private ChatAccountModel chatAccount;

    private String deviceHash;

    private AccountProvider() {
        // Computed once, when getInstance() first builds the singleton.
        deviceHash = HashUtils.hash(DomainConfig.getInstance().getApplication());
    }

    public static AccountProvider getInstance() {
        return InstanceHolder.instance;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            String agent = "SSC/2.1.0"
                    + "(Android " + Build.VERSION.RELEASE
                    + ";" + Build.MODEL + ")";
            StringBuilder sb = new StringBuilder();
            for (int i = 0, n = agent.length(); i < n; i++) {
                char c = agent.charAt(i);
                if (c <= 0x1f && c != '\t' || c >= 0x7f) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            userAgent = sb.toString();
        }
        return userAgent;
    }

    public boolean isLoggedIn() {
        // Needs both a non-empty session id and a profile, from memory or from storage.
        return !TextUtils.isEmpty(getSessionId()) && getUser() != null;
    }

    public void setVisitorAccount(boolean visitor) {
        MemoryCache.getInstance().put("key_is_visitor_account", visitor);
    }

    public boolean isVisitorAccount() {
        Object visitor = MemoryCache.getInstance().get("key_is_visitor_account");

        // An unset flag counts as not a visitor.
        return visitor != null && (boolean) visitor;
    }

    /**
     * The cache always gets the id, but storage gets it only for a formal account, so a visitor
     * session ends with the process. The visitor flag must therefore be set before this call.
     */
    public void setSessionId(String sessionId) {
        MemoryCache.getInstance().put("sp_session_id", sessionId);
        if (!isVisitorAccount()) {
            SpUtils.putString("sp_session_id", sessionId);
        } else {
            SpUtils.putString("sp_session_id", "");
        }
    }

    public String getSessionId() {
        // The in-memory id wins; if it is empty, the stored value is used, with an empty default.
        String sessionId = (String) MemoryCache.getInstance().get("sp_session_id");
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionId;
        }

        return SpUtils.getString("sp_session_id", "");
    }

    /**
     * 是否登录，如果未登录，就跳到登录页
     *
     * @param action 如果已经登录，会执行的操作
     */
    public void runIfLoggedIn(AuthorizedAction action) {
        if (isLoggedIn()) {
            action.run();
        } else {
            ToastUtils.show("尚未登录，请您前去登录");
            ARouter.getInstance().build("/wwc/login").navigation();
        }
    }

    public void setUserInfo(UserModel user) {
        this.user = user;
        // A visitor's profile is kept in memory only, and its stored copy is overwritten with
        // null.
        if (!isVisitorAccount()) {
            SpUtils.putString("key_user_info", JsonUtils.toJson(user));
        } else {
            SpUtils.putString("key_user_info", null);
        }
    }

    public void setChatAccount(ChatAccountModel chatAccount) {
        this.chatAccount = chatAccount;
        // Unlike the session and profile, the chat account is stored whatever the visitor flag
        // says.
        SpUtils.putString("key_chat_account", JsonUtils.toJson(chatAccount));
    }

    /**
     * Changes only a profile that is already loaded, while setBalance first loads it from storage;
     * neither writes the new value back to storage.
     */
    public void setUserBalance(double balance) {
        if (user != null) {
            user.balance = balance;
        }
    }

    public UserModel getUser() {
        if (user == null) {
            // Lazily restores the profile from its stored JSON whenever the field is empty.
            user = JsonUtils.fromJson(SpUtils.getString("key_user_info", null), UserModel.class);
        }
        return user;
    }

    public String getAccount() {
        UserModel userModel = getUser();
        if (userModel == null) {
            // With no profile, a fixed guest label is returned instead of an account name.
            return "游客";
        }

        return userModel.account;
    }

    public int getUserId() {
        UserModel userModel = getUser();
        if (userModel == null) {
            return 0;
        }

        return userModel.userId;
    }

    public void setBalance(double balance) {
        UserModel userModel = getUser();
        if (userModel != null) {
            userModel.balance = balance;
        }
    }

    public double getBalance() {
        UserModel userModel = getUser();
        if (userModel == null) {
            return 0;
        }

        BigDecimal bigDecimal = BigDecimal.valueOf(userModel.balance);
        // Truncates toward zero at two decimals, so 12.349 gives 12.34 and -1.005 gives -1.00.
        // valueOf uses the double's shortest decimal text, so 0.1 stays 0.1 rather than its binary
        // expansion.
        return bigDecimal.setScale(2, RoundingMode.DOWN).doubleValue();
    }

    public void setAmount(double amount) {
        UserModel userModel = getUser();
        if (userModel != null) {
            userModel.amount = amount;
        }
    }

    public void runIfFormalAccount(AuthorizedAction action) {
        // Login is checked before the visitor flag: a logged-out user is sent to login, a
        // logged-in visitor only gets a toast, and only a formal account runs the action.
        if (!isLoggedIn()) {
            ARouter.getInstance().build("/wwc/login").navigation();
            ToastUtils.show("尚未登录，请您前去登录");
        } else if (isVisitorAccount()) {
            ToastUtils.show("请登录正式账号!");
        } else {
            action.run();
        }
    }

    /**
     * 清除缓存数据, 退出登录调用
     */
    public void clear() {
        // setSessionId stores an empty id on both of its branches. setUserInfo(null) runs after
        // the visitor flag is cleared, so it takes the JsonUtils branch with a null user.
        setSessionId("");
        setVisitorAccount(false);
        setUserInfo(null);
        setChatAccount(null);
    }

    public float getShareRate(String playType) {
        UserModel user = getUser();
        // Returns 0 when there is no profile, no share codes or no play type.
        if (user == null || user.shareCodes == null || user.shareCodes.isEmpty() || TextUtils.isEmpty(playType)) {
            return 0F;
        }

        // The first code that matches wins, so list order settles overlaps. "Three" matches play
        // types containing ThreeD, ArrangeThree or FrequentHappy; "PCEggs" matches types ending in
        // Eggs or 28; any code matches a type ending with its own class name. For example, with
        // codes [PCEggs, Three], "ArrangeThreeDirect" fails all three rules for PCEggs and returns
        // Three's share.
        for (UserModel.ShareCode shareCode : user.shareCodes) {
            boolean isThreeSeries = playType.contains("ThreeD") || playType.contains("ArrangeThree")
                    || playType.contains("FrequentHappy");
            if ("Three".equals(shareCode.lotteryClassName) && isThreeSeries) {
                return shareCode.share;
            }
            boolean isEggs = playType.endsWith("Eggs") || playType.endsWith("28");
            if ("PCEggs".equals(shareCode.lotteryClassName) && isEggs) {
                return shareCode.share;
            }
            if (playType.endsWith(shareCode.lotteryClassName)) {
                return shareCode.share;
            }
        }

        return 0F;
    }

    private static class InstanceHolder {
        static AccountProvider instance = new AccountProvider();
    }
}
