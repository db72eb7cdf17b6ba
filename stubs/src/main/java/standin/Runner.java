/*
 * Stand-in host internals: the runner. It reads a script, one action a line, runs each action on
 * the topmost open view and prints what the views did. Actions: sql, user, org, agent, isv, open,
 * list, set, click, item, op (save, refresh, new on a list), event, tab, f7, select, filter, search,
 * wait, return, close.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(line.trim());
            } catch (Exception e) {
                System.out.println("  ! " + e);
            }
            Trace.take().forEach(t -> System.out.println("  " + t));
        }
    }

    public static void run(String line) throws Exception {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        FormView top = Host.top();
        switch (words[0]) {
            case "sql": Db.runScript(Path.of(rest)); break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(rest));
                DynamicObject user = Db.load("bos_user", rest);
                RequestContext.get().setUserName(user == null ? "" : user.getString("name"));
                break;
            case "org": RequestContext.get().setOrgId(Long.parseLong(rest)); break;
            case "agent": RequestContext.get().setUserAgent(rest); break;
            case "isv": Settings.set("isv", rest); break;
            case "open": Host.open(words[1], params(words, 2)); break;
            case "list":
                boolean mobile = words.length > 2 && "mobile".equals(words[2]);
                Host.openList(words[1], mobile, params(words, mobile ? 3 : 2));
                break;
            case "set": top.setField(words[1], words.length < 3 ? "" : "null".equals(words[2]) ? null : words[2]); break;
            case "click": top.click(rest); break;
            case "item": top.itemClick(words[1], words[2]); break;
            case "op": top.doOperation(rest); break;
            case "event":
                top.customEvent(words[1], words[2], words.length > 3 ? line.substring(line.indexOf(words[3], line.indexOf(words[2]) + words[2].length())) : null);
                break;
            case "tab": top.selectTab(words[1], words[2]); break;
            case "f7": top.f7(rest); break;
            case "select": top.select((Object[]) rest.split("\\s+")); break;
            case "filter": top.filter(words[1], words[2]); break;
            case "search": top.search(); break;
            case "wait": Host.views().forEach(FormView::runCallbacks); break;
            case "return":
                Object data = JSON.parse(rest);
                top.returnDataToParent(data instanceof JSONObject ? records((JSONObject) data) : data);
                top.close();
                break;
            case "close": top.close(); break;
            default: throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /** key=value words; a value starting with { or [ is JSON. */
    private static Map<String, Object> params(String[] words, int from) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = from; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            params.put(pair[0], pair[1].startsWith("{") || pair[1].startsWith("[") ? JSON.parse(pair[1]) : pair[1]);
        }
        return params;
    }

    /** Returned data: a value {"entity": e, "id": n} becomes that stored record, as a form returns it. */
    static Map<String, Object> records(JSONObject data) {
        Map<String, Object> map = new LinkedHashMap<>();
        data.forEach((k, v) -> map.put(k, v instanceof JSONObject && ((JSONObject) v).containsKey("entity")
                ? Db.load(((JSONObject) v).getString("entity"), ((JSONObject) v).get("id")) : v));
        return map;
    }
}
