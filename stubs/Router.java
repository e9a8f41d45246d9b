// Stand-in for a UPnP internet gateway (java stubs/Router.java PORT): device description and port mapping SOAP actions.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Router
{
    static final String WANIP = "urn:schemas-upnp-org:service:WANIPConnection:1";
    static final Map<String, String> mappings = new TreeMap<>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
            Integer.parseInt(args[0])), 0);
        server.createContext("/rootDesc.xml", exchange -> answer(exchange, "<?xml version=\"1.0\"?>"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>"
            + "urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType><friendlyName>Router"
            + " stand-in</friendlyName><serviceList><service><serviceType>urn:schemas-upnp-org:service:"
            + "WANCommonInterfaceConfig:1</serviceType><controlURL>/ctl/CmnIfCfg</controlURL></service>"
            + "<service><serviceType>" + WANIP + "</serviceType><controlURL>/ctl/IPConn</controlURL>"
            + "</service></serviceList></device></root>"));
        server.createContext("/ctl/", Router::control);
        server.start();
        System.out.println("Router stand-in: http://localhost:" + args[0] + "/rootDesc.xml");
    }

    // answers one SOAP action of the WANIPConnection service
    static void control(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
        action = action.substring(action.indexOf('#') + 1);
        String key = field(body, "NewExternalPort") + "/" + field(body, "NewProtocol");
        String result = "";
        synchronized (mappings)
        {
            if (action.equals("AddPortMapping"))
                mappings.put(key, field(body, "NewInternalClient") + ":" + field(body, "NewInternalPort")
                    + " (" + field(body, "NewPortMappingDescription") + ")");
            else if (action.equals("DeletePortMapping"))
                mappings.remove(key);
            else if (action.equals("GetExternalIPAddress"))
                result = "<NewExternalIPAddress>127.0.0.1</NewExternalIPAddress>";
            if (action.endsWith("PortMapping"))
                System.out.println(action + " " + key + " -> mappings " + mappings);
        }
        // Any action name gets an empty success response in this stub, where a UPnP gateway
        // answers an unknown action with an Invalid Action fault.
        answer(exchange, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/"
            + "envelope/\"><s:Body><u:" + action + "Response xmlns:u=\"" + WANIP + "\">" + result
            + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    static String field(String body, String name)
    {
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }

    static void answer(HttpExchange exchange, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
