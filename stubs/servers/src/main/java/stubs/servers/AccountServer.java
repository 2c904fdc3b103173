/*
 * Answers the account SDK's HTTP paths from in-memory maps. Password sign-in and SMS-code login
 * issue a TGT. A TGT buys an ST unless its realm was marked for web login. An ST unlocks user info
 * and real-name certification. Test hooks read the codes and captcha texts that were sent, inject
 * one-key SMS arrivals and clear sessions. Unknown paths return null.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account sign-in service that 002_com's account SDK (com.lenovo.lsf.lenovoid)
 * calls: the address lookup (LDS, which names this server for every service), the account
 * server (USS: TGT and ST tickets, user info, SMS and mail codes, captcha image, registration,
 * password reset, one-key registration, logout), the game certification service (real-name
 * check, online-time reports) and the game center's toolbar links. Accounts, codes and tickets live in memory; it answers in the
 * XML or JSON each SDK parser reads.
 */
public final class AccountServer extends StubHttp {
    private static final String CERT = "game-ms-user-identify-core/api/gameCertification/";

    private final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>(); // name -> {id, md5md5 password}
    private final Map<String, String> tgts = new ConcurrentHashMap<String, String>(); // tgt -> name
    private final Map<String, String> sts = new ConcurrentHashMap<String, String>(); // st -> name
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>(); // account -> sms/mail code
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>(); // serial key -> text
    private final Map<String, String> oneKey = new ConcurrentHashMap<String, String>(); // k -> phone once the SMS came
    private final Map<String, String> certified = new ConcurrentHashMap<String, String>(); // user id -> id number
    private final Map<String, String> webRealms = new ConcurrentHashMap<String, String>(); // realms that ask for the web page
    private final Random random = new Random();
    private int nextId = 10001;

    public AccountServer() throws IOException {
        super();
    }

    /** Creates an account with its password. */
    public void addUser(String name, String password) {
        users.put(name, new String[] {String.valueOf(nextId++), md5(md5(password))});
    }

    /** The last SMS or mail code sent to the account (what the user reads on the phone). */
    public String codeFor(String account) {
        return codes.get(account);
    }

    /** The text of the captcha image fetched with serial key t. */
    public String captchaFor(String serialKey) {
        return captchas.get(serialKey);
    }

    /** The gateway got the one-key SMS for request k from phone. */
    public void oneKeySmsReceived(String k, String phone) {
        oneKey.put(k, phone);
    }

    /** Tickets for realm need the user's consent on the web login page first. */
    public void requireWebLogin(String realm) {
        webRealms.put(realm, "");
    }

    /** What the web login page hands back once the user agreed: the ST reply for the user. */
    public String webLoginConsent(String name) {
        return stReply(name, "TGT-web");
    }

    /** Ends every session (the next ticket request gets USS-0120). */
    public void expireTickets() {
        tgts.clear();
        sts.clear();
    }

    public boolean isCertified(String userId) {
        return certified.containsKey(userId);
    }

