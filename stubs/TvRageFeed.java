/*
 * Stand-in for the TVRage XML feeds, which can't be had any more. It answers the two requests that
 * Serie and SerieFr make, from the made-up catalogue in stubs/shows.xml, on 127.0.0.1.
 * Run it from the repo root: java stubs/TvRageFeed.java [port] (8088 when none is given).
 * The program reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * It reads the request line itself and answers 400 to a query that holds a malformed escape.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TvRageFeed {

    static NodeList shows;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8088).join();
    }

    // Loads the catalogue and serves it on the port from a daemon thread, which it returns
    public static Thread start(int port) throws Exception {
        shows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/shows.xml")).getElementsByTagName("show");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    // Reads one request and answers it; through a proxy the request line carries the whole URL
    static void answer(Socket socket) throws Exception {
        Scanner in = new Scanner(socket.getInputStream(), StandardCharsets.ISO_8859_1);
        String[] request = in.nextLine().split(" ");
        while (!in.nextLine().isEmpty()) {
            // the headers are read and left aside
        }
        String target = request[1].replaceFirst("^http://[^/]*", "");
        String path = target.replaceFirst("[?].*", "");
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        String status = "HTTP/1.1 200 OK";
        try {
            if (path.equals("/feeds/search.php")) {
                search(reply, param(query, "show"));
            } else if (path.equals("/feeds/full_show_info.php")) {
                showInfo(reply, param(query, "sid"));
            } else {
                status = "HTTP/1.1 404 Not Found";
            }
        } catch (IllegalArgumentException ex) {
            // a malformed escape in the query
            status = "HTTP/1.1 400 Bad Request";
        }
        // Only a 200 answer carries the document
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (status.endsWith("200 OK")) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(body));
        }
        OutputStream out = socket.getOutputStream();
        out.write((status + "\r\nContent-Type: text/xml\r\nContent-Length: " + body.size()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.writeTo(out);
        out.flush();
    }

    // The decoded value of one parameter of the query, or "" when it is absent
    static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // The shows whose name holds the text, case ignored
    static void search(Document reply, String text) {
        Element results = add(reply, reply, "Results", null);
        for (int i = 0; i < shows.getLength(); i++) {
            Element show = (Element) shows.item(i);
            if (show.getAttribute("name").toLowerCase().contains(text.toLowerCase())) {
                Element found = add(reply, results, "show", null);
                add(reply, found, "showid", show.getAttribute("id"));
                add(reply, found, "name", show.getAttribute("name"));
            }
        }
    }

    // The show's seasons and titles in order, or an empty Show for an unknown id
    static void showInfo(Document reply, String id) {
        Element root = add(reply, reply, "Show", null);
        for (int i = 0; i < shows.getLength(); i++) {
            Element show = (Element) shows.item(i);
            if (show.getAttribute("id").equals(id)) {
                add(reply, root, "name", show.getAttribute("name"));
                Element list = add(reply, root, "Episodelist", null);
                NodeList seasons = show.getElementsByTagName("season");
                for (int s = 0; s < seasons.getLength(); s++) {
                    Element season = add(reply, list, "Season", null);
                    season.setAttribute("no", String.valueOf(s + 1));
                    NodeList titles = ((Element) seasons.item(s)).getElementsByTagName("title");
                    for (int e = 0; e < titles.getLength(); e++) {
                        Element episode = add(reply, season, "episode", null);
                        add(reply, episode, "epnum", String.valueOf(e + 1));
                        add(reply, episode, "title", titles.item(e).getTextContent());
                    }
                }
            }
        }
    }

    // Appends a new element, with its text when there is one
    static Element add(Document doc, Node parent, String tag, String text) {
        Element element = doc.createElement(tag);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }
}
