// Stand-in for the back-office SOAP server (urn:mplusqapi, SOAP 1.1 over HTTP) the app talks to, on 127.0.0.1.
// Run: java -cp target/test-classes backoffice.BackOfficeServer <port> [datafile]; outside events: GET /standin/...
package backoffice;

import static backoffice.Soap.bool;
import static backoffice.Soap.child;
import static backoffice.Soap.children;
import static backoffice.Soap.dec;
import static backoffice.Soap.local;
import static backoffice.Soap.num;
import static backoffice.Soap.text;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import backoffice.BackOfficeData.Article;
import backoffice.BackOfficeData.Course;
import backoffice.BackOfficeData.Employee;
import backoffice.BackOfficeData.Table;
import backoffice.Soap.Reply;
import backoffice.TableOrder.Line;

/**
 * Keeps its own state (registrations, claims, table orders, stock, print queue, messages, external
 * payments) and answers every call from that state. Calls are handled one at a time (synchronized);
 * pollExternalPayment first sleeps 500 ms, because the app polls back to back.
 */
public class BackOfficeServer {
    private static final Path DEFAULT_DATA = Path.of("stubs/backoffice/backoffice-data.txt");

    private final BackOfficeData data;
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backoffice");
        t.setDaemon(true);
        return t;
    });

    // State, guarded by this.
    private final Map<Integer, String> registrations = new TreeMap<>();   // terminal -> device
    private final Map<String, Sub> subs = new TreeMap<>();                // "table.sub"
    private final Map<Integer, Integer> subTableCounts = new HashMap<>();
    private final Map<Long, BigDecimal> stock = new LinkedHashMap<>();
    private final Map<Long, Long> stockIds = new HashMap<>();
    private final List<String> printQueue = new ArrayList<>();
    private final Map<Integer, String> lastReceipt = new HashMap<>();     // terminal -> receipt
    private final List<Map<String, String>> mistakes = new ArrayList<>();
    private final List<Map<String, String>> eftTransactions = new ArrayList<>();
    private final Map<String, String> idempotentReplies = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, ExternalPayment> externalPayments = new LinkedHashMap<>();
    private String latestExternalPayment;
    private long stockSeq;
    private int orderSeq = 1000;
    private int lineSeq;

    private static final class Sub {
        int claimedBy;
        TableOrder order;
        boolean vip;
        final TreeSet<Integer> requestedCourses = new TreeSet<>();
        LocalDateTime paidAt;
    }

    private record Message(long id, String sender, String text, LocalDateTime created, Set<Integer> deliveredTo) {}

    private static final class ExternalPayment {
        final String id;
        final long amount;
        boolean paid, cancelled;
        final List<String> pending = new ArrayList<>();

        ExternalPayment(String id, long amount) {
            this.id = id;
            this.amount = amount;
        }
    }

    private BackOfficeServer(int port, BackOfficeData data) throws IOException {
        this.data = data;
        for (Article a : data.articles.values())
            if (a.stock() != null) {
                stock.put(a.number(), a.stock());
                stockIds.put(a.number(), ++stockSeq);
            }
        for (BackOfficeData.Terminal t : data.terminals)
            if (!t.registeredDevice().isEmpty())
                registrations.put(t.number(), t.registeredDevice());
        for (BackOfficeData.OrderRow row : data.orders) {
            Sub s = sub(row.table());
            TableOrder o = newOrder(s, row.employee());
            o.guests = row.guests();
            o.description = row.description();
            o.relationNumber = row.relation();
            o.relationName = data.relationName(row.relation());
            o.prepaid = row.prepaid();
            o.receiptPrinted = row.receiptPrinted();
        }
        for (String[] f : data.orderLines) {
            TableOrder o = sub(f[0]).order;
            Line l = baseLine(Long.parseLong(f[1]), "", o.employee, newId());
            l.quantity = new BigDecimal(f[2].trim());
            for (String p : f[3].isBlank() ? new String[0] : f[3].split(",")) {
                Line prep = baseLine(Long.parseLong(p.trim()), "", o.employee, l.lineId + "." + l.preparations.size());
                prep.lineType = "LINE-TYPE-PREPARATION";
                l.preparations.add(prep);
            }
            o.lines.add(l);
        }
        for (String[] m : data.messages)
            addMessage(m[0], m[1]);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(workers);
        http.start();
    }

    /** Port 0 picks a free port; dataFile null reads stubs/backoffice/backoffice-data.txt. */
    public static BackOfficeServer start(int port, Path dataFile) throws IOException {
        return new BackOfficeServer(port, BackOfficeData.load(dataFile == null ? DEFAULT_DATA : dataFile));
    }

    public static void main(String[] args) throws IOException {
        BackOfficeServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("Back-office stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    // ---- Outside events and inspection (also under GET /standin/) ----

    /** Marks an external payment paid; id null means the latest started one. Returns its id, or null if none or cancelled. */
    public synchronized String markExternalPaid(String id) {
        ExternalPayment p = externalPayments.get(id == null ? latestExternalPayment : id);
        if (p == null || p.cancelled)
            return null;
        if (!p.paid) {
            p.paid = true;
            p.pending.add("Betaling van " + money(p.amount) + " ontvangen");
        }
        return p.id;
    }

    public synchronized long addMessage(String sender, String text) {
        Message m = new Message(messages.size() + 1, sender, text, LocalDateTime.now(), new HashSet<>());
        messages.add(m);
        return m.id();
    }

    /** Changes a terminal setting on this server (as the back-office would); the data file stays as it is. */
    public synchronized void setSetting(String key, String value) {
        data.settings.put(key, value);
    }

    public synchronized List<String> printQueue() {
        return new ArrayList<>(printQueue);
    }

    /** The live open order of a sub-table, or null. */
    public synchronized TableOrder order(int table, int sub) {
        return sub(table + "." + sub).order;
    }

    public synchronized BigDecimal stock(long article) {
        return stock.get(article);
    }

    public synchronized Map<Integer, String> registrations() {
        return new TreeMap<>(registrations);
    }

    /** Terminal number holding the claim, 0 if none. */
    public synchronized int claimedBy(int table, int sub) {
        return sub(table + "." + sub).claimedBy;
    }

    public synchronized boolean isVip(int table, int sub) {
        return sub(table + "." + sub).vip;
    }

    public synchronized Set<Integer> requestedCourses(int table, int sub) {
        return new TreeSet<>(sub(table + "." + sub).requestedCourses);
    }

    public synchronized List<Map<String, String>> eftTransactions() {
        return new ArrayList<>(eftTransactions);
    }

    public synchronized List<Map<String, String>> mistakes() {
        return new ArrayList<>(mistakes);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/standin/")) {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&"))
                    q.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "", StandardCharsets.UTF_8));
                String reply = switch (path) {
                    case "/standin/pay-external" -> {
                        String id = markExternalPaid(q.get("id"));
                        yield id == null ? null : "paid " + id;
                    }
                    case "/standin/message" -> "message " + addMessage(q.getOrDefault("sender", "Back-office"), q.getOrDefault("text", ""));
                    case "/standin/print-queue" -> String.join("\n----\n", printQueue());
                    default -> null;
                };
                send(ex, reply == null ? 404 : 200, "text/plain; charset=utf-8", reply == null ? "not found\n" : reply + "\n");
            } else if (ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                try {
                    send(ex, 200, "text/xml; charset=utf-8", handle(Soap.operation(body)));
                } catch (UnsupportedOperationException e) {
                    send(ex, 500, "text/xml; charset=utf-8", Soap.fault("Client", e.getMessage()));
                } catch (Exception e) {
                    send(ex, 500, "text/xml; charset=utf-8", Soap.fault("Server", String.valueOf(e)));
                }
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP request or GET /standin/...\n");
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String handle(Element op) throws Exception {
        String name = local(op);
        if (name.equals("pollExternalPayment"))
            Thread.sleep(500);
        Reply r = new Reply();
        synchronized (this) {
            switch (name) {
                case "getApiVersion" -> r.put("majorNumber", 1).put("minorNumber", 0).put("revisionNumber", 1)
                        .put("databaseMajorNumber", 1).put("databaseMinorNumber", 0).put("databaseRevisionNumber", 0)
                        .put("serviceMajorNumber", 45).put("serviceMinorNumber", 2).put("serviceRevisionNumber", 0)
                        .put("serviceBuildNumber", 1).date("serverDate", LocalDateTime.now());
                case "getAvailableTerminalList" -> data.terminals.forEach(t -> r.begin("terminal").put("branchNumber", data.branchNumber)
                        .put("branchName", data.branchName).put("terminalNumber", t.number()).put("terminalName", t.name())
                        .put("terminalStatus", registrations.containsKey(t.number()) ? "TERMINAL-STATUS-REGISTERED" : "TERMINAL-STATUS-AVAILABLE").end());
                case "registerTerminal" -> registerTerminal(r, op);
                case "getTerminalSettings" -> data.settings.forEach(r::put);
                case "getWordAliases" -> {
                    r.begin("wordAliasList");
                    data.aliases.forEach(a -> r.begin("wordAlias").put("word", a[0]).put("alias", a[1]).end());
                    r.end();
                }
                case "getAvailablePaymentMethods" -> {
                    r.begin("paymentMethodList");
                    data.payMethods.forEach(m -> r.begin("paymentMethod").put("method", m.method()).put("description", m.description())
                            .put("buttonText", m.buttonText()).put("allowNegativeAmount", m.allowNegative())
                            .put("hasExternalPaymentWebhook", m.webhook()).end());
                    r.end();
                }
                case "getPaymentMethodsV2" -> {
                    r.begin("paymentMethodList");
                    data.bpeMethods.forEach(m -> r.begin("paymentMethod").put("type", "PAYMENT-METHOD-TYPE-BPE").put("method", m.method())
                            .put("description", m.description()).put("buttonText", m.buttonText()).put("active", m.active()).end());
                    r.end();
                }
                case "getCourseList" -> data.courses.forEach(c -> r.begin("course").put("number", c.number()).put("name", c.name())
                        .put("abbreviation", c.abbreviation()).put("sequenceNumber", c.number()).end());
                case "getConfigurationTree" -> configurationTree(r);
                case "getConfigurationValues" -> configurationValues(r, child(op, "request"));
                case "getButtonLayoutGroupForBranch" -> {
                    r.begin("buttonLayoutGroup").begin("tabs").begin("effectiveLayout");
                    layout(r);
                    r.end().end().end();
                    data.items().forEach(a -> article(r, "articlesInLayouts", a));
                }
                case "getButtonLayout" -> layout(r.begin("buttonLayout")).end();
                case "getArticlesInLayout" -> data.items().forEach(a -> article(r, "article", a));
                case "getActiveEmployeeList" -> data.employees.forEach(e -> {
                    r.begin("employee").put("number", e.number()).put("loginname", e.login()).put("name", e.name());
                    e.falseFlags().forEach(f -> r.put(f, false));
                    r.end();
                });
                case "verifyEmployeePassword" -> {
                    Employee e = data.employee(num(op, "employee-number", -1));
                    r.put("result", e != null && e.password().equals(text(op, "password")));
                }
                case "getEmployeeAuthorizations" -> {
                    Employee e = data.employee(num(child(op, "request"), "employeeNumber", -1));
                    if (e != null) {
                        r.begin("authorizationsList");
                        data.rights.forEach(id -> r.begin("authorization").put("id", id).put("value", !e.deniedRights().contains(id)).end());
                        r.end();
                    }
                }
                case "getTableListV2" -> tableList(r);
                case "getTableOrderV2" -> getTableOrder(r, op);
                case "releaseTable" -> {
                    sub(child(op, "request")).claimedBy = 0;
                    r.put("result", "RELEASE-TABLE-ORDER-RESULT-OK");
                }
                case "setSubTableCount" -> {
                    Element q = child(op, "request");
                    subTableCounts.put((int) num(q, "tableNumber", 0), (int) num(q, "newSubTableCount", 1));
                    r.put("ok", true);
                }
                case "EidSearch" -> eidSearch(r, child(op, "request"));
                case "placeTableOrder", "changeTableProperty" -> idempotent(r, op);
                case "saveTableOrder" -> saveTableOrder(r, op);
                case "logMistake" -> logMistake(r, child(op, "request"));
                case "cancelTableOrderV2" -> {
                    Sub s = sub(child(op, "request"));
                    if (s.order != null)
                        s.order.lines.forEach(l -> takeStock(l, l.quantity.negate()));
                    s.order = null;
                    s.claimedBy = 0;
                    s.vip = false;
                    s.requestedCourses.clear();
                    r.put("result", "CANCEL-ORDER-RESULT-OK");
                }
                case "payTableOrder", "payTableOrderV2", "prepayTableOrder" -> pay(r, op, name);
                case "moveTableOrderV2" -> moveTableOrder(r, op);
                case "printTableReceiptV2" -> {
                    Element q = child(op, "request");
                    TableOrder o = sub(q).order;
                    if (o == null || o.lines.isEmpty()) {
                        r.put("result", "PRINT-TABLE-RECEIPT-RESULT-NOT-FOUND");
                    } else {
                        printQueue.add(receipt("Tussenbon", q, o, o.lines, List.of()));
                        o.receiptPrinted = true;
                        r.put("result", "PRINT-TABLE-RECEIPT-RESULT-OK");
                    }
                }
                case "printReceipt" -> {
                    String last = lastReceipt.get((int) num(child(op, "terminal"), "terminalNumber", 0));
                    if (last != null)
                        printQueue.add("KOPIE\n" + last);
                    r.put("result", last == null ? "PRINT-RECEIPT-RESULT-NOT-FOUND" : "PRINT-RECEIPT-RESULT-OK");
                }
                case "getTableOrderCourseListV2" -> {
                    Sub s = sub(child(op, "request"));
                    r.begin("courseList");
                    data.courses.forEach(c -> r.begin("course").put("number", c.number()).put("name", c.name())
                            .put("abbreviation", c.abbreviation()).put("sequenceNumber", c.number())
                            .put("isPresent", s.order != null && s.order.lines.stream().anyMatch(l -> l.course == c.number()))
                            .put("isRequested", s.requestedCourses.contains(c.number())).end());
                    r.end();
                }
                case "requestNextTableOrderCourseV2" -> {
                    Element q = child(op, "request");
                    boolean added = sub(q).requestedCourses.add((int) num(q, "courseNumber", 0));
                    r.put("result", added ? "REQUEST-TABLE-ORDER-COURSE-OK" : "REQUEST-TABLE-ORDER-COURSE-ALREADY-REQUESTED");
                }
                case "storeSinglyEftTransaction" -> {
                    eftTransactions.add(flatten(child(op, "eft-transaction")));
                    r.put("result", "STORE-SINGLY-EFTTRANSACTION-RESULT-OK");
                }
                case "startExternalPayment", "pollExternalPayment", "requestCancelExternalPayment", "cancelExternalPayment" ->
                        externalPayment(r, name, child(op, "request"));
                case "getMessages" -> getMessages(r, child(op, "request"));
                case "getStock" -> getStock(r, child(op, "request"));
                default -> throw new UnsupportedOperationException("Unknown operation: " + name);
            }
        }
        return Soap.envelope("<ns:" + name + "Response xmlns:ns=\"" + Soap.NS + "\">" + r + "</ns:" + name + "Response>");
    }

    // ---- Terminals, configuration, layout ----

    private void registerTerminal(Reply r, Element op) {
        Element t = child(op, "terminal");
        int number = (int) num(t, "terminalNumber", 0);
        String device = text(t, "uniqueDeviceIdentifier");
        String holder = registrations.get(number);
        String result;
        if (data.terminals.stream().noneMatch(x -> x.number() == number) || num(t, "branchNumber", 0) != data.branchNumber)
            result = "REGISTER-TERMINAL-RESULT-UNKNOWN";
        else if (holder != null && !holder.equals(device) && !bool(op, "forceRegistration"))
            result = "REGISTER-TERMINAL-RESULT-REGISTERED";
        else {
            registrations.put(number, device);
            result = "REGISTER-TERMINAL-RESULT-OK";
        }
        r.put("result", result);
    }

    private void configurationTree(Reply r) {
        Map<String, Map<String, List<String[]>>> groups = new LinkedHashMap<>();
        for (String[] f : data.configTree)
            groups.computeIfAbsent(f[0], g -> new LinkedHashMap<>()).computeIfAbsent(f[1], s -> new ArrayList<>()).add(f);
        groups.forEach((group, subGroups) -> {
            r.begin("configurations").put("name", group);
            subGroups.forEach((subGroup, items) -> {
                if (!subGroup.isEmpty())
                    r.begin("configurationSubGroups").put("name", subGroup);
                items.forEach(f -> r.begin("configurationItems").put("configurationKey", f[2]).put("defaultValue", f[3]).end());
                if (!subGroup.isEmpty())
                    r.end();
            });
            r.end();
        });
    }

    /** Only keys with a value at exactly this (branch, workplace) level are returned. */
    private void configurationValues(Reply r, Element q) {
        String branch = text(q, "branchNumber"), workplace = text(q, "workplaceNumber");
        for (Element key : children(q, "configurationKeys"))
            for (String[] f : data.configValues)
                if (f[0].equals(key.getTextContent().trim()) && f[1].equals(branch) && f[2].equals(workplace))
                    r.begin("configurationKeyValues").put("configurationKey", f[0])
                            .begin("configurationValues").put("value", f[3]).end().end();
    }

    private Reply layout(Reply r) {
        data.layout.forEach(r::put);
        r.begin("mainGroupList");
        for (BackOfficeData.MainGroup m : data.mainGroups) {
            r.begin("mainGroup").put("name", m.name()).colour(m.colour()).put("column", m.column()).put("row", m.row()).begin("subGroupList");
            for (BackOfficeData.SubGroup s : m.subGroups()) {
                r.begin("subGroup").put("name", s.name()).colour(s.colour()).put("column", s.column()).put("row", s.row());
                if (!s.buttons().isEmpty()) {
                    r.begin("buttonList");
                    for (BackOfficeData.Button b : s.buttons()) {
                        r.begin("button").put("name", b.caption()).put("articleNumber", b.article()).put("column", b.column()).put("row", b.row());
                        for (String flag : List.of("askForText", "isPreparationMethod", "isTableComment", "showAvailableStock", "isDayStockArticle"))
                            r.put(flag, b.flags().contains(flag));
                        r.colour(b.colour()).end();
                    }
                    r.end();
                }
                r.end();
            }
            r.end().end();
        }
        return r.end();
    }

    /** Every child has a value: the app reads each one with toString(). */
    private void article(Reply r, String element, Article a) {
        r.begin(element).put("number", a.number()).put("pluNumber", a.plu()).put("name", a.name()).put("course", a.course())
                .put("priceIncl", a.price()).put("showPreparationMethodsDirectly", a.prepDirect())
                .put("showPreparationMethodsPerGroup", false).put("buttonText", a.buttonText())
                .put("turnoverGroup", a.turnoverGroup()).put("specialPrice", a.specialPrice());
        if (!a.preparations().isEmpty()) {
            r.begin("preparationMethods");
            for (long n : a.preparations()) {
                BackOfficeData.Preparation p = data.preparations.get(n);
                r.begin("preparationMethod").put("number", p.number()).put("name", p.name()).put("buttonText", p.buttonText())
                        .put("priceIncl", p.price()).put("specialPrice", "PRICE-NORMAL").put("groupNumber", p.groupNumber())
                        .put("groupName", p.groupName()).put("turnoverGroup", a.turnoverGroup()).put("closeAfterSelection", false).end();
            }
            r.end();
        }
        r.end();
    }

    // ---- Tables ----

    private Sub sub(String key) {
        return subs.computeIfAbsent(key, k -> new Sub());
    }

    /** The sub-table named by tableNumber/tableSubNumber children of e. */
    private Sub sub(Element e) {
        return sub(num(e, "tableNumber", 0) + "." + num(e, "tableSubNumber", 0));
    }

    private TableOrder newOrder(Sub s, long employee) {
        s.order = new TableOrder(++orderSeq, employee);
        s.paidAt = null;
        return s.order;
    }

    private String newId() {
        return "L" + ++lineSeq;
    }

    private void tableList(Reply r) {
        Set<Integer> numbers = new TreeSet<>();
        data.tables.forEach(t -> numbers.add(t.number()));
        subs.forEach((k, s) -> {
            if (s.order != null)
                numbers.add(Integer.parseInt(k.substring(0, k.indexOf('.'))));
        });
        for (int number : numbers) {
            Table t = data.table(number);
            int standard = t == null ? 1 : t.subTables();
            int count = subTableCounts.getOrDefault(number, standard);
            r.begin("table").put("number", number).put("onFloorPlan", t != null).put("askName", t != null && t.askName())
                    .put("standardSubTableCount", standard).put("currentSubTableCount", count).begin("subTables");
            for (int i = 1; i <= count; i++) {
                Sub s = sub(number + "." + i);
                TableOrder o = s.order;
                r.begin("subTable").begin("tableNumber").put("tableNumber", number).put("subNumber", i).end()
                        .put("state", state(s)).put("tableName", o != null && !o.description.isEmpty() ? o.description : t != null ? t.name() : "")
                        .put("cardNumber", t != null && i <= t.cards().size() ? t.cards().get(i - 1).trim() : null);
                if (o != null)
                    details(r, s);
                r.end();
            }
            r.end().end();
        }
    }

    private static String state(Sub s) {
        if (s.order != null)
            return s.order.receiptPrinted ? "TABLE-STATUS-TAKEN-AND-RECEIPT-PRINTED" : "TABLE-STATUS-TAKEN";
        if (s.claimedBy != 0)
            return "TABLE-STATUS-TAKEN";
        if (s.paidAt != null && s.paidAt.isAfter(LocalDateTime.now().minusMinutes(5)))
            return "TABLE-STATUS-RECENTLY-PAID";
        return "TABLE-STATUS-OPEN";
    }

    private void details(Reply r, Sub s) {
        TableOrder o = s.order;
        r.begin("details").date("createTimestamp", o.created).date("changeTimestamp", o.changed)
                .put("totalInclAmount", o.totalIncl()).put("totalExclAmount", o.totalExcl()).put("prepaidAmount", o.prepaid)
                .put("dishesReady", false).put("receiptPrinted", o.receiptPrinted);
        if (o.guests >= 0)
            r.put("numberOfGuests", o.guests);
        if (o.relationNumber > 0)
            r.begin("relation").put("relationNumber", o.relationNumber)
                    .put("relationName", o.relationName.isEmpty() ? "Relatie " + o.relationNumber : o.relationName).end();
        Course c = s.requestedCourses.isEmpty() ? null : data.course(s.requestedCourses.last());
        if (c != null)
            r.begin("currentCourse").put("number", c.number()).put("name", c.name()).put("abbreviation", c.abbreviation()).end();
        r.put("isVip", s.vip).end();
    }

    private void getTableOrder(Reply r, Element op) {
        Element q = child(op, "request");
        int terminal = (int) num(child(op, "terminal"), "terminalNumber", 0);
        Sub s = sub(q);
        if (bool(q, "claimTable")) {
            if (s.claimedBy != 0 && s.claimedBy != terminal) {
                r.put("result", "GET-TABLE-ORDER-RESULT-CLAIMED").put("claimedByWorkplaceNumber", s.claimedBy)
                        .put("errorMessage", "Tafel is in gebruik op werkplek " + s.claimedBy);
                return;
            }
            s.claimedBy = terminal;
        }
        r.put("result", "GET-TABLE-ORDER-RESULT-OK");
        TableOrder o = s.order;
        long table = num(q, "tableNumber", 0), subNr = num(q, "tableSubNumber", 0);
        r.begin("order");
        if (o == null)
            r.empty("orderId"); // the app reads orderId.length() to tell an empty table
        else
            r.put("orderId", o.orderId).put("employeeNumber", o.employee).date("entryTimestamp", o.created);
        if (o != null && o.relationNumber > 0)
            r.put("relationNumber", o.relationNumber).put("relationName", o.relationName);
        if (o != null)
            r.date("financialDate", o.created);
        r.put("entryBranchNumber", data.branchNumber).put("financialBranchNumber", data.branchNumber)
                .put("totalInclAmount", o == null ? 0 : o.totalIncl()).put("totalExclAmount", o == null ? 0 : o.totalExcl())
                .put("prepaidAmount", o == null ? 0 : o.prepaid).put("vatMethod", "VAT-METHOD-INCLUSIVE")
                .put("changeCounter", o == null ? 0 : o.changeCounter).put("versionNumber", o == null ? 0 : o.changeCounter)
                .put("deliveryState", "ORDER-DELIVERY-STATE-NOTHING").put("cancelState", "ORDER-CANCEL-STATE-NOTHING")
                .put("completeState", "ORDER-COMPLETE-STATE-NOTHING").put("tableNumber", table).put("tableSubNumber", subNr);
        if (o != null) {
            r.put("tableDescription", o.description).put("numberOfGuests", o.guests >= 0 ? o.guests : null)
                    .begin("orderNumber").put("year", o.created.getYear()).put("number", o.orderNumber).end();
            if (!o.lines.isEmpty()) {
                r.begin("lineList");
                o.lines.forEach(l -> line(r, l, BigDecimal.ONE));
                r.end();
            }
        }
        r.end();
    }

    /** Preparation quantities are sent absolute (per unit times the parent's quantity). */
    private void line(Reply r, Line l, BigDecimal factor) {
        BigDecimal q = l.quantity.multiply(factor).stripTrailingZeros();
        if (q.scale() < 0)
            q = q.setScale(0);
        r.begin("line").put("lineId", l.lineId).put("employeeNumber", l.employee).put("articleNumber", l.article).put("text", l.text)
                .begin("data").put("quantity", q.unscaledValue()).put("decimalPlaces", q.scale()).put("priceType", l.priceType)
                .put("price", l.price).put("originalPrice", l.originalPrice).put("discountPercentage", l.discountPercentage)
                .put("discountAmount", l.discountAmount).put("bpeId", l.bpeId).put("turnoverGroup", l.turnoverGroup)
                .put("turnoverGroupType", "TURNOVER-GROUP-TYPE-TURNOVER").put("vatCode", l.vatCode).put("vatPercentage", l.vat).end()
                .put("courseNumber", l.course).put("lineType", l.lineType);
        if (!l.preparations.isEmpty()) {
            r.begin("preparationList");
            for (Line p : l.preparations)
                line(r, p, q);
            r.end();
        }
        r.end();
    }

    private void eidSearch(Reply r, Element q) {
        String hex = text(q, "eidHexData");
        BackOfficeData.Eid eid = data.eids.stream().filter(e -> e.hex().equalsIgnoreCase(hex)).findFirst().orElse(null);
        if (eid == null) {
            r.put("entityType", "ENTITY-TYPE-UNKNOWN");
            return;
        }
        r.put("entityType", eid.entityType()).put("number", eid.number());
        if (eid.entityType().equals("ENTITY-TYPE-RELATION"))
            r.begin("relation").put("number", eid.number()).put("name", eid.name()).end();
    }

    // ---- Orders ----

    private Line baseLine(long article, String text, long employee, String id) {
        Line l = new Line();
        l.lineId = id;
        l.employee = employee;
        l.article = article;
        Article a = data.item(article);
        l.text = !text.isEmpty() || a == null ? text : a.name();
        if (a != null) {
            l.price = l.originalPrice = a.price();
            l.course = a.course();
            l.vat = a.vat();
            l.vatCode = a.vat() == 0 ? 0 : a.vat() >= 2100 ? 1 : 2;
            l.turnoverGroup = a.turnoverGroup();
        }
        return l;
    }

    /** A placeTableOrder line: decimal quantity, prices in euros. */
    private Line placeLine(Element e, long employee, String id) {
        Element d = child(e, "data");
        Line l = baseLine(num(e, "articleNumber", 0), text(e, "text"), employee, id);
        l.quantity = dec(d, "quantity") == null ? BigDecimal.ONE : dec(d, "quantity");
        if (dec(d, "priceIncl") != null)
            l.price = cents(dec(d, "priceIncl"));
        l.discountPercentage = dec(d, "discountPercentage") == null ? 0 : cents(dec(d, "discountPercentage")).intValue();
        l.discountAmount = dec(d, "discountAmount") == null ? 0 : cents(dec(d, "discountAmount"));
        l.bpeId = text(d, "bpeId");
        l.course = (int) num(d, "courseNumber", l.course);
        l.priceType = text(d, "priceType").isEmpty() || text(d, "priceType").equals("PRICE-TYPE-UNKNOWN") ? l.priceType : text(d, "priceType");
        l.lineType = text(e, "lineType").isEmpty() ? l.lineType : text(e, "lineType");
        for (Element p : children(e, "preparationList"))
            l.preparations.add(placeLine(p, employee, id + "." + l.preparations.size()));
        return l;
    }

    /** A line of an Order (saveTableOrder, pay*, moveTableOrderV2): int quantity + decimalPlaces, prices in cents. */
    private Line orderLine(Element e) {
        Element d = child(e, "data");
        Line l = baseLine(num(e, "articleNumber", 0), text(e, "text"), num(e, "employeeNumber", 0), text(e, "lineId"));
        l.quantity = BigDecimal.valueOf(num(d, "quantity", 1), (int) num(d, "decimalPlaces", 0));
        l.price = num(d, "price", l.price);
        l.originalPrice = num(d, "originalPrice", l.originalPrice);
        l.discountPercentage = (int) num(d, "discountPercentage", 0);
        l.discountAmount = num(d, "discountAmount", 0);
        l.bpeId = text(d, "bpeId");
        l.course = (int) num(e, "courseNumber", l.course);
        l.lineType = text(e, "lineType").isEmpty() ? l.lineType : text(e, "lineType");
        for (Element p : children(child(e, "preparationList"), "line"))
            l.preparations.add(orderLine(p));
        return l;
    }

    private static Long cents(BigDecimal euros) {
        return euros.movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
    }

    /** Lowers the stock of the line's articles by q units (raises it for negative q). */
    private void takeStock(Line l, BigDecimal q) {
        BigDecimal s = stock.get(l.article);
        if (s != null) {
            stock.put(l.article, s.subtract(q));
            stockIds.put(l.article, ++stockSeq);
        }
        for (Line p : l.preparations)
            takeStock(p, p.quantity.multiply(q));
    }

    /** Replays the stored reply for an idempotencyKey already seen. */
    private void idempotent(Reply r, Element op) {
        Element q = child(op, "request");
        String key = text(q, "idempotencyKey");
        if (!key.isEmpty() && idempotentReplies.containsKey(key)) {
            r.sb.append(idempotentReplies.get(key));
            return;
        }
        if (local(op).equals("placeTableOrder"))
            placeTableOrder(r, q);
        else {
            Sub s = sub(child(q, "tableIdentifier"));
            s.vip = bool(child(q, "tableProperties"), "isVip");
            r.put("result", "CHANGE-TABLE-PROPERTY-RESULT-OK");
        }
        if (!key.isEmpty())
            idempotentReplies.put(key, r.toString());
    }

    private void placeTableOrder(Reply r, Element q) {
        int terminal = (int) num(q, "workplaceNumber", 0);
        long employee = num(q, "employeeNumber", 0);
        Element id = child(q, "tableOrderIdentifier");
        Sub s = sub(id);
        TableOrder o = s.order != null ? s.order : newOrder(s, employee);
        if (child(q, "tableDescription") != null)
            o.description = text(q, "tableDescription");
        if (child(q, "numberOfGuests") != null)
            o.guests = (int) num(q, "numberOfGuests", -1);
        for (Element e : children(q, "lines")) {
            Line l = placeLine(e, employee, newId());
            o.lines.add(l);
            takeStock(l, l.quantity);
        }
        o.touch();
        List<Element> payments = children(q, "payments");
        if (!payments.isEmpty()) {
            List<String> paid = new ArrayList<>();
            long amount = payments(payments, true, paid);
            if (amount >= o.totalIncl() - o.prepaid) {
                close(s, id, o, o.lines, paid, terminal);
            } else {
                o.prepaid += amount;
                printQueue.add(receipt("Aanbetaling", id, o, List.of(), paid));
            }
        }
        s.claimedBy = 0;
        r.put("result", "PLACE-TABLE-ORDER-RESULT-OK");
    }

    private void saveTableOrder(Reply r, Element op) {
        Element order = child(op, "order");
        Sub s = sub(order);
        if (s.order != null && num(order, "changeCounter", -1) != s.order.changeCounter) {
            r.put("result", "SAVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED").put("errorMessage", "De tafelorder is intussen gewijzigd");
            return;
        }
        TableOrder o = s.order != null ? s.order : new TableOrder(orderSeq + 1, num(order, "employeeNumber", 0));
        boolean changed = false;
        for (Element e : children(child(order, "lineList"), "line")) {
            Line sent = orderLine(e);
            Line stored = o.line(sent.lineId);
            if (stored == null) {
                sent.lineId = newId();
                o.lines.add(sent);
                takeStock(sent, sent.quantity);
                changed = true;
            } else if (stored.quantity.compareTo(sent.quantity) != 0) {
                takeStock(stored, sent.quantity.subtract(stored.quantity));
                stored.quantity = sent.quantity;
                changed = true;
            }
        }
        o.lines.removeIf(l -> l.quantity.signum() == 0 && l.article != 0);
        int guests = (int) num(order, "numberOfGuests", -1);
        String description = text(order, "tableDescription");
        long relation = num(order, "relationNumber", 0);
        if (guests != o.guests || !description.equals(o.description) || (relation > 0 && relation != o.relationNumber)) {
            o.guests = guests;
            o.description = description;
            if (relation > 0) {
                o.relationNumber = relation;
                o.relationName = data.relationName(relation);
            }
            changed = true;
        }
        if (!changed) {
            r.put("result", "SAVE-TABLE-ORDER-RESULT-NO-CHANGES");
            return;
        }
        if (s.order == null) {
            orderSeq++;
            s.order = o;
            s.paidAt = null;
        }
        o.touch();
        s.claimedBy = 0;
        r.put("result", "SAVE-TABLE-ORDER-RESULT-OK");
    }

    private void pay(Reply r, Element op, String name) {
        Element holder = name.equals("payTableOrderV2") ? child(op, "request") : op;
        Element order = child(holder, "order");
        int terminal = (int) num(child(op, "terminal"), "terminalNumber", 0);
        Sub s = sub(order);
        TableOrder o = s.order;
        if (o != null && num(order, "changeCounter", -1) != o.changeCounter) {
            r.put("result", "PAY-ORDER-RESULT-ORDER-HAS-CHANGED").put("errorMessage", "De tafelorder is intussen gewijzigd");
            return;
        }
        List<String> paidLines = new ArrayList<>();
        long paid = payments(children(child(holder, "paymentList"), "payment"), false, paidLines);
        if (name.equals("prepayTableOrder")) {
            long amount = num(op, "prepayAmount", 0);
            if (paid < amount || paid <= 0) {
                r.put("result", "PAY-ORDER-RESULT-PAYMENT-INSUFFICIENT").put("errorMessage", "Betaald " + money(paid) + ", aanbetaling " + money(amount));
                return;
            }
            if (o == null)
                o = newOrder(s, num(order, "employeeNumber", 0));
            o.prepaid += paid;
            o.touch();
            printQueue.add(receipt("Aanbetaling", order, o, List.of(), paidLines));
            s.claimedBy = 0;
            r.put("result", "PAY-ORDER-RESULT-OK");
            return;
        }
        // The order sent may be a part (split payment): only its lines are paid and taken off.
        List<Line> selected = new ArrayList<>();
        Map<Line, BigDecimal> rest = new IdentityHashMap<>();
        if (o != null)
            o.lines.forEach(l -> rest.put(l, l.quantity));
        for (Element e : children(child(order, "lineList"), "line")) {
            Line sent = orderLine(e);
            Line stored = o == null ? null : o.line(sent.lineId);
            if (stored != null)
                rest.put(stored, rest.get(stored).subtract(sent.quantity));
            selected.add(stored != null ? stored.copy(sent.quantity, stored.lineId) : sent);
        }
        long selectedTotal = selected.stream().mapToLong(l -> l.total(l.quantity, false)).sum();
        boolean full = rest.values().stream().allMatch(q -> q.signum() == 0);
        long prepaid = o == null ? 0 : o.prepaid;
        if (full ? paid < selectedTotal - prepaid : paid + prepaid < selectedTotal) {
            r.put("result", "PAY-ORDER-RESULT-PAYMENT-INSUFFICIENT")
                    .put("errorMessage", "Betaald " + money(paid) + ", te betalen " + money(selectedTotal - (full ? prepaid : 0)));
            return;
        }
        if (full) {
            close(s, order, o != null ? o : new TableOrder(++orderSeq, num(order, "employeeNumber", 0)), selected, paidLines, terminal);
        } else {
            rest.forEach((l, q) -> l.quantity = q);
            o.lines.removeIf(l -> l.quantity.signum() == 0);
            o.prepaid -= Math.max(0, selectedTotal - paid);
            o.touch();
            String receipt = receipt("Kassabon (deel)", order, o, selected, paidLines);
            printQueue.add(receipt);
            lastReceipt.put(terminal, receipt);
            s.claimedBy = 0;
        }
        r.put("result", "PAY-ORDER-RESULT-OK");
    }

    /** Sum of the payments in cents; EFT details attached to a payment are kept too. */
    private long payments(List<Element> payments, boolean euros, List<String> described) {
        long sum = 0;
        for (Element p : payments) {
            long amount = euros ? cents(dec(p, "amount") == null ? BigDecimal.ZERO : dec(p, "amount")) : num(p, "amount", 0);
            sum += amount;
            described.add(String.format("%-28s %8s", text(p, "method"), money(amount)));
            if (child(p, "eftTransactionDetails") != null)
                eftTransactions.add(flatten(child(p, "eftTransactionDetails")));
        }
        return sum;
    }

    /** A paid order: receipt to the print queue, order gone, table recently paid. */
    private void close(Sub s, Element table, TableOrder o, List<Line> lines, List<String> paid, int terminal) {
        String receipt = receipt("Kassabon", table, o, lines, paid);
        printQueue.add(receipt);
        lastReceipt.put(terminal, receipt);
        s.order = null;
        s.paidAt = LocalDateTime.now();
        s.claimedBy = 0;
        s.vip = false;
        s.requestedCourses.clear();
    }

    private void moveTableOrder(Reply r, Element op) {
        Element q = child(op, "request");
        Element order = child(q, "order");
        Sub source = sub(order);
        TableOrder o = source.order;
        if (o != null && num(order, "changeCounter", -1) != o.changeCounter) {
            r.put("result", "MOVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED").put("errorMessage", "De tafelorder is intussen gewijzigd");
            return;
        }
        Sub target = sub(q);
        TableOrder to = target.order != null ? target.order : newOrder(target, num(order, "employeeNumber", 0));
        for (Element e : children(child(order, "lineList"), "line")) {
            Line sent = orderLine(e);
            Line stored = o == null ? null : o.line(sent.lineId);
            if (stored != null) {
                to.lines.add(stored.copy(sent.quantity, newId()));
                stored.quantity = stored.quantity.subtract(sent.quantity);
            } else {
                sent.lineId = newId();
                to.lines.add(sent);
                takeStock(sent, sent.quantity);
            }
        }
        to.touch();
        if (o != null) {
            o.lines.removeIf(l -> l.quantity.signum() == 0);
            o.touch();
            if (o.lines.isEmpty() && o.prepaid == 0)
                source.order = null;
        }
        if (bool(q, "releaseTable"))
            source.claimedBy = 0;
        r.put("result", "MOVE-TABLE-ORDER-RESULT-OK");
    }

    private String receipt(String title, Element table, TableOrder o, List<Line> lines, List<String> paid) {
        StringBuilder b = new StringBuilder(data.branchName).append('\n').append(title).append('\n')
                .append("Tafel ").append(num(table, "tableNumber", 0)).append('.').append(num(table, "tableSubNumber", 0))
                .append(o.description.isEmpty() ? "" : " " + o.description).append("   order ").append(o.orderId).append('\n');
        long total = 0;
        for (Line l : lines) {
            long t = l.total(l.quantity, false);
            total += t;
            b.append(String.format("%s x %-24s %8s%n", l.quantity.stripTrailingZeros().toPlainString(), l.text, money(t)));
            for (Line p : l.preparations)
                b.append("      + ").append(p.text).append('\n');
        }
        if (!lines.isEmpty())
            b.append(String.format("%-28s %8s%n", "Totaal", money(total)));
        if (o.prepaid > 0)
            b.append(String.format("%-28s %8s%n", "Aanbetaald", money(o.prepaid)));
        paid.forEach(p -> b.append(p).append('\n'));
        return b.toString();
    }

    private static String money(long cents) {
        return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "," + String.format("%02d", Math.abs(cents) % 100);
    }

    private void logMistake(Reply r, Element q) {
        List<Element> list = children(child(q, "mistakeList"), "mistake");
        for (Element m : list)
            mistakes.add(Map.of("employeeNumber", text(q, "employeeNumber"), "articleNumber", text(m, "articleNumber"),
                    "quantity", BigDecimal.valueOf(num(m, "quantity", 0), (int) num(m, "decimalPlaces", 0)).toPlainString(),
                    "priceIncl", text(m, "priceIncl")));
        r.put("result", list.isEmpty() ? "LOG-MISTAKE-NOTHING-TO-LOG" : "LOG-MISTAKE-OK");
    }

    /** Leaf children as text; receipts as their lines joined by newlines; dates as name=value pairs. */
    private static Map<String, String> flatten(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Element c : children(e, null)) {
            List<Element> parts = children(c, null);
            m.put(local(c), parts.isEmpty() ? c.getTextContent().trim()
                    : !children(c, "line").isEmpty() ? children(c, "line").stream().map(x -> text(x, "line")).collect(Collectors.joining("\n"))
                    : parts.stream().map(x -> local(x) + "=" + x.getTextContent().trim()).collect(Collectors.joining(",")));
        }
        return m;
    }

    // ---- External payments, messages, stock ----

    private void externalPayment(Reply r, String name, Element q) {
        String id = text(q, "externalPaymentId");
        ExternalPayment p = externalPayments.get(id);
        if (name.equals("startExternalPayment") && p == null) {
            p = new ExternalPayment(id, num(q, "amount", 0));
            p.pending.add("Betaalverzoek van " + money(p.amount) + " (" + text(q, "method") + ") aangemaakt");
            externalPayments.put(id, p);
            latestExternalPayment = id;
        }
        if (p == null)
            return; // unknown id: reads as not started
        if (!p.paid && !p.cancelled) {
            if (name.equals("requestCancelExternalPayment"))
                p.pending.add("Annulering aangevraagd");
            if (name.equals("cancelExternalPayment")) {
                p.cancelled = true;
                p.pending.add("Betaling geannuleerd");
            }
        }
        r.put("isStarted", true).put("isConfirmed", p.paid).put("isCancelled", p.cancelled).put("finalAmount", p.paid ? p.amount : null);
        if (!p.pending.isEmpty()) {
            r.begin("messages");
            p.pending.forEach(m -> r.begin("message").put("message", m).put("customerMessage", m).end());
            r.end();
            p.pending.clear();
        }
        if (!p.paid && !p.cancelled)
            r.begin("code").put("codeType", "CODE-TYPE-QRCODE").put("code", "STANDIN-PAY:" + p.id + ":" + p.amount)
                    .put("text", "Scan de QR-code om " + money(p.amount) + " te betalen").end();
    }

    private void getMessages(Reply r, Element q) {
        long since = num(q, "sinceMessageId", 0);
        int terminal = (int) num(q, "terminalNumber", 0);
        boolean onlyUndelivered = bool(q, "onlyUndelivered");
        List<Message> list = messages.stream()
                .filter(m -> m.id() > since && !(onlyUndelivered && m.deliveredTo().contains(terminal))).toList();
        if (!list.isEmpty()) {
            r.begin("messageList");
            list.forEach(m -> r.begin("message").put("messageId", m.id()).put("sender", m.sender()).put("text", m.text())
                    .date("createTimestamp", m.created()).put("messageType", "MESSAGE-TYPE-INFO").end());
            r.end();
        }
        if (bool(q, "setDelivered"))
            list.forEach(m -> m.deliveredTo().add(terminal));
    }

    /** Articles whose stock changed at or after the requested stockId. */
    private void getStock(Reply r, Element q) {
        long since = num(q, "stockId", 0);
        for (Element a : children(child(q, "articleNumbers"), "articleNumbers")) {
            long article = Long.parseLong(a.getTextContent().trim());
            BigDecimal amount = stock.get(article);
            if (amount == null || stockIds.get(article) < since)
                continue;
            BigDecimal free = amount.scale() < 0 ? amount.setScale(0) : amount;
            r.begin("stock").put("articleNumber", article).put("stockId", stockIds.get(article))
                    .put("amountFree", free.unscaledValue()).put("decimalPlacesFree", free.scale()).end();
        }
    }
}
