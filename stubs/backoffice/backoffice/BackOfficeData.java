// Master data of the back-office stand-in (branch, terminals, employees, articles, layout, tables...),
// read from the plain text data file whose format is described at the top of backoffice-data.txt.
package backoffice;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BackOfficeData {
    record Terminal(int number, String name, String registeredDevice) {}
    record Employee(long number, String login, String name, String password, List<String> falseFlags, List<String> deniedRights) {}
    record Course(int number, String name, String abbreviation) {}
    record PayMethod(String method, String description, String buttonText, String allowNegative, boolean webhook) {}
    record Bpe(String method, String description, String buttonText, boolean active) {}
    record Article(long number, String plu, String name, String buttonText, int course, int price, int vat,
                   int turnoverGroup, String specialPrice, boolean prepDirect, List<Long> preparations, BigDecimal stock) {}
    record Preparation(long number, String name, String buttonText, int price, int vat, int groupNumber, String groupName) {}
    record Table(int number, int subTables, String name, List<String> cards, boolean askName) {}
    record Eid(String hex, String entityType, long number, String name) {}
    record Button(int column, int row, long article, String colour, String caption, List<String> flags) {}
    record SubGroup(String name, String colour, int column, int row, List<Button> buttons) {}
    record MainGroup(String name, String colour, int column, int row, List<SubGroup> subGroups) {}
    record OrderRow(String table, long employee, int guests, String description, long relation, long prepaid, boolean receiptPrinted) {}

    int branchNumber;
    String branchName = "";
    final List<Terminal> terminals = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final List<String> rights = new ArrayList<>();
    final List<Employee> employees = new ArrayList<>();
    final List<Course> courses = new ArrayList<>();
    final List<PayMethod> payMethods = new ArrayList<>();
    final List<Bpe> bpeMethods = new ArrayList<>();
    final List<String[]> aliases = new ArrayList<>();
    final List<String[]> configTree = new ArrayList<>();   // group, subgroup, key, default
    final List<String[]> configValues = new ArrayList<>(); // key, branch, workplace, value
    final Map<String, String> layout = new LinkedHashMap<>();
    final List<MainGroup> mainGroups = new ArrayList<>();
    final Map<Long, Article> articles = new LinkedHashMap<>();
    final Map<Long, Preparation> preparations = new LinkedHashMap<>();
    final List<Table> tables = new ArrayList<>();
    final List<Eid> eids = new ArrayList<>();
    final List<OrderRow> orders = new ArrayList<>();
    final List<String[]> orderLines = new ArrayList<>();   // table.sub, article, quantity, preparations
    final List<String[]> messages = new ArrayList<>();     // sender, text

    static BackOfficeData load(Path file) throws IOException {
        BackOfficeData d = new BackOfficeData();
        String section = "";
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("//"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1);
                continue;
            }
            d.add(section, line, line.split("\\|", -1));
        }
        return d;
    }

    private void add(String section, String line, String[] f) {
        switch (section) {
            case "branch" -> { branchNumber = num(f[0]); branchName = f[1]; }
            case "terminals" -> terminals.add(new Terminal(num(f[0]), f[1], f[2].trim()));
            case "settings", "layout" -> (section.equals("settings") ? settings : layout)
                    .put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            case "rights" -> rights.add(line);
            case "employees" -> employees.add(new Employee(Long.parseLong(f[0]), f[1], f[2], f[3], list(f[4]), list(f[5])));
            case "courses" -> courses.add(new Course(num(f[0]), f[1], f[2]));
            case "paymentmethods" -> payMethods.add(new PayMethod(f[0], f[1], f[2], f[3].trim(), Boolean.parseBoolean(f[4])));
            case "bpe" -> bpeMethods.add(new Bpe(f[0], f[1], f[2], Boolean.parseBoolean(f[3])));
            case "aliases" -> aliases.add(f);
            case "configtree" -> configTree.add(f);
            case "config" -> configValues.add(f);
            case "maingroups" -> mainGroups.add(new MainGroup(f[0], f[1], num(f[2]), num(f[3]), new ArrayList<>()));
            case "subgroups" -> mainGroup(f[0]).subGroups().add(new SubGroup(f[1], f[2], num(f[3]), num(f[4]), new ArrayList<>()));
            case "buttons" -> mainGroup(f[0]).subGroups().stream().filter(s -> s.name().equals(f[1])).findFirst().orElseThrow()
                    .buttons().add(new Button(num(f[2]), num(f[3]), Long.parseLong(f[4]), f[5], f[6], list(f[7])));
            case "articles" -> articles.put(Long.parseLong(f[0]), new Article(Long.parseLong(f[0]), f[1], f[2], f[3], num(f[4]),
                    num(f[5]), num(f[6]), num(f[7]), f[8], Boolean.parseBoolean(f[9]),
                    list(f[10]).stream().map(Long::parseLong).toList(), f[11].isBlank() ? null : new BigDecimal(f[11].trim())));
            case "preparations" -> preparations.put(Long.parseLong(f[0]),
                    new Preparation(Long.parseLong(f[0]), f[1], f[2], num(f[3]), num(f[4]), num(f[5]), f[6]));
            case "tables" -> tables.add(new Table(num(f[0]), num(f[1]), f[2], Arrays.asList(f[3].split(",", -1)), Boolean.parseBoolean(f[4])));
            case "eid" -> eids.add(new Eid(f[0], f[1], Long.parseLong(f[2]), f[3]));
            case "orders" -> orders.add(new OrderRow(f[0], Long.parseLong(f[1]), num(f[2]), f[3], Long.parseLong(f[4]),
                    Long.parseLong(f[5]), Boolean.parseBoolean(f[6])));
            case "orderlines" -> orderLines.add(f);
            case "messages" -> messages.add(f);
            default -> throw new IllegalArgumentException("Unknown section [" + section + "]");
        }
    }

    private MainGroup mainGroup(String name) {
        return mainGroups.stream().filter(m -> m.name().equals(name)).findFirst().orElseThrow();
    }

    /** An article, or a preparation method presented as an article (preparation buttons point at these). */
    Article item(long number) {
        Preparation p = preparations.get(number);
        return articles.containsKey(number) || p == null ? articles.get(number)
                : new Article(p.number(), "", p.name(), p.buttonText(), 0, p.price(), p.vat(), 0, "PRICE-NORMAL", false, List.of(), null);
    }

    List<Article> items() {
        List<Article> all = new ArrayList<>(articles.values());
        preparations.keySet().stream().filter(n -> !articles.containsKey(n)).forEach(n -> all.add(item(n)));
        return all;
    }

    Table table(int number) {
        return tables.stream().filter(t -> t.number() == number).findFirst().orElse(null);
    }

    Employee employee(long number) {
        return employees.stream().filter(e -> e.number() == number).findFirst().orElse(null);
    }

    Course course(int number) {
        return courses.stream().filter(c -> c.number() == number).findFirst().orElse(null);
    }

    String relationName(long number) {
        return eids.stream().filter(e -> e.number() == number && e.entityType().equals("ENTITY-TYPE-RELATION"))
                .map(Eid::name).findFirst().orElse("");
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private static List<String> list(String s) {
        return s.isBlank() ? List.of() : Arrays.stream(s.split(",")).map(String::trim).toList();
    }
}
