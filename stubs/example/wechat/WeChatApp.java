// Stand-in for the WeChat app, which can't be had here: it answers an app's sign-in request the
// way WeChat does, through the WeChat SDK's own message channel (served library), to the app's
// <package>.wxapi.WXEntryActivity: the authorization code the user's consent gives (or a refusal).
// It keeps the codes it gave out.
package example.wechat;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeChatApp {
    private final SecureRandom random = new SecureRandom();
    public final List<String> codes = new CopyOnWriteArrayList<>();

    /** The user agrees (or not) to sign in to the app; the answer is started as an activity of the app. */
    public String answerSignIn(Context context, String appPackage, boolean agreed) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = "psdk_login";
        if (agreed) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "wx" + Long.toHexString(random.nextLong());
            codes.add(resp.code);
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat marks its answers with its token (the SDK's own sends carry it under another key)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return resp.code;
    }
}
