/*
 * Stand-in for the op-service (customer-service) server, on this machine. It keeps its questions,
 * serves the service page that asks for a reply evaluation, records each evaluation it accepts, and
 * refuses an unknown question or a missing field. Not part of the app.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpServiceServer extends StandInServer {
    public static final String REASONS = new JSONArray()
            .put(new JSONObject(Map.of("comment", "回复没有帮助", "commentlevel", "-1")))
            .put(new JSONObject(Map.of("comment", "其他原因", "commentlevel", "-7"))).toString();
    private final List<String> questions;
    public final List<Map<String, String>> evaluations = Collections.synchronizedList(new ArrayList<>());

    public OpServiceServer(int port, String... questionIds) throws IOException {
        super(HttpServer.create(new InetSocketAddress("localhost", port), 0));
        questions = Arrays.asList(questionIds);
        server.createContext("/opservice", exchange -> {
            StringBuilder page = new StringBuilder("<html><body>");
            String reload = "http://localhost:" + port + "/opservice";
            String item = "{\"reasonList\":" + REASONS + "}";
            for (String id : questions) {
                page.append("<button onclick='brasaria_opservice.showReplyEvaluate(\"").append(id)
                        .append("\",\"1\",\"").append(reload).append("\",JSON.stringify(").append(item)
                        .append("))'>").append(id).append("</button>");
            }
            send(exchange, 200, page.append("</body></html>").toString());
        });
        server.createContext("/opservice/closeQuestionEvaluate", exchange -> {
            Map<String, String> form = params(exchange);
            for (String field : new String[] {"qId", "index", "solve", "otherProblem"}) {
                if (!form.containsKey(field)) {
                    send(exchange, 400, "{\"code\":2,\"msg\":\"missing " + field + "\"}");
                    return;
                }
            }
            if (!questions.contains(form.get("qId")) || form.get("solve").isEmpty()) {
                send(exchange, 400, "{\"code\":1,\"msg\":\"unknown question or no evaluation\"}");
                return;
            }
            evaluations.add(form);
            send(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
        });
    }
}
