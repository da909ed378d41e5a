/*
 * Stand-in for the POS web API that the app talks to (utils.Service, Common.URL + endpoint name).
 * The real server can't be had here, so this small replacement, on the JDK's HttpServer, answers
 * the app's endpoints from stubs/pos-data.json (languages, labels, currencies, merchants, buyers)
 * and keeps the sales it records in memory. It is not the product's server.
 *
 * Run on its own: see README.md. The tests start it in-process with start(port).
 */
package posapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApiStub {

    static final String DATA = "stubs/pos-data.json";
    static final String DATE = "dd-MM-yyyy";

    final JSONObject data;
    final Map<String, JSONObject> sessions = new HashMap<>();
    final JSONArray sales = new JSONArray();
    int nextTransaction = 1001;

    PosApiStub(JSONObject data) {
        this.data = data;
    }

    public static HttpServer start(int port) throws IOException, JSONException {
        PosApiStub api = new PosApiStub(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("POS API stand-in on http://127.0.0.1:" + port + "/api/PosGBI/");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                reply = answer(endpoint, request);
            }
            if (reply == null) {
                status = 404;
                reply = "{\"Message\":\"No endpoint " + endpoint + "\"}";
            }
        } catch (JSONException | ParseException e) {
            status = 400;
            reply = JSONObject.quote(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String endpoint, JSONObject request) throws JSONException, ParseException {
        switch (endpoint) {
            case "GetLanguage":
                return data.getJSONArray("languages").toString();
            case "GetCurrency":
                return data.getJSONArray("currencies").toString();
            case "Label":
                return labels(request.optString("LanguageID")).toString();
            case "LoginV3":
                return login(request).toString();
            case "TransactionGetBuyerDetails":
                return buyerDetails(request).toString();
            case "TransactionProcessV2":
                return process(request).toString();
            case "TransactionSendReceiptV2":
                return new JSONArray().put(receipt(request)).toString();
            case "TransactionHistory":
                return history(request).toString();
            default:
                return null;
        }
    }

    JSONArray labels(String languageId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject texts = data.getJSONObject("labels").optJSONObject(languageId);
        if (texts != null) {
            for (Iterator<String> ids = texts.keys(); ids.hasNext(); ) {
                String id = ids.next();
                out.put(new JSONObject().put("LabelID", id).put("LabelText", texts.getString(id)));
            }
        }
        return out;
    }

    JSONObject login(JSONObject request) throws JSONException {
        JSONObject merchant = find("merchants", "Username", request.optString("Username"));
        if (merchant == null || !merchant.getString("Password").equals(request.optString("Password"))) {
            return new JSONObject().put("AuthKey", "0")
                    .put("ReplyMessageShownToUser", "The merchant key or password is wrong.");
        }
        String key = UUID.randomUUID().toString();
        sessions.put(key, merchant);
        String currencyId = merchant.getString("CurrencyDefaultID");
        return new JSONObject().put("AuthKey", key)
                .put("EnablePIN", merchant.getString("EnablePIN"))
                .put("CompanyName", merchant.getString("CompanyName"))
                .put("CurrencyDefaultID", currencyId)
                .put("CurrencyDefaultName", find("currencies", "CurrencyID", currencyId).getString("CurrencyName"));
    }

    JSONObject buyerDetails(JSONObject request) throws JSONException {
        JSONObject buyer = find("buyers", "Buyer", request.optString("Buyer"));
        if (buyer == null || !sessions.containsKey(request.optString("AuthKey"))) {
            return new JSONObject().put("BuyerName", "").put("BuyerMobile", "").put("BuyerIsValid", "false");
        }
        return new JSONObject().put("BuyerName", buyer.getString("BuyerName"))
                .put("BuyerMobile", buyer.getString("BuyerMobile")).put("BuyerIsValid", "true");
    }

    JSONObject process(JSONObject request) throws JSONException {
        JSONObject merchant = sessions.get(request.optString("AuthKey"));
        JSONObject buyer = find("buyers", "Buyer", request.optString("Buyer"));
        JSONObject currency = find("currencies", "CurrencyID", request.optString("CurrencyID"));
        double amount;
        try {
            amount = Double.parseDouble(request.optString("TransactionAmount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String why = null;
        if (merchant == null) {
            why = "Please log in again.";
        } else if (buyer == null) {
            why = "Unknown buyer.";
        } else if (merchant.getString("EnablePIN").equals("true")
                && !buyer.getString("PIN").equals(request.optString("BuyerPIN"))) {
            why = "Wrong PIN.";
        } else if (!(amount > 0)) {
            why = "The amount must be a positive number.";
        } else if (currency == null) {
            why = "Unknown currency.";
        }
        if (why != null) {
            return new JSONObject().put("Result", why).put("TransactionID", "0");
        }
        String id = String.valueOf(nextTransaction++);
        String shown = String.format(Locale.ROOT, "%.2f", amount);
        sales.put(new JSONObject().put("TransactionID", id).put("Amount", shown)
                .put("Date", new SimpleDateFormat(DATE).format(new Date()))
                .put("Discription", request.optString("Discription"))
                .put("Username", merchant.getString("Username")));
        return new JSONObject().put("TransactionID", id).put("Result",
                "Payment of " + shown + " " + currency.getString("CurrencyName") + " from "
                        + buyer.getString("BuyerName") + " accepted.");
    }

    JSONObject receipt(JSONObject request) throws JSONException {
        JSONObject merchant = sessions.get(request.optString("AuthKey"));
        JSONObject sale = find(sales, "TransactionID", request.optString("TransactionID"));
        if (merchant == null || sale == null || !sale.getString("Username").equals(merchant.getString("Username"))) {
            return new JSONObject().put("Result", "No such sale.");
        }
        return new JSONObject().put("Result", "Receipt for sale " + sale.getString("TransactionID") + " sent to "
                + request.optString("MobileNumber") + ".");
    }

    JSONArray history(JSONObject request) throws JSONException, ParseException {
        JSONArray out = new JSONArray();
        JSONObject merchant = sessions.get(request.optString("AuthKey"));
        if (merchant == null) {
            return out;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE);
        Date start = format.parse(request.getString("StartDate"));
        Date end = format.parse(request.getString("EndDate"));
        for (int i = 0; i < sales.length(); i++) {
            JSONObject sale = sales.getJSONObject(i);
            Date date = format.parse(sale.getString("Date"));
            if (sale.getString("Username").equals(merchant.getString("Username"))
                    && !date.before(start) && !date.after(end)) {
                out.put(new JSONObject().put("TransactionID", sale.getString("TransactionID"))
                        .put("Amount", sale.getString("Amount")).put("Date", sale.getString("Date"))
                        .put("Discription", sale.getString("Discription")));
            }
        }
        return out;
    }

    JSONObject find(String table, String field, String value) throws JSONException {
        return find(data.getJSONArray(table), field, value);
    }

    static JSONObject find(JSONArray rows, String field, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