    @Override
    Reply answer(String method, String path, Map<String, String> p, String body, HttpExchange ex) throws IOException {
        if (path.equals("addr/1.0/query")) {
            return xml(200, "<ServerAddress><Address>" + baseUrl() + "</Address><TTL>86400</TTL></ServerAddress>");
        }
        if (path.startsWith("authen/1.2/tgt/user/get")) {
            String name = account(p);
            String[] user = users.get(name);
            String password = p.containsKey("onekpass") ? p.get("onekpass") : p.get("password");
            if (user == null) {
                return error(401, "USS-0103");
            }
            if (!user[1].equalsIgnoreCase(password)) {
                return error(401, "USS-0101");
            }
            return tgt(name);
        }
        if (path.equals("authen/1.2/st/get") || path.equals("authen/1.2/st/getbycredential")) {
            String name = tgts.get(String.valueOf(p.get("lpsutgt")));
            if (name == null) {
                return error(401, "USS-0120");
            }
            if (webRealms.containsKey(String.valueOf(p.get("realm")))) {
                return xml(403, "<Error><Code>USS-0701</Code><url>" + baseUrl() + "weblogin</url></Error>");
            }
            return xml(200, stReply(name, p.get("lpsutgt")));
        }
        if (path.equals("verifyst/1.2/getuserinfo")) {
            String name = sts.get(String.valueOf(p.get("lpsust")));
            if (name == null) {
                return json(401, "{\"Error\":{\"Code\":\"USS-0126\"}}");
            }
            return json(200, "{\"IdentityInfo\":{\"AccountID\":\"" + users.get(name)[0] + "\",\"Username\":\"" + name
                    + "\",\"verified\":\"1\"}}");
        }
        if (path.equals("authen/1.2/clientlogout")) {
            tgts.remove(String.valueOf(p.get("lpsutgt")));
            return xml(200, "");
        }
        if (path.equals("capt/1.2/getimage")) {
            String text = String.valueOf(1000 + random.nextInt(9000));
            captchas.put(String.valueOf(p.get("t")), text);
            return new Reply(200, "image/png", png());
        }
        if (path.equals("accounts/1.4/sendSmsCode")) {
            String expected = captchas.remove(String.valueOf(p.get("serialKey")));
            if (p.containsKey("serialKey") && (expected == null || !expected.equals(p.get("code")))) {
                return error(400, "USS-0140");
            }
            codes.put(account(p), String.valueOf(100000 + random.nextInt(900000)));
            return xml(200, "");
        }
        if (path.equals("accounts/1.4/regLogin")) {
            String name = account(p);
            if (!String.valueOf(p.get("code")).equals(codes.get(name))) {
                return error(400, "USS-0140");
            }
            if (!users.containsKey(name)) {
                users.put(name, new String[] {String.valueOf(nextId++), ""});
            }
            return tgt(name);
        }
        if (path.equals("accounts/1.4/getUid")) {
            return users.containsKey(account(p)) ? json(200, "{}") : json(404, "{\"Error\":{\"Code\":\"USS-0103\"}}");
        }
        if (path.equals("accounts/1.5/sendSmsCode")) {
            String name = p.containsKey("phone") ? p.get("phone") : p.get("username");
            if (name == null || !users.containsKey(name)) {
                return json(200, "{\"code\":\"0103\"}");
            }
            codes.put(name, String.valueOf(100000 + random.nextInt(900000)));
            return json(200, "{\"code\":\"10000\"}");
        }
        if (path.equals("accounts/1.5/mpwd")) {
            String name = p.get("username");
            String code = name == null ? null : codes.get(name);
            if (code == null || !code.equals(p.get("verifycode"))) {
                return json(200, "{\"code\":\"0140\"}");
            }
            codes.remove(name);
            users.get(name)[1] = md5(md5(p.get("newpassword")));
            return json(200, "{\"code\":\"10000\"}");
        }
        if (path.equals("accounts/1.4/user/new/sms")) {
            String k = token();
            return xml(200, "<Register><k>" + k + "</k><ttl>120</ttl><from>10690000</from><to>10690000</to><body>REG "
                    + k + "</body></Register>");
        }
        if (path.equals("accounts/1.4/user/q/sms")) {
            String phone = oneKey.remove(String.valueOf(p.get("k")));
            if (phone == null) {
                return xml(200, "<Result><username></username><noword></noword><status>-1</status><flag>0</flag></Result>");
            }
            String password = token().substring(0, 8);
            addUser(phone, password);
            return xml(200, "<Result><username>" + phone + "</username><noword>" + password
                    + "</noword><status>0</status><flag>0</flag></Result>");
        }
        if (path.equals("game_sdk!getAppLink.action")) {
            // the game center's entries for the floating toolbar
            return json(200, "{\"form\":{\"url\":\"" + baseUrl() + "forum\",\"new\":false},\"gamekey\":{\"url\":\""
                    + baseUrl() + "gift\",\"new\":true},\"mine\":{\"url\":\"" + baseUrl() + "mine\"}}");
        }
        if (path.equals(CERT + "certification")) {
            String name = sts.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            if (name == null) {
                return json(200, "{\"code\":401,\"message\":\"invalid token\"}");
            }
            String userId = users.get(name)[0];
            if ("POST".equals(method)) {
                Map<String, Object> form = new com.google.gson.Gson().fromJson(body, Map.class);
                if (form == null || form.get("idNumber") == null) {
                    return json(200, "{\"code\":400,\"message\":\"no id number\"}");
                }
                certified.put(userId, String.valueOf(form.get("idNumber")));
            }
            int status = certified.containsKey(userId) ? 1 : 0;
            return json(200, "{\"code\":10000,\"message\":\"ok\",\"data\":{\"certificationStatus\":" + status
                    + ",\"verifyConfigStatus\":{\"loginForceStatus\":2,\"payForceStatus\":2},\"pi\":\"pi-" + userId
                    + "\",\"args\":18}}");
        }
        if (path.equals(CERT + "loginout")) {
            return json(200, "{\"code\":10000,\"data\":{\"duration\":60,\"enable\":true,\"sessionId\":1,\"pi\":\"pi\"}}");
        }
        if (path.equals(CERT + "feedback")) {
            return json(200, "{\"code\":10000}");
        }
        return null;
    }

    private String stReply(String name, String tgt) {
        String st = "ST-" + token();
        sts.put(st, name);
        return "<Tickets><TicketInfo><Name>lpsust</Name><Value>" + st + "</Value><TTL>3600</TTL></TicketInfo>"
                + "<TicketInfo><Name>lpstgt</Name><Value>" + tgt + "</Value><TTL>86400</TTL></TicketInfo></Tickets>";
    }

    private Reply tgt(String name) {
        String tgt = "TGT-" + token();
        tgts.put(tgt, name);
        return xml(200, "<LoginResponse><TicketInfo><Value>" + tgt + "</Value><TTL>86400</TTL><Userid>"
                + users.get(name)[0] + "</Userid><Username>" + name + "</Username></TicketInfo></LoginResponse>");
    }

    private static Reply error(int status, String code) {
        return xml(status, "<Error><Code>" + code + "</Code></Error>");
    }

    /** The account of a request: its msisdn or email parameter. */
    private static String account(Map<String, String> p) {
        return p.containsKey("msisdn") ? p.get("msisdn") : p.get("email");
    }

    private String token() {
        return new BigInteger(64, random).toString(16);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
