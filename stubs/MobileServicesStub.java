/*
 * Stand-in for the bank's SOAP service "MobileServices/IMobileWS", which can't be had here.
 * It answers the eight methods the app calls, from the agents, customer accounts and collection
 * records of a data file (mobileservices-data.txt beside it), and keeps registrations, password
 * hashes, OTPs and sessions in memory. The OTP "sent by SMS" is printed on its console.
 *
 *   java stubs/MobileServicesStub.java [port, 8181] [data file, stubs/mobileservices-data.txt]
 *
 * It listens on 127.0.0.1 only. The tests start it in-process (start/stop).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MobileServicesStub implements HttpHandler {

    static final String SESSION_EXPIRED = "55";
    static final String FAILED = "01";

    /** Records of the data file by kind ("agent", "account", "collection"), each a field map. */
    final Map<String, List<Map<String, String>>> records = new HashMap<>();
    /** Agent code -> the OTP last sent to it, in plain digits. */
    final Map<String, String> otps = new HashMap<>();
    /** Open session id -> agent code. */
    final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/mobileservices-data.txt");
        start(port, data);
        System.out.println("MobileServices stand-in on http://127.0.0.1:" + port + "/MobileServices/IMobileWS");
    }

    public static MobileServicesStub start(int port, Path dataFile) throws IOException {
        MobileServicesStub stub = new MobileServicesStub();
        stub.load(dataFile);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/MobileServices/IMobileWS", stub);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last sent to the agent, as its SMS would show it. */
    public String otpSentTo(String agentCode) {
        synchronized (this) {
            return otps.get(agentCode);
        }
    }

    /**
     * Lines "kind|value|value..."; a line "#kind|name|name..." names the fields of that kind.
     */
    void load(Path dataFile) throws IOException {
        Map<String, String[]> fieldNames = new HashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            String[] parts = line.split("\\|", -1);
            if (line.startsWith("#")) {
                fieldNames.put(parts[0].substring(1).trim(), parts);
                continue;
            }
            String[] names = fieldNames.get(parts[0]);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                record.put(names[i].trim(), parts[i].trim());
            }
            kind(parts[0]).add(record);
        }
    }

    List<Map<String, String>> kind(String kind) {
        List<Map<String, String>> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        int code = 200;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
            String action = text(request, "action");
            if (action.isEmpty()) {
                action = methodName(request);
            }
            String body;
            synchronized (this) {
                body = answer(action, request);
            }
            reply = envelope(action, body);
        } catch (Exception e) {
            code = 500;
            reply = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>"
                    + "<faultcode>S:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></S:Fault></S:Body></S:Envelope>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    String answer(String action, Document request) throws Exception {
        String agentCode = text(request, "agentCode");
        String branch = text(request, "agentBranch");
        Map<String, String> agent = agent(agentCode, branch);
        switch (action) {
            case "validateLoginDetails_MS":
                if (agent == null || agent.get("passwordHash").isEmpty()
                        || !agent.get("passwordHash").equals(text(request, "agentPassword"))) {
                    return error(FAILED, "Invalid agent code, branch code or password");
                }
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, agentCode);
                return ok() + field("agentCode", agentCode) + field("branchCode", branch)
                        + field("agentName", agent.get("name")) + field("agentMobNo", agent.get("mobileNo"))
                        + field("agentAccount", agent.get("account")) + field("agentBalance", agent.get("balance"))
                        + field("agentJoinDate", agent.get("joinDate")) + field("limitSanctioned", agent.get("limitSanctioned"))
                        + field("reviewDate", agent.get("reviewDate")) + field("drawingPower", agent.get("drawingPower"))
                        + field("sessionTimeOut", agent.get("sessionTimeOut")) + field("sessionID", sessionId);
            case "validateRegistration_MS":
                if (agent == null) return error(FAILED, "No agent " + agentCode + " in branch " + branch);
                if (!agent.get("passwordHash").isEmpty()) return error(FAILED, "Agent " + agentCode + " is already registered");
                sendOtp(agent);
                return ok();
            case "submitAgentDetails_MS":
                if (agent == null || !agent.get("passwordHash").isEmpty() || !otps.containsKey(agentCode)) {
                    return error(FAILED, "No registration is pending for agent " + agentCode);
                }
                if (!sha256(otps.get(agentCode)).equals(text(request, "encryptOTP"))) return error(FAILED, "Invalid OTP");
                otps.remove(agentCode);
                agent.put("passwordHash", text(request, "agentPassword"));
                return ok();
            case "validateAgentForgetPassAndSendOTP_MS":
                if (agent == null) return error(FAILED, "No agent " + agentCode + " in branch " + branch);
                if (agent.get("passwordHash").isEmpty()) return error(FAILED, "Agent " + agentCode + " is not registered");
                sendOtp(agent);
                return ok();
            case "updateAgentForgetPassDtls_MS":
                String otp = otps.get(agentCode);
                if (agent == null || otp == null || !sha256(otp).equals(text(request, "encryptOTP"))) {
                    return error(FAILED, "Invalid OTP");
                }
                otps.remove(agentCode);
                agent.put("passwordHash", text(request, "newPwd"));
                return ok();
            case "agentMobileLogout_MS":
                if (!agentCode.equals(sessions.get(text(request, "sessionId")))) return sessionExpired();
                sessions.remove(text(request, "sessionId"));
                return ok();
            case "getAgentCustAccountDetailsInfo_MS":
                if (!agentCode.equals(sessions.get(text(request, "sessionId")))) return sessionExpired();
                return accounts(agentCode, request);
            case "agentCollectionSequence_MS":
                if (!agentCode.equals(sessions.get(text(request, "sessionId")))) return sessionExpired();
                return collections(agentCode);
            default:
                throw new IllegalArgumentException("Unknown method " + action);
        }
    }

    /** Accounts of the agent whose field matches the one search field that is filled in. */
    String accounts(String agentCode, Document request) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> account : kind("account")) {
            if (!account.get("agentCode").equals(agentCode)) continue;
            boolean searched = false;
            boolean matches = true;
            for (String search : new String[]{"customerId", "mobileNo", "accountNo", "name"}) {
                String wanted = text(request, search);
                if (wanted.isEmpty()) continue;
                searched = true;
                String value = account.get(search);
                matches &= search.equals("name")
                        ? value.toLowerCase().contains(wanted.toLowerCase()) : value.equals(wanted);
            }
            if (!searched || !matches) continue;
            reply.append("<accounts>").append(ok())
                    .append(field("custAccountNo", account.get("accountNo")))
                    .append(field("custAccountName", account.get("name")))
                    .append(field("custBalance", account.get("balance")))
                    .append(field("openDate", account.get("openDate")))
                    .append(field("maturityDate", account.get("maturityDate")))
                    .append(field("lastTxnDate", account.get("lastTxnDate")))
                    .append(field("custInstallmentBalance", asDouble(account.get("installmentBalance"))))
                    .append("</accounts>");
        }
        return reply.length() == 0 ? error(FAILED, "No account found") : reply.toString();
    }

    String collections(String agentCode) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> collection : kind("collection")) {
            if (!collection.get("agentCode").equals(agentCode)) continue;
            Map<String, String> account = null;
            for (Map<String, String> a : kind("account")) {
                if (a.get("accountNo").equals(collection.get("accountNo"))) account = a;
            }
            reply.append("<collections>").append(ok())
                    .append(field("custAccountNo", collection.get("accountNo")))
                    .append(field("customerName", account.get("name")))
                    .append(field("collectionDate", collection.get("collectionDate")))
                    .append(field("collectionAmount", collection.get("collectionAmount")))
                    .append(field("installmentAmt", asDouble(collection.get("installmentAmt"))))
                    .append(field("collectionStatus", collection.get("collectionStatus")))
                    .append(field("custAvailBal", account.get("balance")))
                    .append(field("custLastTxnDate", account.get("lastTxnDate")))
                    .append(field("custMaturityDate", account.get("maturityDate")))
                    .append(field("custOpenDate", account.get("openDate")))
                    .append(field("installmentBal", account.get("installmentBalance")))
                    .append("</collections>");
        }
        return reply.length() == 0 ? error(FAILED, "No collection for agent " + agentCode) : reply.toString();
    }

    Map<String, String> agent(String agentCode, String branch) {
        for (Map<String, String> agent : kind("agent")) {
            if (agent.get("agentCode").equals(agentCode) && agent.get("branchCode").equals(branch)) return agent;
        }
        return null;
    }

    /** Sends a new 5-digit OTP to the agent's mobile (the console); the app gets it only from there. */
    void sendOtp(Map<String, String> agent) {
        String otp = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        otps.put(agent.get("agentCode"), otp);
        System.out.println("SMS to " + agent.get("mobileNo") + ": your OTP is " + otp);
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Amounts as the service's Java double prints them: "500" -> "500.0". */
    static String asDouble(String amount) {
        return String.valueOf(Double.parseDouble(amount));
    }

    static String ok() {
        return field("status", "00") + field("errorCode", "") + field("errorMsg", "");
    }

    static String error(String errorCode, String errorMsg) {
        return field("status", errorCode) + field("errorCode", errorCode) + field("errorMsg", errorMsg);
    }

    static String sessionExpired() {
        return error(SESSION_EXPIRED, "Session expired, please login again");
    }

    static String field(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    static String envelope(String action, String body) {
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + "<ns2:" + action + "Response xmlns:ns2=\"http://ws.mob.service/\"><return>" + body + "</return></ns2:"
                + action + "Response></S:Body></S:Envelope>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Text of the first element of that name, whatever its prefix, or "". */
    static String text(Document document, String name) {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node node = all.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.equals(name) || nodeName.endsWith(":" + name)) return node.getTextContent().trim();
        }
        return "";
    }

    /** Local name of the first element in the SOAP Body. */
    static String methodName(Document document) {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (all.item(i).getNodeName().endsWith("Body")) {
                for (Node child = all.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) return child.getNodeName().replaceFirst(".*:", "");
                }
            }
        }
        return "";
    }
}
