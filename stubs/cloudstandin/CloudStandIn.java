/*
 * Stand-in for the cloud server, which can't be had here: an HTTP server on a loopback port that
 * reads each POST's MsgHead header and protobuf body and answers with a protobuf Portfolio. It
 * keeps its users, readings and waveforms in memory and computes every answer from them.
 * Start: java cloudstandin.CloudStandIn [port], then give the app http://127.0.0.1:port/ as its
 * server address.
 */
package cloudstandin;

import com.norribex.protocolBuf.Datas.MultiMeterManager;
import com.norribex.protocolBuf.Datas.UserManager;
import com.norribex.protocolBuf.Datas.WaveformManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudStandIn {
    /** The "no data" answer of the history queries. */
    static final int NODATA = 1000;

    private final HttpServer server;
    final Map<String, UserManager.Quote.UserInfo> users = new HashMap<>();
    final List<MultiMeterManager.Quote.UpMultimeterDatas> readings = new ArrayList<>();
    final List<Waveform> waveforms = new ArrayList<>();

    static class Waveform {
        WaveformManager.Quote.WaveInfo header;
        final List<WaveformManager.Quote.WaveInfoData> samples = new ArrayList<>();
    }

    public CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudStandIn cloud = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("Cloud stand-in at " + cloud.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String head = String.valueOf(exchange.getRequestHeaders().getFirst("MsgHead"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        synchronized (this) {
            if (head.startsWith("PLD_USER_")) {
                answer = user(head, UserManager.Portfolio.parseFrom(body).getQuote(0)).toByteArray();
            } else if (head.startsWith("PLD_MultiMETER_")) {
                answer = meter(head, MultiMeterManager.Portfolio.parseFrom(body)).toByteArray();
            } else if (head.startsWith("PLD_OSCILLOMETER_")) {
                answer = wave(head, WaveformManager.Portfolio.parseFrom(body)).toByteArray();
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    // ---- accounts ----

    private UserManager.Portfolio user(String head, UserManager.Quote q) {
        UserManager.Quote.Builder reply = UserManager.Quote.newBuilder().setMsgHead(head);
        if (q.hasUserInfo()) {
            boolean known = users.containsKey(q.getUserInfo().getUserName());
            if (known) {
                users.put(q.getUserInfo().getUserName(), q.getUserInfo().toBuilder().clearReturnParams().build());
            }
            reply.setUserInfo(UserManager.Quote.UserInfo.newBuilder().setReturnParams(known ? 1 : 0));
        } else if (head.equals("PLD_USER_0130")) {
            UserManager.Quote.UserRegister r = q.getUserRegister();
            boolean free = !r.getUserName().isEmpty() && !users.containsKey(r.getUserName());
            if (free) {
                users.put(r.getUserName(), UserManager.Quote.UserInfo.newBuilder().setUserName(r.getUserName())
                        .setUserPassword(r.getPassword()).setUserEmail(r.getEmail()).build());
            }
            reply.setUserRegister(UserManager.Quote.UserRegister.newBuilder().setReturnParams(free ? 1 : 0));
        } else if (head.equals("PLD_USER_0100")) {
            UserManager.Quote.UserInfo u = users.get(q.getUserLogin().getUserName());
            boolean right = u != null && u.getUserPassword().equals(q.getUserLogin().getPassword());
            reply.setUserLogin(UserManager.Quote.UserLogin.newBuilder().setReturnParams(right ? 1 : 0));
        } else {
            // PLD_USER_0102 (is the name taken?) and PLD_USER_0103 (send the password of this account)
            boolean known = users.containsKey(q.getUserCheckedByName().getUserName());
            reply.setUserCheckedByName(
                    UserManager.Quote.UserCheckedByName.newBuilder().setReturnParams(known ? 1 : 0));
        }
        return UserManager.Portfolio.newBuilder().addQuote(reply).build();
    }

    // ---- meter readings ----

    private static boolean within(String time, String start, String end) {
        return (start.isEmpty() || time.compareTo(start) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0);
    }

    /**
     * The query's user's records of its meter type that start within its range: one per uploaded
     * cycle, readings in time order.
     */
    private List<List<MultiMeterManager.Quote.UpMultimeterDatas>> records(MultiMeterManager.Quote.UpMultimeterDatas q) {
        Map<Long, List<MultiMeterManager.Quote.UpMultimeterDatas>> records = new LinkedHashMap<>();
        for (MultiMeterManager.Quote.UpMultimeterDatas r : readings) {
            if (r.getUserName().equals(q.getUserName())
                    && (q.getMeterType().isEmpty() || r.getMeterType().equals(q.getMeterType()))) {
                records.computeIfAbsent(r.getCycle(), c -> new ArrayList<>()).add(r);
            }
        }
        List<List<MultiMeterManager.Quote.UpMultimeterDatas>> in = new ArrayList<>();
        for (List<MultiMeterManager.Quote.UpMultimeterDatas> r : records.values()) {
            r.sort(Comparator.comparing(MultiMeterManager.Quote.UpMultimeterDatas::getTime));
            if (within(r.get(0).getTime(), q.getStartTime(), q.getEndTime())) {
                in.add(r);
            }
        }
        return in;
    }

    private MultiMeterManager.Portfolio meter(String head, MultiMeterManager.Portfolio p) {
        MultiMeterManager.Quote.UpMultimeterDatas q = p.getQuote(0).getUpMultimeterDatas();
        List<MultiMeterManager.Quote.UpMultimeterDatas> out = new ArrayList<>();
        MultiMeterManager.Quote.UpMultimeterDatas none = MultiMeterManager.Quote.UpMultimeterDatas.getDefaultInstance();
        switch (head) {
        case "PLD_MultiMETER_0231":
        case "PLD_MultiMETER_0232":
            for (MultiMeterManager.Quote quote : p.getQuoteList()) {
                readings.add(quote.getUpMultimeterDatas());
            }
            out.add(none);
            break;
        case "PLD_MultiMETER_0202":
            out.add(none.toBuilder().setTotalNum(records(q).size()).build());
            break;
        case "PLD_MultiMETER_0201":
            List<List<MultiMeterManager.Quote.UpMultimeterDatas>> all = records(q);
            long from = (q.getCurrentPage() - 1) * q.getPageSize();
            for (long i = Math.max(from, 0); i < Math.min(from + q.getPageSize(), all.size()); i++) {
                List<MultiMeterManager.Quote.UpMultimeterDatas> r = all.get((int) i);
                out.add(r.get(0).toBuilder().setStartTime(r.get(0).getTime())
                        .setEndTime(r.get(r.size() - 1).getTime()).setTotalNum(r.size()).build());
            }
            break;
        case "PLD_MultiMETER_0200":
            for (MultiMeterManager.Quote.UpMultimeterDatas r : readings) {
                if (r.getUserName().equals(q.getUserName())
                        && (q.getMeterType().isEmpty() || r.getMeterType().equals(q.getMeterType()))
                        && within(r.getTime(), q.getStartTime(), q.getEndTime())
                        && r.getTime().startsWith(q.getTime())) {
                    out.add(r);
                }
            }
            out.sort(Comparator.comparing(MultiMeterManager.Quote.UpMultimeterDatas::getTime));
            break;
        default:
            break;
        }
        // an empty answer is the "no data" code on a default record
        long code = out.isEmpty() ? NODATA : 1;
        if (out.isEmpty()) {
            out.add(none);
        }
        MultiMeterManager.Portfolio.Builder reply = MultiMeterManager.Portfolio.newBuilder();
        for (MultiMeterManager.Quote.UpMultimeterDatas r : out) {
            reply.addQuote(MultiMeterManager.Quote.newBuilder().setMsgHead(head)
                    .setUpMultimeterDatas(r.toBuilder().setReturnParams(code)));
        }
        return reply.build();
    }

    // ---- oscilloscope waveforms ----

    /** The query's user's waveforms that start within its range. */
    private List<Waveform> waveformsOf(WaveformManager.Quote.WaveInfo q) {
        List<Waveform> mine = new ArrayList<>();
        for (Waveform w : waveforms) {
            if (w.header.getUserName().equals(q.getUserName())
                    && within(w.header.getWaveStartTime(), q.getWaveStartTime(), q.getWaveEndTime())) {
                mine.add(w);
            }
        }
        return mine;
    }

    private WaveformManager.Portfolio wave(String head, WaveformManager.Portfolio p) {
        WaveformManager.Quote q = p.getQuote(0);
        WaveformManager.Portfolio.Builder reply = WaveformManager.Portfolio.newBuilder();
        switch (head) {
        case "PLD_OSCILLOMETER_0232":
            Waveform w = new Waveform();
            w.header = q.getWaveinfo().toBuilder().setWaveInfoID(waveforms.size() + 1).build();
            for (WaveformManager.Quote sample : p.getQuoteList()) {
                w.samples.add(sample.getWaveInfoData());
            }
            waveforms.add(w);
            return reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head).setReturnParams(1)).build();
        case "PLD_OSCILLOMETER_0202":
            return reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head).setReturnParams(1)
                    .setWaveinfo(WaveformManager.Quote.WaveInfo.newBuilder()
                            .setTotalNum(waveformsOf(q.getWaveinfo()).size()))).build();
        case "PLD_OSCILLOMETER_0200":
            List<Waveform> mine = waveformsOf(q.getWaveinfo());
            int from = (q.getWaveinfo().getCurrentPage() - 1) * q.getWaveinfo().getPageSize();
            for (int i = Math.max(from, 0); i < Math.min(from + q.getWaveinfo().getPageSize(), mine.size()); i++) {
                reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head).setReturnParams(1)
                        .setWaveinfo(mine.get(i).header));
            }
            break;
        case "PLD_OSCILLOMETER_0201":
            for (Waveform each : waveformsOf(q.getWaveinfo())) {
                if (each.header.getWaveInfoID() == q.getWaveinfo().getWaveInfoID()) {
                    for (WaveformManager.Quote.WaveInfoData sample : each.samples) {
                        reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head).setReturnParams(1)
                                .setWaveInfoData(sample));
                    }
                }
            }
            break;
        default:
            return reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head)).build();
        }
        if (reply.getQuoteCount() == 0) {
            reply.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(head).setReturnParams(NODATA));
        }
        return reply.build();
    }
}
