/*
 * Stand-in for the home controller (a device that commands other machines, not rebuilt here).
 * It serves the data_request API the app calls at /port_3480/data_request and
 * /port_49451/data_request, holds one home read from a data file (stubs/home.xml) and changes
 * that home on each command, so the next lu_sdata or status answer shows the change.
 *
 * Run on its own: java stubs/HomeControllerStub.java [port] [home file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HomeControllerStub {

    static final String PHONE_SERVICE = "urn:fibaro-com:serviceId:FibaroIPhoneSettings1";
    static final String INTERFACE_SERVICE = "urn:fibaro-com:serviceId:ExternalInterfaceSettings1";
    static final String TEMPERATURE_SERVICE = "urn:fibaro-com:serviceId:FibaroTemperatureSetpoint1_Heat";

    private final Document home;
    private final HttpServer server;
    private int lastJob = 0;

    public static void main(String[] args) throws Exception {
        HomeControllerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 3480,
                args.length > 1 ? args[1] : "stubs/home.xml");
        System.out.println("Home controller stand-in at 127.0.0.1:" + stub.getPort());
    }

    /** Starts on the port (0 picks a free one) with the home of the data file. */
    public static HomeControllerStub start(int port, String homeFile) throws Exception {
        return new HomeControllerStub(port, homeFile);
    }

    private HomeControllerStub(int port, String homeFile) throws Exception {
        home = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(homeFile));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/port_3480/data_request", this::handle);
        server.createContext("/port_49451/data_request", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = answer(query(exchange.getRequestURI().getRawQuery()));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/xml" : "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    synchronized String answer(Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        switch (id) {
            case "lu_sdata":
                return sdata();
            case "status":
                return status();
            case "lr_wwGetCurrentDestinationTemperature":
                return destinations();
            case "lu_action":
                return action(q);
            case "lr_wwTurnOnAllLightsInRooms":
            case "lr_wwTurnOffAllLightsInRooms":
                return switchInRooms(q.get("rooms_ids"), id.contains("TurnOn") ? 100 : 0, "2", "3");
            case "lr_wwOpenAllBlindsInRooms":
            case "lr_wwCloseAllBlindsInRooms":
                return switchInRooms(q.get("rooms_ids"), id.contains("Open") ? 100 : 0, "8");
            case "lr_wwTemporaryTemperature":
                return setTemporaryTemperature(q.get("sensor_id"), q.get("temperature"));
            case "lr_wwSetRoomsSortOrder":
                return setCentral("IPhoneRoomsSortOrder", q.get("sort_order"));
            case "lr_wwSetDevicesSortOrder":
                return setCentral("IPhoneDevicesSortOrder", q.get("sort_order"));
            case "lr_wwSetIPhoneRoomIcon":
                return find("room", q.get("room_id")) == null ? "ERROR: Invalid room"
                        : setCentral("IPhoneRoomIcon_" + q.get("room_id"), q.get("icon"));
            case "lr_wwSetIPhoneSceneIcon":
                return find("scene", q.get("scene_id")) == null ? "ERROR: Invalid scene"
                        : setCentral("IPhoneSceneIcon_" + q.get("scene_id"), q.get("icon"));
            default:
                return "ERROR: Unknown request id " + id;
        }
    }

    /** Sections, rooms, scenes and devices without their states. */
    private String sdata() {
        Document copy = (Document) home.cloneNode(true);
        copy.renameNode(copy.getDocumentElement(), null, "root");
        copy.getDocumentElement().setAttribute("full", "1");
        for (Element device : elements(copy, "device")) {
            for (Element states : elements(device, "states")) {
                device.removeChild(states);
            }
        }
        return xml(copy);
    }

    /** Each device's id and state variables, then the scene ids. */
    private String status() {
        Document doc = newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("root"));
        Element devices = (Element) root.appendChild(doc.createElement("devices"));
        for (Element device : elements(home, "device")) {
            Element copy = (Element) devices.appendChild(doc.createElement("device"));
            copy.setAttribute("id", device.getAttribute("id"));
            int stateId = 0;
            Element states = (Element) copy.appendChild(doc.createElement("states"));
            for (Element state : elements(device, "state")) {
                Element s = (Element) states.appendChild(doc.importNode(state, false));
                s.setAttribute("id", String.valueOf(stateId++));
            }
        }
        Element scenes = (Element) root.appendChild(doc.createElement("scenes"));
        for (Element scene : elements(home, "scene")) {
            ((Element) scenes.appendChild(doc.createElement("scene"))).setAttribute("id", scene.getAttribute("id"));
        }
        root.appendChild(doc.createElement("startup"));
        return xml(doc);
    }

    /** The sensors that hold a destination temperature. */
    private String destinations() {
        Document doc = newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("devices"));
        for (Element device : elements(home, "device")) {
            if (device.hasAttribute("target_temperature")) {
                Element d = (Element) root.appendChild(doc.createElement("device"));
                d.setAttribute("id", device.getAttribute("id"));
                d.setAttribute("target_temperature", device.getAttribute("target_temperature"));
            }
        }
        return xml(doc);
    }

    private String action(Map<String, String> q) {
        String service = q.getOrDefault("serviceId", "");
        String action = q.getOrDefault("action", "");
        if (action.equals("RunScene")) {
            Element scene = find("scene", q.get("SceneNum"));
            if (scene == null) {
                return "ERROR: Invalid Scene";
            }
            for (Element s : elements(home, "scene")) {
                s.setAttribute("active", s == scene ? "1" : "0");
            }
            return "<u:RunSceneResponse xmlns:u=\"urn:schemas-micasaverde-org:service:HomeAutomationGateway:1\">"
                    + "<OK>OK</OK></u:RunSceneResponse>";
        }
        Element device = find("device", q.get("DeviceNum"));
        if (device == null) {
            return "ERROR: Invalid Device";
        }
        // Only these four service and action pairs are carried out; any other action returns an
        // ERROR string instead of being run, unlike a real controller, which carries out the
        // actions its devices support.
        if (service.endsWith(":SwitchPower1") && action.equals("SetTarget")) {
            device.setAttribute("status", number(q.get("newTargetValue")) > 0 ? "1" : "0");
        } else if (service.endsWith(":Dimming1") && action.equals("SetLoadLevelTarget")) {
            setLevel(device, number(q.get("newLoadlevelTarget")));
        } else if (service.endsWith(":WindowCovering1") && action.equals("Stop")) {
            return "OK";
        } else if (service.endsWith(":TemperatureSetpoint1_Heat") && action.equals("SetCurrentSetpoint")) {
            setState(device, TEMPERATURE_SERVICE, "TargetSetpoint", String.valueOf(number(q.get("NewCurrentSetpoint"))));
            return "OK";
        } else {
            return "ERROR: No implementation for " + action + " of " + service;
        }
        return "<u:" + action + "Response xmlns:u=\"" + service + "\"><JobID>" + (++lastJob) + "</JobID></u:" + action + "Response>";
    }

    /** Switches the devices of the categories in the rooms: lights only where the categories are lights. */
    private String switchInRooms(String roomIds, int level, String... categories) {
        List<String> rooms = Arrays.asList(String.valueOf(roomIds).split("_"));
        List<String> cats = Arrays.asList(categories);
        for (Element device : elements(home, "device")) {
            if (rooms.contains(device.getAttribute("room")) && cats.contains(device.getAttribute("category"))
                    && (cats.contains("8") || isLight(device))) {
                setLevel(device, level);
            }
        }
        return "OK";
    }

    private boolean isLight(Element device) {
        String value = state(device, device.getAttribute("category").equals("2") ? PHONE_SERVICE : INTERFACE_SERVICE, "IsLight");
        return value.isEmpty() || value.equals("1");
    }

    private String setTemporaryTemperature(String sensorId, String temperature) {
        Element device = find("device", sensorId);
        if (device == null || !device.getAttribute("category").equals("17")) {
            return "ERROR: Invalid sensor";
        }
        device.setAttribute("target_temperature", String.valueOf(number(temperature)));
        return "OK";
    }

    private String setCentral(String variable, String value) {
        setState(find("device", "1"), PHONE_SERVICE, variable, value == null ? "" : value);
        return "OK";
    }

    private static void setLevel(Element device, int level) {
        if (!device.getAttribute("category").equals("3")) {
            device.setAttribute("level", String.valueOf(level));
        }
        device.setAttribute("status", level > 0 ? "1" : "0");
    }

    private static int number(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String state(Element device, String service, String variable) {
        for (Element state : elements(device, "state")) {
            if (state.getAttribute("service").equals(service) && state.getAttribute("variable").equals(variable)) {
                return state.getAttribute("value");
            }
        }
        return "";
    }

    private void setState(Element device, String service, String variable, String value) {
        for (Element state : elements(device, "state")) {
            if (state.getAttribute("service").equals(service) && state.getAttribute("variable").equals(variable)) {
                state.setAttribute("value", value);
                return;
            }
        }
        List<Element> states = elements(device, "states");
        Node parent = states.isEmpty() ? device.appendChild(home.createElement("states")) : states.get(0);
        Element state = (Element) parent.appendChild(home.createElement("state"));
        state.setAttribute("service", service);
        state.setAttribute("variable", variable);
        state.setAttribute("value", value);
    }

    private Element find(String tag, String id) {
        for (Element e : elements(home, tag)) {
            if (e.getAttribute("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> elements(Node node, String tag) {
        NodeList list = node instanceof Document ? ((Document) node).getElementsByTagName(tag)
                : ((Element) node).getElementsByTagName(tag);
        Element[] result = new Element[list.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Element) list.item(i);
        }
        return Arrays.asList(result);
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(Document doc) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
