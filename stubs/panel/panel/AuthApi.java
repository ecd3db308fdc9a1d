// Part of the panel stand-in (see Panel.java): passport endpoints (log in, e-mail code, register,
// reset password).
package panel;

import java.util.LinkedHashMap;
import java.util.Map;

final class AuthApi {
    private AuthApi() {}

    static void register(Panel p) {
        Store s = p.store;
        p.on("POST", "/api/us/client/v1/passport/auth/login", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null || !u.password.equals(r.param("password"))) return Panel.fail(400, "邮箱或密码错误", null);
            synchronized (s) { u.authData = "Bearer " + Store.hex(24); }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", u.token);
            // This is always 0 here, whereas the panel reports the user's own admin flag.
            data.put("is_admin", 0);
            data.put("auth_data", u.authData);
            return Panel.ok(data);
        });
        p.on("POST", "/api/us/client/v1/passport/comm/sendEmailVerify", r -> {
            String email = r.param("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Panel.fail(422, "邮箱格式不正确", "email");
            s.mailCode(email);
            return Panel.ok(true);
        });
        p.on("POST", "/api/us/client/v1/passport/auth/register", r -> {
            String email = r.param("email");
            if (s.users.containsKey(email)) return Panel.fail(400, "邮箱已在系统中存在", "email");
            Panel.Reply bad = checkCodeAndPassword(s, r);
            if (bad != null) return bad;
            String invite = r.param("invite_code");
            Integer inviter = inviter(s, invite);
            if (!invite.isEmpty() && inviter == null) return Panel.fail(400, "邀请码无效", "invite_code");
            Store.User u = s.addUser(email, r.param("password"));
            synchronized (s) { u.authData = "Bearer " + Store.hex(24); u.inviteUserId = inviter; }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", u.token);
            data.put("auth_data", u.authData);
            return Panel.ok(data);
        });
        p.on("POST", "/api/us/client/v1/passport/auth/forget", r -> {
            Store.User u = s.users.get(r.param("email"));
            if (u == null) return Panel.fail(400, "该邮箱不存在系统中", "email");
            Panel.Reply bad = checkCodeAndPassword(s, r);
            if (bad != null) return bad;
            synchronized (s) { u.password = r.param("password"); u.authData = null; }
            return Panel.ok(true);
        });
    }

    /** The id of the user who made the invite code (InviteApi keeps every user's codes), or null. */
    private static Integer inviter(Store s, String code) {
        synchronized (s) {
            for (var e : s.inviteCodes.entrySet())
                for (var c : e.getValue()) if (c.get("code").getAsString().equals(code)) return e.getKey();
        }
        return null;
    }

    private static Panel.Reply checkCodeAndPassword(Store s, Panel.Req r) {
        String code = s.lastCode(r.param("email"));
        if (code == null || !code.equals(r.param("email_code"))) return Panel.fail(400, "邮箱验证码有误", "email_code");
        if (r.param("password").length() < 8) return Panel.fail(422, "密码必须大于8个字符", "password");
        return null;
    }
}
