// Stand-in for the game platform's HTTP API server (sign-in, billing, rewards, invites, cash-out, analytics upload).
// A game's server is not rebuilt here: this plain stand-in, on the JDK's HttpsServer at 127.0.0.1:443, answers the
// requests the SDK makes, computed from their input and from what it keeps in memory.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public final class PlatformServer {
    private static final String KSdk = "id.co.raltatec.android.sdk.";
    private static final String KWeb = "https://northwind-id.example";
    private static final List<String> KUnsigned = Arrays.asList("app_id", "timestamp", "sign");
    private static final List<String> KNeedToken = Arrays.asList("/member", "/member/credentials/update", "/member/bindFacebook",
            "/member/invite/init", "/member/invite/execute", "/member/profile", "/member/topupHistory", "/game/server/list",
            "/game/server/login", "/game/reward", "/game/checkReward", "/game/checkReward/success", "/billing/product/channels",
            "/billing/rates", "/billing/topup/init", "/billing/topup/express", "/cashout/operators", "/cashout/execute");
    // id, server_id, number, name, under maintenance
    private static final Object[][] KServers = {{1L, 101L, 1, "Server 1", false}, {2L, 102L, 2, "Server 2", false},
            {3L, 103L, 3, "Server 3", true}};
    // id, sku, item, value (price in IDR), in-game value
    private static final Object[][] KRates = {{1, "gold_60", "60 Gold", 15000, 60}, {2, "gold_300", "300 Gold", 69000, 300},
            {3, "gold_980", "980 Gold", 199000, 980}};
    private static final int KGooglePlayMaxPrice = 150000;
    // dialing code, operator code, name, number prefixes (after the leading 0)
    private static final String[][] KOperators = {{"+62", "TSEL", "Telkomsel", "811 812 813 821 822 852 853"},
            {"+62", "ISAT", "Indosat", "814 815 816 855 856 857 858"}, {"+62", "XL", "XL", "817 818 819 859 877 878"},
            {"+86", "CMCC", "China Mobile", "134 135 136 137 138 139 150 151 152 158 159"},
            {"+86", "CUCC", "China Unicom", "130 131 132 155 156 185 186"}};
    private static final int[] KNominals = {10000, 25000, 50000};
    private static final String[] KQuestions = {"What was the name of your first pet?", "In which city were you born?"};
    private static final List<String> KRewardTypes = Arrays.asList("daily", "invite");

    private static PlatformServer sInstance;

    private final Map<String, String> mMeta = new HashMap<>();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<Member> mMembers = new ArrayList<>();
    private final Map<String, Member> mSocial = new HashMap<>();
    private final Set<String> mRevoked = new HashSet<>();
    private final Map<String, Txn> mTxns = new LinkedHashMap<>();
    private final Map<String, String> mIssuedRewards = new HashMap<>();
    private String mPackage;
    private int mLatestVersion, mRequiredVersion;
    private long mSeq;

    private static final class Member {
        long id, registered, lastServer = -1;
        String username, password, email, token, picture = "";
        int wallet, spent, invites;
        Member invitedBy;
        final Set<Long> servers = new HashSet<>();
        final Set<String> claims = new HashSet<>();
    }

    private static final class Txn {
        String id, order, channel;
        Member member;
        Object[] rate;
        boolean done;
    }

    private static final class Page {
        final int status;
        final String html;

        Page(int aStatus, String aTitle, String aBody) {
            status = aStatus;
            html = "<html><head><title>" + aTitle + "</title></head><body><h1>" + aTitle + "</h1>" + aBody + "</body></html>";
        }
    }

    /** Starts the server once per JVM (keystore -Dplatform.keystore, default target/server.jks; manifest -Dplatform.manifest). */
    public static synchronized PlatformServer start() {
        if (sInstance == null) {
            try {
                PlatformServer s = new PlatformServer();
                s.readManifest(new File(System.getProperty("platform.manifest", "src/main/AndroidManifest.xml")));
                char[] pass = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(System.getProperty("platform.keystore", "target/server.jks"))) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                http.setHttpsConfigurator(new HttpsConfigurator(ssl));
                http.createContext("/", s::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }));
                Thread starter = new Thread(http::start); // a daemon starter makes the server's threads daemons too
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sInstance = s;
            } catch (Exception e) {
                throw new IllegalStateException("platform server stand-in could not start", e);
            }
        }
        return sInstance;
    }

    /** Requests answered so far, one line each: "METHOD path name=value ... -> answer". */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    /** Forgets every account, transaction, reward and logged request; the published client version is the app's again. */
    public synchronized void reset() {
        mLog.clear();
        mMembers.clear();
        mSocial.clear();
        mRevoked.clear();
        mTxns.clear();
        mIssuedRewards.clear();
        publishVersion(Integer.parseInt(mMeta.get("versionCode")), 0);
    }

    /** The client version the update check offers, and the lowest one it still accepts. */
    public synchronized void publishVersion(int aLatest, int aRequired) {
        mLatestVersion = aLatest;
        mRequiredVersion = aRequired;
    }

    private void readManifest(File aFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aFile).getDocumentElement();
        mPackage = root.getAttribute("package");
        mMeta.put("versionCode", root.getAttribute("android:versionCode"));
        NodeList list = root.getElementsByTagName("meta-data");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            mMeta.put(e.getAttribute("android:name"), e.getAttribute("android:value"));
        }
        reset();
    }

    private void handle(HttpExchange x) {
        try {
            String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
            String raw = "GET".equals(method) ? x.getRequestURI().getRawQuery()
                    : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean upload = path.equals("/v1/log/games");
            LinkedHashMap<String, String> p = upload ? new LinkedHashMap<>() : form(raw);
            Object a;
            synchronized (this) {
                a = upload ? logUpload(raw, x.getRequestHeaders().getFirst("Authorization"), p)
                        : answer(method, path.startsWith("/v1/") ? path.substring(3) : path, p);
            }
            byte[] body = a instanceof byte[] ? (byte[]) a : a instanceof Page ? ((Page) a).html.getBytes(StandardCharsets.UTF_8)
                    : json(a).getBytes(StandardCharsets.UTF_8);
            int status = a instanceof Page ? ((Page) a).status : 200;
            StringBuilder line = new StringBuilder(method).append(' ').append(path);
            p.forEach((k, v) -> line.append(KUnsigned.contains(k) || k.equals("advert_id") ? "" : " " + k + "=" + v));
            mLog.add(line.append(" -> ").append(a instanceof byte[] ? "image" : a instanceof Page ? "html " + status
                    : "error " + ((Map<?, ?>) a).get("error")).toString());
            x.getResponseHeaders().set("Content-Type", a instanceof byte[] ? "image/png" : a instanceof Page
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            x.sendResponseHeaders(status, body.length);
            x.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private Object answer(String aMethod, String aPath, LinkedHashMap<String, String> p) throws Exception {
        if (aPath.endsWith(".png") || aPath.endsWith("/picture")) return png(aPath);
        Member m = find(o -> o.token.equals(p.get("token")));
        if (aPath.startsWith("/billing/product/other")) return webPayment(aPath, m, p);
        boolean page = aMethod.equals("GET") && !aPath.equals("/member/bindFacebook");
        if (!signed(p)) return page ? new Page(403, "Invalid signature", "") : env(-2, "", -102);
        String product = p.containsKey("product_id") ? p.get("product_id") : p.get("ref_product");
        if (product != null && !product.equals(mMeta.get(KSdk + "PRODUCT_ID"))) {
            return page ? new Page(404, "Unknown product", "") : env(-1, "Unknown product", 0);
        }
        if (m == null && KNeedToken.contains(aPath)) {
            // a token replaced by a password change reads as "password changed" (additional code -101)
            return page ? new Page(200, "Please log in", "") : mRevoked.contains(p.get("token")) ? env(-2, "", -101)
                    : env(-21, "Your session is not valid, please log in again", 0);
        }
        switch (aPath) {
            case "/member":
                return member(m, false);
            case "/member/auth": {
                Member f = find(o -> o.username.equalsIgnoreCase(p.get("username")));
                return f == null || f.password == null || !f.password.equals(p.get("password")) ? env(-21, "", 0) : member(f, false);
            }
            case "/member/facebook":
                return social("facebook", "FB", p.get("access_token"));
            case "/member/googleplus":
                return social("google", "GP", p.get("access_token"));
            case "/member/line":
                return social("line", "LN", p.get("access_token"));
            case "/member/register": {
                Object bad = validate(p.get("username"), p.get("password"), p.get("email"), null);
                if (bad != null) return bad;
                Member n = newMember(p.get("username"), p.get("email"));
                n.password = p.get("password");
                return member(n, true);
            }
            case "/member/credentials/update": {
                String pwd = "false".equals(p.get("change_password")) ? null : p.get("password");
                Object bad = validate(p.get("username"), pwd, p.get("email"), m);
                if (bad != null) return bad;
                m.username = p.get("username");
                m.email = p.get("email");
                if (pwd != null && !pwd.equals(m.password)) {
                    m.password = pwd;
                    mRevoked.add(m.token);
                    m.token = UUID.randomUUID().toString().replace("-", "");
                }
                return member(m, false);
            }
            case "/member/bindFacebook": {
                String key = "facebook:" + p.get("access_token");
                if (p.getOrDefault("access_token", "").isEmpty()) return env(-21, "The Facebook token is not valid", 0);
                if (mSocial.containsKey(key) && mSocial.get(key) != m) {
                    return env(-11, "This Facebook account is linked to another account", 0);
                }
                mSocial.put(key, m);
                if (m.email.equalsIgnoreCase(m.username + "@" + m.username + ".com")) {
                    m.email = m.username.toLowerCase() + "@facebook.example"; // no longer a guest
                }
                m.picture = KWeb + "/" + m.id + "/picture?type=large";
                return member(m, false);
            }
            case "/member/forgotpassword": {
                Member f = find(o -> o.email.equalsIgnoreCase(p.get("email")));
                String question = p.get("question_id"), answer = p.getOrDefault("question_answer", "").trim();
                if (f == null) return env(-1, "This email is not registered", 0);
                if (question == null || answer.isEmpty()) return env(-21, "Answer your secret question", 0);
                if (!question.matches("[1-" + KQuestions.length + "]")) return env(-1, "Unknown secret question", 0);
                return env(0, "A reset link was sent to " + f.email, 0, "url", KWeb + "/reset?u=" + f.id);
            }
            case "/member/getSecretQuestion": {
                List<Object> q = new ArrayList<>();
                for (int i = 0; i < KQuestions.length; i++) q.add(obj("id", String.valueOf(i + 1), "question", KQuestions[i]));
                return env(0, "", 0, "questions", q);
            }
            case "/member/invite/init":
                return env(0, "", 0, "app_link_url", KWeb + "/invite/INV" + m.id, "preview_image_url", KWeb + "/images/invite.png",
                        "promotion_message", "Play " + mMeta.getOrDefault(KSdk + "GAME_NAME", "") + " with me", "inviter_id", "INV" + m.id);
            case "/member/invite/execute": {
                // a negative additional code tells the client the answer is final
                String code = p.getOrDefault("inviter_id", "");
                Member inviter = code.matches("INV[0-9]{1,9}") ? find(o -> o.id == Long.parseLong(code.substring(3))) : null;
                if (inviter == null) return env(-1, "Promotion code not found", -1);
                if (inviter == m) return env(-21, "You cannot use your own promotion code", -1);
                if (m.invitedBy != null) return env(-11, "An invite was already registered", -1);
                m.invitedBy = inviter;
                inviter.invites++;
                return env(0, "", 0);
            }
            case "/member/profile":
                return new Page(200, "Profile", "<p>Username: " + esc(m.username) + "</p><p>Email: " + esc(m.email)
                        + "</p><p>Balance: " + m.wallet + "</p><p>VIP: " + vip(m) + "</p>");
            case "/member/support": {
                String sms = json(obj("phone", "+622155501234", "message", "Help for " + (m == null ? "a player" : m.username),
                        "toast_message", "Opening SMS"));
                return new Page(200, "Support", "<p><a href=\"mailto:cs@northwind.example\">cs@northwind.example</a></p>"
                        + "<p><a href=\"mg_message:" + URLEncoder.encode(sms, "UTF-8") + "\">SMS</a></p>");
            }
            case "/member/topupHistory": {
                StringBuilder rows = new StringBuilder("<table>");
                for (Txn t : mTxns.values()) {
                    if (t.member == m && t.done) {
                        rows.append("<tr><td>").append(t.id).append("</td><td>").append(t.rate[2]).append("</td><td>")
                                .append(t.rate[3]).append(" IDR</td><td>").append(t.channel).append("</td></tr>");
                    }
                }
                return new Page(200, "Top-up history", rows.append("</table>").toString());
            }
            case "/game/eula":
                return new Page(200, "End User License Agreement", "<p>Terms of use of product " + esc(product) + ".</p>");
            case "/game/server/list": {
                Object last = null, recommended = null;
                List<Object> others = new ArrayList<>();
                for (int i = KServers.length - 1; i >= 0; i--) {
                    Map<String, Object> s = server(KServers[i]);
                    if (recommended == null && !(Boolean) KServers[i][4]) {
                        recommended = s; // the newest open server
                    } else {
                        others.add(0, s);
                    }
                    last = KServers[i][1].equals(m.lastServer) ? s : last;
                }
                return env(0, "", 0, "last_used", last, "recommended", recommended, "others", others);
            }
            case "/game/server/login": {
                long sid = Long.parseLong(p.get("server_id"));
                for (Object[] s : KServers) {
                    if (s[1].equals(sid) && (Boolean) s[4]) return env(-22, s[3] + " is under maintenance", 0);
                }
                m.lastServer = sid;
                m.servers.add(sid);
                return env(0, "", 0);
            }
            case "/game/client/update": {
                int version = Integer.parseInt(p.get("version"));
                return env(0, "", 0, "update_available", version < mLatestVersion, "update_required", version < mRequiredVersion);
            }
            case "/game/install":
                return p.get("os_version_code").matches("[0-9]+") ? env(0, "", 0) : env(-2, "Bad install data", 0);
            case "/game/init":
                return env(0, "", 0, "game_name", mMeta.getOrDefault(KSdk + "GAME_NAME", ""), "platform_name", "Northwind",
                        "key", "raltatec", "api", "https://api.northwind-id.example/v1", "account_prefix", "MG",
                        "reward_types", String.join(",", KRewardTypes));
            case "/game/reward":
            case "/game/checkReward":
            case "/game/checkReward/success":
                return reward(aPath, m, p);
            case "/billing/product/channels": {
                List<Object> channels = new ArrayList<>();
                channels.add(obj("label", "Google Play", "type", "default", "url", "", "icon_url", KWeb + "/images/googleplay.png",
                        "priority", 10));
                // the web channel opens from character level 10
                if (p.getOrDefault("criteria", "").matches("[0-9]{1,9}") && Integer.parseInt(p.get("criteria")) >= 10) {
                    channels.add(obj("label", "Bank transfer", "type", "web", "url", KWeb + "/v1/billing/product/other?token="
                            + m.token, "icon_url", KWeb + "/images/bank.png", "priority", 5));
                }
                return env(0, "", 0, "channels", channels);
            }
            case "/billing/rates": {
                List<Object> rates = new ArrayList<>();
                for (Object[] r : KRates) {
                    if (p.get("sku") == null || r[1].equals(p.get("sku"))) {
                        rates.add(obj("id", r[0], "sku", r[1], "item", r[2], "value", r[3], "in_game_value", r[4], "price", r[3],
                                "currency", "IDR"));
                    }
                }
                return env(0, "", 0, "rates", rates);
            }
            case "/billing/topup/init": {
                Object[] rate = rate(p.get("rate_id"));
                // Google Play (channel 15) sells rates up to KGooglePlayMaxPrice
                if (!"15".equals(p.get("channel_id")) || rate != null && (int) rate[3] > KGooglePlayMaxPrice) {
                    return env(-405, "Payment method not supported", 0);
                }
                if (rate == null || (p.get("sku") != null && !rate[1].equals(p.get("sku")))) return env(-1, "Rate not found", 0);
                return env(0, "", 0, "txn_id", newTxn(m, rate, "Google Play").id);
            }
            case "/billing/topup/express": {
                Txn t = mTxns.get(p.get("txn_id"));
                String[] ref = p.getOrDefault("reference", "").split("\\|", -1); // sku|orderId|payload|purchaseToken|package
                Map<String, Object> a = env(0, "", 0);
                if (t == null || t.member != m) {
                    a = env(-1, "Transaction not found", 0);
                } else if (ref.length != 5 || !ref[0].equals(t.rate[1]) || !ref[4].equals(mPackage)) {
                    a = env(-20, "The purchase does not match the transaction", 0);
                } else if (!t.done && mTxns.values().stream().anyMatch(o -> ref[1].equals(o.order))) {
                    a = env(-11, "The purchase was already used", 0);
                } else if (!t.done) {
                    t.order = ref[1];
                    credit(t);
                }
                a.put("errorCode", a.get("additional_error_code"));
                a.put("transaction", t == null ? null : obj("txn_id", t.id, "amount", t.rate[3], "in_game_value", t.rate[4]));
                return a;
            }
            case "/cashout/operators": {
                String[] op = operator(p.get("dialing_code"), p.get("phone"));
                if (op == null) return env(-1, "No operator serves this number", 0);
                List<Object> nominals = new ArrayList<>();
                for (int n : KNominals) {
                    nominals.add(obj("sku", op[1] + "_" + n, "nominal", String.format("%,d", n).replace(',', '.'), "price", n));
                }
                return env(0, "", 0, "operators", Collections.singletonList(obj("operator_code", op[1], "operator_name", op[2],
                        "nominals", nominals)));
            }
            case "/cashout/execute": {
                String[] op = operator(p.get("dialing_code"), p.get("phone"));
                String sku = p.getOrDefault("sku", "");
                if (!m.servers.contains(Long.parseLong(p.get("server_id")))) {
                    return env(-1, "You have no character on server " + p.get("server_id"), 0);
                }
                if (op == null || Arrays.stream(KNominals).noneMatch(n -> sku.equals(op[1] + "_" + n))) {
                    return env(-1, "Unknown cash-out product", 0);
                }
                return env(0, "Cash-out " + sku + " sent to " + p.get("phone"), 0);
            }
            default:
                return page ? new Page(404, "Not found", "") : env(-1, "Unknown request", 0);
        }
    }

    /** Rewards "daily" (once a day per character) and "invite" (one for each friend who used the member's code). */
    private Object reward(String aPath, Member m, Map<String, String> p) {
        String type = p.getOrDefault("type", "").toLowerCase();
        String claim = type + "|" + p.getOrDefault("char_id", "") + "|" + System.currentTimeMillis() / 86400000L;
        boolean available = type.equals("daily") ? !m.claims.contains(claim) : m.invites > 0;
        String gift = type.equals("daily") ? "100 Gold" : "50 Gold";
        if (!KRewardTypes.contains(type)) return env(-1, "Unknown reward type", 0);
        if (aPath.endsWith("/checkReward")) {
            if (!available) return env(0, "No reward available now", 0);
            String id = String.valueOf(++mSeq);
            mIssuedRewards.put(id, m.id + "|" + type);
            return env(0, "", 0, "reward", obj("reward_code", type.toUpperCase() + id, "reward_id", id, "reward_message", gift));
        }
        if (aPath.endsWith("/success") && !(m.id + "|" + type).equals(mIssuedRewards.remove(p.get("reward_id")))) {
            return env(-1, "Reward not found", 0);
        }
        if (!available) return env(-11, "This reward was already received", 0);
        if (type.equals("daily")) {
            m.claims.add(claim);
        } else {
            m.invites--;
        }
        return env(0, "", 0, "reward_message", "You received " + gift + " (" + type + " reward)");
    }

    /** The web payment channel's page: one link a rate; paying credits it and leads on to the "thankyou" page. */
    private Page webPayment(String aPath, Member m, Map<String, String> p) {
        Object[] rate = rate(p.get("rate_id"));
        if (m == null) return new Page(200, "Please log in", "");
        String base = KWeb + "/v1/billing/product/other/";
        if (aPath.endsWith("/pay") && rate != null) {
            credit(newTxn(m, rate, "Bank transfer"));
            return new Page(200, "Paid", "<p>" + rate[2] + " was added to your account.</p><p><a href=\"" + base
                    + "thankyou?rate_id=" + rate[0] + "\">Done</a></p>");
        }
        if (aPath.endsWith("/thankyou")) return new Page(200, "Thank you", "");
        StringBuilder links = new StringBuilder();
        for (Object[] r : KRates) {
            links.append("<p><a href=\"").append(base).append("pay?token=").append(m.token)
                    .append("&rate_id=").append(r[0]).append("\">").append(r[2]).append(" - ").append(r[3]).append(" IDR</a></p>");
        }
        return new Page(200, "Top-up", links.toString());
    }

    private Map<String, Object> logUpload(String aBody, String aAuthorization, Map<String, String> p) {
        int events = countJsonArray(aBody);
        p.put("events", String.valueOf(events));
        if (aAuthorization == null || aAuthorization.isEmpty()) return env(-21, "Missing authorization", 0);
        return events < 0 ? env(-20, "Malformed log", 0) : env(0, "", 0, "count", events);
    }

    private Object social(String aSource, String aPrefix, String aAccessToken) throws Exception {
        if (aAccessToken == null || aAccessToken.isEmpty()) return env(-21, "The " + aSource + " token is not valid", 0);
        String key = aSource + ":" + aAccessToken;
        if (mSocial.containsKey(key)) return member(mSocial.get(key), false);
        String name = (aPrefix + md5(key).substring(0, 8)).toUpperCase();
        // a LINE account starts as a guest (email "<name>@<name>.com") until its credentials are set
        Member m = newMember(name, aSource.equals("line") ? name + "@" + name + ".com" : name.toLowerCase() + "@" + aSource + ".example");
        m.picture = KWeb + "/" + m.id + "/picture?type=large";
        mSocial.put(key, m);
        return member(m, true);
    }

    /** Registration answers: -50 too short, -40 too long, -51 not allowed, -11 username taken, -52 email used. */
    private Map<String, Object> validate(String aName, String aPassword, String aEmail, Member aSelf) {
        Member byName = find(o -> o.username.equalsIgnoreCase(aName)), byEmail = find(o -> o.email.equalsIgnoreCase(aEmail));
        if (aName == null || aEmail == null || aEmail.indexOf('@') < 1) return env(-2, "Username and email are required", 0);
        if (aName.length() < 4 || (aPassword != null && aPassword.length() < 6)) return env(-50, "", 0);
        if (aName.length() > 20 || (aPassword != null && aPassword.length() > 20)) return env(-40, "", 0);
        if (!aName.matches("[A-Za-z0-9_]+")) return env(-51, "", 0);
        if (byName != null && byName != aSelf) return env(-11, "", 0);
        if (byEmail != null && byEmail != aSelf) return env(-52, "", 0);
        return null;
    }

    private Member newMember(String aName, String aEmail) {
        Member m = new Member();
        m.id = 1001 + mMembers.size();
        m.username = aName;
        m.email = aEmail;
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.registered = System.currentTimeMillis() / 1000;
        mMembers.add(m);
        return m;
    }

    private Member find(Predicate<Member> aTest) {
        return mMembers.stream().filter(aTest).findFirst().orElse(null);
    }

    private static int vip(Member m) {
        return m.spent >= 100000 ? 1 : 0;
    }

    private Map<String, Object> member(Member m, boolean aCreated) {
        return env(0, "", 0, "member", obj("id", m.id, "username", m.username, "fullname", m.username, "token", m.token,
                "vip", vip(m), "register_time", m.registered, "is_register", aCreated, "email", m.email, "wallet", m.wallet,
                "picture_url", m.picture));
    }

    private static Object[] rate(String aId) {
        return Arrays.stream(KRates).filter(r -> String.valueOf(r[0]).equals(aId)).findFirst().orElse(null);
    }

    private Txn newTxn(Member m, Object[] aRate, String aChannel) {
        Txn t = new Txn();
        t.id = "TXN" + (++mSeq);
        t.member = m;
        t.rate = aRate;
        t.channel = aChannel;
        mTxns.put(t.id, t);
        return t;
    }

    private static void credit(Txn t) {
        t.done = true;
        t.member.wallet += (Integer) t.rate[4];
        t.member.spent += (Integer) t.rate[3];
    }

    private Map<String, Object> server(Object[] s) {
        return obj("id", s[0], "server_id", s[1], "number", s[2], "name", s[3], "under_maintenance", s[4],
                "address", "127.0.0.1:" + (7000 + (Integer) s[2]), "version_code", mLatestVersion);
    }

    private static String[] operator(String aDialingCode, String aPhone) {
        String phone = aPhone == null ? "" : aPhone.replaceFirst("^0", "");
        return Arrays.stream(KOperators).filter(op -> op[0].equals(aDialingCode) && phone.length() >= 3
                && Arrays.asList(op[3].split(" ")).contains(phone.substring(0, 3))).findFirst().orElse(null);
    }

    /** The client's signing: md5(the other params' values in order + timestamp + APP_SECRET), and the manifest's APP_ID. */
    private boolean signed(Map<String, String> p) throws Exception {
        StringBuilder plain = new StringBuilder();
        p.forEach((k, v) -> plain.append(KUnsigned.contains(k) ? "" : v));
        plain.append(p.get("timestamp")).append(mMeta.get(KSdk + "APP_SECRET"));
        return String.valueOf(mMeta.get(KSdk + "APP_ID")).equals(p.get("app_id")) && md5(plain.toString()).equalsIgnoreCase(p.get("sign"));
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static LinkedHashMap<String, String> form(String aRaw) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        for (String kv : aRaw == null ? new String[0] : aRaw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static Map<String, Object> env(int aError, String aMessage, int aAdditional, Object... aMore) {
        Map<String, Object> m = obj("error", aError, "message", aMessage, "additional_error_code", aAdditional);
        m.putAll(obj(aMore));
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder s = new StringBuilder();
        if (o instanceof Map) {
            ((Map<?, ?>) o).forEach((k, v) -> s.append(s.length() > 0 ? "," : "").append(json(k)).append(':').append(json(v)));
            return "{" + s + "}";
        } else if (o instanceof List) {
            ((List<?>) o).forEach(v -> s.append(s.length() > 0 ? "," : "").append(json(v)));
            return "[" + s + "]";
        } else if (o instanceof String) {
            for (char c : ((String) o).toCharArray()) {
                s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return "\"" + s + "\"";
        }
        return String.valueOf(o);
    }

    /** Top-level elements of a JSON array, or -1 when the text is not one. */
    private static int countJsonArray(String s) {
        s = s.trim();
        int depth = 0, commas = 0;
        boolean inString = false, any = false;
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            any |= !Character.isWhitespace(c);
            if (inString) {
                i += c == '\\' ? 1 : 0;
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth < 0) {
                return -1;
            } else if (c == ',' && depth == 0) {
                commas++;
            }
        }
        return s.length() < 2 || !s.startsWith("[") || !s.endsWith("]") || depth != 0 || inString ? -1 : any ? commas + 1 : 0;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small solid image whose colour follows the path, for pictures and channel icons. */
    private static byte[] png(String aPath) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, aPath.hashCode() & 0xffffff);
        img.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
