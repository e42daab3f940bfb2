package pop;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.server.HttpServerRequest;
import cn.hutool.http.server.HttpServerResponse;
import cn.hutool.http.server.SimpleServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the POP gateway, the remote service that JztPopComponent calls and that can't be had here.
 * It answers JztPopComponent's five calls from the records a user puts in its data folder:
 * <pre>
 * mt/&lt;platformShopId&gt;.json   Meituan bills (array), picked by the day of daliyBillDate (epoch seconds)
 * elm/&lt;platformShopId&gt;.json  Ele.me bills (array), picked by the day of paymentDate (epoch seconds)
 * candao.json                CanDao delivery bill rows (array), picked by their billDate (yyyy-MM-dd)
 * taobao/&lt;billDate&gt;.zip      the Alipay bill file of that day, served under /files/
 * shops.json                 shop relations (array of {merchantShopId, platformShopId})
 * </pre>
 * A missing file answers nothing found. Start: java -cp ... pop.PopGatewayStub PORT DATA_DIR
 */
public class PopGatewayStub {

    private final File dir;
    private final SimpleServer server;

    public PopGatewayStub(int port, File dir) {
        this.dir = dir;
        this.server = new SimpleServer("127.0.0.1", port);
        server.addAction("/mt/bill", (req, res) -> answer(res, () -> {
            JSONObject p = param(req);
            List<JSONObject> rows = records("mt/" + p.getString("platformShopId") + ".json",
                    r -> between(day(r.getLong("daliyBillDate")), p.getString("startTime"), p.getString("endTime")));
            return new JSONObject().fluentPut("data", page(rows, p.getLongValue("pageIndex"), p.getLongValue("pageSize")));
        }));
        server.addAction("/elm/bill", (req, res) -> answer(res, () -> {
            JSONObject p = param(req);
            List<JSONObject> rows = records("elm/" + p.getString("platformShopId") + ".json",
                    r -> day(r.getLong("paymentDate")).equals(p.getString("billDate")));
            return page(rows, p.getLongValue("page"), p.getLongValue("pageSize"));
        }));
        server.addAction("/candao/bill", (req, res) -> answer(res, () -> {
            JSONObject p = param(req);
            List<JSONObject> rows = records("candao.json",
                    r -> between(r.getString("billDate"), p.getString("beginDate"), p.getString("endDate")));
            long size = p.getLongValue("pageSize");
            return new JSONObject().fluentPut("total", rows.size()).fluentPut("pages", (rows.size() + size - 1) / size)
                    .fluentPut("rows", page(rows, p.getLongValue("page"), size));
        }));
        server.addAction("/taobao/bill", (req, res) -> {
            String name = "taobao/" + param(req).getString("billDate") + ".zip";
            res.write(new File(dir, name).isFile() ? "http://" + req.getHeader("Host") + "/files/" + name : "", "text/plain");
        });
        server.addAction("/files", (req, res) -> {
            File file = new File(dir, req.getPath().substring("/files/".length()));
            if (file.isFile()) {
                res.write(file);
            } else {
                res.send404("not found");
            }
        });
        server.addAction("/shop/relations", (req, res) -> answer(res, () -> {
            List<String> storeIds = JSON.parseObject(req.getBody()).getJSONArray("storeIds").toJavaList(String.class);
            return records("shops.json", r -> storeIds.contains(r.getString("platformShopId")));
        }));
    }

    /** Starts serving and gives the port it listens on. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.getRawServer().stop(0);
    }

    private static JSONObject param(HttpServerRequest req) {
        return JSON.parseObject(req.getBody()).getJSONObject("businessParam");
    }

    /** The records of one data file that pass the filter; none when the file is missing. */
    private List<JSONObject> records(String name, Predicate<JSONObject> filter) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        return JSON.parseArray(FileUtil.readUtf8String(file), JSONObject.class).stream().filter(filter).collect(Collectors.toList());
    }

    private static List<JSONObject> page(List<JSONObject> rows, long page, long size) {
        return rows.stream().skip((page - 1) * size).limit(size).collect(Collectors.toList());
    }

    private static String day(Long epochSeconds) {
        return epochSeconds == null ? "" : DateUtil.formatDate(DateUtil.date(epochSeconds * 1000));
    }

    private static boolean between(String day, String start, String end) {
        String d = StrUtil.subPre(day, 10);
        return d != null && d.compareTo(StrUtil.subPre(start, 10)) >= 0 && d.compareTo(StrUtil.subPre(end, 10)) <= 0;
    }

    /** Writes the answer as JSON; a data file that can't be read answers 500. */
    private static void answer(HttpServerResponse res, Supplier<Object> body) {
        try {
            res.write(JSON.toJSONString(body.get()), "application/json");
        } catch (RuntimeException e) {
            res.sendError(500, e.toString());
        }
    }

    public static void main(String[] args) {
        int port = new PopGatewayStub(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("POP gateway stand-in on 127.0.0.1:" + port + ", data " + new File(args[1]).getAbsolutePath());
    }
}
