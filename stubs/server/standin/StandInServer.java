package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the platform server and the channel server (and the payment providers' page) that the SDKs talk
 * to; not the real servers. State lives in memory: accounts, tokens, real names, balances, vouchers, coupons,
 * orders and provider payments. Platform (SY) paths /platform/name answer {"code":200,"info":..,"data":{..}},
 * channel (XT) paths /channel/name answer {"code":1,"msg":..,"data":..}. The providers are billing services:
 * their page here always answers unpaid, and only a test's own call (markPaid) books a payment.
 * Run: java stubs/server/standin/StandInServer.java [port]   (from the repository root; default port 8765)
 */
public class StandInServer {

    private static final Path SETTINGS = Path.of("stubs/server/standin/settings.properties");
    private static final List<String> THIRD = List.of("alipay", "wxpay");
    private static final List<String> EXTEND = List.of("balancepay", "couponpay", "discountpay", "moneypay");
    private static final int UNPAID = 0, PAID = 1, WAITING = 2;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public final Properties settings = new Properties();

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> subTokens = new HashMap<>();
    /** Tokens ended by logout: the SDK sends its offline report with them afterwards. */
    private final Map<String, Account> loggedOut = new HashMap<>();
    private final Map<String, PlatformUser> platformUsers = new HashMap<>();
    private final Map<String, PlatformUser> platformTokens = new HashMap<>();
    private final Map<String, ChannelOrder> orders = new HashMap<>();
    private final Map<String, PlatformOrder> platformOrders = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private int seq;
    private String lastPayId;
    private boolean verbose;

    public StandInServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(SETTINGS, UTF_8)) {
            settings.load(in);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if ("密".length() != 1) System.err.println("warning: compile with -Dfile.encoding=UTF-8, the Chinese texts are garbled");
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.verbose = true;
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/ (platform/, channel/, provider/)");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The provider's paid notice: books the channel order or the top-up of this payment; every page then shows it paid. */
    public synchronized void markPaid(String payId) {
        Payment pay = payments.get(payId);
        if (pay == null) throw new IllegalArgumentException("支付单不存在: " + payId);
        if (pay.closed) throw new IllegalStateException("支付单已关闭: " + payId);
        if (pay.paid) return;
        pay.paid = true;
        switch (pay.kind) {
            case ORDER -> orders.get(pay.ref).status = PAID;
            case TOPUP -> {
                Account a = accounts.get(pay.ref);
                a.balance = a.balance.add(pay.amount);
            }
        }
    }

    /** Balance of a channel account with two decimals, null for an unknown account. */
    public synchronized String balanceOf(String account) {
        Account a = accounts.get(account);
        return a == null ? null : money(a.balance);
    }

    /** Roles setUserPlayInfo gave a channel account, by "serverid/roleid"; null for an unknown account. */
    public synchronized Map<String, Map<String, String>> rolesOf(String account) {
        Account a = accounts.get(account);
        return a == null ? null : new LinkedHashMap<>(a.roles);
    }

    /** Whether a channel account's play time is running: from its online report to its offline one. */
    public synchronized boolean isOnline(String account) {
        return accounts.get(account).onlineSince != 0;
    }

    /** Id of the newest provider payment, null before the first. */
    public synchronized String lastPayId() {
        return lastPayId;
    }

    // ---- state ----

    private enum Kind { ORDER, TOPUP, PLATFORM }

    private static final class Account {
        String name, subUid, token = "", subToken = "", payToken = "", realname = "", idcard = "", pi = "", mobile = "";
        String password, safePassword;
        BigDecimal balance;
        final List<Voucher> vouchers = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
        long playedMillis, onlineSince;   // play time today; onlineSince 0 = offline
        LocalDate playDay = LocalDate.now();
    }

    private static final class Voucher {
        int id;
        String name, expire;
        BigDecimal face, surplus;
    }

    private static final class Coupon {
        int id;
        String name;
        BigDecimal amount, startfee;
        long start, end;   // epoch seconds
        boolean used;
    }

    private static final class PlatformUser {
        String name, password, token = "";
    }

    private static final class ChannelOrder {
        String number, payId = "";
        Account account;
        BigDecimal amount, moneyPaid = BigDecimal.ZERO, voucherPaid = BigDecimal.ZERO;   // booked while waiting
        Voucher voucher;
        Coupon coupon;
        int status = UNPAID;
    }

    private static final class PlatformOrder {
        String id, method;
        BigDecimal amount;
    }

    private static final class Payment {
        String id, ref, paycode;
        Kind kind;
        BigDecimal amount;
        boolean paid, closed;
    }

    private record PayPart(String code, BigDecimal amount, String extendId) {
    }

    private record Reply(int status, String type, String body) {
    }

    /** A refused request: code as the channel names it (0 bad request, 1001 bad token, 301, 302). */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Refusal refuse(String msg) {
        return new Refusal(0, msg);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            Reply r;
            synchronized (this) {
                r = route(path, p);
            }
            if (verbose) {
                Map<String, String> shown = new LinkedHashMap<>(p);
                shown.replaceAll((k, v) -> k.toLowerCase().contains("password") ? "***" : v);
                System.out.println(ex.getRequestMethod() + " " + path + " " + shown + " -> " + r.status + " " + r.body);
            }
            byte[] body = r.body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
            ex.sendResponseHeaders(r.status, body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> p = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return p;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith("/channel/")) return channel(path.substring("/channel/".length()), p);
        if (path.startsWith("/platform/")) return platform(path.substring("/platform/".length()), p);
        if (path.startsWith("/provider/")) return provider(path.substring("/provider/".length()), p);
        if (path.equals("/notice")) {
            return new Reply(200, "text/html", page(esc(s("notice_title")), "<p>" + esc(s("notice_content")) + "</p>"));
        }
        return new Reply(404, "text/plain", "not found");
    }

    private Reply channel(String name, Map<String, String> p) {
        try {
            Object data = switch (name) {
                case "login" -> login(p);
                case "register" -> register(p);
                case "logout" -> logout(p);
                case "newRealname_find" -> realnameFind(p);
                case "getGameNotice" -> obj("href", s("notice_href"), "title", s("notice_title"), "content", s("notice_content"));
                case "setUserPlayInfo" -> setUserPlayInfo(p);
                case "getUserPi" -> verify(p, true);
                case "userVerified" -> verify(p, false);
                case "createSpendOrderNews" -> createOrder(p);
                case "getVouchersList" -> vouchers(p);
                case "getCouponList" -> coupons(p);
                case "getUserInfo" -> userInfo(p);
                case "checkFreePassword" -> {
                    account(p);
                    yield obj("status", on("free_password"));
                }
                case "payOrderNew" -> payOrderNew(p);
                case "getUserIndulgeNew" -> obj("code", indulge(account(p)));
                case "rechargeParking" -> recharge(p);
                case "bindPhone" -> bindPhone(p);
                case "setSafePassword" -> setSafePassword(p);
                case "checkSafePassword" -> checkSafePassword(p);
                case "setLineStatus" -> setLineStatus(p);
                default -> null;
            };
            if (data == null) return new Reply(404, "text/plain", "not found");
            return json(obj("code", 1, "msg", "成功", "data", data));
        } catch (Refusal r) {
            return json(obj("code", r.code, "msg", r.getMessage(), "data", obj()));
        }
    }

    private Reply platform(String name, Map<String, String> p) {
        try {
            Object data = switch (name) {
                case "login" -> platformLogin(p, false);
                case "register" -> platformLogin(p, true);
                case "pay_createOrder" -> platformCreateOrder(p);
                case "payOrder" -> platformPayOrder(p);
                case "roleInfo" -> platformRole(p);
                case "certification" -> certification(p);
                default -> null;
            };
            if (data == null) return new Reply(404, "text/plain", "not found");
            return json(obj("code", 200, "info", "成功", "data", data));
        } catch (Refusal r) {
            int code = r.code == 0 ? 400 : r.code == 1001 ? 401 : r.code;
            return json(obj("code", code, "info", r.getMessage(), "data", obj()));
        }
    }

    private Reply provider(String name, Map<String, String> p) {
        Payment pay = payments.get(p.getOrDefault("id", ""));
        switch (name) {
            case "pay":
                if (pay == null) return new Reply(404, "text/html", page("支付单不存在", "<p>支付单不存在</p>"));
                return new Reply(200, "text/html", page(label(pay.paycode) + "（模拟收银台）", payBody(pay)));
            default:
                return new Reply(404, "text/plain", "not found");
        }
    }

    // ---- channel (XT) ----

    private Account account(Map<String, String> p) {
        Account a = tokens.get(p.getOrDefault("token", ""));
        if (a == null) throw new Refusal(1001, "登录已过期");
        return a;
    }

    private Object login(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("account", ""));
        if (a == null) throw refuse("账号不存在");
        if (!blank(p.get("password"))) {
            if (!a.password.equals(p.get("password"))) throw refuse("密码错误");
            issueTokens(a);
        } else if (blank(p.get("token")) || !p.get("token").equals(a.token)) {
            throw new Refusal(1001, "登录已过期");
        }
        return loginData(a);
    }

    private Object register(Map<String, String> p) {
        String name = p.getOrDefault("account", "").trim();
        if (name.isEmpty() || name.length() > 32 || !name.matches("\\S+")) throw refuse("账号格式错误");
        if (blank(p.get("password"))) throw refuse("请输入密码");
        if (accounts.containsKey(name)) throw refuse("账号已存在");
        Account a = new Account();
        a.name = name;
        a.subUid = String.valueOf(20001 + accounts.size());
        a.password = p.get("password");
        a.balance = new BigDecimal(s("new_account_balance").isEmpty() ? "0" : s("new_account_balance"));
        long now = System.currentTimeMillis() / 1000;
        for (String[] f : entries("new_account_vouchers", 2)) {
            Voucher v = new Voucher();
            v.id = ++seq;
            v.name = f[0];
            v.face = v.surplus = new BigDecimal(f[1]);
            v.expire = LocalDate.now().plusDays(30).toString();
            a.vouchers.add(v);
        }
        for (String[] f : entries("new_account_coupons", 3)) {
            Coupon c = new Coupon();
            c.id = ++seq;
            c.name = f[0];
            c.amount = new BigDecimal(f[1]);
            c.startfee = new BigDecimal(f[2]);
            c.start = now;
            c.end = now + 30 * 86400;
            a.coupons.add(c);
        }
        accounts.put(name, a);
        issueTokens(a);
        return loginData(a);
    }

    private Object loginData(Account a) {
        return obj("token", a.token, "sub", obj("uid", a.subUid, "token", a.subToken, "nickname", a.name + "_小号1"));
    }

    private void issueTokens(Account a) {
        tokens.remove(a.token);
        subTokens.remove(a.subToken);
        a.token = newToken();
        a.subToken = newToken();
        a.payToken = "";
        tokens.put(a.token, a);
        subTokens.put(a.subToken, a);
    }

    private Object logout(Map<String, String> p) {
        Account a = account(p);
        tokens.remove(a.token);
        subTokens.remove(a.subToken);
        loggedOut.put(a.token, a);
        a.token = a.subToken = a.payToken = "";
        return obj();
    }

    private Object realnameFind(Map<String, String> p) {
        Account a = account(p);
        boolean timeOut = a.idcard.isEmpty() && over(a, "visitor_minutes");
        return obj("idcard", a.idcard, "realname", a.realname, "pi", a.pi, "is_report", a.pi.isEmpty() ? 0 : 1,
                "idcard_status", n("realname_required"), "visitor_time_out", timeOut ? 1 : 0,
                "visitors", n("visitors"), "type", n("realname_type"));
    }

    private Object setUserPlayInfo(Map<String, String> p) {
        Account a = account(p);
        if (!a.subUid.equals(p.get("uid"))) throw refuse("小号不存在");
        Map<String, String> role = new LinkedHashMap<>(p);
        role.remove("token");
        a.roles.put(p.getOrDefault("serverid", "") + "/" + p.getOrDefault("roleid", ""), role);
        return obj();
    }

    /** getUserPi (pi reply) and userVerified (name and ID reply): both check and keep the real name. */
    private Object verify(Map<String, String> p, boolean piReply) {
        Account a = account(p);
        String name = p.getOrDefault("realname", "").trim();
        String id = p.getOrDefault("idcard", "").trim().toUpperCase();
        if (!name.matches("[\\p{IsHan}·]{2,20}")) throw refuse("请输入正确的真实姓名");
        if (!id.matches("\\d{17}[\\dX]")) throw refuse("身份证号码错误");
        if (!id.equals(a.idcard) || a.pi.isEmpty()) a.pi = newPi();
        a.realname = name;
        a.idcard = id;
        return piReply ? obj("real_status", on("realname_pending") ? 1 : 0, "pi", a.pi, "data_code", 0) : obj("realname", name, "idcard", id);
    }

    private Object createOrder(Map<String, String> p) {
        Account a = account(p);
        if (!a.subUid.equals(p.get("uid"))) throw refuse("小号不存在");
        BigDecimal amount = positive(p.get("orderamount"));
        if (blank(p.get("cpnumber"))) throw refuse("缺少订单号");
        if (on("realname_required") && on("pay_requires_realname") && (a.idcard.isEmpty() || on("realname_pending"))) {
            throw new Refusal(301, "请先完成实名认证");
        }
        int indulge = indulge(a);
        if (indulge == 2) throw new Refusal(302, "今日游戏时长已用完，暂时无法充值");
        if (indulge == 3) throw new Refusal(302, "当前时段无法充值");
        ChannelOrder o = new ChannelOrder();
        o.number = newId("XT");
        o.account = a;
        o.amount = amount;
        orders.put(o.number, o);
        List<Object> payList = new ArrayList<>(), extendList = new ArrayList<>();
        for (String code : THIRD) payList.add(obj("pay_code", code, "pay_status", list("pay_methods").contains(code)));
        for (String code : list("extend_methods")) extendList.add(obj("pay_code", code, "pay_status", true));
        return obj("ordernumber", o.number, "game_icon", "",
                "app_discount", obj("pay_extend_id", n("discount_id"), "value", discount()),
                "money", money(amount), "welfare", 0, "balance", money(a.balance),
                "payList", payList, "payListExtend", extendList);
    }

    private Object vouchers(Map<String, String> p) {
        Account a = account(p);
        List<Object> rows = new ArrayList<>();
        for (Voucher v : a.vouchers) {
            if (v.surplus.signum() > 0) {
                rows.add(obj("id", v.id, "expire", v.expire, "name", v.name, "balance", v.face, "surplusbalance", money(v.surplus)));
            }
        }
        return obj("total", rows.size(), "list", rows);
    }

    private Object coupons(Map<String, String> p) {
        Account a = account(p);
        BigDecimal orderAmount = amount(p.get("orderamount"));
        List<Object> rows = new ArrayList<>();
        for (Coupon c : a.coupons) {
            if (!c.used && c.startfee.compareTo(orderAmount) <= 0) {
                String expire = LocalDate.ofEpochDay(c.end / 86400).toString();
                rows.add(obj("id", c.id, "amount", money(c.amount), "startfee", money(c.startfee), "starttime", c.start,
                        "endtime", c.end, "reasons", "新用户福利", "range", "全部游戏", "expire", expire,
                        "money", money(c.amount), "name", c.name, "desc", "满" + money(c.startfee) + "元可用"));
            }
        }
        return obj("total", rows.size(), "list", rows);
    }

    private Object userInfo(Map<String, String> p) {
        Account a = account(p);
        return obj("userInfo", obj("mobile", a.mobile, "has_password", a.safePassword == null ? 0 : 1, "balance", money(a.balance)));
    }

    private Object payOrderNew(Map<String, String> p) {
        Account a = account(p);
        ChannelOrder o = orders.get(p.getOrDefault("ordernumber", ""));
        if (o == null || o.account != a) throw refuse("订单不存在");
        if (!"spend".equals(p.get("order_type"))) throw refuse("订单类型错误");
        if (o.status == PAID) throw refuse("订单已支付");
        reopen(o);
        Map<String, PayPart> parts = payList(p.get("payList"));
        BigDecimal sum = BigDecimal.ZERO;
        for (PayPart part : parts.values()) {
            boolean third = THIRD.contains(part.code) && list("pay_methods").contains(part.code);
            if (!third && !(EXTEND.contains(part.code) && list("extend_methods").contains(part.code))) {
                throw refuse("不支持的支付方式：" + part.code);
            }
            sum = sum.add(part.amount);
        }
        PayPart moneyPart = parts.get("moneypay"), voucherPart = parts.get("balancepay");
        PayPart couponPart = parts.get("couponpay"), discountPart = parts.get("discountpay");
        BigDecimal moneyPaid = moneyPart == null ? BigDecimal.ZERO : moneyPart.amount;
        BigDecimal voucherPaid = voucherPart == null ? BigDecimal.ZERO : voucherPart.amount;
        // The page sends a voucher's whole balance: it pays what the other parts leave of the order and no more.
        BigDecimal others = sum.subtract(voucherPaid);
        BigDecimal voucherUsed = voucherPaid.min(o.amount.subtract(others).max(BigDecimal.ZERO));
        if (others.add(voucherUsed).subtract(o.amount).abs().compareTo(new BigDecimal("0.001")) > 0) throw refuse("支付金额与订单金额不符");
        if (parts.containsKey("alipay") && parts.containsKey("wxpay")) throw refuse("只能选择一种第三方支付");
        boolean needsToken = moneyPaid.signum() > 0 || voucherPart != null;
        if (needsToken && !on("free_password") && (a.payToken.isEmpty() || !a.payToken.equals(p.get("pay_token")))) {
            throw refuse("安全密码验证已失效，请重新输入");
        }
        if (moneyPaid.compareTo(a.balance) > 0) throw refuse("余额不足");
        Voucher voucher = null;
        if (voucherPart != null) {
            for (Voucher v : a.vouchers) if (String.valueOf(v.id).equals(voucherPart.extendId)) voucher = v;
            if (voucher == null) throw refuse("代金券不存在");
            if (voucherPaid.compareTo(voucher.surplus) > 0) throw refuse("代金券余额不足");
        }
        Coupon coupon = null;
        if (couponPart != null) {
            for (Coupon c : a.coupons) if (String.valueOf(c.id).equals(couponPart.extendId)) coupon = c;
            if (coupon == null || coupon.used) throw refuse("优惠券不存在或已使用");
            if (coupon.startfee.compareTo(o.amount) > 0) throw refuse("订单金额未达到优惠券使用条件");
            if (couponPart.amount.compareTo(coupon.amount) != 0) throw refuse("优惠券金额错误");
        }
        if (discountPart != null) {
            // The discount is taken off what vouchers and coupons leave: left × (1 − value/10).
            BigDecimal left = o.amount.subtract(voucherPaid).subtract(coupon == null ? BigDecimal.ZERO : coupon.amount).max(BigDecimal.ZERO);
            BigDecimal value = discount(), expected = BigDecimal.ZERO;
            if (value.signum() > 0 && value.compareTo(BigDecimal.TEN) < 0) {
                expected = left.multiply(BigDecimal.ONE.subtract(value.movePointLeft(1)));
            }
            if (discountPart.amount.subtract(expected).abs().compareTo(new BigDecimal("0.01")) > 0) throw refuse("折扣金额错误");
        }
        // Everything checks: book the platform's own parts now, the provider's part when it is paid.
        a.balance = a.balance.subtract(moneyPaid);
        if (voucher != null) voucher.surplus = voucher.surplus.subtract(voucherUsed);
        if (coupon != null) coupon.used = true;
        if (needsToken) a.payToken = "";
        o.moneyPaid = moneyPaid;
        o.voucher = voucher;
        o.voucherPaid = voucherUsed;
        o.coupon = coupon;
        List<Object> result = new ArrayList<>();
        Payment pay = null;
        for (PayPart part : parts.values()) {
            String r = "1";
            if (THIRD.contains(part.code) && part.amount.signum() > 0) {
                pay = newPayment(Kind.ORDER, o.number, part.code, part.amount);
                r = payUrl(pay);
            }
            result.add(obj("name", part.code, "result", r));
        }
        o.status = pay == null ? PAID : WAITING;
        o.payId = pay == null ? "" : pay.id;
        return result;
    }

    /** A new pay request for an order still waiting for the provider closes that payment and gives back its parts. */
    private void reopen(ChannelOrder o) {
        if (o.status != WAITING) return;
        payments.get(o.payId).closed = true;
        o.account.balance = o.account.balance.add(o.moneyPaid);
        if (o.voucher != null) o.voucher.surplus = o.voucher.surplus.add(o.voucherPaid);
        if (o.coupon != null) o.coupon.used = false;
        o.moneyPaid = o.voucherPaid = BigDecimal.ZERO;
        o.voucher = null;
        o.coupon = null;
        o.payId = "";
        o.status = UNPAID;
    }

    /** payList: JSON [{"pay_code","pay_amount","pay_extend_id"}], each code at most once. */
    private static Map<String, PayPart> payList(String text) {
        Map<String, PayPart> parts = new LinkedHashMap<>();
        try {
            for (Map<String, String> m : readObjects(text)) {
                String code = String.valueOf(m.get("pay_code"));
                BigDecimal amount = new BigDecimal(String.valueOf(m.get("pay_amount")));
                if (amount.signum() < 0) throw refuse("支付金额错误");
                String extend = m.get("pay_extend_id");
                if (parts.put(code, new PayPart(code, amount, extend == null ? "" : extend)) != null) {
                    throw refuse("支付方式重复：" + code);
                }
            }
        } catch (RuntimeException e) {
            if (e instanceof Refusal r) throw r;
            throw refuse("支付列表格式错误");
        }
        if (parts.isEmpty()) throw refuse("请选择支付方式");
        return parts;
    }

    private Object recharge(Map<String, String> p) {
        Account a = account(p);
        String code = p.getOrDefault("paycode", "");
        if (!THIRD.contains(code) || !list("pay_methods").contains(code)) throw refuse("不支持的支付方式");
        Payment pay = newPayment(Kind.TOPUP, a.name, code, positive(p.get("amount")));
        return obj("paycode", code, "from", payUrl(pay));
    }

    private Object bindPhone(Map<String, String> p) {
        Account a = account(p);
        String mobile = p.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) throw refuse("手机号码格式错误");
        a.mobile = mobile;
        return obj("mobile", mobile);
    }

    private Object setSafePassword(Map<String, String> p) {
        Account a = account(p);
        if (blank(p.get("password"))) throw refuse("请输入安全密码");
        a.safePassword = p.get("password");
        a.payToken = "";
        return obj();
    }

    private Object checkSafePassword(Map<String, String> p) {
        Account a = account(p);
        if (a.safePassword == null) throw refuse("还未设置安全密码");
        if (!a.safePassword.equals(p.get("password"))) throw refuse("安全密码错误");
        a.payToken = newToken();
        return obj("pay_token", a.payToken);
    }

    private Object setLineStatus(Map<String, String> p) {
        boolean offline = "1".equals(p.get("status")) && loggedOut.containsKey(p.get("token"));
        Account a = offline ? loggedOut.remove(p.get("token")) : account(p);
        // pi is what the real server reports to the authority with the status; it is not checked here.
        switch (p.getOrDefault("status", "")) {
            case "0" -> goOnline(a);
            case "1" -> goOffline(a);
            default -> throw refuse("状态错误");
        }
        return obj();
    }

    // ---- anti-addiction ----

    /** 0 normal, 1 minor within limits, 2 play time over, 3 minor in curfew hours. */
    private int indulge(Account a) {
        if (a.idcard.isEmpty()) return over(a, "visitor_minutes") ? 2 : 0;
        if (Period.between(birth(a.idcard), LocalDate.now()).getYears() >= 18) return 0;
        int hour = LocalTime.now().getHour(), start = n("curfew_start"), end = n("curfew_end");
        boolean curfew = start < end ? hour >= start && hour < end : start > end && (hour >= start || hour < end);
        if (curfew) return 3;
        return over(a, "minor_minutes") ? 2 : 1;
    }

    /** Played today at least the minutes the setting allows (0 = over at once). */
    private boolean over(Account a, String limitKey) {
        return onlineMillis(a) >= n(limitKey) * 60_000L;
    }

    private long onlineMillis(Account a) {
        long now = System.currentTimeMillis();
        if (!a.playDay.equals(LocalDate.now())) {
            a.playDay = LocalDate.now();
            a.playedMillis = 0;
            if (a.onlineSince != 0) a.onlineSince = now;
        }
        return a.playedMillis + (a.onlineSince == 0 ? 0 : now - a.onlineSince);
    }

    private void goOnline(Account a) {
        onlineMillis(a);
        if (a.onlineSince == 0) a.onlineSince = System.currentTimeMillis();
    }

    private void goOffline(Account a) {
        a.playedMillis = onlineMillis(a);
        a.onlineSince = 0;
    }

    private static LocalDate birth(String id) {
        return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    // ---- platform (SY) ----

    private Object platformLogin(Map<String, String> p, boolean register) {
        String name = p.getOrDefault("username", "").trim();
        String hash = p.getOrDefault("fromPassword", "").toLowerCase();
        PlatformUser u = platformUsers.get(name);
        if (register) {
            if (name.isEmpty() || name.length() > 32 || !name.matches("\\S+")) throw refuse("账号格式错误");
            if (!hash.matches("[0-9a-f]{64}")) throw refuse("密码格式错误");
            if (u != null) throw refuse("账号已存在");
            u = new PlatformUser();
            u.name = name;
            u.password = hash;
            platformUsers.put(name, u);
        } else {
            if (u == null) throw refuse("账号不存在");
            if (!u.password.equals(hash)) throw refuse("密码错误");
        }
        platformTokens.remove(u.token);
        u.token = newToken();
        platformTokens.put(u.token, u);
        return obj("val", u.token);
    }

    /** The platform takes its own tokens and the channel's sub-account tokens. */
    private void checkPlatformToken(String token) {
        if (!platformTokens.containsKey(token) && !subTokens.containsKey(token)) throw new Refusal(1001, "登录已过期");
    }

    private Object platformCreateOrder(Map<String, String> p) {
        checkPlatformToken(p.get("token"));
        BigDecimal amount = positive(p.get("payment_amount"));
        if (blank(p.get("cp_order_num"))) throw refuse("缺少订单号");
        PlatformOrder o = new PlatformOrder();
        o.id = newId("SY");
        o.amount = amount;
        o.method = p.getOrDefault("payment_method", "");
        platformOrders.put(o.id, o);
        return obj("order_id", o.id);
    }

    private Object platformPayOrder(Map<String, String> p) {
        PlatformOrder o = platformOrders.get(p.getOrDefault("out_trade_no", ""));
        if (o == null) throw refuse("订单不存在");
        Payment pay = newPayment(Kind.PLATFORM, o.id, THIRD.contains(o.method) ? o.method : "cashier", o.amount);
        String form = "<meta charset=\"utf-8\"><div style=\"padding:16px;font-family:sans-serif\"><h3>收银台</h3>"
                + payBody(pay) + "<p><a href=\"" + payUrl(pay) + "\">打开支付页面</a></p></div>";
        return obj("form", form);
    }

    private Object platformRole(Map<String, String> p) {
        if (blank(p.get("game_role_name"))) throw refuse("角色名不能为空");
        return obj();
    }

    private Object certification(Map<String, String> p) {
        // Only test-mode logins check this, and platform accounts carry no real name.
        checkPlatformToken(p.get("token"));
        return obj("realname", 0);
    }

    // ---- provider payments ----

    private Payment newPayment(Kind kind, String ref, String paycode, BigDecimal amount) {
        Payment pay = new Payment();
        pay.id = newId("PY");
        pay.kind = kind;
        pay.ref = ref;
        pay.paycode = paycode;
        pay.amount = amount;
        payments.put(pay.id, pay);
        lastPayId = pay.id;
        return pay;
    }

    private String payUrl(Payment pay) {
        return "http://127.0.0.1:" + port() + "/provider/pay?id=" + pay.id;
    }

    private static String label(String paycode) {
        return switch (paycode) {
            case "alipay" -> "支付宝";
            case "wxpay" -> "微信支付";
            default -> "收银台";
        };
    }

    /** Amount, state, and a button whose script tells the app's page (XTPay or SYPay interface) the result. */
    private static String payBody(Payment pay) {
        String code = pay.paid ? "1" : "0", state = pay.paid ? "已支付" : pay.closed ? "已关闭" : "未支付";
        return "<p>支付单：" + pay.id + "</p><p>金额：￥" + money(pay.amount) + "</p><p>状态：" + state + "</p>"
                + "<button onclick=\"done()\">返回游戏</button><script>function done(){"
                + "if(window.XTPay){window.XTPay.payResult('" + code + "');}"
                + "else if(window.SYPay){window.SYPay.payRes('{\"code\":" + code + ",\"msg\":\"" + state + "\"}');"
                + "window.SYPay.payResConfirm();}}</script>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;padding:16px\"><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    // ---- helpers ----

    private int port() {
        return http.getAddress().getPort();
    }

    private String s(String key) {
        return settings.getProperty(key, "").trim();
    }

    private int n(String key) {
        return intOf(s(key));
    }

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean on(String key) {
        return s(key).equals("1") || s(key).equalsIgnoreCase("true");
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String item : s(key).split(",")) if (!item.isBlank()) out.add(item.trim());
        return out;
    }

    /** Setting entries like "name:amount" (fields parts each), comma separated. */
    private List<String[]> entries(String key, int fields) {
        List<String[]> out = new ArrayList<>();
        for (String item : list(key)) {
            String[] f = item.split(":");
            if (f.length != fields) throw new IllegalStateException("setting " + key + ": bad entry " + item);
            out.add(f);
        }
        return out;
    }

    private BigDecimal discount() {
        return s("discount").isEmpty() ? BigDecimal.TEN : new BigDecimal(s("discount"));
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw refuse("金额错误");
        }
    }

    private static BigDecimal positive(String text) {
        BigDecimal amount = amount(text);
        if (amount.signum() <= 0) throw refuse("金额必须大于0");
        return amount;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private String newId(String prefix) {
        return prefix + LocalDateTime.now().format(STAMP) + String.format("%04d", ++seq % 10000);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String newPi() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 38; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json", write(value));
    }

    private static String write(Object v) {
        if (v == null) return "null";
        if (v instanceof String s) return quote(s);
        if (v instanceof BigDecimal b) return b.toPlainString();
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringJoiner j;
        if (v instanceof Map<?, ?> m) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : m.entrySet()) j.add(quote(e.getKey().toString()) + ":" + write(e.getValue()));
        } else {
            j = new StringJoiner(",", "[", "]");
            for (Object item : (Collection<?>) v) j.add(write(item));
        }
        return j.toString();
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static final String STRING = "\"(?:[^\"\\\\]|\\\\.)*\"";
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*}");
    private static final Pattern FIELD = Pattern.compile("(" + STRING + ")\\s*:\\s*(" + STRING + "|[^,}\\s]+)");

    /** Reads a JSON array of flat objects, as the client sends payList; quoted and bare values both as text. */
    private static List<Map<String, String>> readObjects(String text) {
        String t = text == null ? "" : text.trim();
        if (!t.startsWith("[") || !t.endsWith("]")) throw new IllegalArgumentException("not an array");
        List<Map<String, String>> list = new ArrayList<>();
        Matcher objects = OBJECT.matcher(t.substring(1, t.length() - 1));
        StringBuilder rest = new StringBuilder();
        while (objects.find()) {
            objects.appendReplacement(rest, "");
            Map<String, String> m = new LinkedHashMap<>();
            Matcher fields = FIELD.matcher(objects.group());
            while (fields.find()) {
                String v = fields.group(2);
                m.put(unquote(fields.group(1)), v.startsWith("\"") ? unquote(v) : v.equals("null") ? null : v);
            }
            if (!fields.replaceAll("").matches("\\{[\\s,]*}")) throw new IllegalArgumentException("bad object");
            list.add(m);
        }
        objects.appendTail(rest);
        if (!rest.toString().matches("[\\s,]*")) throw new IllegalArgumentException("bad array");
        return list;
    }

    private static String unquote(String quoted) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && quoted.charAt(++i) == 'u') {
                c = (char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16);
                i += 4;
            } else if (c == '\\') {
                c = quoted.charAt(i);
            }
            b.append(c);
        }
        return b.toString();
    }
}
