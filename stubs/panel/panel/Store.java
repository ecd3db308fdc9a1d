// Part of the panel stand-in (see Panel.java): the data it keeps. Users register and log in here;
// everything else the operator configures comes from the data/*.json files.
package panel;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    public static final class User {
        public final int id;
        public final String email;
        public String password;
        public String authData;
        public final String token;
        public double balance;
        public double commissionBalance;
        public Integer planId;
        public Long expiredAt;
        public long transferEnable, u, d;
        /** The user whose invite code this user registered with (InviteApi counts them). */
        public Integer inviteUserId;
        User(int id, String email, String password) {
            this.id = id; this.email = email; this.password = password; this.token = hex(16);
        }
    }

    /** A mail the panel "sent": kept here and printed, for a user or a test to read. */
    public static final class Mail {
        public final String to, code;
        Mail(String to, String code) { this.to = to; this.code = code; }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    public final JsonObject catalogue;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Mail> outbox = new ArrayList<>();
    /** Each user's orders (OrderApi), newest last, as the panel's order JSON. */
    public final Map<Integer, List<JsonObject>> orders = new LinkedHashMap<>();
    /** The ids of the notices each user has read (NoticeApi). */
    public final Map<Integer, java.util.Set<String>> noticesRead = new LinkedHashMap<>();
    /** Each user's invite codes, commission records and withdraw orders (InviteApi), oldest first. */
    public final Map<Integer, List<JsonObject>> inviteCodes = new LinkedHashMap<>();
    public final Map<Integer, List<JsonObject>> commissions = new LinkedHashMap<>();
    public final Map<Integer, List<JsonObject>> withdrawOrders = new LinkedHashMap<>();
    /** The coupons each user holds (CouponApi), oldest first, in the app's MyCouponVo shape. */
    public final Map<Integer, List<JsonObject>> userCoupons = new LinkedHashMap<>();

    Store(JsonObject catalogue) {
        this.catalogue = catalogue;
        if (catalogue.has("users"))
            for (var e : catalogue.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User u = addUser(o.get("email").getAsString(), o.get("password").getAsString());
                if (o.has("plan_id")) u.planId = o.get("plan_id").getAsInt();
                if (o.has("days_left")) u.expiredAt = System.currentTimeMillis() / 1000 + o.get("days_left").getAsLong() * 86400;
                if (o.has("transfer_enable")) u.transferEnable = o.get("transfer_enable").getAsLong();
                if (o.has("u")) u.u = o.get("u").getAsLong();
                if (o.has("d")) u.d = o.get("d").getAsLong();
                if (o.has("balance")) u.balance = o.get("balance").getAsDouble();
            }
    }

    public synchronized User addUser(String email, String password) {
        User u = new User(users.size() + 1, email, password);
        users.put(email, u);
        return u;
    }

    /** A user's rows of that kind (a live list). */
    public synchronized List<JsonObject> rows(Map<Integer, List<JsonObject>> kind, User u) {
        return kind.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    public synchronized User byAuth(String auth) {
        if (auth == null || auth.isEmpty()) return null;
        for (User u : users.values()) if (auth.equals(u.authData)) return u;
        return null;
    }

    public synchronized User byToken(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    /** Sends a six-digit code to the address: kept in the outbox and printed on the console. */
    public synchronized String mailCode(String email) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        outbox.add(new Mail(email, code));
        System.out.println("[panel] mail to " + email + ": your code is " + code);
        return code;
    }

    /** The last code mailed to the address, or null. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equals(email)) return outbox.get(i).code;
        return null;
    }

    public static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
